/*
 * Provides this CMap's data to callers of CMapDataSource by converting an embedded string literal
 * into bytes with ByteUtil.stringToUtf16Bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class WP_Symbol implements CMapDataSource {

	/**
	 *
	 * @see com.valsalia.pdf.cache.CMapDataSource#getData()
	 */
	@Override
	public byte[] getData() {
		return ByteUtil.stringToUtf16Bytes("");
	}

}
