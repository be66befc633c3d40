/*
 * Supplies CMap data as UTF-16 bytes built from concatenated string literals.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBKp_EUC_V implements CMapDataSource {
    @Override
    public byte[] getData() {
        // Presized so the appends avoid buffer regrowth.
        StringBuffer ret = new StringBuffer(83462);
        ret.append("")
           .append("");
        return ByteUtil.stringToUtf16Bytes(ret.toString());
    }
}
