/*
 * Implements CMapDataSource; getData returns whatever ByteUtil.stringToUtf16Bytes makes of one
 * fixed string literal.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class CP1258 implements CMapDataSource {
    @Override
    public byte[] getData() {
        return ByteUtil.stringToUtf16Bytes("");
    }
}
