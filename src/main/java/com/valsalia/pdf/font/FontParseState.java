/*
 * Mutable holder for values gathered while parsing one font program (the top and private DICTs of
 * one CFF font); only the name is set at construction.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.IntMap;

class FontParseState
{
  protected static final byte KIND_NONE = 0;
  protected static final byte KIND_SIMPLE = 1;
  protected static final byte KIND_COMPOSITE = 2;
  String name;
  int charsetOffset = 0;
  CffIndex charStrings;
  int charstringType = 2;
  int charset[];
  IntMap charsetMap;
  byte kind;
  int encodingOffset = 0;
  int cidCount = 0;
  int encoding[];
  IntMap supplements;
  int charStringsOffset;
  int fdSelect[];
  String ros;
  FontUtil cidMap;
  int fdArrayOffset;
  int fdSelectOffset;
  /**
   * These arrays start with one element, zero for the int arrays, rather than null.
   */
  CffIndex localSubrs[] = new CffIndex[1];
  int defaultWidthX[] = {0};
  int nominalWidthX[] = {0};
  int privateOffset[] = {0};
  int privateSize[] = {0};
  int subrsOffset[] = {0};
  int syntheticBase;

  FontParseState(String name)
  {
    this.name = name;
  }
}
