/*
 * Delivers CMap data as CMapDataSource bytes, produced from an embedded string literal by
 * ByteUtil.stringToUtf16Bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * CMap数据对象
 * 实现CMapDataSource接口
 */
public class Adobe_GB1_5 implements CMapDataSource {

    @Override
    public byte[] getData() {
        return ByteUtil.stringToUtf16Bytes("");
    }
}
