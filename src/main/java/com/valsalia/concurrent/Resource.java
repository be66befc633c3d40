package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A base class for releasable lock resources.
 *
*/
public abstract class Resource {
    private Object handle;

    /**
     * Returns the associated file handle.
     */
    public Object getHandle() {
        return handle;
    }

    protected Resource(Object pseudoSocket) {
        this.handle = pseudoSocket;
    }

    public abstract long getPosition();

    public abstract long getSize();

    protected abstract void release() throws SQLException;

    /**
     * A null lock is a no-op.
     */
    public static final void releaseOne(Resource lock) throws SQLException {
        if (lock != null)
            lock.release();
    }

    /**
     * Releases an array of resources, clearing each released slot.
     *
     */
    public static final void releaseAll(Resource[] locks) throws SQLException {
        if (locks != null) {
            for (int i = 0; i < locks.length; i++) {
                if (locks[i] != null) {
                    locks[i].release();
                    locks[i] = null;
                }
            }
        }
    }
}
