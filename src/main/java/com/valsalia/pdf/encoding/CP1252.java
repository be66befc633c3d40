/*
 * Supplies CMap data as bytes by converting a string literal through ByteUtil.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class CP1252 implements CMapDataSource {

    @Override
    public byte[] getData() {
        // The joined literals form one compile-time constant string.
        String s="" +
                "" +
                "";
        // The class holds no state, so each call yields equal content.
        return ByteUtil.stringToUtf16Bytes(s);
    }
}
