package com.valsalia.global;

import java.sql.SQLException;

/**
 * An SQL value worked out when it is read: a column, a function call, an operation.
 */
public interface DeferredValue {
   /**
    * The value, converted toward the given type code when it is not 0.
    */
   Object evaluate(int typeCode, String encoding) throws SQLException;

   int getLength(int typeCode) throws SQLException;

   int getSqlType();

   /**
    * Appends the value's SQL text.
    */
   StringBuffer appendTo(StringBuffer buffer);

   Object clone();
}
