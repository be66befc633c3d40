package com.valsalia.sql.common;

import java.sql.SQLException;

/**
 * A value in a monitor row that stands for a held resource (a record lock of an open table);
 * reset() lets it go.
 */
public interface TextSource {
	void reset() throws SQLException;
}
