package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

/**
 * A list of row numbers with a cursor over it: the result of a filter or a join, walked row by
 * row by the table cursors. shared tells that the backing list still belongs to someone else, so
 * the first change copies it. position is the cursor's index in the list (-1 before the first
 * row, size() after the last), rowNumber the row number under it.
 */
public abstract class KeyEntry implements com.valsalia.util.ParameterValue {
	protected boolean shared;
	protected int noShrink;
	protected int position = -1;
	protected int rowNumber;

	protected KeyEntry(boolean shared, int noShrink) {
		this.shared = shared;
		this.noShrink = noShrink;
	}

	/** Count of row numbers in the list. */
	public abstract int size();

	public abstract void addBytes(byte[] row);

	public abstract void addRow(int row);

	public abstract void removeRow(int row);

	public abstract void setBytes(int position, byte[] row);

	/** Row number at position (0-based). */
	protected abstract int getInt(int position) throws SQLException;

	protected long getLong(int position) throws SQLException {
		return getInt(position);
	}

	protected byte[] getBytes(int position) throws SQLException {
		return ByteUtil.intToBytes(getInt(position));
	}

	/** Size of the backing store (words or entries). */
	public int getSize() {
		return size();
	}

	public void beforeFirst() throws SQLException {
		position = -1;
		rowNumber = 0;
	}

	public void afterLast() throws SQLException {
		position = size();
		rowNumber = 0;
	}

	/** 1-based row of the cursor. */
	public int getRow() throws SQLException {
		return position + 1;
	}

	/** Moves the cursor by delta rows; false when it leaves the list. */
	public boolean advance(int delta) throws SQLException {
		int size = size();
		int target = position + delta;
		if (target < 0) {
			beforeFirst();
			return false;
		}
		if (target >= size) {
			afterLast();
			return false;
		}
		position = target;
		rowNumber = getInt(position);
		return true;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public byte[] getRowBytes() throws SQLException {
		return getBytes(position);
	}

	/** Moves to the row-th row (1-based) and returns its row number. */
	protected int seekRow(int row) throws SQLException {
		advance(row - getRow());
		return getRowNumber();
	}

	/** Appends the row that cond recorded. */
	protected void append(Condition cond) {
		if (cond instanceof RowCountCondition) {
			addRow(((RowCountCondition) cond).count);
		} else {
			addBytes(((KeyCondition) cond).key);
		}
	}

	/** Appends the current row of row. */
	protected void addItem(AbstractMetaData row) throws SQLException {
		addRow(row.getIndex());
	}

	/** The row numbers sorted, with the position each came from: {int[] sorted, int[] seq}. */
	protected Object last() throws SQLException {
		int[] sorted = new int[size()];
		int[] seq = new int[sorted.length];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = getInt(i);
			seq[i] = i;
		}
		ArrayUtil.sortIntsWithInts(sorted, seq, 0, sorted.length);
		return new Object[] { sorted, seq };
	}

	/** Position of row's current row in the list, from a last() result; negative if absent. */
	protected int compare(Object sortedIndex, AbstractMetaData row) throws SQLException {
		Object[] temp = (Object[]) sortedIndex;
		int index = ArrayUtil.binarySearchInt((int[]) temp[0], row.getIndex());
		return index >= 0 ? ((int[]) temp[1])[index] : index;
	}

	public String toString() {
		return getClass().getName() + "[" + size() + "]";
	}

	/** Rewinds before the first row (a forward walk starts there). */
	public void open() throws SQLException {
		beforeFirst();
	}

	/** Stands after the last row (a backward walk starts there). */
	public void close() throws SQLException {
		afterLast();
	}

	public int getRowCount() throws SQLException {
		return size();
	}

	/** One column: the row number. */
	public int getColumnCount() {
		return 1;
	}

	/** Moves to the row-th row (1-based). */
	public boolean seek(int row) throws SQLException {
		return advance(row - getRow());
	}

	public int getLength() throws SQLException {
		return size();
	}

	public byte[] getBytes() throws SQLException {
		return getRowBytes();
	}
}
