/*
 * Provides positioned reads and writes on top of primitives that subclasses supply: seek, read,
 * write, lock and unlock, plus length, truncation, close and region-lock hooks. Each positioned
 * method takes lock(), seeks, transfers and calls unlock() in a finally block, so the seek and the
 * transfer stay within one lock()/unlock() pair. In this class the helpers readByte, writeByte and
 * the number writers, which use the shared scratch array and the current position, are called only
 * inside such a locked section. Closing goes through doClose, both directly and from the error
 * helpers that fold a close failure into the reported SQLException.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class RandomAccessStorage implements com.valsalia.global.SqlVisitor, FileIO {
    /**
     * Four bytes serve every number helper, so sizes above 4 do not fit.
     */
    protected byte[] scratch = new byte[4];


    public void visit(com.valsalia.global.CharStringBuilder builder, String encoding) throws SQLException {
        // An empty builder writes nothing; otherwise its bytes in the given encoding go to the
        // current position, with no seek or lock, and the builder is cleared.
        if (builder.getCount() > 0) {
            byte[] bytes = builder.getBytes(encoding);
            write(bytes, 0, bytes.length);
            builder.clear();
        }
    }

    public abstract void seek(long position) throws SQLException;

    public abstract int read(byte[] buffer, int offset, int length) throws SQLException;

    public abstract void write(byte[] buffer, int offset, int length) throws SQLException;

    protected abstract void lock() throws SQLException;

    protected abstract void unlock();

    public abstract int getMode();

    public abstract void setMode(int mode);

    public abstract void changeMode(int mode) throws SQLException;

    protected abstract void doClose() throws SQLException;

    protected abstract void setLength(long length) throws SQLException;

    protected abstract long physicalLength() throws SQLException;

    private final int readByte() throws SQLException {
        // Both end of data and a zero-length read yield -1.
        if (read(scratch, 0, 1) > 0) {
            return scratch[0] & 0xFF;
        } else {
            return -1;
        }
    }

    private final void writeByte(int value) throws SQLException {
        scratch[0] = (byte) value;
        write(scratch, 0, 1);
    }


    protected final void writeIntBigEndian(int value) throws SQLException {
        com.valsalia.global.ByteUtil.writeInt(value, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    /**
     * size bytes of the value are produced through ByteUtil.writeInt; size must be at most 4 to
     * fit scratch.
     */
    protected final void writeNumber(int value, int size) throws SQLException {
        com.valsalia.global.ByteUtil.writeInt(value, scratch, 0, size);
        write(scratch, 0, size);
    }

    protected final void writeIntLittleEndian(int value) throws SQLException {
        com.valsalia.global.ByteUtil.writeIntLE(value, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    protected final void writeNumberLittle(int value, int size) throws SQLException {
        com.valsalia.global.ByteUtil.writeIntLE(value, scratch, 0, size);
        write(scratch, 0, size);
    }

    //---------------------------------------Impl class FileIO-------------------------------//


    public final int read(long position, byte[] buffer) throws SQLException {
        // One read call, so fewer than buffer.length bytes may come back.
        return readAt(position, buffer, 0, buffer.length);
    }

    public final void writeAt(long position, byte[] data) throws SQLException {
        writeBlock(position, data, 0, data.length);
    }

    public final long writeAndAdvance(long position, byte[] data) throws SQLException {
        writeBlock(position, data, 0, data.length);
        // Returns the position just past the data: position 100 with 8 bytes gives 108.
        return position + data.length;
    }


    public int readIntAt(long position) throws SQLException {
        lock();
        try {
            seek(position);
            // A short read, such as near the end, returns -1 instead of a partial value.
            if (read(scratch, 0, 4) != 4) {
                return -1;
            }
            return com.valsalia.global.ByteUtil.readUnsigned(scratch, 0, 4);
        } finally {
            unlock();
        }
    }

    public void writeIntAt(long position, int value) throws SQLException {
        lock();
        try {
            seek(position);
            writeIntBigEndian(value);
        } finally {
            unlock();
        }
    }

    public void writeNumberAt(long position, int value, int size) throws SQLException {
        lock();
        try {
            seek(position);
            writeNumber(value, size);
        } finally {
            unlock();
        }
    }

    public int readIntBigAt(long position) throws SQLException {
        lock();
        try {
            seek(position);
            if (read(scratch, 0, 4) != 4) {
                return -1;
            }
            // The four bytes are decoded with ByteUtil.readIntLE; a short read returns -1 as in
            // readIntAt.
            return com.valsalia.global.ByteUtil.readIntLE(scratch, 0, 4);

        } finally {
            unlock();
        }
    }

    public void writeIntLittleAt(long position, int value) throws SQLException {
        lock();
        try {
            seek(position);
            writeIntLittleEndian(value);
        } finally {
            unlock();
        }
    }

    public void writeNumberLittleAt(long position, int value, int size) throws SQLException {
        lock();
        try {
            seek(position);
            writeNumberLittle(value, size);
        } finally {
            unlock();
        }
    }

    public void writeStream(long position, InputStream input) throws SQLException {
        lock();
        try {
            seek(position);
            byte[] buffer = new byte[4096];
            int read;
            // Reads until the input reports -1; the input is not closed here, and any IOException
            // becomes an SQLException.
            while ((read = input.read(buffer, 0, 4096)) != -1) {
                write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
        } finally {
            unlock();
        }
    }

    public void copyFrom(long position, RandomAccessStorage source, long sourcePosition) throws SQLException {
        lock();
        try {
            seek(position);
            byte[] buffer = new byte[4096];
            int read;
            // The source is locked only when it is another storage, so copying within one storage
            // takes a single lock.
            if (source != this) {
                source.lock();
            }
            try {
                source.seek(sourcePosition);
                // Copies up to the end of source; both seeks and the loop run under this storage's
                // lock and the source storage's lock.
                while ((read = source.read(buffer, 0, 4096)) != -1) {
                    write(buffer, 0, read);
                }
            } finally {
                if (source != this) {
                    source.unlock();
                }
            }
        } finally {
            unlock();
        }
    }


    public final int readAt(long position, byte[] buffer, int offset, int length) throws SQLException {
        lock();
        try {
            seek(position);

            // A single read: it may return fewer than length bytes, or -1 at the end.
            return read(buffer, offset, length);
        } finally {
            unlock();
        }
    }

    public void writeBlock(long position, byte[] data, int offset, int length) throws SQLException {
        lock();
        try {
            seek(position);
            // HandleOutputStream and RecordBuffer write through this method; unlike readAt it is
            // not final, so subclasses may override it.
            write(data, offset, length);
        } finally {
            unlock();
        }
    }

    public final int readByteAt(long position) throws SQLException {
        lock();
        try {
            seek(position);
            return readByte();
        } finally {
            unlock();
        }
    }

    public final void writeByteAt(long position, int value) throws SQLException {
        lock();
        try {
            seek(position);
            writeByte(value);
        } finally {
            unlock();
        }
    }

    public void readPair(long position, byte[] first, byte[] second) throws SQLException {
        lock();
        try {
            seek(position);
            // Neither read count is checked, so either array may be only partly filled at end of
            // data.
            read(first, 0, first.length);
            read(second, 0, second.length);
        } finally {
            unlock();
        }
    }

    public void writePair(long position, byte[] first, byte[] second) throws SQLException {
        lock();
        try {
            seek(position);
            write(first, 0, first.length);
            write(second, 0, second.length);
        } finally {
            unlock();
        }
    }

    public void writeBlockAndByte(long position, byte[] data, byte value) throws SQLException {
        lock();
        try {
            seek(position);
            write(data, 0, data.length);
            // The extra byte lands right after data, under the same lock.
            writeByte(value);
        } finally {
            unlock();
        }
    }

    public void close() throws SQLException {
        doClose();
    }

    protected SQLException closeOnError(SQLException cause) {
        // If closing also fails, the close error is returned with the original cause chained after
        // it.
        SQLException result = cause;
        try {
            doClose();
        } catch (SQLException e) {
            e.setNextException(result);
            result = e;
        }
        return result;
    }


    protected SQLException closeOnIOError(IOException cause) {
        // Here the I/O error stays first and a close failure is chained after it; the exception is
        // returned, not thrown, so callers write throw closeOnIOError(e).
        SQLException result = com.valsalia.global.DriverRegistry.newSqlException(cause.toString(), 393216);
        try {
            doClose();

        } catch (SQLException e) {
            result.setNextException(e);
        }
        return result;
    }

    protected void finalize() throws SQLException {
        doClose();
    }


    public long length() throws SQLException {
        lock();
        try {
            return physicalLength();
        } finally {
            unlock();
        }
    }

    public final int readLine(long position, com.valsalia.global.ByteSerialBuffer out, byte[] buffer) throws SQLException {
        // Uses the whole buffer as the read chunk size.
        return readLineWith(position, out, buffer, buffer.length);
    }

    // Copies bytes up to the next line break into out; returns the number of bytes consumed, including the line break.
    public final int readLineWith(long position, com.valsalia.global.ByteSerialBuffer out, byte[] buffer, int length) throws SQLException {
        // Trace with bytes "ab\r\ncd": a and b go to out (consumed 2), \r sets endOfLine (3), and
        // the following \n adds one more, so 4 is returned and out holds "ab".
        int consumed = 0;
        int lastIndex = -1;
        boolean endOfLine = false;
        int read;
        // position advances by the whole chunk read, not by consumed, so it only locates the next
        // chunk.
        while ((read = readAt(position, buffer, 0, length)) > 0 && !endOfLine) {
            position += read;
            int index = 0;
            while (index < read) {
                ++consumed;
                if (buffer[index] != '\r' && buffer[index] != '\n') {
                    out.write(buffer, index, 1);
                    ++index;
                    continue;
                }
                endOfLine = true;
                if (buffer[index] == '\r') {
                    // When \r is the last byte of the chunk, one more byte is read at the next
                    // position to see whether \n follows.
                    if (++index == read) {
                        index = 0;
                        read = readAt(position, buffer, 0, 1);
                    }
                    if (read > 0 && buffer[index] == '\n')
                        ++consumed;
                }
                break;
            }
        }
        return consumed;
    }

    public final void readFully(long position, byte[] buffer, int offset, int length) throws SQLException {
        int total = 0;
        while (total < length) {
            int read = readAt(position + total, buffer, offset + total, length - total);
            // Reaching -1 before length bytes arrive is an error; each pass resumes right after
            // the bytes already read.
            if (read < 0)
                throw com.valsalia.global.DriverRegistry.newSqlException("Failed to read enough data", 139264);
            total += read;
        }
    }


    /**
     * The storages write straight through to the file or buffer beneath, so nothing is held back
     * here to flush.
     */
    public void sync() throws SQLException {
    }

    public void truncate(long length) throws SQLException {
        lock();
        try {
            setLength(length);
        } finally {
            unlock();
        }
    }


    public abstract Resource openRegion(Object owner, long start, long length, boolean exclusive, int lockMode) throws SQLException;

    public abstract boolean isLocked(long start, long length, boolean isWriteLocked) throws SQLException;

    protected abstract void unlockRegion(long start, long length) throws SQLException;
}
