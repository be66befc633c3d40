/*
 * Implements CMapDataSource by appending string literals into a buffer and returning that text
 * converted through ByteUtil.
 */
package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class TimesItalic implements CMapDataSource {
	
	@Override
	public byte[] getData() {
		// Each call builds a new buffer, so every call redoes the whole conversion.
		StringBuffer buffer=new StringBuffer(112655);
		buffer.append("");
		buffer.append("");


		return ByteUtil.stringToUtf16Bytes(buffer.toString());
	}

}
