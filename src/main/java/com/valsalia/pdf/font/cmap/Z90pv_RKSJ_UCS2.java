/*
 * Supplies CMap data to the PDF cache as a string converted to UTF-16 bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Z90pv_RKSJ_UCS2 implements CMapDataSource {

    @Override
    public byte[] getData() {
        // The capacity only presizes the buffer and does not cap the string's length.
        String dataString = new StringBuffer(111714)
                .append("")
                .append("")
                .toString();
        return ByteUtil.stringToUtf16Bytes(dataString);
    }
}
