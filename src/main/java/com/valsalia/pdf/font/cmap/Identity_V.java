/*
 * Provides CMap data as bytes: each call to getData encodes its in-method string to UTF-16 with
 * ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * 编码与字形的关系。
 * 
 */
public class Identity_V implements CMapDataSource {

    

    @Override
    public byte[] getData() {
        String c = "";
        return ByteUtil.stringToUtf16Bytes(c);
    }

}
