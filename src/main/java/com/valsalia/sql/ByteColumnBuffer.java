/*
 * Stores each row's value as a byte slice in one flat array, with a fixed slot per row, plus the
 * number of bytes used in each row. Row r starts at r * rowWidth. Subclasses supply lengthAt and
 * ensureCapacity. Writes notify the observer and invalidate the written row.
 */
package com.valsalia.sql;

/**
 *	Row Buffer Using byte[] to store value.
 */
public abstract class ByteColumnBuffer extends AbstractRowBuffer {
	/**
	 *	Bytes per row
	 */
	public int rowWidth;
	/**
	 *	Byte cache
	 */
	public byte data[] = null;
	/**
	 *	data length(data[index*width])
	 */
	public int lengths[] = null;

	public transient Listener observer = null;

	/**
	 *	Create cache
	 */
	public ByteColumnBuffer(int rows, int columns, int rowWidth) {
		super(rows, columns);
		this.rowWidth = rowWidth;
		data = new byte[rows * rowWidth];
		lengths = new int[rows];
		// Every slot starts out counted as full width.
		for (int i2 = 0; i2 < rows; i2++) {
			lengths[i2] = rowWidth;
		}
	}

	/**
	 *	Set bytes in row
	 */
	protected void setBytes(int row, byte dataBuffer[]) {
		// dataBuffer must be no longer than rowWidth, or it runs into the next row's slot or past
		// the end of the array.
		System.arraycopy(dataBuffer, 0, data, row * rowWidth, dataBuffer.length);
		lengths[row] = dataBuffer.length;
		if (observer != null) {
			observer.onComplete();
		}
		invalidateRows(row, 1);
	}

	/**
	 *	Get data length at row
	 */
	protected abstract int lengthAt(int row);

	/**
	 *	Reset byte[]
	 */
	protected abstract void ensureCapacity(int rows, int bytes);

	/**
	 *	Copy data
	 */
	protected void copyFrom(ByteColumnBuffer rc) {
		// Copies only the first row of rc into row 0, together with its null flags and values,
		// then reports row 0 as changed to each listener.
		currentRow = 0;
		flags = 1;
		ensureCapacity(0, rc.lengthAt(0));
		// Exactly rowWidth bytes are copied, so rc's data must hold at least one full slot.
		System.arraycopy(rc.data, 0, data, 0, rowWidth);
		if (observer != null) {
			observer.onValue(rc.observer);
		}
		System.arraycopy(rc.nulls[0], 0, nulls[0], 0, nulls[0].length);
		System.arraycopy(rc.values[0], 0, values[0], 0, values[0].length);
		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].rowChanged(currentRow);
			}
		}
	}
}
