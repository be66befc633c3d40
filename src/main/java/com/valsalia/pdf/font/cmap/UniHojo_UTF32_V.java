package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class UniHojo_UTF32_V
  implements CMapDataSource
{
  // The CMap data is stored as an encoded string and converted to bytes on request.
  @Override
  public byte[] getData()
  {
    return ByteUtil.stringToUtf16Bytes(new StringBuffer(76846).append("")
      .append("").toString());
  }
}
