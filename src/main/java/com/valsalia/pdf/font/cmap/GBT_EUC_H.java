package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/** Supplies the embedded data of the GBT-EUC-H CMap. */
public class GBT_EUC_H implements CMapDataSource {
    @Override
    public byte[] getData() {
        return ByteUtil.stringToUtf16Bytes("");
    }
}
