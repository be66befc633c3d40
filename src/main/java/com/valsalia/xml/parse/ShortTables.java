/*
 * Holds static short tables that ByteUtil decodes from embedded strings once, when the class
 * loads.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ByteUtil;

class ShortTables {
  /**
   * Each row keeps only the first array that its string decodes to.
   */
  protected static final short primaryRow[] = ByteUtil.readShortArraysFromString("")[0];
  protected static final short secondaryRow[] = ByteUtil.readShortArraysFromString("")[0];
  protected static final short tables[][] = ByteUtil.readShortArraysFromString("");
}
