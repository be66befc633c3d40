/*
 * Supplies CMap data as bytes by building a string in a buffer and converting it with ByteUtil's
 * UTF-16 helper.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Adobe_Japan1_H_Mac implements CMapDataSource {

    @Override
    public byte[] getData() {
        // The initial capacity is reserved up front so the appends below need not grow the buffer.
        StringBuffer sb = new StringBuffer(100980);
        sb.append("")
                .append("");

        return ByteUtil.stringToUtf16Bytes(sb.toString());
    }
}
