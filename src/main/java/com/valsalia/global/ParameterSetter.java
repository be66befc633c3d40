package com.valsalia.global;

import java.sql.SQLException;

/**
 * Takes the content of a stream or writer as a parameter value when it is closed.
 */
public interface ParameterSetter {
   void setParameter(int index, byte[] value) throws SQLException;

   void setParameter(int index, char[] value) throws SQLException;
}
