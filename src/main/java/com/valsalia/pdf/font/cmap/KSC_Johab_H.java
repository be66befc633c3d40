/*
 * Supplies CMap data through the CMapDataSource interface by converting a built string to UTF-16
 * bytes via ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class KSC_Johab_H implements CMapDataSource {
	@Override
	public byte[] getData() {
		return ByteUtil.stringToUtf16Bytes(new StringBuffer(87654).append("").append("").toString());
	}
}
