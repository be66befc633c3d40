package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.LongList;
import java.sql.SQLException;

/**
 * Row number list kept as long values.
 *
 * @see LongList
 */
public class SortedLongList extends KeyEntry {
	protected transient LongList values;

	public SortedLongList(LongList values, boolean strongRef, int noshrink) {
		super(strongRef, noshrink);
		this.values = values;
	}

	/**
	 * Copies the values of another list.
	 */
	public SortedLongList(SortedLongList copy) {
		// The copy holds its own values and is not marked shared, so later changes do not affect
		// the source.
		super(false, copy.noShrink);
		// Locks the source so that its size and values are read consistently while they are
		// copied.
		synchronized (copy) {
			this.values = new LongList(copy.size());
			for (int i = 0; i < copy.size(); i++)
				this.values.add(copy.getLong(i));
		}
	}

	@Override
	public int size() {
		return this.values.size();
	}

	@Override
	public void addBytes(byte[] val) {
		addRow(ByteUtil.readUnsignedArray(val));
	}

	@Override
	public synchronized void addRow(int index) {
		if (this.shared) {
			this.values = new LongList(this.values);
			this.shared = false;
		}

		this.values.add(index);
	}

	@Override
	public synchronized void removeRow(int index) {
		if (this.shared) {
			this.values = new LongList(this.values);
			this.shared = false;
		}

		this.values.remove(index);
	}

	@Override
	public synchronized void setBytes(int position, byte[] value) {
		if (this.shared) {
			this.values = new LongList(this.values);
			this.shared = false;
		}

		this.values.set(position, ByteUtil.readUnsignedArray(value));
	}

	/**
	 * @param position Any number less than size.
	 */
	@Override
	protected long getLong(int position) {
		return this.values.get(position);
	}

	@Override
	protected byte[] getBytes(int position) {
		return ByteUtil.longToBytes(getLong(position));
	}

	/**
	 * @param position Any number less than size.
	 */
	@Override
	protected int getInt(int position) throws SQLException {
		// The long is narrowed, so values above Integer.MAX_VALUE wrap around.
		return (int) getLong(position);
	}

	/**
	 * Combines the values of both lists into a new list.
	 */
	protected static final KeyEntry merge(SortedLongList left, SortedLongList right) {
		return new SortedLongList(LongList.merge(left.values,
				right.values), false, left.noShrink);
	}

	@Override
	protected synchronized void append(Condition row) {
		// A RowCountCondition adds its count directly; any other condition fails the cast and its
		// key bytes are added instead.
		if (this.shared) {
			this.values = new LongList(this.values);
			this.shared = false;
		}
		try {
			this.values.add(((RowCountCondition) row).count);
		} catch (Exception err) {
			addBytes(((KeyCondition) row).key);
		}
	}

	@Override
	protected synchronized void addItem(AbstractMetaData row) throws SQLException {
		if (this.shared) {
			this.values = new LongList(this.values);
			this.shared = false;
		}
		this.values.add(row.getIndex());
	}

	/**
	 * @return the sorted values and, for each of them, its original position.
	 */
	@Override
	protected Object last() throws SQLException {
		// Sorts a copy so the list keeps its own order; seq records where each sorted value came
		// from. For values {30, 10, 20} the sorted array is {10, 20, 30} and seq is {1, 2, 0}.
		long[] temp = new long[this.values.size()];
		System.arraycopy(this.values.elements(), 0, temp, 0, temp.length);

		int[] seq = new int[temp.length];
		for (int i = 0; i < seq.length; ++i)
			seq[i] = i;
		ArrayUtil.sort(temp, seq, 0, temp.length);
		return new Object[] { temp, seq };
	}

	@Override
	protected int compare(Object even, AbstractMetaData row)
			throws SQLException {
		Object[] temp = (Object[]) even;
		long[] sorted = (long[]) temp[0];
		int index = ArrayUtil.binarySearch(sorted, 0,
				sorted.length, row.getIndex());
		// A hit maps back to the unsorted position; a miss returns the negative binary-search
		// result unchanged.
		return index >= 0 ? ((int[]) temp[1])[index] : index;
	}
}
