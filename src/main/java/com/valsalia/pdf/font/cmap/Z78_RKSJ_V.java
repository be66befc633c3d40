package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

//78-RKSJ-V  CMap for Shift-JIS in vertical mode
public class Z78_RKSJ_V implements CMapDataSource{
	@Override
	public byte[] getData(){
		return ByteUtil.stringToUtf16Bytes("");
	}
}
