/*
 * Supplies CMap data by collecting text in a buffer and returning it encoded as UTF-16 bytes.
 */
package com.valsalia.pdf.font.cmap;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class UniHojo_UTF32_H implements CMapDataSource {
 public UniHojo_UTF32_H() {
 }
 @Override
 public byte[] getData(){
  // Preset capacity lets appends grow the buffer without reallocating until it passes that size.
  StringBuffer cmapData=new StringBuffer(76783);
  cmapData.append("");
  cmapData.append("");
  return  ByteUtil.stringToUtf16Bytes(cmapData.toString());
 }
}
