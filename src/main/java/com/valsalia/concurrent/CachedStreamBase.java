/*
 * Decorator base for storage streams. Every locking, mode, length, close and region-lock call is
 * forwarded to the wrapped RandomAccessStorage, so subclasses only add their own reading and
 * writing layer. Region offsets pass through mapOffset first, so a subclass whose positions differ
 * from the wrapped stream's can translate them by overriding that one method.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * CachedStreamBase
 */
public abstract class CachedStreamBase extends RandomAccessStorage {
    /**
     * Wrapped stream
     */
    protected RandomAccessStorage wrapped = null;
    public String toString() {
        return wrapped.toString();
    }
    public CachedStreamBase(RandomAccessStorage src) throws SQLException {
        wrapped = src;
    }

    protected void lock() throws SQLException {
        wrapped.lock();
    }

    protected void unlock() {
        wrapped.unlock();
    }

    /**
     * Closes the wrapped stream after a failure. If closing also fails, the original exception is
     * chained behind the close failure and that failure is returned; otherwise the original is
     * returned for the caller to throw.
     */
    protected SQLException closeOnError(SQLException ex) {
        try {
            doClose();
        } catch(SQLException ex2) {
            ex2.setNextException(ex);
            return ex2;
        }
        return ex;
    }

    protected void finalize() throws SQLException {
        super.finalize();
        wrapped = null;
    }

    /**
     * Close the wrapped stream.
     */
    protected void doClose() throws SQLException {
        wrapped.doClose();
    }

    public int getMode() {
        return wrapped.getMode();
    }

    public void setMode(int mode) {
        wrapped.setMode(mode);
    }

    public boolean tryLock(int secs) throws SQLException {
        return wrapped.tryLock(secs);
    }

    public void changeMode(int mode) throws SQLException {
        wrapped.changeMode(mode);
    }

    protected long physicalLength() throws SQLException {
        return wrapped.physicalLength();
    }

    protected void setLength(long position) throws SQLException {
        wrapped.setLength(position);
    }

    // Region lock support
    protected long mapOffset(long offset) {
        // Identity mapping here; only the start offset is ever mapped, never the length.
        return offset;
    }

    /**
     * Lock a region of the wrapped stream
     * @param owner lock owner
     * @param secs seconds
     * @return locked
     */
    public Resource openRegion(Object owner, long offset, long length, boolean shared, int secs) throws SQLException {
        return wrapped.openRegion(owner, mapOffset(offset), length, shared, secs);
    }

    /**
     * @param offset long
     * @param length long
     * @param shared boolean
     * @return boolean
     */
    public boolean isLocked(long offset, long length, boolean shared) throws SQLException {
        return wrapped.isLocked(mapOffset(offset), length, shared);
    }

    protected void unlockRegion(long offset, long length) throws SQLException {
        wrapped.unlockRegion(mapOffset(offset), length);
    }
}
