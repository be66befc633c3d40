/*
 * An in-memory Clob (and NClob) over a StringBuffer, as Connection.createClob and createNClob hand
 * out. Positions are 1-based as in JDBC; writing past the end pads with spaces.
 */
package com.valsalia.sql.common;

import com.valsalia.global.DriverRegistry;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * A Clob holding its characters in memory.
 */
public class StringClob implements Clob, NClob {
    private StringBuffer text;

    // the connection this value belongs to, or null
    private Connection owner;

    public StringClob(String text, Connection owner) {
        this.text = new StringBuffer(text == null ? "" : text);
        this.owner = owner;
    }

    private StringBuffer getText() throws SQLException {
        if (text == null)
            throw DriverRegistry.newSqlException("Clob has been freed.", 139264);
        return text;
    }

    private int checkPosition(long pos) throws SQLException {
        if (pos < 1 || pos > getText().length() + 1)
            throw DriverRegistry.newSqlException("Invalid position: " + pos, 139264);
        return (int) pos - 1;
    }

    @Override
    public String toString() {
        return text == null ? null : text.toString();
    }

    @Override
    public long length() throws SQLException {
        return getText().length();
    }

    @Override
    public String getSubString(long pos, int length) throws SQLException {
        int start = checkPosition(pos);
        if (length < 0)
            throw DriverRegistry.newSqlException("Invalid length: " + length, 139264);
        int end = Math.min(start + length, getText().length());
        return getText().substring(start, end);
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return new StringReader(getText().toString());
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int) length));
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        return new ByteArrayInputStream(getText().toString().getBytes());
    }

    @Override
    public long position(String searchstr, long start) throws SQLException {
        int index = getText().indexOf(searchstr, checkPosition(start));
        return index < 0 ? -1 : index + 1;
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str.length());
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        if (pos < 1)
            throw DriverRegistry.newSqlException("Invalid position: " + pos, 139264);
        StringBuffer buffer = getText();
        int start = (int) pos - 1;
        while (buffer.length() < start)
            buffer.append(' ');
        String part = str.substring(offset, offset + len);
        int end = Math.min(start + part.length(), buffer.length());
        buffer.replace(start, end, part);
        return part.length();
    }

    @Override
    public OutputStream setAsciiStream(final long pos) throws SQLException {
        getText();
        return new java.io.ByteArrayOutputStream() {
            @Override
            public void close() throws java.io.IOException {
                super.close();
                try {
                    setString(pos, toString());
                } catch (SQLException e) {
                    throw new java.io.IOException(e.getMessage());
                }
            }
        };
    }

    @Override
    public Writer setCharacterStream(final long pos) throws SQLException {
        getText();
        return new CharArrayWriter() {
            @Override
            public void close() {
                super.close();
                try {
                    setString(pos, toString());
                } catch (SQLException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
        };
    }

    @Override
    public void truncate(long len) throws SQLException {
        if (len < 0 || len > getText().length())
            throw DriverRegistry.newSqlException("Invalid length: " + len, 139264);
        getText().setLength((int) len);
    }

    @Override
    public void free() throws SQLException {
        text = null;
        owner = null;
    }
}
