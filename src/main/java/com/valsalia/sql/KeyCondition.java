package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Remembers the position bytes of the current row of a table whose rows are not numbered.
 */
class KeyCondition extends Condition {
	byte[] key;

	@Override
	protected void record(AbstractMetaData table) throws SQLException {
		this.key = table.getPositionBytes();
	}

	@Override
	protected void reset() {
		this.key = null;
	}

	@Override
	protected boolean isZero() {
		return this.key == null;
	}
}
