package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class CourierBold implements CMapDataSource {
	// Embedded font data, stored as string chunks and decoded to bytes on request.
	@Override
	public byte[] getData() {
		return ByteUtil.stringToUtf16Bytes(new StringBuffer(121217).append(	"").append("").toString());
	}
}
