package com.valsalia.pdf.cache;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntMap;

public class WidthTable {

	private static final short[][] pairs;
	private final static IntMap cache;
	static {
		pairs = ByteUtil.readShortArraysFromString("");
		cache = new IntMap(400);
		for (int i = 0; i < pairs.length; i++) {
			cache.put(pairs[i][0] & 0xFFFF, pairs[i][1] & 0xFFFF);
		}
	}

	public static int getWidth(int charsID) {
		return cache.get(charsID);
	}
}
