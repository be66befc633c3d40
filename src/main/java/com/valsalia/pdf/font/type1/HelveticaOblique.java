/*
 * Hands CMapDataSource callers byte data that ByteUtil produces from text assembled in a
 * preallocated StringBuffer.
 */
package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class HelveticaOblique implements CMapDataSource {

	@Override
	public byte[] getData() {
		return ByteUtil.stringToUtf16Bytes(new StringBuffer(81475).append(
				"")
				.append("").toString());
	}

}
