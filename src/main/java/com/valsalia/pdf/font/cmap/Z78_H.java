/*
 * Supplies CMap data through CMapDataSource by converting a fixed string with ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Z78_H implements CMapDataSource {

    public Z78_H() {
    }

    @Override
    public byte[] getData() {
        // The conversion runs again on every call.
        return ByteUtil.stringToUtf16Bytes("");
    }
}
