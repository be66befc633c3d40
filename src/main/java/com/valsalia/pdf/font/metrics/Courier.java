/*
 * Supplies bytes through the CMapDataSource interface by encoding a fixed string with ByteUtil
 * each time getData is called.
 */
package com.valsalia.pdf.font.metrics;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Courier implements CMapDataSource {
    
    public Courier()
    {
    	
    }
    
    /* (non-Javadoc)
     * @see com.valsalia.pdf.cache.CMapDataSource#getData()
     */
    @Override
    public byte[] getData()
    {    	
    	// The returned bytes depend only on this string, so every call gives the same content.
    	String szFMT = "";
    	
    	return ByteUtil.stringToUtf16Bytes(szFMT);    
    }   
}
