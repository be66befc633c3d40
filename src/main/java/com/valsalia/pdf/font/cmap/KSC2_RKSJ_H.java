/*
 * Serves this CMap's definition to the cache as bytes, with getData converting its local string to
 * UTF-16 through ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

/**
 * cmap的定义文件，这里就是字符编码字形关系总表。
 * 
 * 
 */
public class KSC2_RKSJ_H implements CMapDataSource {



    @Override
    public byte[] getData() {
        String c = "";
        return ByteUtil.stringToUtf16Bytes(c);
    }

}
