/*
 * Provides CMap bytes to callers of CMapDataSource by turning an inline string into UTF-16 via
 * ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBpc_EUC_V implements CMapDataSource {

    @Override
    public byte[] getData() {
        String data = "";
        return ByteUtil.stringToUtf16Bytes(data);
    }
}
