/*
 * Supplies CMap data to the CMap cache as bytes, building text in a buffer and converting it with
 * ByteUtil.stringToUtf16Bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBK_EUC_V implements CMapDataSource {
	@Override
	public byte[] getData() {

		StringBuffer s = null;

		// The 83485 argument only presizes the buffer's capacity; it does not set the string's
		// length.
		s = new StringBuffer( 83485 ).append( "" ).append( "" );

		return ByteUtil.stringToUtf16Bytes( s.toString() );
	}
}
