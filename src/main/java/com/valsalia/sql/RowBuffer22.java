/*
 * Extends RowBuffer2 with one byte-array slot per row and abstract slot accessors; getCurrent
 * reads the slot at the inherited current row.
 */
package com.valsalia.sql;

public abstract class RowBuffer22 extends RowBuffer2
{

    public byte slots[][];

    /** Set while the fetched rows hold changes not yet written. */
    public boolean dirty;

    public RowBuffer22(int i, int j)
    {
        super(i, j);
        slots = null;
        slots = new byte[i][];
    }

    protected abstract void setValue(int i, Object obj);

    protected abstract void copyFrom(RowBuffer22 rowbuffer);

    protected abstract Object getValue(int i);

    protected Object getCurrent()
    {
        return getValue(currentRow);
    }
}
