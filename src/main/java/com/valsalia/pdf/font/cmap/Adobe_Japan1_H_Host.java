/*
 * Supplies CMap data as bytes by building a string and encoding it with ByteUtil's UTF-16
 * conversion.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Adobe_Japan1_H_Host implements CMapDataSource {


	@Override
	public byte[] getData() {
		// The StringBuffer capacity only presizes the buffer; the appended text alone decides the
		// returned bytes.
		return ByteUtil
				.stringToUtf16Bytes(new StringBuffer(108769)
		.append("")
		.append("")
				.toString());
	}
	
	
}
