/*
 * Declares opening and closing, row and column counts, and seek to a row index, which returns a
 * boolean.
 */
package com.valsalia.util;

import java.sql.SQLException;

/**
 * <p>Title:数据库查询使用范围的游标 </p>
 * 使用方法定位到哪里即可操作。
 */
public interface Cursor{
 	public void open() throws SQLException;
 	public void close() throws SQLException;
  	/**
	 * 本游标内所包含的行数。
	 * 
	 * @throws SQLException
	 */
   	int getRowCount() throws SQLException;
  	/**
	 * 本游标内数据的列数
	 * @return int
	 */
   	public int  getColumnCount() ;
  	/**
	 * 定位到第rowIndex行
	 * @param rowIndex
	 * @throws SQLException
	 */
	boolean seek(int rowIndex) throws SQLException ;
    
    
    

}
