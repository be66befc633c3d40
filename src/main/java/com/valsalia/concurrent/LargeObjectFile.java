/*
 * Stores variable-length records in a file made of a 256-byte header block followed by fixed-size
 * slots numbered from 1. The header fields start at offset 128: a marker byte, the data offset,
 * the slot size and the next free slot number. The constructor checks them, and close writes the
 * counter back. writeChunkData appends one record, optionally deflated, into consecutive slots
 * reserved from the counter. readChunkInto decodes a record's header, reads or inflates its data,
 * and follows continuation slots when the chained bit is set. Writes hold an exclusive lock on the
 * first four bytes of the file.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;

public class LargeObjectFile {
    /**
     * Text that createHeader places at the start of the 256-byte header block; it must stay under
     * 128 bytes so it does not overlap the binary fields.
     */
    private static final byte[] header = ("Acme's Large Object File\r\n" +
                                    "Please don't modify manually any byte, otherwise it's possible to lose data!\r\n")
            .getBytes();
    private static final byte formatMarker = 0x1d;
    private static final int blockSize = 256;

    /**
     * createHeader replaces slot sizes of 20 or less with this value, and chunkMultiplier is the
     * smallest number of slots covering at least this many bytes.
     */
    private static final int MIN_CHUNK_BYTES = 64;

    private static final int HEADER_POSITION = 128;

    private RandomAccessStorage storage = null;
    private AbstractFile database = null;
    public AbstractFile getDatabase() {
        return database;
    }

    /**
     * dataOffset is where slot 1 starts, chunkSize is the slot width and chunkCount is the next
     * slot number to hand out. buffer is a 20-byte scratch area for record headers, used by both
     * reads and writes.
     */
    private int dataOffset, chunkSize, chunkCount, chunkMultiplier;
    private byte[] buffer = new byte[20];

    /**
     * The argument is a byte count. The method reserves ceil(bytes / chunkSize) slots and returns
     * the first one. Example: chunkSize 64 and 150 bytes gives 2 full slots plus a remainder, so
     * chunkCount rises by 3 and its old value is returned.
     */
    private int allocateChunks(int numchunks) {
        int first = chunkCount;
        chunkCount += numchunks / chunkSize;
        if(numchunks % chunkSize != 0) {
            ++chunkCount;
        }
        return first;
    }

protected void finalize() throws SQLException {
    close();
}

/**
 * Writes the slot counter back at offset 137 (header offset 128 plus 9) before closing, so the
 * next open resumes allocation after the last record. A second call does nothing.
 */
public synchronized void close() throws SQLException {
    if(storage != null) {
        storage.writeNumber(137, chunkCount);
        storage.close();
        storage = null;
        database = null;
    }
}

/**
 * The exclusive form serializes writers. Any failure is reported as the file being locked by
 * another process.
 */
protected Resource lockHeader(boolean sharedMode, int timeout) throws SQLException {
    try {
        return storage.openRegion(null, 0, 4, sharedMode, timeout);
    } catch(SQLException e) {
        throw DriverRegistry.newSqlException("Large Object File " + storage + " has been locked by another process", 721152);
    }
}

/**
 * Reads the 20 header bytes at offset 128. The file is rejected unless the marker matches, the
 * data offset equals 256, the slot size is positive and the counter is at least 1. storage is
 * nulled before it is closed, so a later close() does not close it again.
 */
public LargeObjectFile(AbstractFile parentDatabase, int openMode, int forceOpenMode, StorageConfig config) throws SQLException {
    database = parentDatabase;
    storage = DbFileOps.openWrapped(parentDatabase, openMode, forceOpenMode, config);
    storage.read(128, buffer);
    dataOffset = ByteUtil.readUnsigned(buffer, 1, 4);
    chunkSize = ByteUtil.readUnsigned(buffer, 5, 4);
    chunkCount = ByteUtil.readUnsigned(buffer, 9, 4);

    if(buffer[0] != formatMarker || dataOffset != blockSize || chunkSize < 1 || chunkCount <= 0) {
        RandomAccessStorage opened = storage;
        storage = null;
        opened.close();
        throw DriverRegistry.newSqlException("Acme doesn't know that kind large object file.",
                786689);
    }

    // Example: chunkSize 20 gives 4 (80 bytes ≥ 64), and any chunkSize of 64 or more gives 1.
    chunkMultiplier = 0;
    do {
        ++chunkMultiplier;
    } while(chunkMultiplier * chunkSize < MIN_CHUNK_BYTES);
}

