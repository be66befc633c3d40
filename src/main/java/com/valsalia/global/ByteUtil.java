/*
 * Converts numbers to and from bytes in big-endian order (most significant byte first) and, in the
 * LE methods, little-endian order, compresses and decompresses with Deflate, decodes packed arrays
 * of shorts, bytes and strings, and undoes backslash escapes. The offset and length parameters let
 * callers read and write fields of 1 to 8 bytes inside shared buffers; lengths without a dedicated
 * case fall through to generic byte loops. Decompression failures become SQLExceptions built by
 * DriverRegistry, and the packed-array readers try to inflate first and fall back to the raw
 * bytes.
 */
package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 用于在 byte、char、short、int、long、String、byte[] 一类的类型之间转换的
 * 方法。所有方法都是静态方法。
 */
public final class ByteUtil {
  /**
   * Big-endian: b[0] holds the highest byte, so 0x0102030405060708L yields {1, 2, 3, 4, 5, 6, 7,
   * 8}.
   */
  public static final byte[] longToBytes(final long data) {
    final byte[] b = new byte[8];
    long temp = data;
    b[7] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[6] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[5] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[4] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[3] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[2] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[1] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[0] = (byte) (temp & 0xFF);
    return b;
  }
  
  /**
   * Big-endian, e.g. 0x12345678 yields {0x12, 0x34, 0x56, 0x78}.
   */
  public static final byte[] intToBytes(final int data) {
    final byte[] b = new byte[4];
    int temp = data;
    b[3] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[2] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[1] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[0] = (byte) (temp & 0xFF);
    return b;
  }
  
  public static final byte[] shortToBytes(final short data) {
    final byte[] b = new byte[2];
    // Widening sign-extends the short, but masking keeps only the low byte each time, so -2
    // (0xFFFE) yields {0xFF, 0xFE}.
    int temp = data;
    b[1] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[0] = (byte) (temp & 0xFF);
    return b;
  }
  
  /**
   * Reads a big-endian value; lengths other than 1 or 2 go through readUnsigned and keep only the
   * low 16 bits. Bytes {0xFF, 0xFE} give 0xFFFE, which the short cast turns into -2.
   */
  public static final short readShort(final byte[] b, final int offset,
      final int len) {
    switch (len) {
      case 1:
        return (short) (b[offset] & 0xff);
      case 2:
        return (short) ((b[offset + 1] & 0xff) + ((b[offset] & 0xff) << 8));
      default:
        return (short) readUnsigned(b, offset, len);
    }
  }

  public static final char readChar(final byte[] b, final int offset, final int len) {
    switch (len) {
      case 1:
        return (char) (b[offset] & 0xff);
      case 2:
        return (char) ((b[offset + 1] & 0xff) + ((b[offset] & 0xff) << 8));
      default:
        return (char) readUnsigned(b, offset, len);
    }
  }

  /**
   * A null array reads as 0; otherwise the whole array is one big-endian number.
   */
  public static final int readUnsignedArray(final byte[] b) {
    if (b == null) {
      return 0;
    }
    return readUnsigned(b, 0, b.length);
  }

  /**
   * Despite the name, a 4-byte value with its top bit set comes back negative, e.g. {0x80, 0, 0,
   * 1} gives 0x80000001. Longer lengths shift earlier bytes out, keeping the last four ({1, 2, 3,
   * 4, 5} gives 0x02030405), and length 0 gives 0.
   */
  public static final int readUnsigned(final byte[] b, final int offset, final int len) {
    switch (len) {
      case 1:
        return b[offset] & 0xff;
      case 2:
        return (b[offset + 1] & 0xff) + ((b[offset] & 0xff) << 8);
      case 3:
        return (b[offset + 2] & 0xff) + ((b[offset + 1] & 0xff) << 8) + ((b[offset] & 0xff) << 16);
      case 4:
        return (b[offset + 3] & 0xff) + ((b[offset + 2] & 0xff) << 8) + ((b[offset + 1] & 0xff) << 16) + ((b[offset] & 0xff) << 24);
      default: {
        int value = 0;
        for (int i = offset; i < offset + len; ++i) {
          value = (value << 8) + (b[i] & 0xff);
        }
        return value;
      }
    }
  }

