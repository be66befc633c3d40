/*
 * Implements CMapDataSource by converting a string held in getData into a byte array through
 * ByteUtil on each call.
 */
package com.valsalia.pdf.font.metrics;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class CourierBold implements CMapDataSource {
    @Override
    public byte[] getData() {
        String rawMetricData = "";
        return ByteUtil.stringToUtf16Bytes(rawMetricData);
    }
}
