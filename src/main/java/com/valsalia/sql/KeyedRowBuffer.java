/*
 * Extends AbstractRowBuffer with one byte-array slot per row and abstract slot accessors; getCurrent
 * reads the slot at the inherited current row.
 */
package com.valsalia.sql;

public abstract class KeyedRowBuffer extends AbstractRowBuffer
{

    public byte slots[][];

    /** Set while the fetched rows hold changes not yet written. */
    public boolean dirty;

    public KeyedRowBuffer(int i, int j)
    {
        super(i, j);
        slots = null;
        slots = new byte[i][];
    }

    protected abstract void setValue(int i, Object obj);

    protected abstract void copyFrom(KeyedRowBuffer rowbuffer);

    protected abstract Object getValue(int i);

    protected Object getCurrent()
    {
        return getValue(currentRow);
    }
}
