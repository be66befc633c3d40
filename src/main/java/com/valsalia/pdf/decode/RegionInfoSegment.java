/*
 * Reads the fields shared by region segments: width, height, x and y as 32-bit values, then a
 * flags byte whose low three bits give the combination operator passed to Bitmap.combine.
 * Subclasses call super.parseBody first, so their own fields are read after these.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class RegionInfoSegment
  extends SegmentBody
{
  protected int regionWidth;
  protected int regionHeight;
  protected int regionX;
  protected int regionY;
  private int regionFlags;
  
  protected int getCombinationOp()
  {
    return this.regionFlags & 0x7;
  }
  
  protected RegionInfoSegment(SegmentHeader paramSegmentHeader)
  {
    super(paramSegmentHeader);
  }
  
  @Override
  protected void parseBody(Jbig2Document paramJbig2Document, BinaryStream paramBinaryStream)
    throws SQLException
  {
    this.regionWidth = paramBinaryStream.readInt();
    this.regionHeight = paramBinaryStream.readInt();
    this.regionX = paramBinaryStream.readInt();
    this.regionY = paramBinaryStream.readInt();
    this.regionFlags = paramBinaryStream.readByte();
  }
}
