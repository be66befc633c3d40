/*
 * Holds a record lock taken through an OpenCursor for as long as this object exists. Construction
 * throws SQLException when tryLock returns null. release unlocks at most once, and finalize falls
 * back to it.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DriverRegistry;
import java.sql.SQLException;

class DeferredOperation
{

    private OpenCursor owner;
    private Object key;
    private byte lockBytes[];

    protected DeferredOperation(OpenCursor opencursor, Object obj, byte recordKey[])
        throws SQLException
    {
        if(opencursor.acquireLock(obj, recordKey) == null)
            throw DriverRegistry.newSqlException("Failed to lock record " + ArrayUtil.toHexString(recordKey) + " because it has been locked by another process", 721152);
        owner = opencursor;
        key = obj;
        lockBytes = ArrayUtil.copyOf(recordKey);
    }

    protected void release()
        throws SQLException
    {
        // Clearing owner makes later calls to release or finalize do nothing, so the record is not
        // unlocked twice.
        if(owner != null)
        {
            owner.matchesBytes(key, lockBytes);
            owner = null;
        }
    }

    @Override
    protected void finalize()
    {
        try
        {
            release();
        }
        catch(SQLException sqlexception) { }
    }
}