public synchronized void setOpenMode(int openMode) throws SQLException {
    storage.changeMode(openMode);
}

/**
 * Builds the 256-byte block that precedes slot 1. It holds the text, the marker at 128, the data
 * offset 256 at 129, the slot size at 133 and a counter of 1 at 137; each number takes 4 bytes.
 */
public static final byte[] createHeader(int chunkSize) throws SQLException {
    if(chunkSize <= 20) {
        chunkSize = MIN_CHUNK_BYTES;
    }
    byte[] buffer = new byte[blockSize];
    ArrayUtil.copyBytesTo(header, buffer, 0);
    buffer[HEADER_POSITION] = formatMarker;
    ByteUtil.writeInt(blockSize, buffer, HEADER_POSITION + 1, 4);
    ByteUtil.writeInt(chunkSize, buffer, HEADER_POSITION + 5, 4);
    ByteUtil.writeInt(1, buffer, HEADER_POSITION + 9, 4);
    return buffer;
}

/**
 * Creates a temporary file holding a fresh header with this file's slot size.
 */
public AbstractFile createTemporary(int openMode, StorageConfig config) throws SQLException {
    AbstractFile dbFile = database.createTemp("TMPL", AbstractFile.TEMP_TYPE);
    DbFileOps.writeBytes(dbFile, createHeader((short)chunkSize), openMode, config);
    return dbFile;
}

/**
 * Slot 1 starts at dataOffset. Example: dataOffset 256 and chunkSize 64 put slot 3 at 256 + 2*64 =
 * 384. The long cast keeps the product from overflowing int.
 */
private long chunkOffset(int number) {
    return dataOffset + (number - 1) * (long)chunkSize;
}

/**
 * Numbers below 1 (0 is the null chunk) give null.
 */
public byte[] readChunk(int number) throws SQLException {
    if(number < 1) {
        return null;
    }
    ByteSerialBuffer buffer = new ByteSerialBuffer();
    readChunkInto(buffer, number);
    return buffer.toByteArray();
}

/**
 * A first-slot header is laid out as follows: byte 0 holds the flags and widths, bytes 2-3 the
 * flag passed to writeChunk, then the stored and original lengths in their widths, then a 4-byte
 * next-slot number when chained. The output buffer is sized to origlen before any data is read.
 */
public synchronized void readChunkInto(ByteSerialBuffer output, int number) throws SQLException {
    long offset = chunkOffset(number);
    storage.read(offset, buffer);
    // Low 3 bits: width of the stored length, next 3 bits: width of the original length.
    byte lengthSize = (byte)(buffer[0] & 0x7);
    byte lengthSize2 = (byte)((buffer[0] >>> 3) & 0x7);
    if(lengthSize > 4 || lengthSize2 > 4) {
        throw invalidChunk(number);
    }
    boolean complex = (buffer[0] & 0x80) != 0;
    boolean chained = (buffer[0] & 0x40) != 0;
    ByteUtil.readShort(buffer, 2, 2);
    int offsetDelta = 4;
    int datalen = ByteUtil.readUnsigned(buffer, offsetDelta, lengthSize);
    offsetDelta += lengthSize;
    int origlen = ByteUtil.readUnsigned(buffer, offsetDelta, lengthSize2);
    offsetDelta += lengthSize2;
    // Uncompressed data may not be longer than the original length; deflated data is not checked
    // this way.
    if(datalen < 0 || origlen < 0 || (!complex && datalen > origlen)) {
        throw invalidChunk(number);
    }
    if(chained) {
        offsetDelta += 4;
    }

    int pos = readSegment(storage, offset + offsetDelta, complex, output.getBufferWithCapacity(origlen), 0, datalen);

    // The visited set rejects a chain that comes back to a slot already read, which would
    // otherwise loop forever.
    if(chained) {
        Set<Integer> visited = new HashSet<Integer>();
        visited.add(Integer.valueOf(number));
        int n;
        while((n = ByteUtil.readUnsigned(buffer, offsetDelta - 4, 4)) > 0) {
            if(!visited.add(Integer.valueOf(n))) {
                throw invalidChunk(n);
            }
            offset = chunkOffset(n);
            storage.readFully(offset, buffer, 0, 13);
            lengthSize = (byte)(buffer[0] & 0x7);
            if(lengthSize > 4) {
                throw invalidChunk(n);
            }
            complex = (buffer[0] & 0x80) != 0;
            offsetDelta = 2;
            datalen = ByteUtil.readUnsigned(buffer, offsetDelta, lengthSize);
            // A continuation slot's uncompressed data must fit in the space left before origlen.
            if(datalen < 0 || (!complex && datalen > origlen - pos)) {
                throw invalidChunk(n);
            }
            offsetDelta += 4;
            pos += readSegment(storage, offset + offsetDelta, complex, output.getBuffer(), pos, datalen);
        }
    }
    output.setSize(pos);
}

