/*
 * Supplies CMap data as bytes, converting a built string with ByteUtil's UTF-16 routine.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class UniHojo_UCS2_H implements CMapDataSource {
    @Override
    public byte[] getData() {
        // Capacity 79837 only presizes the buffer; it does not set the string's length.
        return ByteUtil.stringToUtf16Bytes(new StringBuffer(79837).append("").append("").toString());
    }
}
