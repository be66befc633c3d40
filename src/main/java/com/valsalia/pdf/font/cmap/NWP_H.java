/*
 * Supplies CMap data as bytes through the CMapDataSource interface.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class NWP_H implements CMapDataSource {

	@Override
	public byte[] getData() {
		// Converts the embedded string to UTF-16 bytes anew on every call.
		byte[] bytes = ByteUtil.stringToUtf16Bytes("");
		return bytes;
	}

}
