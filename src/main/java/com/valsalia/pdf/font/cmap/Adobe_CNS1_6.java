/*
 * Supplies CMapDataSource data by converting the table text in a local string to UTF-16 bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Adobe_CNS1_6 implements CMapDataSource {
	@Override
	public byte[] getData() {
		String s = "";
		return ByteUtil.stringToUtf16Bytes(s);
	}
}
