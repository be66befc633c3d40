/*
 * Exposes stored bytes as a JDBC Blob that can only be read. An ExtentMap defines the blob's
 * extent and length, and reads go through the RandomAccessStorage. Positions follow the JDBC
 * convention and start at 1, so each method subtracts 1 before touching storage. free drops the
 * storage reference, after which getBinaryStream(long, long) fails its open check. Every write
 * method throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExtentMap;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageInputStream;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DriverRegistry;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class ReadOnlyBlob
  implements Blob
{
  private RandomAccessStorage storage;
  private ExtentMap extentMap;

  /**
   * Synchronized, so the null check sees a storage reference cleared by free on another thread.
   */
  private synchronized void checkOpen()
    throws SQLException
  {
    if (this.storage == null)
      throw DriverRegistry.newSqlException("Invalid operation on closed BLOB", 139264);
  }

  public ReadOnlyBlob(RandomAccessStorage storage, ExtentMap extentMap)
  {
    this.storage = storage;
    this.extentMap = extentMap;
  }

  @Override
  public long length() throws SQLException
  {
    return this.extentMap.size();
  }

  @Override
  public byte[] getBytes(long pos, int length) throws SQLException
  {
    if ((pos > this.extentMap.size()) || (pos < 1L))
      throw DriverRegistry.newSqlException("Position 'pos' can not be < 1 or >" + this.extentMap.size(), 217353);

    // The length is clamped to the bytes left from pos onward. For example, with size 10, pos 8
    // and length 5, length becomes 10 - 8 + 1 = 3.
    if (length > this.extentMap.size() - pos + 1L)
      length = (int)(this.extentMap.size() - pos + 1L);

    byte[] bytes = new byte[length];
    int read = this.extentMap.read((int)(pos - 1L), bytes, 0, length, this.storage);

    // If the map returns fewer bytes than requested, a shorter array holding just those bytes is
    // returned.
    if (read != length) {
      return ArrayUtil.subArray(bytes, 0, read);
    }

    return bytes;
  }

  @Override
  public InputStream getBinaryStream() throws SQLException
  {
    return new StorageInputStream(this.storage, this.extentMap);
  }

  @Override
  public long position(byte[] pattern, long start) throws SQLException
  {
    return positionOf(this.storage, this.extentMap, pattern, start);
  }

  protected static long positionOf(RandomAccessStorage storage, ExtentMap extentMap, byte[] pattern, long start)
    throws SQLException
  {
    // start must lie within 1 to size. Otherwise an SQLException with code 217353 is thrown.
    if ((start > extentMap.size()) || (start < 1L)) {
      throw DriverRegistry.newSqlException("Starting position for search can not be < 1 or >" + extentMap.size(), 217353);
    }

    // Each candidate start l is zero-based, and scanning stops once fewer bytes remain than the
    // pattern holds. With size 10 and a 3-byte pattern, l runs from start-1 to 7.
    for (long l = start - 1L; (l < extentMap.size()) && (pattern.length <= extentMap.size() - l); l += 1L) {
      // Pattern bytes are masked with 0xFF so they compare as unsigned values with the bytes read
      // from storage.
      if (storage.readByteAt(l) == (pattern[0] & 0xFF)) {
        int i = 1;
        for (int j = 1; j < pattern.length; j++) {
          if (storage.readByteAt(l + j) != (pattern[j] & 0xFF))
          {
            i = 0;
            break;
          }
        }
        // A full match returns the one-based position l+1. If no start matches, the result is -1.
        if (i != 0)
          return l + 1L;
      }
    }
    return -1L;
  }

  @Override
  public long position(Blob pattern, long start)
    throws SQLException
  {
    if ((start > this.extentMap.size()) || (start < 1L)) {
      throw DriverRegistry.newSqlException("Starting position for search can not be < 1 or >" + this.extentMap.size(), 217353);
    }

    for (long l = start - 1L; (l < this.extentMap.size()) && (pattern.length() <= this.extentMap.size() - l); l += 1L) {
      // Works like positionOf but fetches each pattern byte one at a time through the pattern
      // Blob's getBytes.
      if (this.storage.readByteAt(l) == (pattern.getBytes(1L, 1)[0] & 0xFF)) {
        int i = 1;
        for (int j = 1; j < pattern.length(); j++) {
          if (this.storage.readByteAt(l + j) != (pattern.getBytes(j + 1, 1)[0] & 0xFF))
          {
            i = 0;
            break;
          }
        }
        if (i != 0)
          return l + 1L;
      }
    }
    return -1L;
  }

  @Override
  public String toString()
  {
    return "ReadOnlyBlob@" + Integer.toHexString(hashCode());
  }

  @Override
  public int setBytes(long pos, byte[] bytes) throws SQLException
  {
    // A null array is passed on with length 0.
    return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
  }

  @Override
  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
  {
    throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
  }

  @Override
  public OutputStream setBinaryStream(long pos) throws SQLException {
    throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
  }

  @Override
  public void truncate(long len) throws SQLException {
    throw new UnsupportedOperationException("Method truncate() not yet implemented.");
  }

  @Override
  public void free() throws SQLException {
    this.storage = null;
  }

  @Override
  public InputStream getBinaryStream(long pos, long length)
    throws SQLException
  {
    checkOpen();
    if ((pos > length()) || (pos < 1L)) {
      throw DriverRegistry.newSqlException("Position 'pos' can not be < 1 or >" + length(), 217353);
    }

    // A range whose end passes the blob's length is rejected with code 217353.
    if (pos + length > length()) {
      throw DriverRegistry.newSqlException("'pos+length'can not be larger than the BLOB's length", 217353);
    }

    // The new map covers only the requested range, starting at zero-based offset pos-1, so the
    // stream sees just those bytes.
    ExtentMap range = new ExtentMap();
    range.copyRange(this.extentMap, pos - 1L, length);

    return new StorageInputStream(this.storage, range);
  }
}
