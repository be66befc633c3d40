/*
 * Supplies this font's metric bytes to CMapDataSource callers by encoding a string as UTF-16.
 */
package com.valsalia.pdf.font.metrics;

import com.valsalia.global.ByteUtil;
import com.valsalia.pdf.cache.CMapDataSource;

public class CourierBoldOblique implements CMapDataSource{
 /**
  * 返回本字体度量的数据
  */
 @Override
 public byte[] getData(){
  return  ByteUtil.stringToUtf16Bytes("");
 }
}
