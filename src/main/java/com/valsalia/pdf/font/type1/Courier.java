package com.valsalia.pdf.font.type1;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Courier implements CMapDataSource {
    @Override
    public byte[] getData() {
        // The font data is embedded as a string and converted to bytes on request.
        String data = new StringBuffer(106176 + 365)
                .append(
                        "")
                .append(
                        "")
                .toString();
        return ByteUtil.stringToUtf16Bytes(data);
    }
}
