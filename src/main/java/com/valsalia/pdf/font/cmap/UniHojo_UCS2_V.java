/*
 * Supplies CMap data by joining string chunks in a buffer and passing the text to
 * ByteUtil.stringToUtf16Bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class UniHojo_UCS2_V implements CMapDataSource {
     @Override
     public byte[] getData() {
          // The initial capacity only presizes the buffer; the returned bytes depend solely on the
          // appended chunks.
          StringBuffer sb = new StringBuffer(79656);
          sb.append("");
          sb.append("");
          return ByteUtil.stringToUtf16Bytes(sb.toString());
     }
}
