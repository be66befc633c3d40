package com.valsalia.sql;

/**
 * A row buffer that keeps one int (a row number) per slot beside the row values; the slots of a
 * cursor over temporary rows.
 */
public abstract class SlotStore extends AbstractRowBuffer {
	protected SlotStore(int slotCount, int width) {
		super(slotCount, width);
	}

	protected abstract int getSlot(int slot);

	protected abstract void setSlot(int slot, int value);

	/** Puts record as the values of slot. */
	public void setRecord(int slot, Object[] record) {
		values[slot] = record;
		invalidateRows(slot, 1);
	}
}
