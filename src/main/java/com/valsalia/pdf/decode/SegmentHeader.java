/*
 * Parses a segment header in a fixed order: segment number, a flags byte, the referred-segment
 * count with retain bits, the referred segment numbers, the page association and, except for type
 * 51, the data length. All reading happens in the constructor, and the getters expose the results
 * to segment bodies.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

class SegmentHeader
{
  private int segmentNumber;
  private int segmentType;
  private boolean pageAssociationLong;
  private boolean retainFlag;
  private int referredCount;
  private byte[] retainBits;
  private int[] referredSegments;
  private int pageAssociation;
  private int dataLength;
  
  protected int getSegmentNumber()
  {
    return this.segmentNumber;
  }
  
  protected int getSegmentType()
  {
    return this.segmentType;
  }
  
  protected int getReferredCount()
  {
    return this.referredCount;
  }
  
  protected int[] getReferredSegments()
  {
    return this.referredSegments;
  }
  
  protected int getPageAssociation()
  {
    return this.pageAssociation;
  }
  
  protected int getDataLength()
  {
    return this.dataLength;
  }
  
  protected SegmentHeader(BinaryStream paramBinaryStream)
    throws SQLException
  {
    this.segmentNumber = paramBinaryStream.readInt();
    
    int i = paramBinaryStream.readByte();
    
    // The low six bits are the type, bit 6 selects a 4-byte page association, and bit 7 is the
    // retain flag.
    this.segmentType = (i & 0x3F);
    this.pageAssociationLong = ((i & 0x40) == 64);
    
    this.retainFlag = ((i & 0x80) == 128);
    
    i = paramBinaryStream.readByte();
    
    // The top three bits give a short count of 0..4, and in that case the low five bits are the
    // retain bits.
    this.referredCount = ((i & 0xE0) >> 5);
    this.retainBits = null;
    if (this.referredCount <= 4)
    {
      this.retainBits = new byte[1];
      this.retainBits[0] = ((byte)(i & 0x1F));
    }
    else
    {
      // A count of 7 means the long form: the count is in the following 29 bits.
      if (this.referredCount == 7)
      {
        // A count of 7 takes the low five bits of this byte plus three more stream bytes, read as
        // one unsigned value.
        byte[] arrayOfByte = new byte[4];
        arrayOfByte[0] = ((byte)(i & 0x1F));
        
        paramBinaryStream.readRange(arrayOfByte, 1, 3);
        this.referredCount = ByteUtil.readUnsignedArray(arrayOfByte);
        
        // The retain bits take (count + 1) bits rounded up to whole bytes; for example, 10
        // referred segments need ceil(4 + 11 / 8) - 4 = 2 bytes.
        this.retainBits = new byte[(int)Math.ceil(4.0D + (this.referredCount + 1) / 8.0D) - 4];
        paramBinaryStream.readInto(this.retainBits);
      }
      else
      {
        // Counts of 5 and 6 are rejected.
        throw DriverRegistry.newSqlException("Invalid Segment header flags " + this.referredCount, 139264);
      }
    }
    int j;
    // The size of each referred segment number depends on this segment's number.
    if (this.segmentNumber <= 256)
    {
      this.referredSegments = new int[this.referredCount];
      for (j = 0; j < this.referredCount; j++) {
        this.referredSegments[j] = paramBinaryStream.readByte();
      }
    }
    else if (this.segmentNumber <= 65536)
    {
      this.referredSegments = new int[this.referredCount];
      for (j = 0; j < this.referredCount; j++) {
        this.referredSegments[j] = paramBinaryStream.readShort();
      }
    }
    else
    {
      this.referredSegments = new int[this.referredCount];
      for (j = 0; j < this.referredCount; j++) {
        this.referredSegments[j] = paramBinaryStream.readInt();
      }
    }
    if (this.pageAssociationLong) {
      this.pageAssociation = paramBinaryStream.readInt();
    } else {
      this.pageAssociation = paramBinaryStream.readByte();
    }
    // For type 51 no length is read, and dataLength keeps its default of 0.
    if (this.segmentType != 51) {
      this.dataLength = paramBinaryStream.readInt();
    }
  }
}
