/*
 * Gives positioned reads over a forward-only InputStream by keeping the bytes read so far in a
 * growing buffer, where bufferOffset is the absolute stream position of buffer byte 0. readAt
 * reads more from the stream in 4 KB steps and calls itself again until the requested range is
 * buffered or the stream ends. Once the buffer passes two 16 KB chunks, it drops the oldest chunk,
 * so positions before bufferOffset can no longer be read.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.FileIO;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class InputStreamBuffer
    implements FileIO {

  private InputStream source;
  private ByteSerialBuffer buffer;
  private final static int CHUNK_SIZE = 1024 * 16;
  private long bufferOffset = 0;

  public InputStreamBuffer(InputStream source) {
    this.source = source;
    buffer = new ByteSerialBuffer(1024 * 4);
  }

  @Override
  public int readAt(long pos, byte[] buf, int offset, int len) throws SQLException {
    // Turns the absolute position into an offset within the buffer.
    pos -= bufferOffset;
    // A negative offset means those bytes were already dropped from the buffer.
    if (pos < 0) {
      throw DriverRegistry.newSqlException("Failed to rollback to " + (bufferOffset + pos), DriverRegistry.SQLCODE_ERROR_DRIVER_ERROR);
    }
    // Reads on until len bytes are buffered from pos, so fewer than len come back only at the end
    // of the stream.
    int rawBytes = buffer.getSize() - (int) pos;
    // Reads more when nothing is buffered at pos, or when fewer than len are buffered and the
    // stream is still open; at end of stream a short tail is returned as is.
    if (rawBytes <= 0 || rawBytes < len && source != null) {
      if (source == null) {
        return -1;
      }
      // drop the oldest chunk once the buffer grows large
      if (buffer.getSize() > CHUNK_SIZE * 2 && pos >= CHUNK_SIZE) {
        buffer.delete(0, CHUNK_SIZE);
        bufferOffset += CHUNK_SIZE;
        pos -= CHUNK_SIZE;
      }
      try {
        // Makes room for 4 KB more and reads into the free tail of the buffer.
        int read = source.read(buffer.getBufferWithCapacity(buffer.getSize() + 1024 * 4), buffer.getSize(), 1024 * 4);
        if (read < 0) {
          source.close();
          source = null;
        }
        else {
          buffer.setSize(buffer.getSize() + read);
        }
      }
      catch (IOException ex) {
        throw DriverRegistry.toSqlException(ex, DriverRegistry.SQLCODE_ERROR_DRIVER_ERROR);
      }
      // Adds bufferOffset back, because the recursive call expects an absolute position again.
      return readAt(pos + bufferOffset, buf, offset, len);
    }
    return buffer.readInto((int) pos, buf, offset, Math.min(rawBytes, len));
  }

  @Override
  public int read(long pos, byte buf[]) throws SQLException {
    return readAt(pos, buf, 0, buf.length);
  }

  @Override
  public void close() throws SQLException {
    if (source != null) {
      try {
        source.close();
      }
      catch (IOException ex) {
        throw DriverRegistry.toSqlException(ex, DriverRegistry.SQLCODE_ERROR_DRIVER_ERROR);
      }
    }
    source = null;
    buffer = null;
  }

  @Override
  public boolean tryLock(int granularity) throws SQLException {
    return false;
  }
}
