package com.valsalia.sql;

import com.valsalia.global.BitUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntMap;

/**
 * Rows kept as a list of row numbers in the order found.
 */
public class ListRowSource extends RowSource {
	protected FlagSet rows;

	public ListRowSource(String name, FlagSet rows, int type) {
		super(name, type, rows.size() << 2);
		this.rows = rows;
	}

	/** The row keys of source decoded to row numbers. */
	public ListRowSource(FilteredRowSource source) {
		this(source.name, toRows(source), source.type);
	}

	private static FlagSet toRows(FilteredRowSource source) {
		FlagSet list = new FlagSet(source.size());
		for (int i = 0; i < source.size(); i++)
			list.add(ByteUtil.readUnsignedArray(source.rows.get(i)));
		return list;
	}

	public static ListRowSource empty(String name) {
		return new ListRowSource(name, new FlagSet(0), 0);
	}

	public int size() {
		return rows.size();
	}

	public void reset() {
		position = -1;
	}

	public boolean hasNext() {
		return ++position < rows.size();
	}

	protected int currentInt() {
		return rows.get(position);
	}

	public void copyTo(FlagSet target) {
		target.addAll(rows);
	}

	public KeyEntry finish(int mode) {
		return new IntListValue(rows, true, cursorFor(this, mode));
	}

	/** Row number to its position in the list. */
	public IntMap toIntMap() {
		return rows.toIntMap();
	}

	/** Rows of first that second holds too, in first's order. */
	protected static final RowSource intersect(String name, ListRowSource first, ListRowSource second) {
		FlagSet result = new FlagSet(Math.min(first.size(), second.size()));
		for (int i = 0; i < first.rows.size(); i++) {
			if (second.rows.contains(first.rows.get(i)))
				result.add(first.rows.get(i));
		}
		return new ListRowSource(name, result, first.type);
	}

	protected static final RowSource intersectWithBitmap(String name, ListRowSource first, BitmapRowSource second) {
		FlagSet result = new FlagSet(first.size());
		for (int i = 0; i < first.rows.size(); i++) {
			int row = first.rows.get(i);
			if (row >= 0 && row < second.source.bitLength() && BitUtil.getBit(second.source.getWords(), row) == 1)
				result.add(row);
		}
		return new ListRowSource(name, result, first.type);
	}

	protected static final RowSource intersectWithRowids(String name, ListRowSource first, RowidScope second) {
		return new ListRowSource(name, RowidSet.retainIn(first.rows, second.scope), first.type);
	}

	protected static final RowSource intersectRowidsWith(String name, RowidScope first, ListRowSource second) {
		return new ListRowSource(name, RowidSet.retainFrom(first.scope, second.rows), first.type);
	}
}
