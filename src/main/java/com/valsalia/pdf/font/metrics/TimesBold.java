/*
 * Implements CMapDataSource by returning the bytes that ByteUtil.stringToUtf16Bytes produces from
 * a string literal.
 */
package com.valsalia.pdf.font.metrics;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class TimesBold implements CMapDataSource {
    @Override
    public byte[] getData() {
        return ByteUtil.stringToUtf16Bytes("");
    }
}
