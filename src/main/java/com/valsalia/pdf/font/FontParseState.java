/*
 * Mutable holder for values gathered while parsing one font program; only the name is set at
 * construction.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.IntMap;

class FontParseState
{
  protected static final byte KIND_NONE = 0;
  protected static final byte KIND_SIMPLE = 1;
  protected static final byte KIND_COMPOSITE = 2;
  String name;
  int encodingIndex = 0;
  CffIndex encoding;
  int charStringVersion = 2;
  int charCodes[];
  IntMap glyphNames;
  byte format;
  int glyphCount = 0;
  int subrCount = 0;
  int glyphOffsets[];
  IntMap stringTable;
  int dataOffset;
  int glyphIndexes[];
  String subFamily;
  FontUtil table;
  int ascender;
  int descender;
  /**
   * These arrays start with one element, zero for the int arrays, rather than null.
   */
  CffIndex glyphs[] = new CffIndex[1];
  int widths[] = {0};
  int heights[] = {0};
  int advances[] = {0};
  int lsb[] = {0};
  int tops[] = {0};
  int numGlyphs;


  FontParseState(String name)
  {
    this.name = name;
  }
}
