package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * Supplies its data through CMapDataSource, building a new byte array on every getData call.
 */
public class HelveticaBold implements CMapDataSource {

    @Override
    public byte[] getData() {
        // Joins the appended pieces in a buffer presized to 76970 characters, then passes the
        // string to ByteUtil.stringToUtf16Bytes.
        return ByteUtil.stringToUtf16Bytes(new StringBuffer(76970).
                                           append("").
                                           append("")
                                           .toString());
    }
}
