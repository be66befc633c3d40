/*
 * Supplies CMap data as bytes by turning an embedded string into UTF-16 through ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Adobe_GB1_GBpc_EUC implements CMapDataSource {

	public Adobe_GB1_GBpc_EUC() {
	}

	@Override
	public byte[] getData() {
		// The string pieces are joined in a presized buffer before conversion.
		return ByteUtil.stringToUtf16Bytes(new StringBuffer(103476)
				.append(
						"")
				.append(
						"")
				.toString());
	}

}
