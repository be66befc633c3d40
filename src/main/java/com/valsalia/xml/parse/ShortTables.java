package com.valsalia.xml.parse;

import com.valsalia.global.ArrayDecoder;

class ShortTables {
  protected static final short primaryRow[] = ArrayDecoder.readShortArraysFromString("")[0];
  protected static final short secondaryRow[] = ArrayDecoder.readShortArraysFromString("")[0];
  protected static final short tables[][] = ArrayDecoder.readShortArraysFromString("");
}
