package com.valsalia.pdf.font;

import com.valsalia.global.ByteUtil;

public class FontTable {

  static protected final short[][] tables = ByteUtil.
      readShortArraysFromString(""
      );
}
