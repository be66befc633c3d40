/*
 * Supplies CMap data as bytes by converting an assembled string to UTF-16 through ByteUtil.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class HKSCS implements CMapDataSource
{
    @Override
    public byte[] getData()
    {
        // Capacity 109162 presizes the buffer before appending.
        return ByteUtil.stringToUtf16Bytes(
            new StringBuffer(
                109162).
                append("").
                append("").
            toString());
    }
}
