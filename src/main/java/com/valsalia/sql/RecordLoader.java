package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The current row of an AbstractCachedTable given as its record bytes, read column by column
 * through the table: what index expressions and conditions see while a table's rows are handed
 * to its indexes.
 */
class RecordLoader implements ColumnValueSource {
	private final AbstractCachedTable table;
	private int row;
	private byte[] data;
	private int offset;
	private int length;

	RecordLoader(AbstractCachedTable table) {
		this.table = table;
	}

	/** Makes the length bytes of data at offset the current row, record number row. */
	protected void writeBytes(int row, byte[] data, int offset, int length) {
		this.row = row;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public Object getColumnValue(Column column, int type, String charset) throws SQLException {
		return table.decodeValue(data, offset, length, column, type, charset);
	}

	@Override
	public boolean isClosed() throws SQLException {
		return table.isDeleted(data, offset, length);
	}

	@Override
	public int getIndex() {
		return row;
	}
}
