/*
 * Reads the page information fields and allocates the page bitmap that region segments later
 * combine into. The bitmap is filled with the default pixel from flag bit 2, and
 * getCombinationOperator exposes flag bits 3-4.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

public class PageInformationSegment
  extends SegmentBody
{
  private int height;
  private int width;
  private int yResolution;
  private int xResolution;
  private int pageFlags;
  private int striping;
  private Bitmap pageBitmap;
  
  protected int getHeight()
  {
    return this.height;
  }
  
  protected int getDefaultPixel()
  {
    return this.pageFlags >> 2 & 0x1;
  }
  
  protected int getCombinationOperator()
  {
    return this.pageFlags >> 3 & 0x3;
  }
  
  protected Bitmap getPageBitmap()
  {
    return this.pageBitmap;
  }
  
  protected PageInformationSegment(SegmentHeader paramSegmentHeader)
  {
    super(paramSegmentHeader);
  }
  
  @Override
  protected void parseBody(Jbig2Document paramJbig2Document, BinaryStream paramBinaryStream)
    throws SQLException
  {
    this.width = paramBinaryStream.readInt();
    this.height = paramBinaryStream.readInt();
    this.xResolution = paramBinaryStream.readInt();
    this.yResolution = paramBinaryStream.readInt();
    this.pageFlags = paramBinaryStream.readByte();
    this.striping = paramBinaryStream.readShort();
    int i;
    // An unknown page height (-1) falls back to the maximum stripe size.
    if (this.height == -1) {
      // Masks off the top bit of the 16-bit striping field; for example, 0x8040 gives 64 rows.
      i = this.striping & 0x7FFF;
    } else {
      i = this.height;
    }
    // When the stored height is -1, regions reaching below this height later call expandHeight on
    // this bitmap.
    this.pageBitmap = new Bitmap(this.width, i);
    int j = getDefaultPixel();
    this.pageBitmap.fill(j);
  }
}