  public static final long readLongArray(final byte[] b) {
    if (b == null) {
      return 0L;
    }
    return readLong(b, 0, b.length);
  }
  
  /**
   * Each byte is cast to long before shifting because an int shift by 32 or more wraps its
   * distance modulo 32. In the loop, lengths over 8 keep only the last eight bytes and length 0
   * gives 0.
   */
  public static final long readLong(final byte[] b, final int offset, final int len) {
    if (len == 8) {
      return ((long) (b[offset + 7] & 0xff)) + (((long) (b[offset + 6] & 0xff)) << 8) + (((long) (b[offset + 5] & 0xff)) << 16) +
          (((long) (b[offset + 4] & 0xff)) << 24) + (((long) (b[offset + 3] & 0xff)) << 32) + (((long) (b[offset + 2] & 0xff)) << 40) +
          (((long) (b[offset + 1] & 0xff)) << 48) + (((long) (b[offset] & 0xff)) << 56);
    } else {
      long value = 0;
      for (int i = offset; i < offset + len; i++) {
        value = (value << 8) + (b[i] & 0xff);
      }
      return value;
    }
  }
  
  /**
   * Writes the low len bytes of data big-endian. The loop handles length 0 by writing nothing and,
   * for lengths above 4, zero-fills the leading bytes; case 3 drops the top byte, so
   * writeInt(0x0102, b, 0, 3) stores {0x00, 0x01, 0x02}.
   */
  public static final void writeInt(int data, final byte[] b, final int offset, final int len) {
    switch (len) {
      default: {
        for (int i = offset + len - 1; i >= offset; --i) {
          b[i] = (byte) (data & 0xff);
          data = data >>> 8;
        }
        break;
      }
      case 1: {
        b[offset] = (byte) data;
        break;
      }
      case 2: {
        b[offset] = (byte) (data >>> 8);
        b[offset + 1] = (byte) data;
        break;
      }
      case 3: {
        b[offset] = (byte) (data >>> 16);
        b[offset + 1] = (byte) (data >>> 8);
        b[offset + 2] = (byte) (data);
        break;
      }
      case 4: {
        b[offset] = (byte) (data >>> 24);
        b[offset + 1] = (byte) (data >>> 16);
        b[offset + 2] = (byte) (data >>> 8);
        b[offset + 3] = (byte) (data);
        break;
      }
    }
  }
  
  /**
   * Same layout as writeInt for longs; for lengths other than 8 the loop writes the low len bytes
   * last-to-first, so bytes past the eighth are zero.
   */
  public static final void writeLong(long data, final byte[] b, final int offset, final int len) {
    if (len == 8) {
      b[offset] = (byte) (data >>> 56);
      b[offset + 1] = (byte) (data >>> 48);
      b[offset + 2] = (byte) (data >>> 40);
      b[offset + 3] = (byte) (data >>> 32);
      b[offset + 4] = (byte) (data >>> 24);
      b[offset + 5] = (byte) (data >>> 16);
      b[offset + 6] = (byte) (data >>> 8);
      b[offset + 7] = (byte) (data);
    } else {
      for (int i = offset + len - 1; i >= offset; --i) {
        b[i] = (byte) (data & 0xff);
        data = data >>> 8;
      }
    }
  }

  /**
   * Returns a short so 128 to 255 fit, e.g. (byte) -1 gives 255.
   */
  public static final short toUnsigned(final byte b) {
    short s = b;
    return (s = (short) (s & 0x00FF));
  }

  /**
   * Little-endian: b[offset] is least significant. The loop walks from the last byte backwards so
   * that byte ends up highest, e.g. {0x01, 0x02} with len 2 gives 0x0201.
   */
  public static final long readLongLE(final byte[] b, final int offset, final int len) {
    if (len == 8) {
      return ((long) (b[offset] & 0xff)) + (((long) (b[offset + 1] & 0xff)) << 8) + (((long) (b[offset + 2] & 0xff)) << 16) +
          (((long) (b[offset + 3] & 0xff)) << 24) + (((long) (b[offset + 4] & 0xff)) << 32) + (((long) (b[offset + 5] & 0xff)) << 40) +
          (((long) (b[offset + 6] & 0xff)) << 48) + (((long) (b[offset + 7] & 0xff)) << 56);
    } else {
      long value = 0;
      for (int i = offset + len - 1; i >= offset; --i) {
        value = (value << 8) + toUnsigned(b[i]);
      }
      return value;
    }
  }

