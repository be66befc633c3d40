/*
 * Represents a named file handle whose data stream is opened lazily through the subclass's wrap
 * method and reused until it times out. Handles compare by name without regard to case, and intern
 * shares one handle per name through a static list guarded by its own monitor. getStream keeps the
 * current buffer, rebuilding it when none exists or when isTimedOut reports expiry. Only kinds 2
 * and 5 ever expire, after the configured refresh interval.
 */
package com.valsalia.concurrent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public abstract class ManagedHandle extends AbstractFile {
    /**
     * Only kinds 2 and 5 get time-based refresh in isTimedOut.
     */
    final int kind;
    Url nameSource;
    /**
     * Shared by all handles; intern synchronizes on it.
     */
    private static com.valsalia.global.LinkedObjectList cache;
    /**
     * Holds the last DataBuffer returned by wrap; null until the first getStream or after a failed
     * wrap.
     */
    private Object current;
    private boolean writeThrough;
    private long timestamp;
    private int timeout;
    /**
     * Zero means no use has been recorded yet.
     */
    private long lastUsed;


    public int getKind() {
        return kind;
    }

    ManagedHandle(int kind, StorageConfig config) {
        super();
        this.writeThrough = false;
        this.timestamp = -1L;
        this.lastUsed = 0L;
        this.kind = kind;
        this.timeout = config.refreshIntervalMillis;
    }

    public String getName() {
        return nameSource.toUrlString();
    }

    public int hashCode() {
        return getName().hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof ManagedHandle)
            return ArchiveBase.equalsIgnoreCase(this.getName(), ((ManagedHandle) other).getName());
        // A plain String equal to the name, ignoring case, also counts as equal.
        if (other instanceof String)
            return ArchiveBase.equalsIgnoreCase(this.getName(), (String) other);
        return false;
    }

    public boolean contains(AbstractFile other) {
        if (this == other) return true;
        // True when the other name begins with this one, ignoring case: a handle named "/data"
        // contains "/data/x".
        if (other instanceof ManagedHandle)
            return ArchiveBase.startsWithIgnoreCase(((ManagedHandle) other).getName(), this.getName());
        return false;
    }

    public String getPath() {
        return getName();
    }

    protected InputStream openInputStream() throws SQLException {
        switch (this.kind) {
            default: {
                // Input uses mode 3 here, while openOutputStream asks getStream for mode 0.
                DataBuffer stream = this.getStream(3);
                return new RecordInputStream(stream);
            }
        }
    }

    protected OutputStream openOutputStream() throws SQLException {
        switch (this.kind) {
            default: {
                DataBuffer stream = this.getStream(0);
                return new RandomAccessOutputStream(stream);
            }
        }
    }

    // Returns the cached handle with the same name, or caches and returns the given one.
    protected static ManagedHandle intern(ManagedHandle handle) {
        synchronized (cache) {
            int index = cache.indexOf(handle.getName());
            if (index >= 0)
                return (ManagedHandle) cache.get(index);
            else {
                // Each add past 180 entries first drops the entry at index 180; addFirst keeps the
                // newest handles at the front, so the one dropped is older.
                if (cache.size() > 180)
                    cache.delete(180);
                cache.addFirst(handle);
            }
            return handle;
        }
    }

    protected abstract DataBuffer wrap(DataBuffer previous, int mode) throws IOException, SQLException;

    protected DataBuffer getStream(int mode) throws SQLException {
        boolean noStream = this.current == null;
        boolean expired = false;
        // Mode 4 reuses an existing buffer without checking the timeout.
        if (this.current != null && mode != 4)
            expired = this.isTimedOut(false);
        if (noStream || expired)
            try {
                // The old buffer is passed in so wrap can build on or replace it.
                this.current = this.wrap((DataBuffer) this.current, mode);
                this.lastUsed = com.valsalia.global.Clock.monotonicMillis();
            } catch (IOException e) {
                // Clearing current makes the next getStream try wrap again.
                this.current = null;
                String message = e.getMessage();
                int errorCode = 393216;
                // FileNotFoundException and a directory-change failure get their own error codes;
                // other I/O errors use the general one.
                if (e instanceof FileNotFoundException)
                    errorCode = 212992;
                else if (message != null && message.indexOf("Can't change directory to") >= 0)
                    errorCode = 249856;
                throw com.valsalia.global.DriverRegistry.createSqlException(message, null, errorCode);
            }
        return (DataBuffer) this.current;
    }

    public void setWriteThrough(boolean writeThrough) {
        this.writeThrough = writeThrough;
    }

    public boolean isWriteThrough() {
        return this.writeThrough;
    }

    protected boolean isTimedOut(boolean force) throws SQLException {
        long now;
        switch (this.kind) {
            case 2:
            case 5: {
                now = com.valsalia.global.Clock.monotonicMillis();
                // The first check only records the time and reports no expiry.
                if (this.lastUsed == 0L) {
                    this.lastUsed = now;
                } else {
                    // Example: with timeout 1000 and lastUsed 5000, nothing expires at 5800; at
                    // 6200 it expires and lastUsed becomes 6200. force expires regardless of
                    // elapsed time.
                    if (now - this.lastUsed <= this.timeout && !force) {
                        break;
                    }
                    this.lastUsed = now;
                    return true;
                }
            }
        }
        return false;
    }

    static {
        cache = new com.valsalia.global.LinkedObjectList();
    }
}
