package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class ZapfDingbats implements CMapDataSource {

    public ZapfDingbats() {
    }

    /**
     * Rebuilds the string on every call, since this class keeps no fields to cache it.
     */
    @Override
    public byte[] getData() {
        // The capacity 84457 only presizes the buffer, and the appended literals alone make up the
        // content.
        String s =
            (new StringBuffer(84457))
            .append("")
            .append("")
            .toString();

        // Returns whatever ByteUtil.stringToUtf16Bytes yields for the assembled string, unchanged.
        return ByteUtil.stringToUtf16Bytes(s);
    }
}
