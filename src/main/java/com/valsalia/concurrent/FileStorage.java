/*
 * Wraps one file as random-access storage. The constructor opens a RandomAccessFile in a mode
 * string chosen from the open mode. seek, read, write and length go straight to that handle, and
 * any IOException becomes a SQLException through closeOnIOError. For region locks, openRegion
 * checks under the shared lock object that the file is still open, then lockWithRetry polls the
 * channel until it gets a lock or runs out of time, and the lock is wrapped in a FileLockResource.
 * changeMode reopens the file under both the semaphore and the monitor, and doClose clears the
 * file, channel and semaphore so later calls fail as closed.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;

public class FileStorage extends StorageBase {
/**
 * Modes 0 through 3 open the file read-write with synchronous writes of content and metadata
 * ("rws"); every other value, including negatives, opens it read-only.
 */
private static String openModeFor(int openMode) {
    switch(openMode) {
        case 0:
        case 1:
        case 2:
        case 3:

            return "rws";

        default:
            return "r";
    }
}

private File file = null;
private RandomAccessFile raf = null;
private FileChannel channel = null;

/**
 * name appears in error messages and toString; timeout is passed to the base class for its
 * semaphore.
 */
public FileStorage(String name, File file, int openMode, int timeout) throws SQLException {
    super(name, openMode, timeout);
    this.file = file;
    try {
        raf = new RandomAccessFile(file, openModeFor(openMode));
        channel = raf.getChannel();
    } catch(IOException e) {
        throw closeOnIOError(e);
    }
}

/**
 * raf and channel are nulled in an inner finally, so the instance is marked closed even when close
 * throws. file and semaphore are cleared in the outer finally for the same reason, which makes a
 * later lock() fail with the closed error.
 */
protected void doClose() throws SQLException {
    try {
        synchronized(lock) {
            if(raf != null) {
                try {
                    raf.close();
                } finally {
                    raf = null;
                    channel = null;
                }
            }
        }
    } catch(IOException e) {
        throw closeOnIOError(e);
    } finally {
        file = null;
        semaphore = null;
    }
}

/**
 * Does nothing when the mode is unchanged. Otherwise it takes the semaphore, then holds the
 * monitor while the handle is swapped, so the null checks in openRegion and isLocked see either
 * the old handle or the new one. The new mode is recorded only after the reopen succeeds.
 */
public void changeMode(int openMode) throws SQLException {
    if(this.getMode() != openMode) {
        this.lock();
        try {
            synchronized(lock) {
                raf.close();
                raf = null;
                channel = null;
                raf = new RandomAccessFile(file, openModeFor(openMode));
                channel = raf.getChannel();
            }
            setMode(openMode);
        } catch(IOException e) {
            throw closeOnIOError(e);
        }
        this.unlock();
    }
}

public void seek(long position) throws SQLException {
    try {
        raf.seek(position);
    } catch(IOException e) {
        throw closeOnIOError(e);
    }
}

public int read(byte[] buffer, int offset, int datalen) throws SQLException {
    try {
        return raf.read(buffer, offset, datalen);
    } catch(IOException e) {
        throw closeOnIOError(e);
    }
}

public void write(byte[] buffer, int offset, int length) throws SQLException {
    try {
        raf.write(buffer, offset, length);
    } catch(IOException e) {
        throw closeOnIOError(e);
    }
}

/**
 * Delegates to a static helper on RandomAccessFileStorage that works on the raw file handle.
 */
protected void setLength(long newLength) throws SQLException {
    try {
        RandomAccessFileStorage.setFileLength(raf, newLength);
    } catch(IOException e) {
        throw closeOnIOError(e);
    }
}

protected long physicalLength() throws SQLException {
    try {
        return raf.length();
    } catch(IOException e) {
        throw closeOnIOError(e);
    }
}

/**
 * Locks bytes [offset, offset+size) and returns a FileLockResource owned by holder. Running out of
 * time and an IOException from the channel both end in the same lock-failure SQLException.
 */
public Resource openRegion(Object holder, long offset, long size, boolean sharedMode, int timeout) throws SQLException {
    synchronized(lock) {
        // Without synchronization here, there's a little chance
        // that between the calls, a newly open file is switched in.
        if(raf == null) {
            throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.",
                            393216);
        }
    }
    try {
        try {
            FileLock lock = lockWithRetry(offset, size, sharedMode, timeout);
            if(lock != null) {
                return new FileLockResource(holder, lock);
            }
        } catch(IOException e) {}
        throw DriverRegistry.newSqlException("Failed to lock the data region[" + offset + "," + (offset + size) + "] of " + this.name,
                        721152);
    } catch(NullPointerException e) { // the channel may have been cleared by a concurrent close
        throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.",
                            393216);
    }
}

/**
 * Returns null both when another program holds an overlapping region and when this JVM already
 * holds one; FileChannel reports the second case with OverlappingFileLockException.
 */
private FileLock tryLockRegion(long offset, long size, boolean sharedMode) throws IOException {
    try {
        return channel.tryLock(offset, size, sharedMode);
    } catch(OverlappingFileLockException e) {
        return null;
    }
}

/**
 * Makes one immediate attempt, then retries every 5 ms. A timeout of 0 means a 1000 ms budget, and
 * a negative timeout means no retries. Example: timeout 20 gives four sleeps and four more
 * attempts (waits 20→15→10→5→0). An interrupt during a sleep is ignored and polling goes on.
 */
private FileLock lockWithRetry(long offset, long size, boolean sharedMode, long timeout) throws IOException {
    FileLock lock = tryLockRegion(offset, size, sharedMode);
    if(lock != null) {
        return lock;
    }
    if(timeout == 0) {
        timeout = 1000;
    }
    long waitStep = 5;
    long waits = timeout;
    while(waits > 0) {
        waits -= waitStep;
        try {
            Thread.sleep(waitStep);
        } catch(InterruptedException e) {}
        lock = tryLockRegion(offset, size, sharedMode);
        if(lock != null) {
            return lock;
        }
    }
    return null;
}

/**
 * Does nothing for file-backed storage.
 */
protected void unlockRegion(long start, long len) throws SQLException {
}

/**
 * Probes by trying to take the lock itself. It returns true when the lock cannot be taken now, and
 * otherwise releases the lock at once and returns false. The monitor keeps the handle from being
 * closed or swapped during the probe.
 */
public boolean isLocked(long start, long len, boolean sharedMode) throws SQLException {
    synchronized(lock) {
        // Without synchronization here, there's a little chance
        // that between the calls, another thread requests a new file to be
        // opened and switch in.
        if(raf == null) {
            throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.",
                            393216);
        }
        try {
            FileLock lock = tryLockRegion(start, len, sharedMode);
            if(lock == null) {
                return true;
            }
            lock.release();
            return false;
        } catch(IOException e) {
            throw closeOnIOError(e);
        }
    }
}
}
