/*
 * Exposes the bytes described by an ExtentMap as an InputStream and reads them through a
 * RandomAccessStorage. A single position tracks progress against source.size(). Reads are clamped
 * to the remaining length, SQLExceptions become IOExceptions, and mark/reset save and restore the
 * position with no read limit.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class StorageInputStream extends InputStream {
    RandomAccessStorage storage;
    ExtentMap source;
    long position;
    long markPosition;

public StorageInputStream(RandomAccessStorage storage, ExtentMap source) {
    this.storage = storage;
    this.source = source;
    markPosition = 0;
    position = 0;
}

public int read() throws IOException {
    if(position < source.size()) {
        try {
            int data = source.readByte(position, storage);
            if (data >= 0) {
                ++position;
            }
            return data;
        } catch(SQLException e) {
            throw new IOException(e.getMessage());
        }
    } else {
        return -1;
    }
}

/**
 * The length is clamped to the remaining bytes: with size 100, position 90 and a request for 32,
 * only 10 are asked for. Returns -1 only at the end.
 */
public int read(byte[] buffer, int offset, int datalen) throws IOException {
    if(position < source.size()) {
        if(datalen > source.size() - position) {
            datalen = (int)(source.size() - position);
        }
        try {
            int count = source.read(position, buffer, offset, datalen, storage);
            if (count > 0) {
                position += count;
            }
            return count;
        } catch(SQLException e) {
            throw new IOException(e.getMessage());
        }
    } else {
        return -1;
    }
}

/**
 * The count is clamped to between 0 and the remaining length, so a negative count skips nothing.
 */
public long skip(long count) throws IOException {
    if(count > source.size() - position) {
        count = source.size() - position;
    }
    if(count < 0) {
        count = 0;
    } else {
        position += count;
    }
    return count;
}

public int available() throws IOException {
    return (int)(source.size() - position);
}

/**
 * Only drops the storage reference; source is kept.
 */
public void close() throws IOException {
    storage = null;
}

public synchronized void mark(int readLimit) {
    markPosition = position;
}

public synchronized void reset() throws IOException {
    position = markPosition;
}

public boolean markSupported() {
    return true;
}
}
