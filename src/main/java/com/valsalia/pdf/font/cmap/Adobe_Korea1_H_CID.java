/*
 * Serves CMap data for CMapDataSource callers by encoding a string literal to UTF-16 on each call.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class Adobe_Korea1_H_CID implements CMapDataSource {
  @Override
  public byte[] getData() {
    return ByteUtil.stringToUtf16Bytes("");
  }

}
