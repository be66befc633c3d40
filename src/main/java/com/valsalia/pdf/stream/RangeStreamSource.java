/*
 * A bounded window onto another BinaryStream. All reads and writes are shifted by offset and
 * limited to length. Each instance keeps its own position, so several windows can read the same
 * base without disturbing one another.
 */
package com.valsalia.pdf.stream;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

public class RangeStreamSource extends BinaryStream
{
  BinaryStream base;
  private final long offset;
  private final long length;
  private byte[] oneByte = new byte[1];
  private transient long position;

  public long getOffset()
  {
    return offset;
  }

  public RangeStreamSource(BinaryStream base, long offset, long length)
  {
    // Nested windows are flattened: a window at offset 100 over a window at offset 50 reads the
    // underlying stream at 150, so only one level of indirection remains.
    if ((base instanceof RangeStreamSource)) {
      RangeStreamSource rss = (RangeStreamSource)base;
      this.base = rss.base;
      this.offset = (rss.offset + offset);
    }
    else {
      this.base = base;
      this.offset = offset;
    }
    this.length = length;
  }

  @Override
  public long length() throws SQLException {
    return length;
  }

  @Override
  public void setLength(long newLength) throws SQLException {
    throw DriverRegistry.newSqlException("virtual stream can't be truncated", 270336);
  }

  @Override
  public long position() throws SQLException {
    return position;
  }

  @Override
  public void seek(long pos) throws SQLException {
    // Seeking to exactly length is allowed and leaves the stream at its end; negative positions
    // and positions beyond length throw.
    if ((0L <= pos) && (pos <= length)) {
      position = pos;
      return;
    }
    throw DriverRegistry.newSqlException(pos + " beyond " + length, 139264);
  }

  @Override
  public int readByte() throws SQLException {
    if (readRange(oneByte, 0, 1) == 1) {
      return oneByte[0] & 0xFF;
    }

    return -1;
  }

  @Override
  public int readRange(byte[] buffer, int start, int length) throws SQLException
  {
    int read = readAt(position, buffer, start, length);
    // Position advances only when bytes were actually read, so -1 at the end leaves it unchanged.
    if (read > 0) {
      position += read;
    }
    return read;
  }

  @Override
  public void writeRange(byte[] buf, int start, int len) throws SQLException
  {
    writeAt(position, buf, start, len);
    // Position moves by the full requested length, because writeAt either writes everything or
    // throws.
    position += len;
  }

  @Override
  public void unreadByte() throws SQLException
  {
    if (position > 0L)
      seek(position - 1L);
    else
      throw DriverRegistry.newSqlException("Met BOF but need to rollback more data", 139264);
  }

  @Override
  public void writeAt(long dest, byte[] src, int start, int len) throws SQLException
  {
    // Writes are never truncated: any byte that would land past the window's end makes the whole
    // write fail.
    if (dest + len > length) {
      throw DriverRegistry.newSqlException("Write " + (dest + len) + " beyond " + length, 139264);
    }

    base.writeAt(offset + dest, src, start, len);
  }

  @Override
  public int readAt(long source, byte[] dest, int start, int len) throws SQLException {
    // Reads are shortened to what remains in the window. If source is at or past the end, len ends
    // up zero or negative and -1 is returned without touching the base stream.
    if (source + len > length) {
      len = (int)(length - source);
    }

    if (len > 0) {
      return base.readAt(offset + source, dest, start, len);
    }

    return -1;
  }

  @Override
  public Object clone()
  {
    // The copy shares the base stream but starts at position 0.
    return new RangeStreamSource(base, offset, length);
  }
}
