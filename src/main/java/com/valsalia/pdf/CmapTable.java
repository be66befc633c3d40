package com.valsalia.pdf;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.objects.ObjectId;

public class CmapTable {

	/**
	 * Map from ranges to subtables, filled by put; getByIndex looks values up with Integer keys.
	 */
	private CacheMap entries = new CacheMap();
	private int maxIndex;

	private static final CmapSubtable EMPTY_SUBTABLE = new CmapSubtable(0, new ObjectId(0, 0xFFFF), 0);

	public int getMaxIndex() {
		return maxIndex;
	}

	public void put(ObjectId range, CmapSubtable subtable, boolean overwrite) {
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

	public CmapSubtable getByRange(ObjectId range) {
		return (CmapSubtable) entries.get(range);
	}

	public CmapSubtable getByIndex(int index) {
		// Index 0 always yields the shared empty subtable and never reaches the map.
		if (index == 0) {
			return EMPTY_SUBTABLE;
		} else {
			return (CmapSubtable) entries.get(new Integer(index));
		}
	}

	public Object[] values() {
		return entries.toArray();
	}

}
