/*
 * Supplies CMap data to callers through the CMapDataSource interface.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * <b>Title:</b> CNS<br/>
 * <b>Description:</b> 繁体中文<br/>
 */
public class CNS1_V  implements CMapDataSource {
    @Override
    public byte[] getData() {
        // Converts the literal with ByteUtil on every call; nothing is cached.
        return  ByteUtil.stringToUtf16Bytes("");
    }
}
