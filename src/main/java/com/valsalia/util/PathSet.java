/*
 * Keeps a growable list of int rows, usually pairs from addPair, that also serves as a ByteCursor
 * over those rows. Mutating and row-reading methods synchronize on the instance, but the cursor
 * position field does not. Through ByteCursor, getColumnCount reports the number of rows and seek
 * moves the cursor between -1 and that count. getRowCount reports the 1-based position, and
 * getBytes encodes one int of the current row.
 */
package com.valsalia.util;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;

import java.sql.SQLException;

public class PathSet implements ByteCursor {
	private transient int count;
	private transient int[][] rows;
	private transient int cursor = -1;
	@Override
	public int getColumnCount() {
		return count;
	}

	public int[][] getRows() {
		return rows;
	}

	public PathSet(int capacity) {
		this.rows = new int[capacity][];
	}

	/**
	 * Copies the row references, not the row arrays, so both sets share the int arrays; the new
	 * array is exactly count long and grows on the next add.
	 */
	public PathSet(PathSet source) {
		synchronized (source) {
			count = source.count;
			rows = new int[count][];
			System.arraycopy(source.rows, 0, rows, 0, count);
		}
	}

	public synchronized int[] getRow(int index) {
		return rows[index];
	}

	public void addPair(int count1, int count2) {
		addRow(new int[]{count1, count2});
	}

	public synchronized void addRow(int[] row) {
		ensureCapacity(count + 1);
		rows[count++] = row;
	}

	/**
	 * Only the count is reset; old row references stay in the array until they are overwritten.
	 */
	public synchronized void clear() {
		count = 0;
	}

	/**
	 * Shifts the later rows down by one and nulls the freed last slot.
	 */
	public synchronized int[] removeRow(int index) {
		int oldValue[] = rows[index];
		int numMoved = count - index - 1;
		if (numMoved > 0) System.arraycopy(rows, index + 1, rows, index, numMoved);
		rows[--count] = null; // gc
		return oldValue;
	}

	private void ensureCapacity(int minCapacity) {
		int oldCapacity = rows.length;
		if (minCapacity > oldCapacity) {
			// Grows by half plus one, so capacity 4 becomes 7 and capacity 0 becomes 1, and only
			// the first count rows are copied.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) newCapacity = minCapacity;
			rows = (int[][]) ArrayUtil.copyRange(rows, 0, count, newCapacity);
		}
	}


	/*-- ByteCursor ----------------------------------------------*/

	@Override
	public void open() {
		cursor = -1;
	}

	@Override
	public void close() throws SQLException {
		// Parks the cursor after the last row, so a seek with a positive step returns false.
		cursor = getColumnCount();
	}

	@Override
	public int getRowCount() throws SQLException {
		return cursor + 1;
	}

	@Override
	public boolean seek(int step) {
		// Moving past either end pins the cursor at -1 or at the row count and returns false, so a
		// later seek in the other direction starts from that edge.
		cursor += step;
		if (cursor < 0 || cursor >= getColumnCount()) {
			if (cursor < 0) cursor = -1;
			else cursor = getColumnCount();
			return false;
		}
		return true;
	}

	@Override
	public byte[] getBytes(int column) throws SQLException {
		return ByteUtil.intToBytes(getRow(cursor)[column]);
	}

	/**
	 * Collects entry index of every row; each row must have at least index+1 entries.
	 */
	public synchronized int[] getColumn(int index) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = rows[i][index];
		}
		return values;
	}

	/**
	 * Unlike the copy constructor, copies each row array as well.
	 */
	public synchronized int[][] copyRows() {
		int[][] copy = new int[count][];
		for (int i = 0; i < count; i++) {
			copy[i] = ArrayUtil.copyOf(rows[i]);
		}
		return copy;
	}

	@Override
	public void flush() {
	}

	/*-- utility methods --------------------------------------*/

	public void sort(int[] index, boolean[] asc) {
		// Sorts the rows in place by the given key columns, each with its own ascending flag; the
		// cursor position is not adjusted.
		ArrayUtil.sortIntRowsByKeys(rows, 0, count, index, asc);
	}
}
