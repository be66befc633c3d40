/*
 * Supplies CMap data by building a string in a buffer and converting it to bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class KSC_Johab_V implements CMapDataSource {

    @Override
    public byte[] getData() {
        // The initial capacity presizes the buffer so appending avoids regrowth.
        StringBuffer buf = new StringBuffer(88008);
        buf.append("");
        buf.append("");
        return ByteUtil.stringToUtf16Bytes(buf.toString());
    }
}
