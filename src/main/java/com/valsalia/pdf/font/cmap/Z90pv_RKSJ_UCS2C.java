/*
 * Supplies CMap data by building a string and encoding it to bytes with ByteUtil's UTF-16
 * conversion.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Z90pv_RKSJ_UCS2C implements CMapDataSource {
  @Override
  public byte[] getData(){
    // The string is rebuilt on each call to getData.
    return ByteUtil.stringToUtf16Bytes(
	new StringBuffer(114536)
	.append("") .append("")
	.toString());
  }
}
