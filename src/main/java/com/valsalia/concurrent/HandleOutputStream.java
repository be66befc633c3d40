/*
 * Adapts a RandomAccessStorage to OutputStream, appending every write after the storage's existing
 * content and turning SQLException into IOException with the same message.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class HandleOutputStream extends OutputStream {
    private RandomAccessStorage target;
    protected long offset;
    protected byte[] singleByte;

    public HandleOutputStream(RandomAccessStorage target) throws SQLException {
        super();
        this.singleByte = new byte[1];
        // Starting at the current length makes this stream append rather than overwrite.
        this.offset = target.length();
        this.target = target;
    }

    public void write(int value) throws IOException {
        this.singleByte[0] = (byte) value;
        try {
            this.target.writeBlock(this.offset, this.singleByte, 0, 1);
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
        // The offset moves only after a write succeeds, so a failed write leaves the next write at
        // the same place.
        ++this.offset;
    }

    public void write(byte[] data, int off, int len) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        }
        // The off + len < 0 test catches int overflow when both are large.
        if (off < 0 || off > data.length || len < 0 || off + len > data.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }
        try {
            this.target.writeBlock(this.offset, data, off, len);
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
        this.offset += len;
    }
}
