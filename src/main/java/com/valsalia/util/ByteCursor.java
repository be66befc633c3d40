/*
 * Extends Cursor with raw byte reads of a column and a flush call.
 */
package com.valsalia.util;

import java.sql.SQLException;

/**
 * <p>Title:缓冲游标 </p>
 *  
 */
public interface ByteCursor  extends Cursor{
     	/**
	 * 取到colIndex列的字节
	 * @param colIndex
	 * @throws SQLException
	 */
	byte[] getBytes(int colIndex) throws SQLException ;

    public void flush();
}
