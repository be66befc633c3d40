/*
 * Abstract base for segment bodies. Each one holds the SegmentHeader it was built from and reads
 * its own fields in parseBody, with the document passed in for shared state such as the decoder
 * and page lookups. The constants name segment type numbers; END_OF_FILE (51) is the type for
 * which SegmentHeader reads no data length.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

abstract class SegmentBody
{
  protected static final int SYMBOL_DICTIONARY = 0;
  protected static final int INTERMEDIATE_TEXT_REGION = 4;
  protected static final int IMMEDIATE_TEXT_REGION = 6;
  protected static final int IMMEDIATE_LOSSLESS_TEXT_REGION = 7;
  protected static final int PATTERN_DICTIONARY = 16;
  protected static final int INTERMEDIATE_HALFTONE_REGION = 20;
  protected static final int IMMEDIATE_HALFTONE_REGION = 22;
  protected static final int IMMEDIATE_LOSSLESS_HALFTONE_REGION = 23;
  protected static final int INTERMEDIATE_GENERIC_REGION = 36;
  protected static final int IMMEDIATE_GENERIC_REGION = 38;
  protected static final int IMMEDIATE_LOSSLESS_GENERIC_REGION = 39;
  protected static final int INTERMEDIATE_GENERIC_REFINEMENT_REGION = 40;
  protected static final int IMMEDIATE_GENERIC_REFINEMENT_REGION = 42;
  protected static final int IMMEDIATE_LOSSLESS_GENERIC_REFINEMENT_REGION = 43;
  protected static final int PAGE_INFORMATION = 48;
  protected static final int END_OF_PAGE = 49;
  protected static final int END_OF_STRIPE = 50;
  protected static final int END_OF_FILE = 51;
  protected static final int PROFILES = 52;
  protected static final int TABLES = 53;
  protected static final int EXTENSION = 62;
  protected static final int TYPE_70 = 70;
  /**
   * Set once by the constructor; subclasses read page association, data length and referred
   * segments from it.
   */
  protected SegmentHeader header;
  
  protected abstract void parseBody(Jbig2Document paramJbig2Document, BinaryStream paramBinaryStream)
    throws SQLException;
  
  protected SegmentBody(SegmentHeader paramSegmentHeader)
  {
    this.header = paramSegmentHeader;
  }
}
