package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.FlagSet;
import com.valsalia.util.ByteArrayList;

import java.sql.SQLException;

/**
 * A set of rows of one table that a filter step found: a list of row numbers (ListRowSource), a
 * list of row keys (FilteredRowSource), a bitmap (BitmapRowSource) or ranges (RowidScope). The
 * tables cache them by the text of their condition (name) and count their use; finish turns one
 * into the KeyEntry that a cursor walks. type is the list kind the filter asked for, length the
 * size in bytes the cache charges.
 */
public abstract class RowSource {
	public String name;
	public int type;
	protected int length;
	/** The backing list is also held elsewhere (cache, another source). */
	public boolean shared;
	/** Cache hits since the last eviction pass. */
	public int useCount;
	/** The rows are final record numbers, no index lookup pending. */
	public boolean ready;
	/** The table may release the rows with the cache. */
	public boolean cached;
	protected int position = -1;
	protected int limit = Integer.MAX_VALUE;

	private KeyEntry walker;

	protected RowSource(String name, int type, int length) {
		this.name = name;
		this.type = type;
		this.length = length;
	}

	/** Count of rows. */
	public abstract int size();

	/** Turns the rows into a cursor list; mode is the separator of the condition. */
	public abstract KeyEntry finish(int mode);

	/** Size in words of the backing store; 0 only when empty. */
	public int total() {
		return size();
	}

	/** Bytes the cache charges for this entry. */
	public int byteSize() {
		return length;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/** Restarts the walk over the rows. */
	public void reset() {
		position = -1;
		walker = finish(type);
		try {
			walker.beforeFirst();
		} catch (SQLException e) {
			walker = null;
			throw new IllegalStateException(e);
		}
	}

	/** Moves to the next row; false at the end. */
	public boolean hasNext() {
		if (walker == null)
			return false;
		try {
			if (walker.advance(1)) {
				position++;
				return true;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return false;
	}

	/** Row number under the walk. */
	protected int currentInt() {
		return walker.getRowNumber();
	}

	/** Row key under the walk. */
	public byte[] currentBytes() {
		return ByteUtil.intToBytes(currentInt());
	}

	/** Appends every row number to target. */
	public void copyTo(FlagSet target) {
		reset();
		while (hasNext())
			target.add(currentInt());
	}

	/** Appends every row key to target. */
	public void fillInto(ByteArrayList target) {
		reset();
		while (hasNext())
			target.add(currentBytes());
	}

	/** The noShrink value of the cursor list made for source under mode. */
	protected static int cursorFor(RowSource source, int mode) {
		return mode;
	}

	public String toString() {
		return getClass().getName() + "[" + name + ", " + size() + "]";
	}
}
