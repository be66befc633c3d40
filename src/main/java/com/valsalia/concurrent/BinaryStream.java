/*
 * Defines a seekable byte stream that both reads and writes: subclasses supply raw access
 * (readByte, unreadByte, readRange, writeRange, seek, position, length), and this class layers
 * typed values, text number parsing and bit packing on top. Fixed-size reads and writes pass
 * through the shared eight-byte buffer, and a failed fixed-size read returns a sentinel value
 * instead of throwing. Several helpers rely on unreadByte stepping back one byte, whether the last
 * step was a read or a write. Bit writes carry a partly filled byte across calls in pendingBits,
 * and Java objects are stored as a four-byte length followed by their serialized bytes.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CloneInterface;
import com.valsalia.global.DriverRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class BinaryStream extends InputStream implements CloneInterface  {
  /**
   * Scratch space for the fixed-size reads and writes; eight bytes covers the largest of them, a
   * long, so readIntOfSize must not ask for more.
   */
  protected byte[] buffer    = new byte[8];
  /**
   * Count of bits, 0 to 7, already used in the current byte by writeBits; while nonzero the stream
   * position stays on that byte.
   */
  protected int  pendingBits = 0; 

  public abstract Object clone(); 

  /**
   * Meets the InputStream contract by reading one byte and rethrowing any SQLException as an
   * IOException that carries only its message.
   */
  public int  read() throws IOException {
    try {
      return readByte();
    } catch(SQLException ex) {
      throw new IOException(ex.getMessage());
    }
  }

  public abstract void seek(long position) throws SQLException; 

  /**
   * Callers treat -1 as end of stream.
   */
  public abstract int readByte() throws SQLException; 

  /**
   * Callers use this both to push back a lookahead byte and to stay on a byte they have just
   * written.
   */
  public abstract void unreadByte() throws SQLException; 

  public abstract long position() throws SQLException; 

  public abstract int  readAt(long pos, byte[] buf, int off, int len) throws SQLException;

  /**
   * Consumes input through the next line ending, accepting "\n", "\r\n" or a lone "\r", or through
   * end of stream; after "\r" followed by "x", the "x" is pushed back so only the "\r" is taken.
   */
  public void skipLine() throws SQLException {
    int ch;
    while((ch = readByte()) != '\n' && ch != -1) {
      if (ch != '\r') {
        continue;
      }
      ch = readByte();
      if (ch != '\n' && ch != -1) {
        unreadByte();
      }
      return;
    }
  }

  public Number parseDecimal(byte firstCh) throws SQLException {
    return parseNumber(firstCh, true);
  }

  public Number parseInteger(byte firstCh) throws SQLException {
    return parseNumber(firstCh, false);
  }

  /**
   * firstCh has already been consumed by the caller and must be a digit, '-' or '.'. Digits
   * accumulate into long parts, so more than about 18 digits wrap silently.
   */
  private Number parseNumber(byte firstCh, boolean isDouble) throws SQLException {
    boolean negative = false;
    boolean seenPoint = false;
    long integPart = 0;
    if (firstCh == '-') {
      negative = true;
    } else if (firstCh == '.') {
      seenPoint = true;
    } else if (firstCh >= '0' && firstCh <= '9') {
      integPart = firstCh - '0';
    } else {
      // Steps back one byte so the rejected character can be read again.
      unreadByte();
      throw DriverRegistry.newSqlException((char)firstCh + "is not a digit.", 139264);
    }

    int ch;
    double decimalRate = 1;
    long fractPart = 0;
    while(true) {
      ch = readByte();
      if (ch >= '0' && ch <= '9') {
        if (seenPoint) {
          fractPart = fractPart * 10 + (ch - '0');
          // decimalRate is ten to the minus number of fraction digits: "12.05" gives fractPart 5
          // and rate 0.01, so the value is 12 + 0.05.
          decimalRate *= 0.1;
        } else {
          integPart = integPart * 10 + (ch - '0');
        }
        continue;
      } else if (ch == '.') {
        if (seenPoint == false) {
          seenPoint = true;
          continue;
        } else {
          throw DriverRegistry.newSqlException("Saw two '.' in a number", 139264);
        }
      }
      break;
    }
    // The byte that ended the number is left for the next reader; at end of stream there is
    // nothing to push back.
    if (ch != -1) {
      unreadByte();
    }

    if (seenPoint == false) { 
      // Values at or above Integer.MAX_VALUE come back as Long, so 2147483647 itself is a Long;
      // "-42" gives Integer -42, and a lone "-" gives Integer 0.
      if (integPart < Integer.MAX_VALUE) {
        return new Integer((int)(negative?-integPart:integPart));
      } else {
        return new Long(negative?-integPart:integPart);
      }
    } else {
      double value = integPart + decimalRate * fractPart;
      if (negative) {
        value = -value;
      }
      if (isDouble) {
        return new Double(value);
      } else {
        // With isDouble false, a point makes the call fail only after the whole number has been
        // consumed.
        throw DriverRegistry.newSqlException("Want an integer number but met " + value, 139264);
      }
    }
  }

  public abstract long length() throws SQLException;

  public abstract int  readRange(byte b[], int off, int len) throws SQLException; 

  /**
   * A null array reads nothing and returns 0.
   */
  public int readInto(byte b[]) throws SQLException {
    return b != null ? readRange(b, 0, b.length) : 0;
  }

  public abstract void writeRange(byte b[], int off, int len) throws SQLException; 

  public void writeAll(byte b[]) throws SQLException {
    if (b != null) {
      writeRange(b, 0, b.length);
    }
  }

  public void writeByteValue(int b) throws SQLException {
    writeByte((byte)b);
  }

  /**
   * Reuses buffer[0] so a single byte can go through writeRange.
   */
  public void writeByte(byte b) throws SQLException {
    buffer[0] = b; 
    writeRange(buffer, 0, 1);
  }

  public abstract void writeAt(long offset, byte[] buf, int off, int len) throws SQLException; 

  public short readShort() throws SQLException {
    // On a short read, such as at end of stream, each fixed-size reader returns its type's minimum
    // value (char 0 for readChar) instead of throwing.
    if (readRange(buffer, 0, 2) == 2) {
      return ByteUtil.readShort(buffer, 0, 2);
    } else {
      return Short.MIN_VALUE;
    }
  }

  public char readChar() throws SQLException {
    if (readRange(buffer, 0, 2) == 2) {
      return ByteUtil.readChar(buffer, 0, 2);
    } else {
      return (char)0;
    }
  }

  public boolean readBoolean() throws SQLException {
    // Only byte value 1 counts as true; end of stream (-1) gives false.
    return (readByte() == 1);
  }

  public int readInt() throws SQLException {
    if (readRange(buffer, 0, 4) == 4) {
      return ByteUtil.readUnsigned(buffer, 0, 4);
    } else {
      return Integer.MIN_VALUE;
    }
  }

  public int readIntLE() throws SQLException {
    if (readRange(buffer, 0, 4) == 4) {
      return ByteUtil.readIntLE(buffer, 0, 4);
    } else {
      return Integer.MIN_VALUE;
    }
  }

  public int readIntOfSize(int byteNum) throws SQLException {
    if (readRange(buffer, 0, byteNum) == byteNum) {
      return ByteUtil.readUnsigned(buffer, 0, byteNum);
    } else {
      return Integer.MIN_VALUE;
    }
  }

  public short readUnsignedByte() throws SQLException {
    if (readRange(buffer, 0, 1) == 1) {
      return (short)(buffer[0]&0x00ff);
    } else {
      return Short.MIN_VALUE;
    }
  }

  public int readUnsignedShort() throws SQLException {
    return readIntOfSize(2);  
  }

  public long readUnsignedInt() throws SQLException {
    if (readRange(buffer, 0, 4) == 4) {
      return ByteUtil.readLong(buffer, 0, 4);
    } else {
      return Long.MIN_VALUE;
    }
  }

  public long readLong() throws SQLException {
    if (readRange(buffer, 0, 8) == 8) {
      return ByteUtil.readLong(buffer, 0, 8);
    } else {
      return Long.MIN_VALUE;
    }
  }

  public byte readSignedByte() throws SQLException {
    if (readRange(buffer, 0, 1) == 1) {
      return buffer[0];
    } else {
      return Byte.MIN_VALUE;
    }
  }

  public final void writeLong(long n) throws SQLException {
    ByteUtil.writeLong(n, buffer, 0, 8);
    writeRange(buffer, 0, 8);
  }

  public final void writeUnsignedInt(long i) throws SQLException {
    // The int cast keeps only the low 32 bits.
    writeInt((int)i);
  }

  public final void writeUnsignedShort(int s) throws SQLException {
    writeShort((short)s);
  }

  public final void writeByteFromShort(short b) throws SQLException {
    writeByte((byte)b);
  }

  public final void writeBoolean(boolean flag) throws SQLException {
    writeByte(flag?(byte)1:(byte)0);
  }

  public final void writeInt(int n) throws SQLException {
    ByteUtil.writeInt(n, buffer, 0, 4);
    writeRange(buffer, 0, 4);
  }

  public final void writeShort(short n) throws SQLException {
    ByteUtil.writeInt(n, buffer, 0, 2);
    writeRange(buffer, 0, 2);
  }

  public final void writeChar(char ch) throws SQLException {
    ByteUtil.writeInt(ch, buffer, 0, 2);
    writeRange(buffer, 0, 2);
  }

  public byte[] readFullBytes() throws SQLException {
    // Reads from offset 0 through readAt regardless of the current position; the length must fit
    // in an int.
    byte[] bytes = new byte[(int)length()];
    readAt(0, bytes, 0, bytes.length);
    return bytes;
  }

  public byte[] readRemainingBytes() throws SQLException {
    // Sized from the current position to the end of the stream.
    byte[] bytes = new byte[(int)(length()-position())];
    readRange(bytes, 0, bytes.length);
    return bytes;
  }
  
  /**
   * Assembles byteNum bytes most significant first: bytes 0x01 0x02 give 258. At end of stream
   * readByte's -1 sets every bit of v, and beyond four bytes the earliest bytes are shifted out.
   */
  public int readIntRaw(int byteNum) throws SQLException {
    int v = 0;
    while(byteNum-- > 0) {
      v = (v<<8) | readByte();
    }
    return v;
  }

  public long readLongRaw(int byteNum) throws SQLException {
    long v = 0;
    while(byteNum-- > 0) {
      v = (v<<8) | readByte();
    }
    return v;
  }

  // Writes the low bitCount bits of rawValue, most significant bit first,
  // continuing a partially filled byte when bits are still pending.
  public void writeBits(long rawValue, int bitCount) throws SQLException {
    if (bitCount >= 0 && bitCount <= 64) {
      if (bitCount == 0) {
        return;
      }
    } else {
      throw new IllegalArgumentException("Bad value for numBits!");
    }

    int curRawByte;
    // At the very start with nothing pending there is no byte to merge into, so whole bytes are
    // written directly.
    if (position() > 0 || pendingBits > 0) {
      // The current byte is peeked and stepped back so its existing bits survive the overwrite;
      // past the end it counts as 0.
      if ((curRawByte = readByte()) != -1) {
        unreadByte();
      } else {
        curRawByte = 0;
      }

      // New bits fit inside the current byte: pendingBits 3, bitCount 2 and value 0b11 give
      // bitShift 3 and mask 0b11, setting bits 4 and 3 and leaving pendingBits at 5.
      if (bitCount + pendingBits < 8) {
        int bitShift = 8-(bitCount+pendingBits);
        int mask = (-1>>>(32-bitCount));
        int newByte = curRawByte&(~(mask<<bitShift)) | ((int)(rawValue&mask)<<bitShift);
        writeByteValue(newByte);

        // Steps back onto the byte just written so the next call keeps filling it.
        unreadByte(); 

        pendingBits += bitCount;  
        bitCount = 0; 
      } else {
        // Otherwise the free low bits take the top bits of the value: pendingBits 3 and bitCount
        // 10 put value>>5 into the low five bits, leaving five bits, and the position moves past
        // the completed byte.
        int bitWriteNum = 8-pendingBits;
        int mask = (-1>>>(32-bitWriteNum));
        int newByte = curRawByte&(~mask) | ((int)(rawValue>>(bitCount-bitWriteNum)&(long)mask));
        writeByteValue(newByte);

        pendingBits = 0;
        bitCount -= bitWriteNum;  
      }
    }

    if (bitCount > 7) {
      int remBits = bitCount%8;
      int byteNum = bitCount/8;
      while(byteNum-- > 0) {  
        // Whole bytes go out high first: with bitCount 13, remBits is 5 and the one byte written
        // is value>>5, leaving the low five bits.
        int bitShift = byteNum*8+remBits; 
        writeByteValue((int)((bitShift==0?(rawValue&0xffL):(rawValue>>bitShift&0xffL))));
      }
      bitCount = remBits;
    }

    // Leftover bits go to the top of the next byte, keeping that byte's lower bits, then the
    // stream steps back so pendingBits marks the partial byte.
    if (bitCount != 0) {
      int bitWriteNum  = bitCount;
      curRawByte = 0;
      if ((curRawByte = readByte()) != -1) {
        unreadByte();
      } else {
        curRawByte = 0;
      }

      int bitShift = 8-bitWriteNum;
      int mask = (-1>>>(32-bitWriteNum));
      int newByte = curRawByte&(~(mask<<bitShift)) | ((int)(rawValue&mask)<<bitShift);
      writeByteValue(newByte);
      unreadByte(); 

      pendingBits = bitCount;
    }
  }

  public final Object readJavaObject() throws SQLException {
    // readInt's Integer.MIN_VALUE on a short read is negative, so a truncated length is rejected
    // here.
    int len = readInt();
    if (len < 0) {
      throw new SQLException("Unexpected end of stream while reading object length");
    }
    byte[] buf = new byte[len];
    readInto(buf);
    return new ByteSerialBuffer(buf).readObject();
  }

  /**
   * Layout matches readJavaObject: four-byte size, then the serialized bytes.
   */
  public final void writeJavaObject(Object o) throws SQLException {
    ByteSerialBuffer buf = new ByteSerialBuffer();
    buf.writeObject(o);
    writeInt(buf.getSize());
    writeAll(buf.toByteArray());
  }

  public abstract void setLength(long length) throws SQLException;
}
