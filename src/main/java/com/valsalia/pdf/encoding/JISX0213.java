/*
 * Provides CMap data as bytes by joining string pieces and converting the result with ByteUtil.
 */
package com.valsalia.pdf.encoding;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class JISX0213 extends Object implements CMapDataSource {

    @Override
    public byte[] getData() {
        // Presizing to 71800 characters avoids buffer regrowth during the appends.
        StringBuffer sb = new StringBuffer(71800);
        sb.append("").append("");
        
        return ByteUtil.stringToUtf16Bytes(sb.toString());
    }
    
}
