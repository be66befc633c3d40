package com.valsalia.pdf;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.objects.ObjectId;

public class CmapTable {

	/**
	 * Map from ranges to entries, filled by put; getByIndex looks values up with Integer keys.
	 */
	private CacheMap entries = new CacheMap();
	private int maxIndex;

	private static final CmapSubtable EMPTY_ENTRY = new CmapSubtable(CmapSubtable.FORMAT_NONE, new ObjectId(0, 0xFFFF), 0);

	public int getMaxIndex() {
		return maxIndex;
	}

	public void put(ObjectId range, CmapSubtable entry, boolean overwrite) {
		// Track the highest range end
		if (entry.getRangeEnd() > maxIndex) {
			maxIndex = entry.getRangeEnd();
		}

		// Replace an existing entry only when overwrite is set
		if (overwrite) {
			entries.put(range, entry);
		} else {
			entries.putIfNew(range, entry);
		}
	}

	public CmapSubtable getByRange(ObjectId range) {
		return (CmapSubtable) entries.get(range);
	}

	public CmapSubtable getByIndex(int index) {
		// Index 0 always yields the shared empty entry and never reaches the map.
		if (index == 0) {
			return EMPTY_ENTRY;
		} else {
			return (CmapSubtable) entries.get(new Integer(index));
		}
	}

	public Object[] values() {
		return entries.toArray();
	}

}