private SQLException invalidChunk(int number) {
    return DriverRegistry.newSqlException("Invalid chunk " + number + " in large object file " + storage, 786689);
}

/**
 * For deflated data, the stored bytes are read into a temporary array and inflated into output at
 * inputOffset; otherwise they are read straight into output. Returns the offset in output just
 * past the written bytes.
 */
private static int readSegment(RandomAccessStorage storage, long offset, boolean complex, byte[] output, int inputOffset, int datalen) throws SQLException {
    int newOffset;
    if(complex) {
        byte[] buffer = new byte[datalen];
        storage.readFully(offset, buffer, 0, datalen);
        newOffset = ByteUtil.inflateInto(buffer, output, inputOffset);
    } else {
        storage.readFully(offset, output, inputOffset, datalen);
        newOffset = inputOffset + datalen;
    }
    return newOffset;
}


/**
 * Gives the fewest bytes that hold a non-negative value: 0 gives 0, 255 gives 1, 256 gives 2 and
 * 70000 gives 3. A negative value gives 0.
 */
private static final int byteLength(int number) {
    int length = 0;
    while(number > 0) {
        ++length;
        number = (number >>> 8);
    }
    return length;
}

/**
 * Returns the first slot number of the new record. The header lock is released even when the write
 * fails.
 */
public synchronized int writeChunk(int flag, byte[] data, int offset, int datalen, boolean complexity, int timeout) throws SQLException {
    Resource lock = lockHeader(false, timeout);
    try {
        return writeChunkData(flag, data, offset, datalen, complexity);
    } finally {
        Resource.releaseOne(lock);
    }
}

/**
 * Deflation is tried only when requested and the data is over 64 bytes. The result is kept when it
 * is shorter than datalen + chunkSize/3; for example, 1000 bytes with chunkSize 64 keep a result
 * under 1021 bytes.
 */
private int writeChunkData(int flag, byte[] data, int offset, int datalen, boolean complexity) throws SQLException {
    int origlen = datalen;
    boolean complex = false;
    if(complexity && datalen > MIN_CHUNK_BYTES) {
        byte[] buffer = ByteUtil.deflate(data, offset, datalen, new byte[1024]);
        if(buffer.length < datalen + chunkSize/3) {
            complex = true;
            data = buffer;
            offset = 0;
            datalen = buffer.length;
        }
    }
    int sizeOfLength = byteLength(datalen);
    int sizeOfLength2 = byteLength(origlen);
    // Bits 0-2 hold the stored-length width and bits 3-5 the original-length width, and 0x80 marks
    // deflated data. Example: datalen 300 and origlen 1000 both need 2 bytes, so the byte is 2 +
    // (2<<3) = 18.
    buffer[0] = (byte)(sizeOfLength + (sizeOfLength2 << 3));
    if(complex) {
        buffer[0] |= 0x80;
    }
    buffer[1] = 0;
    ByteUtil.writeInt(flag, buffer, 2, 2);
    int size = 4;
    ByteUtil.writeInt(datalen, buffer, size, sizeOfLength);
    size += sizeOfLength;
    ByteUtil.writeInt(origlen, buffer, size, sizeOfLength2);
    size += sizeOfLength2;

    // Header and data are written contiguously from the first reserved slot. Example: widths of 2
    // and 2 make an 8-byte header, so 300 data bytes reserve slots for 308 bytes.
    int number = allocateChunks(size + datalen);
    long off = chunkOffset(number);
    storage.writeBlock(off, buffer, 0, size);
    storage.writeBlock(off + size, data, offset, datalen);
    return number;
}

/**
 * Cuts off everything after the header and resets the counter, so all earlier slot numbers become
 * invalid.
 */
public int initialize() throws SQLException {
    // 0 is reserved as the NULL chunk number.
    chunkCount = 1;
    storage.writeNumber(137, chunkCount);
    storage.truncate(dataOffset);
    return 1;
}
}
