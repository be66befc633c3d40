/*
 * Supplies this CMap's data through the CMapDataSource interface as a byte array.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Hojo_V
    implements CMapDataSource
{

    public Hojo_V()
    {
    }

    @Override
    public byte[] getData()
    {
        // ByteUtil runs on every call; nothing is cached here.
        return ByteUtil.stringToUtf16Bytes("");
    }
}
