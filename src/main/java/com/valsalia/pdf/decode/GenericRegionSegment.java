/*
 * Parses a generic region segment body after the shared region fields, decodes its bitmap, then
 * either combines the bitmap into the page or stores it on the document under its segment number.
 * The flags byte selects MMR or arithmetic coding, the template (0..3) and typical prediction.
 * Arithmetic coding reads adaptive offsets and prepares the shared decoder before the data. When
 * the header's data length is -1, the length is found by scanning for an end sequence, and the
 * stream is rewound before decoding.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class GenericRegionSegment
  extends RegionInfoSegment
{
  /**
   * Set by the caller; true makes parseBody draw into the page bitmap instead of keeping the
   * bitmap.
   */
  private boolean immediate;
  private int flags;
  private boolean unknownLength = false;
  
  protected int getMmrFlag()
  {
    return this.flags & 0x1;
  }
  
  protected int getTemplate()
  {
    return this.flags >> 1 & 0x3;
  }
  
  protected int isTpgdOn()
  {
    return this.flags >> 3 & 0x1;
  }
  
  protected GenericRegionSegment(SegmentHeader paramSegmentHeader, boolean paramBoolean)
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
    int i = getMmrFlag() != 0 ? 1 : 0;
    int j = getTemplate();
    
    byte[] arrayOfByte1 = new byte[4];
    byte[] arrayOfByte2 = new byte[4];
    ArithmeticDecoder localArithmeticDecoder = paramJbig2Document.getDecoderState();
    if (i == 0)
    {
      // Template 0 reads four offset pairs and the other templates read one, with the bytes
      // alternating between the two arrays.
      if (j == 0)
      {
        arrayOfByte1[0] = paramBinaryStream.readSignedByte();
        arrayOfByte2[0] = paramBinaryStream.readSignedByte();
        arrayOfByte1[1] = paramBinaryStream.readSignedByte();
        arrayOfByte2[1] = paramBinaryStream.readSignedByte();
        arrayOfByte1[2] = paramBinaryStream.readSignedByte();
        arrayOfByte2[2] = paramBinaryStream.readSignedByte();
        arrayOfByte1[3] = paramBinaryStream.readSignedByte();
        arrayOfByte2[3] = paramBinaryStream.readSignedByte();
      }
      else
      {
        arrayOfByte1[0] = paramBinaryStream.readSignedByte();
        arrayOfByte2[0] = paramBinaryStream.readSignedByte();
      }
      // Passing null always gives a zeroed table sized for the template. initDecoder then consumes
      // the first coded bytes, so any length scan below starts after them.
      localArithmeticDecoder.reuseTable(j, null);
      localArithmeticDecoder.initDecoder(paramBinaryStream);
    }
    int k = isTpgdOn() != 0 ? 1 : 0;
    
    int m = this.header.getDataLength();
    int n; int i1; if (m == -1)
    {
      this.unknownLength = true;
      // Scan ahead for the end-of-data marker to determine the data length.
      if (i != 0)
      {
        // The two-byte end sequence depends on the coding: 0, 0 for MMR, and -1 then -84 as signed
        // bytes for arithmetic coding.
        n = 0;i1 = 0;
      }
      else
      {
        n = -1;i1 = -84;
      }
      int i2 = 0;
      for (;;)
      {
        // i2 counts every byte read, including both bytes of the end sequence. For example, data
        // bytes A, B followed by the end sequence gives i2 = 4 and m = 2.
        byte b = paramBinaryStream.readSignedByte();i2++;
        if (b != n) {
          continue;
        }
        short s = (short)paramBinaryStream.readSignedByte();i2++;
        if (s == i1) {
          break;
        }
      }
      m = i2 - 2;
      // Rewinds to where scanning began, so the bitmap decode reads the same bytes again.
      paramBinaryStream.seek(paramBinaryStream.position() - i2);
    }
    Bitmap localBitmap = new Bitmap(this.regionWidth, this.regionHeight);
    localBitmap.fill(0);
    localBitmap.readGenericRegion(i != 0, j, k != 0, false, null, arrayOfByte1, arrayOfByte2, i != 0 ? m - 18 : 0, localArithmeticDecoder, paramJbig2Document.getContexts(), paramBinaryStream);
    
    if (this.immediate)
    {
      PageInformationSegment localPageInformationSegment = paramJbig2Document.findPageInfo(this.header.getPageAssociation());
      Bitmap localBitmap1 = localPageInformationSegment.getPageBitmap();
      n = getCombinationOp();
      // A page of unknown height (-1) grows to cover the region, with new rows set to the page's
      // default pixel.
      if ((localPageInformationSegment.getHeight() == -1) && (this.regionY + this.regionHeight > localBitmap1.getHeight())) {
        localBitmap1.expandHeight(this.regionY + this.regionHeight, localPageInformationSegment.getDefaultPixel());
      }
      localBitmap1.combine(localBitmap, this.regionX, this.regionY, n);
    }
    else
    {
      localBitmap.setSegmentNumber(this.header.getSegmentNumber());
      paramJbig2Document.addPage(localBitmap);
    }
    if (this.unknownLength) {
      // After a scanned length, four more bytes are skipped past the point where decoding stopped.
      paramBinaryStream.seek(paramBinaryStream.position() + 4L);
    }
  }
}
