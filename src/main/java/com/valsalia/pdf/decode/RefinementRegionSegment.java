/*
 * Parses a refinement region: after the shared region fields and a flags byte, it reads two offset
 * pairs for template 0 and picks a reference bitmap. It then decodes a new bitmap of the region's
 * size against that reference using the shared arithmetic decoder. The result is combined into the
 * page when immediate is set and otherwise stored under the segment number. A segment with more
 * than one referred segment decodes nothing, though the page may already have grown.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class RefinementRegionSegment
  extends RegionInfoSegment
{
  private boolean immediate;
  private int flags;
  
  protected int getTemplate()
  {
    return this.flags & 0x1;
  }
  
  protected int isTpgrOn()
  {
    return this.flags >> 1 & 0x1;
  }
  
  protected RefinementRegionSegment(SegmentHeader paramSegmentHeader, boolean paramBoolean)
  {
    super(paramSegmentHeader);
    this.immediate = paramBoolean;
  }
  
  @Override
  protected void parseBody(Jbig2Document paramJbig2Document, BinaryStream paramBinaryStream)
    throws SQLException
  {
    super.parseBody(paramJbig2Document, paramBinaryStream);
    this.flags = paramBinaryStream.readByte();
    byte[] arrayOfByte1 = new byte[2];
    byte[] arrayOfByte2 = new byte[2];
    int i = getTemplate();
    if (i == 0)
    {
      arrayOfByte1[0] = paramBinaryStream.readSignedByte();
      arrayOfByte2[0] = paramBinaryStream.readSignedByte();
      arrayOfByte1[1] = paramBinaryStream.readSignedByte();
      arrayOfByte2[1] = paramBinaryStream.readSignedByte();
    }
    int j = this.header.getReferredCount();
    
    // With no referred segment, or for an immediate region, a page of unknown height first grows
    // to cover the region.
    if ((j == 0) || (this.immediate))
    {
      PageInformationSegment localPageInformationSegment = paramJbig2Document.findPageInfo(this.header.getPageAssociation());
      Bitmap localObject = localPageInformationSegment.getPageBitmap();
      if ((localPageInformationSegment.getHeight() == -1) && (this.regionY + this.regionHeight > localObject.getHeight())) {
        localObject.expandHeight(this.regionY + this.regionHeight, localPageInformationSegment.getDefaultPixel());
      }
    }
    // More than one referred segment ends parsing here, leaving the stream just after the offsets.
    if (j > 1) {
      return;
    }
    int[] arrayOfInt = this.header.getReferredSegments();
    // The reference is the referred segment's bitmap, or else the matching area of the page.
    Object localObject = j == 1 ? paramJbig2Document.findPage(arrayOfInt[0]) : paramJbig2Document.findPageInfo(this.header.getPageAssociation()).getPageBitmap().extract(this.regionX, this.regionY, this.regionWidth, this.regionHeight);
    ArithmeticDecoder localArithmeticDecoder = paramJbig2Document.getDecoderState();
    // Always starts from a zeroed refinement table, then consumes the first coded bytes.
    localArithmeticDecoder.reuseRefineTable(i, null);
    localArithmeticDecoder.initDecoder(paramBinaryStream);
    boolean bool = isTpgrOn() != 0;
    Bitmap localBitmap = new Bitmap(this.regionWidth, this.regionHeight);
    // The reference bitmap is passed with offsets 0, 0.
    localBitmap.readRefinementRegion(i, bool, (Bitmap)localObject, 0, 0, arrayOfByte1, arrayOfByte2, localArithmeticDecoder, paramBinaryStream);
    if (this.immediate)
    {
      Bitmap localBitmap1 = paramJbig2Document.findPageInfo(this.header.getPageAssociation()).getPageBitmap();
      int k = getCombinationOp();
      localBitmap1.combine(localBitmap, this.regionX, this.regionY, k);
    }
    else
    {
      localBitmap.setSegmentNumber(this.header.getSegmentNumber());
      paramJbig2Document.addPage(localBitmap);
    }
  }
}
