/*
 * Supplies CMap data as bytes by building a string and converting it with ByteUtil's UTF-16
 * helper.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class GBK2K_H implements CMapDataSource {

  @Override
  public byte[] getData() {
    // The string is rebuilt and converted on every call; nothing here caches the result.
    return ByteUtil.stringToUtf16Bytes(
      new StringBuffer(99649)
              .append("")
              .append("")
              .toString()
    );
  }
}
