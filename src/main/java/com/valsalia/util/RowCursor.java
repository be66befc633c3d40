package com.valsalia.util;

import java.sql.SQLException;

/**
 * A forward and backward cursor over stored rows, read column by column as bytes.
 */
public interface RowCursor {
   int getRowCount();

   void beforeFirst();

   void afterLast() throws SQLException;

   /**
    * The index of the next row, moving the cursor onto it.
    */
   int getNextRowIndex() throws SQLException;

   boolean moveCursor(int rows) throws SQLException;

   byte[] getColumn(int colIndex) throws SQLException;

   void close();
}
