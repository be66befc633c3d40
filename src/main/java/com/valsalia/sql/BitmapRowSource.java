/*
 * Iterates the set bits of a BitSet as a row cursor, so that each set bit position is a row
 * number. Sizes are reported from the set: size() counts set bits, total() counts words and
 * byteLength() is four bytes per word. The static helpers intersect two cursors or remap their
 * bits and wrap the result in a new cursor.
 */
package com.valsalia.sql;

import com.valsalia.global.BitSet;
import com.valsalia.global.BitUtil;
import com.valsalia.global.IntCollection;

public class BitmapRowSource extends RowSource {
	protected BitSet source;

	public BitmapRowSource(String name, BitSet source) {
		// The bit length shifted right by 3 passes the set's size in bytes to the superclass.
		super(name, 0, source.bitLength() >> 3);
		this.source = source;
	}

	@Override
	public int size() {
		return source.cardinality();
	}

	@Override
	public int total() {
		return source.wordCount();
	}

	@Override
	public int byteSize() {
		return source.getWords().length * 4;
	}

	@Override
	public void reset() {
		position = 0;
	}

	/**
	 * Advances to the next set bit; returns false at the end.
	 */
	@Override
	public boolean hasNext() {
		// Pre-increments before testing, so the scan starts after the current position. For
		// example, with bits 2 and 5 set and position 2, it checks 3, 4 and 5, then returns true
		// with position 5.
		int[] values = source.getWords();
		int size = source.bitLength();
		do {
			++position;
			if (position >= size)
				return false;
		} while (BitUtil.getBit(values, position) != 1);
		return true;
	}

	@Override
	protected int currentInt() {
		return position;
	}

	@Override
	public KeyEntry finish(int length) {
		// The length argument is not used, and the slice wraps the whole bitmap.
		return new BitmapCursor(source, true);
	}

	protected final static BitmapRowSource intersect(String name, BitmapRowSource a, BitmapRowSource b) {
		return new BitmapRowSource(name, BitSet.and(a.source, b.source));
	}

	protected final static BitmapRowSource mapped(String name, BitmapRowSource a, IntCollection map) {
		return new BitmapRowSource(name, BitSet.mapIndices(a.source, map));
	}


}
