/*
 * Reads a byte stream bit by bit, most significant bit first, by repeatedly rereading the current
 * byte until all eight of its bits have been used.
 */
package com.valsalia.pdf.stream;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

public class BitReader
{
  private BinaryStream stream;
  /**
   * Index of the next bit within the current byte, counting down from 7 to 0.
   */
  private int bitIndex = 7;

  public BinaryStream getStream() {
    return stream;
  }

  public BitReader(BinaryStream input)
  {
    stream = input;
  }

  public int readBit() throws SQLException
  {
    int bit = (stream.readByte() & 1 << bitIndex) >> bitIndex;
    bitIndex -= 1;
    // The byte is pushed back unless its last bit was just taken, so the next call reads the same
    // byte again.
    if (bitIndex == -1)
      bitIndex = 7;
    else
      stream.unreadByte();
    return bit;
  }
  public int readBits(int bitCount) throws SQLException {
    int res = 0;

    for (int i = 0; i < bitCount; i++) {
      // Bits are gathered most significant first: on byte 0xA0, readBits(3) returns binary 101,
      // which is 5.
      res = res << 1 | readBit();
    }

    return res;
  }

  public void alignToByte() throws SQLException {
    // Drops the unread low bits of the current byte; it does nothing when the reader is already on
    // a byte boundary.
    if (bitIndex != 7)
      readBits(bitIndex + 1);
  }
}
