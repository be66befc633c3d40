/*
 * Helper that drains a ByteSerialBuffer into a target stream.
 */
package com.valsalia.pdf.stream;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

public class TableUtil
{
  public static final void flush(BinaryStream target, ByteSerialBuffer serialBuffer)
    throws SQLException
  {
    // An empty buffer writes nothing.
    if (serialBuffer.getSize() > 0) {
      target.writeRange(serialBuffer.getBuffer(), 0, serialBuffer.getSize());
      // A buffer that grew past 4096 bytes is reset; a smaller one only has its size set back to
      // zero, so its array is reused.
      if (serialBuffer.getSize() > 4096)
        serialBuffer.reset();
      else
        serialBuffer.setSize(0);
    }
  }
}
