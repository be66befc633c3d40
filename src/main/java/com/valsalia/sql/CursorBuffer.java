package com.valsalia.sql;

/**
 * A block of consecutive rows read from a table, each row's bytes at row * rowWidth in data.
 * position is the row number of the current row (currentRow within the block); records holds the
 * raw row of each buffered row when the table reads rows as objects.
 */
public class CursorBuffer extends ByteColumnBuffer {
	public int position;
	public Object[][] records;

	public CursorBuffer(int rows, int columns, int rowWidth) {
		super(rows, columns, rowWidth);
		records = new Object[rows][];
	}

	protected int lengthAt(int row) {
		return lengths[row];
	}

	protected void ensureCapacity(int row, int bytes) {
		lengths[row] = bytes;
	}

	/** Row number of the i-th buffered row. */
	public int getRowNumber(int i) {
		return position - currentRow + i;
	}

	protected void copyFrom(CursorBuffer other) {
		super.copyFrom(other);
		position = other.position - other.currentRow;
		records[0] = other.records[0];
	}
}
