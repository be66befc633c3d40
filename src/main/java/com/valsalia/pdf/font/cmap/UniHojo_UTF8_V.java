/*
 * Supplies CMap data as bytes, passing appended string literals through
 * ByteUtil.stringToUtf16Bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class UniHojo_UTF8_V implements CMapDataSource {

    @Override
    public byte[] getData() {
        // The StringBuffer argument only sets initial capacity, not content.
        return ByteUtil.stringToUtf16Bytes(new StringBuffer(76356)
                .append("").append("")
                .toString());
    }

}
