/*
 * Supplies CMap data by converting a string assembled in a buffer to UTF-16 bytes.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class CP950 implements CMapDataSource {

	@Override
	public byte[] getData() {
		// The buffer capacity only presizes storage and does not change the returned bytes.
		return ByteUtil.stringToUtf16Bytes(new StringBuffer(80908)
				.append("")
				.append("")
				.toString());
	}
	
}
