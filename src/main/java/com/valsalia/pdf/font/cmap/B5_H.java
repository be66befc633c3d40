/*
 * Supplies CMap data to CMapDataSource callers as bytes from ByteUtil's UTF-16 string conversion.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class B5_H implements CMapDataSource{

	@Override
	public byte[] getData(){
		return ByteUtil.stringToUtf16Bytes("");
	}

}
