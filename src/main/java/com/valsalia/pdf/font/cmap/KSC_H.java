/*
 * Provides CMap bytes to the cache layer by passing a string through ByteUtil.stringToUtf16Bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class KSC_H implements CMapDataSource {

    @Override
    public byte[] getData() {
    	String str="";
    	return ByteUtil.stringToUtf16Bytes(str);
    }
}
