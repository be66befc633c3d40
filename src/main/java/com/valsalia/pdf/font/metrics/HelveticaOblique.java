/*
 * Supplies this standard font's data to the CMap cache as UTF-16 bytes from a string literal.
 */
package com.valsalia.pdf.font.metrics;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * Standard font.
 */
public class HelveticaOblique implements CMapDataSource {

	@Override
	public byte[] getData() {
		return ByteUtil
				.stringToUtf16Bytes(""
						);
	}
}
