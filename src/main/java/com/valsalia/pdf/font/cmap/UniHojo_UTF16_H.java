/*
 * Supplies CMap data through CMapDataSource by building a mapping string and converting it with
 * ByteUtil.stringToUtf16Bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class UniHojo_UTF16_H implements CMapDataSource {

	@Override
	public byte[] getData() {
		// The StringBuffer capacity only presizes the buffer; only the appended literals form the
		// content.
		String mappingString = new StringBuffer(76856).append(			"").append(			 		"").toString();
		return ByteUtil.stringToUtf16Bytes(mappingString);
	}
}
