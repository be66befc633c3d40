/*
 * Contract for reading a column's value converted to a requested type, plus the closed state and
 * current index.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface ColumnValueSource {
	Object getColumnValue(Column column, int type, String typeName) throws SQLException;

	boolean isClosed() throws SQLException;

	int getIndex() throws SQLException;
}
