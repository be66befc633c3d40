/*
 * Builds this source's data by appending string pieces to a buffer, then returning the joined text
 * encoded as UTF-16 bytes.
 */
package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 *  Embedded font data for Times-Bold.
 */
public class TimesBold implements CMapDataSource {
  
	@Override
	public byte[] getData() {
	
		// The initial capacity is preset so the appends need not grow the buffer.
		StringBuffer sb = new StringBuffer(111169);
		sb.append("");
		sb.append("");
		return ByteUtil.stringToUtf16Bytes(sb.toString());
    }
}
