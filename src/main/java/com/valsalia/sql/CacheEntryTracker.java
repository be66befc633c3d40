/*
 * Tracks cache entries for an AbstractCachedTable. Active entries are kept in a list and indexed
 * by block number, up to a capacity that the manager computes. Pending entries are queued, and
 * when the last one is released the cache removes itself as an observer of the manager.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

public class CacheEntryTracker
{

    private AbstractCachedTable manager;
    protected int capacity;
    private LinkedObjectList pending;
    protected ObjectList active;
    protected IntHashtable byKey;

    public CacheEntryTracker(AbstractCachedTable abstractcachedtable)
        throws SQLException
    {
        pending = new LinkedObjectList();
        active = new ObjectList();
        byKey = new IntHashtable();
        manager = abstractcachedtable;
        capacity = abstractcachedtable.getSize(true, 3000);
    }

    protected int getCapacity()
    {
        return capacity;
    }

    protected void addPending(FilteredResult pendingentry)
    {
        pending.addLast(pendingentry);
    }

    protected void releaseEntry(FilteredResult pendingentry)
    {
        // The removal and the size check share one lock, so no entry can be added between them
        // before deregistration.
        synchronized(pending)
        {
            pending.remove(pendingentry);
            if(pending.size() == 0)
                manager.removeObserver(this);
        }
    }

    protected boolean isIdle()
    {
        synchronized(active)
        {
            return active.size() == 0;
        }
    }

    protected void addEntry(ColumnKey cacheentry)
    {
        synchronized(active)
        {
            // Silently skips block numbers outside 1 to capacity and any block that is already
            // indexed, so each block has one entry.
            if(cacheentry.key > capacity || cacheentry.key <= 0 || byKey.get(cacheentry.key) != null)
                return;
            active.add(cacheentry);
            byKey.put(cacheentry.key, cacheentry);
        }
    }
}
