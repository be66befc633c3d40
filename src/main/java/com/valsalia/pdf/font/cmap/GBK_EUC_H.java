/*
 * Supplies the CMap bytes through CMapDataSource by converting appended string literals to UTF-16
 * bytes with ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBK_EUC_H implements CMapDataSource {
    /**
     * Each call rebuilds a new array from the literals.
     */
    @Override
    public byte[] getData() {
        // Decodes the embedded CMap data
        return ByteUtil.stringToUtf16Bytes(new java.lang.StringBuffer(82702).
                append("").
                append("").
                toString());
    }
}
