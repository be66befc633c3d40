/*
 * Implements CMapDataSource by returning its embedded CMap string, converted to bytes by
 * ByteUtil.stringToUtf16Bytes on each call.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class EUC_H implements CMapDataSource {

	@Override
	public byte[] getData() {
		String cmapString = "";
		return ByteUtil.stringToUtf16Bytes(cmapString);
	}
}
