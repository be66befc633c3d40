package com.valsalia.pdf;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.objects.ObjectId;

public class XrefTable {

	/**
	 * Map from ranges to subtables, filled by put; getByIndex looks values up with Integer keys.
	 */
	private CacheMap entries = new CacheMap();
	private int maxIndex;

	private static final XrefEntry EMPTY_SUBTABLE = new XrefEntry(0, new ObjectId(0, 0xFFFF), 0);

	public int getMaxIndex() {
		return maxIndex;
	}

	public void put(ObjectId range, XrefEntry subtable, boolean overwrite) {
		// Track the highest range end
		if (subtable.getRangeEnd() > maxIndex) {
			maxIndex = subtable.getRangeEnd();
		}

		// Replace an existing entry only when overwrite is set
		if (overwrite) {
			entries.put(range, subtable);
		} else {
			entries.putIfNew(range, subtable);
		}
	}

	public XrefEntry getByRange(ObjectId range) {
		return (XrefEntry) entries.get(range);
	}

	public XrefEntry getByIndex(int index) {
		// Index 0 always yields the shared empty subtable and never reaches the map.
		if (index == 0) {
			return EMPTY_SUBTABLE;
		} else {
			return (XrefEntry) entries.get(new Integer(index));
		}
	}

	public Object[] values() {
		return entries.toArray();
	}

}
