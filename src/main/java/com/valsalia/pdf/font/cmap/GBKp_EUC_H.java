/*
 * Supplies CMap data as bytes by passing a concatenated string through ByteUtil's UTF-16
 * conversion.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBKp_EUC_H implements CMapDataSource {

	@Override
	public byte[] getData() {
		// The capacity only presizes the buffer and does not change the returned bytes.
		return ByteUtil.stringToUtf16Bytes(new StringBuffer(82678)
			.append("")
			.append("")
			.toString());
	}
}
