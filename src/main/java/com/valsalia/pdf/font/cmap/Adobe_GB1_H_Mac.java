/*
 * Returns CMap data as bytes by building a string in a buffer and converting it with ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Adobe_GB1_H_Mac implements CMapDataSource {
  @Override
  public byte[] getData() {
    // The capacity only reserves space up front and does not set the string's length.
    StringBuffer sb = new StringBuffer(101952);

sb.append("");
sb.append("");
return ByteUtil.stringToUtf16Bytes(sb.toString());
  }

}
