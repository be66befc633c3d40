package com.valsalia.sql;

import com.valsalia.concurrent.ExtentMap;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageInputStream;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.DriverRegistry;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * An implementation of an instance of the Clob interface which represents
 * read only text data.
 */
public class ReadOnlyClob implements Clob, NClob {
    /**
     * The raw bytes storage source.
     */
    private RandomAccessStorage source;

    /**
     * The BLOB data as an extent map.
     */
    private ExtentMap data;

    /**
     * The character encoding to use.
     */
    private String charset;

    /**
     * Throws an exception if the BLOB has already been freed.
     */
    private synchronized void ensureOpen() throws SQLException {
        if (source == null) {
            throw DriverRegistry.newSqlException("Invalid operation on closed BLOB",
                    0x22000);
        }
    }

    /**
     * Instantiate a new <code>ReadOnlyClob</code> object.
     *
     * @param source  The byte data file to refer.
     * @param data    The bytes of this BLOB object.
     * @param charset The character encoding to use.
     */
    public ReadOnlyClob(RandomAccessStorage source, ExtentMap data,
                        String charset) {
        this.source = source;
        this.data = data;
        this.charset = charset;
    }

    /**
     * Returns a string representation for this BLOB.
     */
    @Override
    public String toString() {
        return "ReadOnlyClob@" + Integer.toHexString(this.hashCode());
    }

    /**
     * Returns the number of bytes in the CLOB value designated by this Blob
     * object.
     */
    @Override
    public long length() throws SQLException {
        // The length is in bytes of stored data, not decoded characters, so it differs for
        // multi-byte charsets.
        return data.size();
    }

    /**
     * Returns a copy of the designated CLOB value as a Java String.
     */
    @Override
    public String getSubString(long pos, int length) throws SQLException {
        // Positions start at 1, as in JDBC. A length past the end is shortened, not rejected.
        if (pos > data.size() || pos < 1) {
            throw DriverRegistry.newSqlException(
                    "Starting position for getSubString can not be < 1 or >"
                            + data.size(), 0x35109);
        }
        if (length > (data.size() - pos + 1)) {
            // Example: size 10, pos 8 allows at most 3 bytes.
            length = (int) (data.size() - pos + 1);
        }
        byte[] buffer = new byte[length];
        // Only the number of bytes actually read is decoded, so a short read gives a shorter
        // string.
        return ByteStringCodec.decode(buffer, 0,
                data.read(pos - 1, buffer, 0, length, source), charset);
    }

    /**
     * Returns a Reader object that contains the CLOB data.
     */
    @Override
    public Reader getCharacterStream() throws SQLException {
        try {
            return new InputStreamReader(getAsciiStream(), charset);
        } catch (UnsupportedEncodingException e) {
            throw DriverRegistry.toSqlException(e, 0xC0100);
        }
    }

    /**
     * Retrieves the CLOB designated by this Clob object as a stream of Ascii
     * bytes.
     */
    @Override
    public InputStream getAsciiStream() throws SQLException {
        return new StorageInputStream(source, data);
    }

    /**
     * Determines the character position at which the specified String pattern
     * begins within the CLOB value that this Clob object represents. The search
     * begins at position start.
     */
    @Override
    public long position(String pattern, long start) throws SQLException {
        byte[] bPattern = ByteStringCodec.encode(pattern, charset);
        // The search runs on encoded bytes, so the start position and the result are byte
        // positions.
        return ReadOnlyBlob.positionOf(source, data, bPattern, start);
    }

    /**
     * Determines the character position at which the specified Clob pattern
     * begins within the CLOB value that this Clob object represents. The search
     * begins at character position start.
     */
    @Override
    public long position(Clob pattern, long start) throws SQLException {
        // This reads the whole pattern Clob; lengths above the int range are cut by the cast.
        String str = pattern.getSubString(1, (int) pattern.length());
        return position(str, start);
    }

    /**
     * Writes the given Java String to the CLOB value that this Clob object
     * designates at the position pos.
     */
    @Override
    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str == null ? 0 : str.length());
    }

    /**
     * Writes len characters of str, starting at character offset, to the CLOB
     * value that this Clob represents.
     */
    @Override
    public int setString(long pos, String str, int offset, int len)
            throws SQLException {
        throw new UnsupportedOperationException(
                "Method setString() not yet implemented.");
    }

    /**
     * Retrieves a stream to be used to write Ascii characters to the CLOB value
     * that this Clob object represents, starting at character position pos.
     */
    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new UnsupportedOperationException(
                "Method setAsciiStream() not yet implemented.");
    }

    /**
     * Retrieves a stream to be used to write a stream of characters to the CLOB
     * value that this Clob object represents, starting at position pos.
     */
    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        throw new UnsupportedOperationException(
                "Method setCharacterStream() not yet implemented.");
    }

    /**
     * Truncates the CLOB value that this Clob designates to have a length of
     * len characters.
     */
    @Override
    public void truncate(long len) throws SQLException {
        throw new UnsupportedOperationException(
                "Method truncate() not yet implemented.");
    }

    /**
     * This method frees the CLOB and releases the resources that it holds.
     */
    @Override
    public void free() throws SQLException {
        // After free, methods that call ensureOpen throw; the others leave the data reference in
        // place.
        source = null;
    }

    /**
     * Returns a Reader object that contains a partial Clob value, starting with
     * the character specified by pos, which is length characters in length.
     */
    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        ensureOpen();
        if (pos > length() || pos < 1) {
            throw DriverRegistry.newSqlException(
                    "Position 'pos' can not be < 1 or >" + length(), 0x35109);
        }
        // The end is checked with pos+length compared to length(), counting pos from 1.
        if ((pos + length) > length()) {
            throw DriverRegistry.newSqlException(
                    "'pos+length'can not be larger than the BLOB's length",
                    0x35109);
        }
        try {
            ExtentMap subData = new ExtentMap();
            subData.copyRange(data, pos - 1, length);
            return new InputStreamReader(new StorageInputStream(source, subData),
                    charset);
        } catch (UnsupportedEncodingException e) {
            throw DriverRegistry.toSqlException(e, 0xC0100);
        }
    }

}
