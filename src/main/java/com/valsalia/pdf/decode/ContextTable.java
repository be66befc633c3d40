/*
 * A fixed-size int array holding one adaptive state per context index, which ArithmeticDecoder
 * reads and writes by index. reset zeroes it in place, copyFrom overwrites it from another table,
 * and copy returns an independent table of the same size.
 */
package com.valsalia.pdf.decode;

import com.valsalia.global.ArrayUtil;

class ContextTable
{
  private int size;
  private int[] contexts;
  
  protected int getSize()
  {
    return this.size;
  }
  
  protected ContextTable(int paramInt)
  {
    this.size = paramInt;
    this.contexts = new int[paramInt];
  }
  
  protected void reset()
  {
    ArrayUtil.zeroInts(this.contexts);
  }
  
  protected void copyFrom(ContextTable paramContextTable)
  {
    // Copies this table's size entries, so the source must hold at least that many.
    System.arraycopy(paramContextTable.contexts, 0, this.contexts, 0, this.size);
  }
  
  protected ContextTable copy()
  {
    ContextTable localContextTable = new ContextTable(this.size);
    System.arraycopy(this.contexts, 0, localContextTable.contexts, 0, this.size);
    return localContextTable;
  }
  
  protected int get(int paramInt)
  {
    return this.contexts[paramInt];
  }
  
  protected void set(int paramInt1, int paramInt2)
  {
    this.contexts[paramInt1] = paramInt2;
  }
}
