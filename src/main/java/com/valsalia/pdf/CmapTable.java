package com.valsalia.pdf;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.objects.ObjectId;

public class CmapTable {

	/**
	 * Map from ranges to entries, filled by put; indexes holds the same entries under their object
	 * numbers (Integer keys), which getByIndex looks up.
	 */
	private CacheMap entries = new CacheMap();
	private CacheMap indexes = new CacheMap();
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
			indexes.put(new Integer(range.getObjectNumber()), entry);
		} else {
			entries.putIfNew(range, entry);
			indexes.putIfNew(new Integer(range.getObjectNumber()), entry);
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
			return (CmapSubtable) indexes.get(new Integer(index));
		}
	}

	public Object[] values() {
		return entries.toArray();
	}

}
