/*
 * Stores one binary value per row of a row buffer. When byteLength is above 0, every row is a
 * preallocated array of that width; otherwise each row's array is allocated when it is written.
 * setValue writes a row and invalidates it. copyFrom turns this buffer into a single-row copy of
 * another BinaryColumn, including the parent buffer's slot, null flags and values, and then
 * notifies listeners.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Constants;

public class BinaryColumn extends KeyedRowBuffer
{
  public int byteLength;

  public byte[][] values = null;

  public int[] lengths;
  public transient Listener[] lobs = null;

  public BinaryColumn(int capacity, int width, int byteLength)
  {
    super(capacity, width);
    this.byteLength = byteLength;

    this.lengths = new int[capacity];
    // If byteLength is above 0, each row's length entry is fixed at byteLength. Otherwise rows
    // start as null arrays with length 0.
    if (byteLength > 0) {
      this.values = new byte[capacity][byteLength];
      for (int i = 0; i < capacity; i++)
        this.lengths[i] = byteLength;
    }
    else {
      this.values = new byte[capacity][];
    }
  }

  @Override
  protected void setValue(int row, Object value) {
    byte[] bytes = (byte[])value;
    // Fixed-width rows copy exactly byteLength bytes into the existing array, so the input must
    // hold at least that many. Variable rows store a copy of the whole input.
    if (this.byteLength > 0)
      System.arraycopy(bytes, 0, this.values[row], 0, this.byteLength);
    else {
      this.values[row] = ArrayUtil.copyOf(bytes);
    }
    if ((this.lobs != null) && ((this.lobs[0] instanceof Listener)))
      this.lobs[0].onComplete();
    invalidateRows(row, 1);
  }

  @Override
  protected void copyFrom(KeyedRowBuffer source) {
    BinaryColumn other = (BinaryColumn)source;
    this.currentRow = 0;
    this.rowCount = 1;

    this.slots[0] = other.slots[0];
    // The NULL_BYTES marker is stored by reference, not copied. Other values reuse this row's
    // array when the lengths match and replace it otherwise.
    if (other.values[0] != Constants.NULL_BYTES) {
      if ((this.values[0] == null) || (this.values[0].length != other.values[0].length))
      {
        this.values[0] = new byte[other.values[0].length];
      }
      System.arraycopy(other.values[0], 0, this.values[0], 0, this.values[0].length);
    }
    else {
      this.values[0] = Constants.NULL_BYTES;
    }

    if ((this.lobs != null) && ((this.lobs[0] instanceof Listener)) && (other.lobs != null))
      this.lobs[0].onValue(other.lobs[0]);
    System.arraycopy(other.nulls[0], 0, this.nulls[0], 0, this.nulls[0].length);

    // The cast reaches the parent's values field, which this class's own values field hides, so
    // that row data is copied as well.
    System.arraycopy(((AbstractRowBuffer) other).values[0], 0, super.values[0], 0, super.values[0].length);

    if (this.listeners != null)
      for (int i = 0; i < this.listeners.length; i++)
        this.listeners[i].rowChanged(this.currentRow);
  }

  @Override
  protected Object getValue(int row)
  {
    return this.values[row];
  }
}
