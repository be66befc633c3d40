/*
 * Base for named storage that serializes mode changes through a one-permit Semaphore. It also
 * shares a plain monitor object with subclasses to guard handle swaps. The open mode is a small
 * integer. tryLock maps a requested mode to an allowed target and calls the subclass's changeMode
 * only when that target differs from the current mode.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;

public abstract class StorageBase extends RandomAccessStorage {
    protected Object lock = new Object();
    protected Semaphore semaphore = null;
    protected String name = null;
    private int mode = 6;

public String toString() {
    return name;
}

public int getMode() {
    return mode;
}

public void setMode(int open_mode) {
    mode = open_mode;
}

protected StorageBase(String name, int open_mode, int timeout) {
    this.name = name;
    setMode(open_mode);
    semaphore = new Semaphore(1, timeout);
}

/**
 * A null semaphore means the storage was closed. After an interrupt, acquiring is retried once; a
 * second InterruptedException, including a semaphore timeout, becomes a SQLException.
 */
protected void lock() throws SQLException {
    if(semaphore == null) {
        throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.",
                        393216);
    }
    try {
        semaphore.acquire();
    } catch(InterruptedException e) {
        try {
            semaphore.acquire();
        } catch(InterruptedException innerE) {
            throw DriverRegistry.newSqlException(innerE.getMessage(), 721152);
        }
    }
}

protected void unlock() {
    if(semaphore != null) {
        semaphore.release();
    }
}

/**
 * Returns true only when the mode actually changed. From 0 or 2, a request for 5 or 6 becomes 3
 * and requests for 0-3 are refused. From 1 or 3, every change is refused. From any other mode,
 * requests for 0-3 become 3 and 5 or 6 are refused. Other requested values pass through unchanged;
 * for example, mode 6 with request 1 calls changeMode(3).
 */
public boolean tryLock(int newOpenMode) throws SQLException {
    if(getMode() != newOpenMode) {
        switch(getMode()) {
            case 0:
            case 2:
                switch(newOpenMode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return false;

                    case 5:
                    case 6:
                        newOpenMode = 3;
                        break;
                }
                break;

            case 1:
            case 3:
                return false;

            default:
                switch(newOpenMode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        newOpenMode = 3;
                        break;

                    case 5:
                    case 6:
                        return false;
                }
                break;
        }
    }
    if(getMode() == newOpenMode) {
        return false;
    }
    changeMode(newOpenMode);
    return true;
}
}