  /**
   * Little-endian counterpart of readUnsigned; a 4-byte value whose last byte has its top bit set
   * comes back negative.
   */
  public static final int readIntLE(final byte[] b, final int offset, final int len) {
    switch (len) {
      default: {
        int value = 0;
        for (int i = offset + len - 1; i >= offset; --i) {
          value = (value << 8) + toUnsigned(b[i]);
        }
        return value;
      }
      case 1:
        return b[offset] & 0xff;
      case 2:
        return (b[offset] & 0xff) + ((b[offset + 1] & 0xff) << 8);
      case 3:
        return (b[offset] & 0xff) + ((b[offset + 1] & 0xff) << 8) + ((b[offset + 2] & 0xff) << 16);
      case 4:
        return (b[offset] & 0xff) + ((b[offset + 1] & 0xff) << 8) + ((b[offset + 2] & 0xff) << 16) + ((b[offset + 3] & 0xff) << 24);
    }
  }

  /**
   * Little-endian, e.g. 0x12345678 yields {0x78, 0x56, 0x34, 0x12}.
   */
  public static final byte[] intToBytesLE(final int data) {
    final byte[] b = new byte[4];
    int temp = data;
    b[0] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[1] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[2] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[3] = (byte) (temp & 0xFF);
    return b;
  }

  /**
   * Little-endian: b[0] holds the lowest byte and b[7] the highest.
   */
  public static final byte[] longToBytesLE(final long data) {
    final byte[] b = new byte[8];
    long temp = data;
    b[0] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[1] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[2] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[3] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[4] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[5] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[6] = (byte) (temp & 0xFF);
    temp = temp >>> 8;
    b[7] = (byte) (temp & 0xFF);
    return b;
  }
  
  /**
   * Stores little-endian with no LE suffix: 0x1234 puts 0x34 at off and 0x12 at off + 1.
   */
  public static final void writeShort(final short v, final byte[] w, final int off) {
    w[off] = (byte) v;
    w[off + 1] = (byte) (v >>> 8);
  }

  /**
   * Writes the low len bytes starting with the least significant at offset; for lengths above 4
   * the extra high bytes are zero.
   */
  public static final void writeIntLE(int data, final byte[] b, final int offset, final int len) {
    switch (len) {
      default: {
        for (int i = offset; i < offset + len; i++) {
          b[i] = (byte) (data & 0xff);
          data = data >>> 8;
        }
        break;
      }
      case 1: {
        b[offset] = (byte) data;
        break;
      }
      case 2: {
        b[offset + 1] = (byte) (data >>> 8);
        b[offset] = (byte) data;
        break;
      }
      case 3: {
        b[offset + 2] = (byte) (data >>> 16);
        b[offset + 1] = (byte) (data >>> 8);
        b[offset] = (byte) data;
        break;
      }
      case 4: {
        b[offset + 3] = (byte) (data >>> 24);
        b[offset + 2] = (byte) (data >>> 16);
        b[offset + 1] = (byte) (data >>> 8);
        b[offset] = (byte) data;
        break;
      }
    }
  }

  /**
   * Mirrors writeLong with the byte order reversed, so b[offset] gets the lowest byte.
   */
  public static final void writeLongLE(long data, final byte[] b, final int offset, final int len) {
    if (len == 8) {
      b[offset + 7] = (byte) (data >>> 56);
      b[offset + 6] = (byte) (data >>> 48);
      b[offset + 5] = (byte) (data >>> 40);
      b[offset + 4] = (byte) (data >>> 32);
      b[offset + 3] = (byte) (data >>> 24);
      b[offset + 2] = (byte) (data >>> 16);
      b[offset + 1] = (byte) (data >>> 8);
      b[offset] = (byte) data;
    } else {
      for (int i = offset; i < offset + len; i++) {
        b[i] = (byte) (data & 0xff);
        data = data >>> 8;
      }
    }
  }
  
