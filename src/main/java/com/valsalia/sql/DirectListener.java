package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;

import java.sql.SQLException;

/**
 * The listener of a temporary index with a FOR condition: an IndexBuilder whose rows are the
 * ones meeting the condition in spec.
 */
class DirectListener extends IndexBuilder {
	protected DirectListener(int kind, String text, Object source, StorageConfig config) throws SQLException {
		super(kind, text, source, config);
	}
}
