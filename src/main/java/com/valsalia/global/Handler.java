package com.valsalia.global;

import java.sql.SQLException;

/**
 * A value that writes itself into a ByteSerialBuffer.
 */
public interface Handler {
   void process(ByteSerialBuffer buffer) throws SQLException;
}
