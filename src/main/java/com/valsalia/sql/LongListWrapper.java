package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.FlagSet;
import com.valsalia.util.PathSet;

/**
 * Row number list backed by a {@link RowidSet}. While the set is shared,
 * it is copied before the first change.
 *
 * @see RowidSet
 */
public class LongListWrapper extends KeyEntry {
	/**
	 * This set may be shared with another list until the first change copies it.
	 */
	protected transient RowidSet list;

	public LongListWrapper(RowidSet list, boolean strongRef, int noshrink) {
		super(strongRef, noshrink);
		this.list = list;
	}

	@Override
	public int size() {
		return this.list.size();
	}

	@Override
	public void addBytes(byte[] val) {
		addRow(ByteUtil.readUnsignedArray(val));
	}

	@Override
	public synchronized void addRow(int index) {
		// Copy-on-write: a shared set is replaced by a private copy before it is changed.
		if(this.shared) {
			this.list = new RowidSet(this.list);
			this.shared = false;
		}
		
		this.list.add(index);
	}

	@Override
	public synchronized void removeRow(int index) {
		if(this.shared) {
			this.list = new RowidSet(this.list);
			this.shared = false;
		}
		
		this.list.remove(index);
	}

	@Override
	public synchronized void setBytes(int position, byte[] value) {
		if(this.shared) {
			this.list = new RowidSet(this.list);
			this.shared = false;
		}
		
		// The new value is added after the removal instead of being set at the position, so in a
		// set the value may not end up at that position.
		this.list.remove(position);
		this.list.add(ByteUtil.readUnsignedArray(value));
	}

	/**
	 * @param position Any number less than size.
	 */
	@Override
	protected int getInt(int position) {
		return this.list.get(position);
	}
	
	/**
	 * Combines two lists into a new one.
	 */
	protected static final KeyEntry intersect(LongListWrapper left,
			LongListWrapper right) {
		// RowidSet.intersect may return a FlagSet, in which case an IntListValue wraps the result.
		Object temp = RowidSet.intersect(left.list, right.list);
		if(temp instanceof FlagSet)
			return new IntListValue((FlagSet)
					temp, false, 0);
				else
					return new LongListWrapper((RowidSet)
							temp, false, 0);
	}
	
	/**
	 * Combines a list with a bitmap into a new flag set list.
	 */
	protected static final KeyEntry intersectWithBitmap(LongListWrapper left,
			BitmapCursor right) {
		return BitmapCursor.intersect(right, left.list);
	}
	
	public static final KeyEntry fromPathSet(PathSet set) {
		// The same FlagSet-or-RowidSet choice as in combine.
		Object temp = RowidSet.ofRanges(set);
		if(temp instanceof FlagSet)
			return new IntListValue((FlagSet)
					temp, false, 0);
				else
					return new LongListWrapper((RowidSet)
							temp, false, 0);
	}
}
