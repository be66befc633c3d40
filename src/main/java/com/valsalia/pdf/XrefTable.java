package com.valsalia.pdf;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.objects.ObjectId;

public class XrefTable {

	/**
	 * Map from ranges to entries, filled by put; getByIndex looks values up with Integer keys.
	 */
	private CacheMap entries = new CacheMap();
	private int maxIndex;

	private static final XrefEntry EMPTY_ENTRY = new XrefEntry(XrefEntry.FORMAT_NONE, new ObjectId(0, 0xFFFF), 0);

	public int getMaxIndex() {
		return maxIndex;
	}

	public void put(ObjectId range, XrefEntry entry, boolean overwrite) {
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

	public XrefEntry getByRange(ObjectId range) {
		return (XrefEntry) entries.get(range);
	}

	public XrefEntry getByIndex(int index) {
		// Index 0 always yields the shared empty entry and never reaches the map.
		if (index == 0) {
			return EMPTY_ENTRY;
		} else {
			return (XrefEntry) entries.get(new Integer(index));
		}
	}

	public Object[] values() {
		return entries.toArray();
	}

}
