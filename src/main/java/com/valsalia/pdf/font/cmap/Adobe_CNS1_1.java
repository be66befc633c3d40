/*
 * Serves as a CMapDataSource whose bytes come from encoding an in-class string as UTF-16.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * 本类给出的码表数据为空。
 */
public class Adobe_CNS1_1 implements CMapDataSource {
	@Override
	public byte[] getData() {
		String s = "";
		return ByteUtil.stringToUtf16Bytes(s);
	}
}
