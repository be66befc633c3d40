/*
 * Returns CMap bytes for CNS2_V by way of CMapDataSource.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * Title: CNS2_V<br/>
 */
public class CNS2_V  implements CMapDataSource {
    @Override
    public byte[] getData() {

        // Produced by ByteUtil.stringToUtf16Bytes from the literal each call.
        return ByteUtil.stringToUtf16Bytes("");
    }
}