  //
  // Compression support
  //
  
  
  public static final byte[] compress(final byte[] in) {
    // Deflates the whole array with a fresh 1024-byte scratch buffer.
    return deflate(in, 0, in.length, new byte[1024]);
  }
  
  /**
   * finish() must come before the loop so the deflater knows no more input follows and finished()
   * can become true. Each chunk is copied out of buffer before the next deflate call overwrites
   * it, and end() releases the deflater's resources. Output capacity starts at the input length.
   */
  public static final byte[] deflate(final byte[] data, final int offset, final int len,
      final byte[] buffer) {
    Deflater def = new Deflater();
    def.setLevel(java.util.zip.Deflater.BEST_COMPRESSION);
    def.setInput(data, offset, len);
    def.finish();
    ByteArrayOutputStream d = new ByteArrayOutputStream(len);
    while (!def.finished()) {
      d.write(buffer, 0, def.deflate(buffer));
    }
    def.end();
    try {
      d.close();
    } catch (final IOException e) {
      /* EMPTY */
    }
    return d.toByteArray();
  }
  
  public static final byte[] inflate(final byte[] data) throws SQLException {
    // A whole-array shortcut for inflateRange.
    return inflateRange(data, 0, data.length);
  }
    
  public static final byte[] inflateRange(final byte[] data, final int offset,
      final int len) throws SQLException {
    final Inflater inflater = new Inflater();
    inflater.setInput(data, offset, len);
    final byte[] buffer = new byte[1024];
    final ByteArrayOutputStream d = new ByteArrayOutputStream(1024 * 4);
    // The loop stops when the stream's end marker is reached; input that runs out before that
    // marker (empty or cut short) is corrupt.
    try {
    while (!inflater.finished()) {
      try {
        final int n = inflater.inflate(buffer);
        // A zero-byte result while more input or a preset dictionary is needed means the stream
        // cannot continue; without this check the loop would spin forever on truncated input.
        if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
          throw DriverRegistry.newSqlException("Failed to unzip compressed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
        }
        d.write(buffer, 0, n);
      } catch (final Error e) {
        throw DriverRegistry.toSqlException(e, DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      } catch (final DataFormatException e) {
        throw DriverRegistry.toSqlException(e, DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    } finally {
      // Runs on both the normal and the exception path so the inflater's resources are released
      // either way.
      inflater.end();
    }
    try {
      d.close();
    } catch (final IOException e) {
      throw DriverRegistry.toSqlException(e, DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
    }
    return d.toByteArray();
  }

  /**
   * Decompresses into out starting at index and returns the number of bytes written. If out fills
   * before the stream ends, an SQLException is thrown.
   */
  public static final int inflateInto(final byte[] in, final byte[] out, int index) throws SQLException{
    final Inflater inflater = new Inflater();
    inflater.setInput(in);
    int uncompressed = 0;
    // Free space from index to the end of out, e.g. out.length 10 and index 4 leave 6 bytes.
    int remaining = out.length - index;
    try {
    while(!inflater.finished()){
      try {
        int i = inflater.inflate(out, index, remaining);
        // Once remaining reaches 0 before the stream ends, inflate returns 0 and this throws
        // instead of looping forever.
        if (i == 0 && (remaining == 0 || inflater.needsInput() || inflater.needsDictionary())) {
          throw DriverRegistry.newSqlException("Failed to unzip compressed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
        }
        uncompressed += i;
        index += i;
        remaining -= i;
      } catch (final DataFormatException e) {
        throw DriverRegistry.newSqlException("Failed to unzip compressed data", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
      }
    }
    } finally {
      inflater.end();
    }
    // Counts only bytes written by this call, not the starting index.
    return uncompressed;
  }
   
  public static final short[][] readShortArraysFromString(final String data) {
    // The string's characters are encoded as ISO-8859-1 bytes through ByteStringCodec before
    // decoding.
    return readShortArrays(ByteStringCodec.getBytes(data, "ISO8859_1"));
  }
  
  /**
   * Layout: a 4-byte big-endian count, then for each array a 4-byte length and that many 2-byte
   * big-endian shorts. Input that fails to inflate is parsed as raw bytes. A length with its top
   * bit set reads as negative: that slot stays null and no element bytes are skipped, and a
   * negative count makes the array allocation throw NegativeArraySizeException.
   */
  public static final short[][] readShortArrays(byte[] data) {
    int off = 0;
    try {
      data = inflate(data);
    } catch (SQLException sqle) {
      // use data unchanged
    }
    final short[][] out = new short[readUnsigned(data, off, 4)][];
    off += 4;
    
    for (int i = 0; i < out.length; ++i) {
      final int len = readUnsigned(data, off, 4);
      off += 4;
      if (len < 0) {
        continue;
      }
      out[i] = new short[len];
      for (int n = 0; n < len; n++, off += 2) {
        // Example: raw {0,0,0,1, 0,0,0,2, 0,5, 0xFF,0xFF} decodes to one array {5, -1}.
        out[i][n] = readShort(data, off, 2);
      }
    }
    return out;
  }
  
  public static final byte[][] readByteArraysFromString(final String data) {
    return readByteArrays(ByteStringCodec.getBytes(data, "ISO8859_1"));
  }
  
  /**
   * Same layout as readShortArrays, but each byte occupies a 2-byte slot and only its low byte is
   * kept, e.g. {0x01, 0x41} gives 0x41.
   */
  public static final byte[][] readByteArrays(byte[] data) {
    int off = 0;
    try {
      data = inflate(data);
    } catch (final SQLException sqle) {
      // use data unchanged
    } 
    final byte[][] out = new byte[readUnsigned(data, off, 4)][];
    off += 4;
    
    for (int i = 0; i < out.length; ++i) {
      final int len = readUnsigned(data, off, 4);
      off += 4;
      if (len < 0) {
        continue;
      }
      out[i] = new byte[len];
      for (int n = 0; n < len; n++, off += 2) {
        out[i][n] = (byte) readShort(data, off, 2);
      }
    }
    return out;
  }
  
  /**
   * The result is the inflated prefix of the big-endian UTF-16 bytes, not the encoding itself. For
   * "abc" the 6 bytes end in 0x63, so only the first 3 are inflated. An empty string gives -2 and
   * returns null, and a zero length also ends in null because inflating no input fails.
   */
  public static final byte[] stringToUtf16Bytes(final String value) {
    final byte[] b = new byte[value.length() * 2];
    
    for (int i = 0; i < b.length; i += 2) {
      final char c = value.charAt(i / 2);
      b[i] = (byte) (c >>> 8);
      b[i + 1] = (byte) (c & 0xFF);
    }
    
    // Drop the last char, and one byte more unless the last byte is zero
    int charsInBytes = b.length - 2;
    if (b.length > 0 && b[b.length - 1] != 0) {
      --charsInBytes;
    }
    if (charsInBytes < 0) {
      return null;
    }
    return inflateOrNull(b, 0, charsInBytes);
  }
  
  /**
   * Any decompression failure becomes a null result instead of an exception.
   */
  public static final byte[] inflateOrNull(final byte[] data, final int offset, final int len) {
    try {
      return inflateRange(data, offset, len);
    } catch (final SQLException sqlex) { // Ignored
      return null;
    }
  }
    
  public static final String[] readStringsFromString(final String data) {
    return readStrings(ByteStringCodec.getBytes(data, "ISO8859_1"));
  }

  /**
   * Layout: a 4-byte big-endian count, then for each string a 2-byte length and that many 2-byte
   * big-endian chars. Because the length is read as a short, values of 0x8000 and up are negative:
   * the slot stays null and nothing is skipped. Raw {0,0,0,1, 0,2, 0,'h', 0,'i'} gives ["hi"].
   */
  public static final String[] readStrings(byte[] data) {
    int off = 0;
    try {
      data = inflate(data);
    } catch (final SQLException sqle) {
      // use data unchanged
    } 
    
    final String[] out = new String[readUnsigned(data, off, 4)];
    off += 4;
    
    final CharStringBuilder sb = new CharStringBuilder(32);
    
    for (int i = 0; i < out.length; ++i) {
      final short len = readShort(data, off, 2);
      off += 2;
      if (len < 0) {
        continue;
      }
      // One builder is reused for every string, sized to len before its chars are set.
      sb.setLength(len);
      
      for (int n = 0; n < len; n++, off += 2) {
        sb.setCharAt(n, (char) readShort(data, off, 2));
      }
      // Interning makes equal decoded strings share one instance.
      out[i] = sb.toString().intern();
    }
    return out;
  }
      
  public static final byte[] unescapeBytes(final byte[] orig) {
    return unescapeByteRange(orig, 0, orig.length);
  }
  
  private static final byte[] unescapeByteRange(final byte[] orig, final int off, final int len) {
    byte[] un = new byte[len]; // Unescape shortens
    int ulen = 0, i, end;
    byte hexInt;
    
    for (i = 0; i < len; i++, ulen++) {
      // A backslash as the last character has nothing after it and is copied literally.
      if (orig[off + i] == '\\' && i != len - 1) {
        //may have a valid escape
        end = 0;
        switch(orig[off + i + 1]) {
          case '\\':
            un[ulen] = '\\';
            end = 1;
            break;
          case 'r':
            un[ulen] = '\r';
            end = 1;
            break;
          case 'n':
            un[ulen] = '\n';
            end = 1;
            break;
          case 't':
            un[ulen] = '\t';
            end = 1;
            break;
          case 'f':
            un[ulen] = '\f';
            end = 1;
            break;
          case 'b':
            un[ulen] = '\b';
            end = 1;
            break;
          case 'u':
          case 'x':
            end = (orig[off + i + 1] == 'u') ? 5 : 3;
            int k = 1;
            hexInt = 0;
            // The escape needs end characters after the backslash, at positions up to i + end, so
            // i must be below len - end.
            if (i < len - end) {
              for (; k < end; ++k) {
                if (!isHexDigit((char) orig[off + i + 1 + k])) {
                  break;
                }
                hexInt = (byte) ((hexInt << 4) | hexValue((char) orig[off + i + 1 + k]));
              }
              if (k == end) {
                un[ulen] = hexInt;
              }
            }
            // k starts at 1, so a bounds failure also makes k < end and the escape is rejected.
            if (k < end) {
              end = 0;
            }
            break;
          default:
            // Any other character after the backslash is read as the first of three octal digits,
            // e.g. \101 gives 65 ('A'); \777 keeps only its low byte, 0xFF.
            end = 3; // three octal digits
            k = 0;
            hexInt = 0;
            if (i < len - end) {
              for (; k < end; ++k) {
                if (!isOctalDigit((char) orig[off + i + 1 + k])) {
                  break;
                }
                hexInt = (byte) ((hexInt << 3) | octalValue((char) orig[off + i + 1 + k]));
              }
              if (k == end) {
                un[ulen] = hexInt;
              }
            }
            if (k < end) {
              end = 0;
            }
            break;
        }
        // When no escape matched, only the backslash is copied; the next character is handled as
        // ordinary input on the next pass, so \q stays \q.
        if (end == 0) {
          un[ulen] = orig[off + i];
        } else {
          i += end;
        }
      } else {
        un[ulen] = orig[off + i];
      }
    }
    // Equal lengths mean no escape shortened the input, so no copy is needed.
    if (ulen == len) {
      return un;
    } else {
      return ArrayUtil.copyBytesRange(un, 0, ulen);
    }
  }

  public static final char[] unescapeChars(final char[] orig) {
    return unescapeCharRange(orig, 0, orig.length);
  }
  
  private static final char[] unescapeCharRange(final char[] orig, final int off, final int len) {
    char[] un = new char[len]; // Unescape shortens
    int ulen = 0, i, end;
    char unicode;
    
    for (i = 0; i < len; i++, ulen++) {
      if (orig[off + i] == '\\' && i != len - 1) {
        //may have a valid escape
        end = 0;
        switch(orig[off + i + 1]) {
          case '\\':
            un[ulen] = '\\';
            end = 1;
            break;
          case 'r':
            un[ulen] = '\r';
            end = 1;
            break;
          case 'n':
            un[ulen] = '\n';
            end = 1;
            break;
          case 't':
            un[ulen] = '\t';
            end = 1;
            break;
          case 'f':
            un[ulen] = '\f';
            end = 1;
            break;
          case 'b':
            un[ulen] = '\b';
            end = 1;
            break;
          case 'u':
          case 'x':
            end = (orig[off + i + 1] == 'u') ? 5 : 3;
            int k = 1;
            unicode = 0;
            if (i < len - end) {
              for (; k < end; ++k) {
                if (!isHexDigit(orig[off + i + 1 + k])) {
                  break;
                }
                unicode = (char) ((unicode << 4) | hexValue(orig[off + i + 1 + k]));
              }
              if (k == end) {
                un[ulen] = unicode;
              }
            }
            if (k < end) {
              end = 0;
            }
            break;
          default:
            end = 3; // three octal digits
            k = 0;
            unicode = 0;
            if (i < len - end) {
              for (; k < end; ++k) {
                if (!isOctalDigit(orig[off + i + 1 + k])) {
                  break;
                }
                unicode = (char) ((unicode << 3) | octalValue(orig[off + i + 1 + k]));
              }
              if (k == end) {
                un[ulen] = unicode;
              }
            }
            if (k < end) {
              end = 0;
            }
            break;
        }
        if (end == 0) {
          un[ulen] = orig[off + i];
        } else 
        {
          i += end;
        }
      } else {
        un[ulen] = orig[off + i];
      }
    }
    if (ulen == len) {
      return un;
    } else {
      return ArrayUtil.copyChars(un, 0, ulen);
    }
  }
  
  private static boolean isOctalDigit (final char c) {
    return (('0' <= c) && ('7' >= c));
  }
  
  /**
   * Returns 0 for a non-hex character; callers test isHexDigit first.
   */
  private static char hexValue(final char c) {
    if (('0' <= c) && ('9' >= c)) {
      return (char) (c - '0');
    }
    if (('a' <= c) && ('f' >= c)) {
      return (char) (c - 'a' + 10);
    }
    if (('A' <= c) && ('F' >= c)) {
      return (char) (c - 'A' + 10);
    }
    return 0;
  }
  private static char octalValue(final char c) {
    if (('0' <= c) && ('7' >= c)) {
      return (char) (c - '0');
    }
    return 0;
  }
  
  private static boolean isHexDigit(final char c) {
    return ((('0' <= c) && ('9' >= c)) || (('a' <= c) && ('f' >= c)) || (('A' <= c) && ('F' >= c)));
  }
  
  public static final float readFloat(final byte[] b, final int offset) {
    // readUnsigned's sign does not matter here because the 32 bits are reinterpreted as an IEEE
    // 754 float.
    return Float.intBitsToFloat(readUnsigned(b, offset, 4));
  }
  
  public static final void writeFloat(final float val, final byte[] b, final int offset) {
    // Stores the float's raw bits big-endian in 4 bytes.
    writeInt(Float.floatToIntBits(val), b, offset, 4);
  }

  // The same operations under the names their callers use.

  public static final byte[] toBytes(final int data) { return intToBytes(data); }

  /**
   * getInt and readInt both return readUnsigned's big-endian result, so a 4-byte field with its
   * top bit set comes back negative.
   */
  public static final int getInt(final byte[] b, final int offset, final int len) { return readUnsigned(b, offset, len); }

  public static final int readInt(final byte[] b, final int offset, final int len) { return readUnsigned(b, offset, len); }

  public static final short unsigned(final byte b) { return toUnsigned(b); }

  public static final void putInt(int data, final byte[] b, final int offset, final int len) { writeInt(data, b, offset, len); }

  /**
   * The write overload is chosen by the static type of data: an int goes to writeInt, a long to
   * writeLong.
   */
  public static final void write(int data, final byte[] b, final int offset, final int len) { writeInt(data, b, offset, len); }

  public static final void write(long data, final byte[] b, final int offset, final int len) { writeLong(data, b, offset, len); }

  /**
   * Returns the inflated bytes or null, as stringToUtf16Bytes does.
   */
  public static final byte[] stringToBytes(final String value) { return stringToUtf16Bytes(value); }
}
