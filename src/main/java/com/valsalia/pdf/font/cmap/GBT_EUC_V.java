/*
 * Supplies CMap data by converting an inline string to UTF-16 bytes through ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBT_EUC_V implements CMapDataSource
{
	@Override
	public byte[] getData()
	{
		String ss="";
		return ByteUtil.stringToUtf16Bytes(ss);
	}

}
