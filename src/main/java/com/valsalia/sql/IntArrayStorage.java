/*
 * Keeps one int per slot in a plain array sized to slotCount, and passes width only to the parent;
 * any slot outside 0..slotCount-1 throws ArrayIndexOutOfBoundsException.
 */
package com.valsalia.sql;

public class IntArrayStorage extends SlotStore
{
  protected int[] values;

  public IntArrayStorage(int slotCount, int width)
  {
    super(slotCount, width);
    this.values = new int[slotCount];
  }

  @Override
  protected int getSlot(int slot)
  {
    return this.values[slot];
  }

  @Override
  protected void setSlot(int slot, int value) {
    this.values[slot] = value;
  }
}
