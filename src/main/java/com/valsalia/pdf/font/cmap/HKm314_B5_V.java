/*
 * Serves CMap data through CMapDataSource by converting an embedded string to bytes on every
 * getData call.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class HKm314_B5_V implements CMapDataSource {
	public HKm314_B5_V() { }

	@Override
	public byte[] getData() {
		String s = "";
		return ByteUtil.stringToUtf16Bytes(s);
	}
}
