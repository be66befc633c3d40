/*
 * Holds rows as parallel byte and object arrays; getValue reads a column of the row at index, and
 * clear drops both arrays.
 */
package com.valsalia.aggregate;

/**
 * 此类管理一行或多行记录。
 */

public class RowBuffer
{
  public int index = 0;
  // 多行记录的字节数据
  public byte[][] byteRows;
  // 多行记录的对象数据
  public Object[][] objectRows;

  public Object getValue(int colIndex){
    return objectRows[index][colIndex];
  }
  public void clear()
  {
    byteRows = null;
    objectRows = null;
  }

  protected void finalize()
  {
    clear();
  }

}
