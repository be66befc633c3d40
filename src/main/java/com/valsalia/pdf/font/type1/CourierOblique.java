package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public  class CourierOblique implements CMapDataSource {

    /**
     * @return the bytes converted from the embedded data string.
     */
    @Override
    public byte[] getData() {
        return ByteUtil.stringToUtf16Bytes(new StringBuffer(113328)
                .append("")
                .append("")
                .toString());
    }
}
