/*
 * Supplies CMap data by joining two string constants in order and encoding the joined text as
 * UTF-16 bytes through ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class UniHojo_UTF8_H implements CMapDataSource {
	/**
	 * Returns the embedded CMap data as bytes.
	 */
	@Override
	public byte[] getData() {
		// The capacity only sizes the buffer at first; it grows if the joined text is longer.
		StringBuffer sb = new StringBuffer(76257);		
		sb.append(s1);
		sb.append(s2);
		return ByteUtil.stringToUtf16Bytes(sb.toString());
	}

	private static final String s1 = "";

	private static final String s2 = "";
}
