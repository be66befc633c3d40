/*
 * Extends Cursor with the raw content as bytes plus its length, both read through methods that may
 * throw SQLException.
 */
package com.valsalia.util;

import java.sql.SQLException;

/**
 * A cursor value that also exposes its raw bytes and their length.
 */
public interface ParameterValue extends Cursor
{
	public int getLength()
	throws SQLException;

    /**
     * Get byte array representing parameter content.
     * @return byte[] the byte array
     * @exception SQLException
     */
    public byte[] getBytes()
    throws SQLException;

    /** Moves by delta entries; false when it leaves the list. */
    public boolean advance(int delta)
    throws SQLException;

    /** The row number under the cursor. */
    public int getRowNumber();
}
