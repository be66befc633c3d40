package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.util.ByteArrayList;

import java.sql.SQLException;

/**
 * Row list kept as row keys (byte arrays) in a {@link ByteArrayList}, as a join collects them.
 * While the list is shared, it is copied before the first change.
 */
public class JoinResult extends AbstractCursorPlan {
	protected transient ByteArrayList list;

	public JoinResult(ByteArrayList list, boolean shared, int noShrink) {
		super(shared, noShrink);
		this.list = list;
	}

	@Override
	public int size() {
		return list.size();
	}

	private void unshare() {
		if (shared) {
			list = new ByteArrayList(list);
			shared = false;
		}
	}

	@Override
	public synchronized void addBytes(byte[] row) {
		unshare();
		list.add(row);
	}

	/** Appends the key of row's current row (its position bytes), as compare looks it up. */
	@Override
	protected void addItem(AbstractMetaData row) throws SQLException {
		addBytes(row.getPositionBytes());
	}

	@Override
	public void addRow(int row) {
		addBytes(ByteUtil.intToBytes(row));
	}

	@Override
	public synchronized void removeRow(int row) {
		unshare();
		list.removeAt(row);
	}

	@Override
	public synchronized void setBytes(int position, byte[] row) {
		unshare();
		list.set(position, row);
	}

	@Override
	protected int getInt(int position) {
		return ByteUtil.readUnsignedArray(list.get(position));
	}

	@Override
	protected byte[] getBytes(int position) {
		return list.get(position);
	}

	@Override
	protected void append(Condition cond) {
		addBytes(((KeyCondition) cond).key);
	}

	/** A sorted copy of the keys with the position each came from: {ByteArrayList, int[]}. */
	@Override
	protected Object last() {
		int size = list.size();
		byte[][] keys = new byte[size][];
		Integer[] seq = new Integer[size];
		for (int i = 0; i < size; i++) {
			keys[i] = list.get(i);
			seq[i] = i;
		}
		java.util.Arrays.sort(seq, (a, b) -> java.util.Arrays.compareUnsigned(keys[a], keys[b]));
		ByteArrayList sorted = new ByteArrayList(size);
		int[] from = new int[size];
		for (int i = 0; i < size; i++) {
			sorted.add(keys[seq[i]]);
			from[i] = seq[i];
		}
		return new Object[] { sorted, from };
	}

	/** Position of row's current key in the list, from a last() result; negative if absent. */
	@Override
	protected int compare(Object sortedIndex, AbstractMetaData row) throws SQLException {
		Object[] temp = (Object[]) sortedIndex;
		byte[] key = row.getPositionBytes();
		ByteArrayList sorted = (ByteArrayList) temp[0];
		int low = 0, high = sorted.size() - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int c = java.util.Arrays.compareUnsigned(sorted.get(mid), key);
			if (c < 0)
				low = mid + 1;
			else if (c > 0)
				high = mid - 1;
			else
				return ((int[]) temp[1])[mid];
		}
		return -(low + 1);
	}

	/** Rows of both lists that occur in each. */
	protected static final KeyEntry intersect(JoinResult left, JoinResult right) throws SQLException {
		return new JoinResult(ByteArrayList.intersect(left.list, right.list), false, left.noShrink);
	}
}
