package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The _rowid_ pseudo-column of a table: the position bytes of the current row, which find the row
 * again.
 */
class RowIdCursor extends Column {
	RowIdCursor(AbstractMetaData table, int width, int displaySize) {
		super(table, table, -1, "_rowid_", Types.VARBINARY, 1, width, displaySize, 0, null);
	}

	public Object evaluate(int flags, String charset) throws SQLException {
		return ((AbstractMetaData) super.getCore()).getPositionBytes();
	}
}
