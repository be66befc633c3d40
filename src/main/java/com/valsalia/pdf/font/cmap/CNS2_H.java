/*
 * Provides CMap bytes for CNS2_H through the CMapDataSource contract.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * Title: CNS2_H<br/>
 * Description: 繁体CNS<br/>
 */
public class CNS2_H  implements CMapDataSource {
    @Override
    public byte[] getData() {
        // Converts the string literal anew on each call; no result is kept.
        return ByteUtil.stringToUtf16Bytes("");
    }
}
