package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.FlagSet;

import java.sql.SQLException;

/**
 * Row number list kept in a {@link FlagSet}, in the order the rows were found. While the set is
 * shared, it is copied before the first change.
 */
public class IntListValue extends AbstractCursorPlan {
	protected transient FlagSet list;

	public IntListValue(FlagSet list, boolean shared, int noShrink) {
		super(shared, noShrink);
		this.list = list;
	}

	/** The row keys of a join result decoded to row numbers. */
	public IntListValue(JoinResult rows) {
		this(new FlagSet(rows.size()), false, rows.noShrink);
		for (int i = 0; i < rows.size(); i++)
			list.add(ByteUtil.readUnsignedArray(rows.list.get(i)));
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public void addBytes(byte[] row) {
		addRow(ByteUtil.readUnsignedArray(row));
	}

	private void unshare() {
		if (shared) {
			list = new FlagSet(list);
			shared = false;
		}
	}

	@Override
	public synchronized void addRow(int row) {
		unshare();
		list.add(row);
	}

	@Override
	public synchronized void removeRow(int row) {
		unshare();
		list.remove(row);
	}

	@Override
	public synchronized void setBytes(int position, byte[] row) {
		unshare();
		list.set(position, ByteUtil.readUnsignedArray(row));
	}

	@Override
	protected int getInt(int position) {
		return list.get(position);
	}

	@Override
	protected void append(Condition cond) {
		addRow(((RowCountCondition) cond).count);
	}

	/** The row numbers sorted, with the position each came from: {int[] sorted, int[] seq}. */
	@Override
	protected Object last() {
		int[] sorted = list.toArray();
		int[] seq = new int[sorted.length];
		for (int i = 0; i < seq.length; i++)
			seq[i] = i;
		ArrayUtil.sortIntsWithInts(sorted, seq, 0, sorted.length);
		return new Object[] { sorted, seq };
	}

	/** Position of row's current row in the list, from a last() result; negative if absent. */
	@Override
	protected int compare(Object sortedIndex, AbstractMetaData row) throws SQLException {
		Object[] temp = (Object[]) sortedIndex;
		int index = ArrayUtil.binarySearchInt((int[]) temp[0], row.getIndex());
		return index >= 0 ? ((int[]) temp[1])[index] : index;
	}

	/** Rows of left that right holds too, in left's order. */
	protected static final KeyEntry combine(IntListValue left, IntListValue right) {
		FlagSet result = new FlagSet(Math.min(left.size(), right.size()));
		for (int i = 0; i < left.list.size(); i++) {
			if (right.list.contains(left.list.get(i)))
				result.add(left.list.get(i));
		}
		return new IntListValue(result, false, left.noShrink);
	}

	protected static final KeyEntry combineWithBitmap(IntListValue left, BitmapCursor right) {
		return BitmapCursor.intersect(right, left.list);
	}

	protected static final KeyEntry combineWithLongList(IntListValue left, LongListWrapper right) {
		return new IntListValue(RowidSet.retainIn(left.list, right.list), false, left.noShrink);
	}

	protected static final KeyEntry combineLongListWith(LongListWrapper left, IntListValue right) {
		return new IntListValue(RowidSet.retainFrom(left.list, right.list), false, left.noShrink);
	}
}
