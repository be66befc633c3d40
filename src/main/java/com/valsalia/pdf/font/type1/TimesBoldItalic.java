package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class TimesBoldItalic implements CMapDataSource{
	// Font data is stored as string chunks and converted to bytes on request.
	@Override
	public byte[] getData() {
	    StringBuffer sb = new StringBuffer(107673);
	    sb.append("");
	    sb.append("");
		return ByteUtil.stringToUtf16Bytes(sb.toString());
	}
}
