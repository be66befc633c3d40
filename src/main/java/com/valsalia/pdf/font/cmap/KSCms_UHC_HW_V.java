/*
 * Supplies CMap data to the PDF cache by converting an embedded string through ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class KSCms_UHC_HW_V implements CMapDataSource {

    @Override
    public byte[] getData() {
        return ByteUtil.stringToUtf16Bytes("");
    }
}
