package com.valsalia.global;

import java.sql.SQLException;

/**
 * Writes and reads the values that ByteSerialBuffer has no tag of its own for.
 */
public interface CustomSerializer {
   /**
    * Writes value into buffer; false when this serializer does not handle it.
    */
   boolean write(ByteSerialBuffer buffer, Object value) throws SQLException;

   /**
    * Reads a value at position[0] of data and moves position[0] past it.
    */
   Object read(byte[] data, int[] position) throws SQLException;
}
