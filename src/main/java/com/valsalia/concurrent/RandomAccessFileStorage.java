/*
 * Implements RandomAccessStorage over a java.io.RandomAccessFile, with a LockTable for region
 * locks. Every I/O failure goes through closeOnIOError, which closes the storage and returns an
 * SQLException for the caller to throw, so a storage that has failed once is closed. Methods that
 * check or swap raf do so inside the inherited lock monitor, which lets openRegion, unlockRegion
 * and isLocked report a closed file instead of reaching a null raf.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class RandomAccessFileStorage extends StorageBase {
    private File file = null;

    private RandomAccessFile raf = null;

    private LockTable lockManager = null;

    /**
     * Modes 0 to 3 open the file for reading and writing; any other mode opens it read-only.
     */
    private static String accessMode(int mode) {
        switch (mode) {
            case 3:
            case 2:
            case 1:
            case 0:
                return "rw";

            default:
                return "r";
        }
    }

    public RandomAccessFileStorage(String path, File file, int mode, int flags) throws SQLException {
        super(path, mode, flags);
        this.file = file;
        try {
            raf = new RandomAccessFile(file, accessMode(mode));
            lockManager = new LockTable();
        } catch (IOException e) {
            // A failed open also closes this storage before the error is thrown.
            throw closeOnIOError(e);
        }
    }


    protected void doClose() throws SQLException {
        try {
            synchronized (lock) {
                if (raf != null) {
                    try {
                        raf.close();
                    } finally {
                        // raf is cleared even if close throws, so a second doClose does nothing to
                        // the file.
                        raf = null;
                    }
                }
            }
        } catch (IOException e) {
            throw closeOnIOError(e);
        } finally {
            // These are cleared whether or not closing succeeded.
            file = null;
            semaphore = null;
            lockManager = null;
        }
    }

    public void changeMode(int mode) throws SQLException {
        // With the same mode nothing is reopened.
        if (getMode() != mode) {
            lock();
            try {
                synchronized (lock) {
                    // The file is closed and reopened with the new access mode under both lock()
                    // and the monitor, so no other method that takes either one sees a
                    // half-swapped raf; if reopening fails the storage is closed.
                    raf.close();
                    raf = null;
                    raf = new RandomAccessFile(file, accessMode(mode));
                }
                setMode(mode);
            } catch (IOException e) {
                throw closeOnIOError(e);
            } finally {
                unlock();
            }
        }
    }


    public void seek(long position) throws SQLException {
        try {
            raf.seek(position);
        } catch (IOException e) {
            throw closeOnIOError(e);
        }
    }

    public int read(byte[] buffer, int offset, int length) throws SQLException {
        try {
            // Returns -1 at end of file, as RandomAccessFile does.
            return raf.read(buffer, offset, length);
        } catch (IOException e) {
            throw closeOnIOError(e);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws SQLException {
        try {
            raf.write(buffer, offset, length);
        } catch (IOException e) {
            throw closeOnIOError(e);
        }
    }

    protected void setLength(long length) throws SQLException {
        try {
            setFileLength(raf, length);
        } catch (IOException e) {
            throw closeOnIOError(e);
        }
    }

    protected static final void setFileLength(RandomAccessFile target, long length) throws IOException {
        target.setLength(length);
    }

    protected long physicalLength() throws SQLException {
        try {
            return raf.length();
        } catch (IOException e) {
            throw closeOnIOError(e);
        }
    }

    public Resource openRegion(Object owner, long start, long length, boolean exclusive, int lockMode) throws SQLException {
        synchronized (lock) {
            // Checked under the monitor so a closed storage reports an SQLException rather than
            // failing later.
            if (raf == null) throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
        }
        try {
            // The table is asked by start position and lock mode; on success a RegionLock for
            // owner over start and length is returned.
            if (!lockManager.tryAcquire(start, lockMode))
                throw com.valsalia.global.DriverRegistry.newSqlException("Failed to lock the data region[" + start + "," + (start + length) + "] of " + name, 721152);
            else return new RegionLock(owner, this, start, length, exclusive);

        } catch (NullPointerException e) {
            // the lock table is cleared when the file is closed concurrently
            throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
        }
    }

    protected void unlockRegion(long start, long length) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            // Only the start position identifies the entry to release.
            lockManager.unlock(start);
        }
    }

    public boolean isLocked(long start, long length, boolean isWriteLocked) throws SQLException {
        synchronized (lock) {
            if (raf == null) throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
            // The answer comes from the lock table by start position.
            return lockManager.isLocked(start);
        }
    }
}
