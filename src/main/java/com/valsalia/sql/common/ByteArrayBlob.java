/*
 * An in-memory Blob over a byte array, as Connection.createBlob hands out. Positions are 1-based
 * as in JDBC; writing past the end grows the array with zero bytes.
 */
package com.valsalia.sql.common;

import com.valsalia.global.DriverRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A Blob holding its bytes in memory.
 */
public class ByteArrayBlob implements Blob {
    private byte[] data;

    // the connection this value belongs to, or null
    private Connection owner;

    public ByteArrayBlob(byte[] data, Connection owner) {
        this.data = data == null ? new byte[0] : data.clone();
        this.owner = owner;
    }

    private byte[] getData() throws SQLException {
        if (data == null)
            throw DriverRegistry.newSqlException("Blob has been freed.", 139264);
        return data;
    }

    private int checkPosition(long pos) throws SQLException {
        if (pos < 1 || pos > getData().length + 1)
            throw DriverRegistry.newSqlException("Invalid position: " + pos, 139264);
        return (int) pos - 1;
    }

    @Override
    public long length() throws SQLException {
        return getData().length;
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        int start = checkPosition(pos);
        if (length < 0)
            throw DriverRegistry.newSqlException("Invalid length: " + length, 139264);
        int count = Math.min(length, data.length - start);
        byte[] bytes = new byte[count];
        System.arraycopy(data, start, bytes, 0, count);
        return bytes;
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(getData());
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        byte[] bytes = getData();
        for (int i = checkPosition(start); i + pattern.length <= bytes.length; i++) {
            int j = 0;
            while (j < pattern.length && bytes[i + j] == pattern[j])
                j++;
            if (j == pattern.length)
                return i + 1;
        }
        return -1;
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int) pattern.length()), start);
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        if (pos < 1)
            throw DriverRegistry.newSqlException("Invalid position: " + pos, 139264);
        int start = (int) pos - 1;
        byte[] current = getData();
        if (start + len > current.length) {
            byte[] grown = new byte[start + len];
            System.arraycopy(current, 0, grown, 0, current.length);
            data = grown;
        }
        System.arraycopy(bytes, offset, data, start, len);
        return len;
    }

    @Override
    public OutputStream setBinaryStream(final long pos) throws SQLException {
        getData();
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                super.close();
                try {
                    setBytes(pos, toByteArray());
                } catch (SQLException e) {
                    throw new IOException(e.getMessage());
                }
            }
        };
    }

    @Override
    public void truncate(long len) throws SQLException {
        if (len < 0 || len > getData().length)
            throw DriverRegistry.newSqlException("Invalid length: " + len, 139264);
        byte[] cut = new byte[(int) len];
        System.arraycopy(data, 0, cut, 0, cut.length);
        data = cut;
    }

    @Override
    public void free() throws SQLException {
        data = null;
        owner = null;
    }
}
