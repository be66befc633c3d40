/*
 * Contract for objects that serialize themselves into a binary stream through a byte buffer.
 */
package com.valsalia.pdf.stream;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

public abstract interface Writable
{
  public abstract void writeTo(BinaryStream paramBinaryStream, ByteSerialBuffer paramByteSerialBuffer)
    throws SQLException;
}
