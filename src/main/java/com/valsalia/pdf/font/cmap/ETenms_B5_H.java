/*
 * Provides CMap data as a CMapDataSource; getData builds its bytes by passing a local string to
 * ByteUtil.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class ETenms_B5_H implements CMapDataSource {
  public ETenms_B5_H() {
  }

  @Override
  public byte[] getData() {
    String cmapNormal = "";
    return ByteUtil.stringToUtf16Bytes(cmapNormal);
  }
}
