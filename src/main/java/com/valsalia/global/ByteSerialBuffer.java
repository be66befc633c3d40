/*
 * Accumulates bytes in a growable array, either appended at the end or placed at explicit
 * positions, and reads numbers back from it, so one object serves as an OutputStream and
 * DataOutput sink and as a random-access byte store. Most appends call a put method at the current
 * size and then advance count; the put methods grow the array as needed but never touch count. On
 * top of this sits a tagged binary format. writeValue emits a type tag and payload for nulls,
 * boxed primitives, strings, arrays, dates and several list and map types, and falls back to a
 * CustomSerializer or Java serialization for anything else. readValueWith decodes that format,
 * moving a shared cursor held in pos[0].
 */
package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Valid data lives in buffer[0, count); the array may be longer, and bytes past count are not
 * content. The int, long, short and char put and write methods store the most significant byte
 * first. The LittleEndian variants reverse that order, and readUnsignedInt and readUnsignedLong
 * treat the byte at pos as the least significant.
 */
public class ByteSerialBuffer extends OutputStream implements DataOutput {
    /**
     * Backing array. It is replaced, not resized, whenever more room is needed, so references from
     * getBuffer or getBufferWithCapacity go stale after any later write that grows it.
     */
    private byte[] buffer;

    /**
     * Logical size: the number of valid bytes and the position where the next append goes. setSize
     * and delete can move it down or up.
     */
    private int count;

    /**
     * Capacity chosen at construction, kept so reset can shrink an oversized array back to it.
     */
    private int initialSize;


    /**
     * getBufferWithCapacity
     *
     * @param minCapacity int
     * @return byte[]
     */
    public byte[] getBufferWithCapacity(int minCapacity) {
        // Returns the live backing array, not a copy, at least minCapacity long. count stays as it
        // is, so a caller that fills the extra room must also call setSize to make those bytes
        // part of the content.
        if (buffer.length < minCapacity) {
            grow(minCapacity);
        }
        return buffer;
    }

    /**
     * getBuffer
     *
     * @return byte[]
     */
    public byte[] getBuffer() {
        // The live array; only the first getSize() bytes are content, and the next growth replaces
        // this reference.
        return buffer;
    }

    /**
     * Constructor
     */
    public ByteSerialBuffer() {
        // Starts with a 16-byte array, which is also the size reset shrinks back to.
        this(16);
    }

    /**
     * Constructor
     *
     * @param initialSize int
     */
    public ByteSerialBuffer(int initialSize) {
        // An initialSize of zero is allowed: write(int) then grows the array to 1 byte, and grow
        // to at least 2.
        this.initialSize = initialSize;
        buffer = new byte[this.initialSize];
    }

    /**
     * Constructor
     *
     * @param array byte[]
     */
    public ByteSerialBuffer(byte[] array) {
        // Adopts the caller's array without copying and counts all of it as content. In-place
        // writes such as putInt therefore change the caller's array until a growth replaces it.
        initialSize = array.length;
        buffer = array;
        count = array.length;
    }

    /**
     * getSize
     *
     * @return int
     */
    public int getSize() {
        return count;
    }

    /**
     * reset
     */
    public void reset() {
        // Empties the buffer logically. The array is kept for reuse unless it exceeds initialSize
        // by more than 4096 bytes: with initialSize 16, a 5000-byte array (4984 over) is swapped
        // for a fresh 16-byte one, while a 4000-byte array is kept.
        count = 0;
        if (buffer.length > initialSize && (buffer.length - initialSize) > 4096) {
            buffer = new byte[initialSize];
        }
    }

    /**
     * grow
     *
     * @param minLength int
     */
    private void grow(int minLength) {
        // Doubles the length plus one, so 16 becomes 34. If that overflows int it is clamped to
        // Integer.MAX_VALUE. If the caller needs more than the doubled size, exactly minLength is
        // used, so 16 with minLength 100 gives 100.
        int newLength = (buffer.length + 1) * 2;
        if (newLength < 0) {
            newLength = Integer.MAX_VALUE;
        } else if (minLength > newLength) {
            newLength = minLength;
        }
        byte[] newElements = new byte[newLength];
        // Every call site in this class first checks that the array is shorter than minLength, so
        // this copies the whole old array.
        int copyLength = buffer.length > minLength ? minLength : buffer.length;
        System.arraycopy(buffer, 0, newElements, 0, copyLength);
        buffer = newElements;
    }

    /**
     * decodeString
     *
     * @param charset String
     * @return String
     */
    public String decodeString(String charset) {
        // Decodes only the content bytes [0, count); how charset is interpreted, including the
        // null passed by toString, is up to ByteStringCodec.
        return ByteStringCodec.decode(buffer, 0, count, charset);
    }

    /**
     * toString
     *
     * @return String
     */
    public String toString() {
        return decodeString(null);
    }

    /**
     * toByteArray
     *
     * @return byte[]
     */
    public byte[] toByteArray() {
        // Returns an independent copy of exactly count bytes, unaffected by later writes.
        byte newbuf[] = new byte[count];
        System.arraycopy(buffer, 0, newbuf, 0, count);
        return newbuf;
    }

    /**
     * Writes the complete contents of the specified byte array to this
     *
     * @param buf byte[]
     */
    public void write(byte[] buf) {
        // A null array is ignored rather than throwing.
        if (buf != null) {
            write(buf, 0, buf.length);
        }
    }

    /**
     * write
     *
     * @param buf    byte[]
     * @param offset int
     * @param len    int
     */
    public void write(byte[] buf, int offset, int len) {
        // A zero or negative len writes nothing. The array is grown before the copy. offset and
        // len are checked only by System.arraycopy, and if it rejects them, count is not advanced.
        if (len > 0) {
            int newcount = count + len;
            if (newcount > buffer.length) {
                grow(newcount);
            }
            System.arraycopy(buf, offset, buffer, count, len);
            count = newcount;
        }
    }

    /**
     * Appends the complete contents of the given buffer to this one.
     *
     * @param out ByteSerialBuffer
     */
    public void writeAll(ByteSerialBuffer out) {
            // Reads the other buffer's array directly, up to that buffer's size. Both arguments
            // are evaluated before any growth, so passing this same buffer appends a copy of its
            // own content.
            write(out.buffer, 0, out.getSize());
    }

    /**
     * writeRange
     *
     * @param out  ByteSerialBuffer
     * @param pos0 int
     * @param len  int
     */
    public void writeRange(ByteSerialBuffer out, int pos0, int len) {
        // pos0 and len address out's array directly and are not compared with out's size.
        write(out.buffer, pos0, len);
    }

    /**
     * Writes the specified byte to this byte array output stream.
     *
     * @param b int
     */
    public void write(int b) {
        // Grows by its own rule, twice the length or the needed size if larger, instead of calling
        // grow. Only the low 8 bits of b are stored, so 0x1FF is stored as 0xFF.
        int newcount = count + 1;
        if (newcount > buffer.length) {
            byte[] temp = new byte[Math.max(buffer.length << 1, newcount)];
            System.arraycopy(buffer, 0, temp, 0, count);
            buffer = temp;
        }
        buffer[count] = (byte) b;
        count = newcount;
    }

    /**
     * writeRawByte
     *
     * @param b byte
     */
    public void writeRawByte(byte b) {
        // Appends one byte at count, growing through grow when the array is full.
        int newCount = count + 1;
        if (newCount > buffer.length) {
            grow(newCount);
        }
        buffer[count++] = b;
    }

    /**
     * writeInt
     *
     * @param b int
     */
    public void writeInt(int b) {
        // Big-endian: 0x01020304 becomes 01 02 03 04. putInt grows the array, and count then moves
        // past the four bytes.
        putInt(count, b);
        count += 4;
    }

    /**
     * writeLong
     *
     * @param v long
     */
    public void writeLong(long v) {
        // Eight bytes, most significant first, then count advances by 8.
        putLong(count, v);
        count += 8;
    }

    /**
     * writeLongN
     *
     * @param v long
     * @param n int
     */
    public void writeLongN(long v, int n) {
        // Keeps only the low n bytes of v, most significant first: v = 0x010203 with n = 2 writes
        // 02 03. An n above 8 fills the leading bytes with zero.
        putLongN(count, v, n);
        count += n;
    }

    /**
     * Write the specified byte (1 for true and 0 for false) value to the output stream
     *
     * @param b boolean
     */
    public final void writeBoolean(boolean b) {
        writeRawByte(b ? (byte) 1 : (byte) 0);
    }

    /**
     * Write the specified signed byte value to the output stream.
     *
     * @param v int
     */
    public void writeByte(int v) {
            // Only the low 8 bits of v are kept.
            writeRawByte((byte) v);
    }

    /**
     * Write the specified 16-bit short value to the output stream.
     *
     * @param v int
     */
    public void writeShort(int v) {
            // Low 16 bits of v, high byte first.
            writeRawShort((short) v);
    }

    /**
     * Write the specified 16-bit Unicode character value to the output stream.
     *
     * @param v int
     */
    public void writeChar(int v) {
        writeRawShort((short) v);
    }

    /**
     * Write the specified floating-point number  to the output stream.
     *
     * @param v float
     */
    public final void writeFloat(float v) {
        // Stores the bit pattern from Float.floatToIntBits big-endian; that call maps every NaN to
        // one canonical pattern.
        writeInt(Float.floatToIntBits(v));
    }

    /**
     * Write the specified double-precision floating-point value to the output stream.
     *
     * @param v double
     */
    public final void writeDouble(double v) {
        // Stores the bit pattern from Double.doubleToLongBits as eight big-endian bytes.
        writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Write the bytes representing the specified String object to the  output stream.
     *
     * @param str String
     */
    public final void writeChars(String str) {
        // Two bytes per char, high byte first, with no length prefix. A surrogate pair is written
        // as its two separate chars.
        int len = str.length();
        for (int i = 0; i < len; i++) {
            writeRawChar(str.charAt(i));
        }
    }

    /**
     * Keeps only the low byte of each char, so a char above 0xFF loses its high byte; 0x20AC is
     * written as 0xAC.
     */
    public final void writeBytes(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            writeRawByte((byte) str.charAt(i));
        }
    }

    /**
     * Writes one byte per element, the element's low 8 bits: {1, 256, 300} gives 01 00 2C.
     */
    public final void writeInts(int[] str) {
        for (int i = 0; i < str.length; i++) {
            writeRawByte((byte) str[i]);
        }
    }

    /**
     * writeUTF
     *
     * @param str String
     * @throws IOException
     */
    public final void writeUTF(String str) throws IOException {
        // This first pass sizes the modified UTF-8 form that DataOutput.writeUTF specifies. Chars
        // 1 to 0x7F take one byte, char 0 and chars 0x80 to 0x7FF take two, and chars above 0x7FF
        // take three, so each half of a surrogate pair counts three.
        int strlen = str.length();
        int utflen = 0;
        int c = 0;
        for (int i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F))
                utflen++;
            else if (c > 0x07FF)
                utflen += 3;
            else
                utflen += 2;
        }
        // Grows once for the whole encoded string plus its two-byte length, so the loops below can
        // store straight into the array without further checks.
        if (count + utflen + 2 > buffer.length) {
            grow(count + utflen + 2);
        }
        // Two-byte length prefix, high byte first.
        buffer[count++] = (byte) ((utflen >>> 8) & 0xFF);
        buffer[count++] = (byte) ((utflen >>> 0) & 0xFF);
        int i;
        // Fast path: copies the leading run of one-byte chars and stops at the first char that
        // needs more; the second loop resumes from that index.
        for (i = 0; i < strlen; i++) {
            c = str.charAt(i);
            if ((c < 0x0001) || (c > 0x007F))
                break;
            buffer[count++] = (byte) c;
        }
        // 'é' (0xE9) takes the two-byte branch, where 0xC0 | 0x03 and 0x80 | 0x29 give C3 A9. Char
        // 0 also takes that branch and becomes C0 80, so the encoded bytes never contain a zero.
        for (; i < strlen; i++) {
            c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F))
                buffer[count++] = (byte) c;
            else if (c > 0x07FF) {
                buffer[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
                buffer[count++] = (byte) (0x80 | ((c >> 6) & 0x3F));
                buffer[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            } else {
                buffer[count++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
                buffer[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
            }
        }
    }

    /**
     * Encodes with ByteStringCodec and appends the bytes with no length prefix or tag.
     */
    public final void writeString(String str, String charset) {
        write(ByteStringCodec.encode(str, charset));
    }


    /**
     * setSize
     *
     * @param length int
     */
    public void setSize(int length) {
        // Moves the end marker. Shrinking drops bytes from view. Growing exposes whatever the
        // array holds in that range; this method does not clear it, and only fresh space from grow
        // starts as zero. writeValue relies on this to reserve room and then fill the array
        // directly.
        if (buffer.length < length) {
            grow(length);
        }
        count = length;
    }

    /**
     * writeRawInt
     *
     * @param b int
     */
    public void writeRawInt(int b) {
        // Same encoding as writeInt: four big-endian bytes at count.
        putInt(count, b);
        count += 4;
    }

    /**
     * putInt
     *
     * @param pos int
     * @param b   int
     */
    public void putInt(int pos, int b) {
        // Writes at any position without changing count. A pos past count grows the array, but the
        // bytes stay outside the content until setSize or a write covers them.
        if (pos + 4 > buffer.length) {
            grow(pos + 4);
        }
        buffer[pos] = (byte) (b >>> 24);
        buffer[pos + 1] = (byte) (b >>> 16);
        buffer[pos + 2] = (byte) (b >>> 8);
        buffer[pos + 3] = (byte) b;
    }

    /**
     * Two bytes at count, high byte first, then count advances.
     */
    public void writeRawShort(short s) {
        putShort(count, s);
        count += 2;
    }

    /**
     * Like putInt: grows if needed and leaves count untouched.
     */
    public void putShort(int pos, short s) {
        if (pos + 2 > buffer.length) {
            grow(pos + 2);
        }
        buffer[pos] = (byte) (s >>> 8);
        buffer[pos + 1] = (byte) s;
    }

    /**
     * writeIntFromLong
     *
     * @param b long
     */
    public final void writeIntFromLong(long b) {
        // Keeps only the low 32 bits, so 0x1_0000_0005L is written as 00 00 00 05.
        writeRawInt((int) b);
    }

    /**
     * writeShortAsInt
     *
     * @param b int
     */
    public final void writeShortAsInt(int b) {
        // Only the low 16 bits of b are written.
        writeRawShort((short) b);
    }

    /**
     * writeRawChar
     *
     * @param b char
     */
    public void writeRawChar(char b) {
        // Two bytes at count, high byte first, then count advances.
        putChar(count, b);
        count += 2;
    }

    /**
     * putChar
     *
     * @param pos int
     * @param b   char
     */
    public void putChar(int pos, char b) {
        if (pos + 2 > buffer.length) {
            grow(pos + 2);
        }
        buffer[pos] = (byte) (b >>> 8);
        buffer[pos + 1] = (byte) b;
    }

    /**
     * putLong
     *
     * @param pos int
     * @param b   long
     */
    public void putLong(int pos, long b) {
        // The most significant byte goes at pos and the least at pos + 7; count is not changed.
        if (pos + 8 > buffer.length) {
            grow(pos + 8);
        }
        buffer[pos] = (byte) (b >>> 56);
        buffer[pos + 1] = (byte) (b >>> 48);
        buffer[pos + 2] = (byte) (b >>> 40);
        buffer[pos + 3] = (byte) (b >>> 32);
        buffer[pos + 4] = (byte) (b >>> 24);
        buffer[pos + 5] = (byte) (b >>> 16);
        buffer[pos + 6] = (byte) (b >>> 8);
        buffer[pos + 7] = (byte) b;
    }

    /**
     * putLongN
     *
     * @param pos int
     * @param b   long
     * @param n   int
     */
    public void putLongN(int pos, long b, int n) {
        // Fills from the last byte backwards, taking the lowest remaining byte of b each time,
        // which gives big-endian order over n bytes; an n of 0 stores no bytes.
        if (pos + n > buffer.length) {
            grow(pos + n);
        }
        for (int i = n - 1; i >= 0; i--) {
            buffer[pos + i] = (byte) (b & 0xFF);
            b >>>= 8;
        }
    }

    /**
     * copyOfRange
     *
     * @param pos int
     * @param len int
     * @return byte[]
     */
    public byte[] copyOfRange(int pos, int len) {
        // pos and len are passed on unchanged; this method does not compare them with count.
        return ArrayUtil.copyBytesRange(buffer, pos, len);
    }

    /**
     * byteAt
     *
     * @param pos int
     * @return byte
     */
    public byte byteAt(int pos) {
        // Checked only against the array length, not count, so callers must keep pos below
        // getSize() to read content.
        return buffer[pos];
    }

    /**
     * readInto
     *
     * @param pos    int
     * @param buf    byte[]
     * @param offset int
     * @param len    int
     * @return int
     */
    public int readInto(int pos, byte[] buf, int offset, int len) {
        // Copies at most len bytes from pos, bounded by the content end, and returns how many were
        // copied, or -1 when count - pos or len is not positive. With count 10, pos 7 and len 5 it
        // copies 3 bytes and returns 3; pos 10 returns -1.
        int count2 = count - pos;
        if (count2 > len) {
            count2 = len;
        }
        if (count2 > 0) {
            System.arraycopy(buffer, pos, buf, offset, count2);
        } else {
            count2 = -1;
        }
        return count2;
    }

    /**
     * writeAt
     *
     * @param pos    int
     * @param buf    byte[]
     * @param offset int
     * @param len    int
     * @throws SQLException
     */
    public void writeAt(int pos, byte[] buf, int offset, int len) throws SQLException {
        // If pos is past count, the content is first extended to pos (the gap is not cleared here)
        // and then everything is appended. If pos is inside the content, bytes are overwritten up
        // to the old end and the rest is appended. With count 10, pos 8 and len 5, positions 8 and
        // 9 are overwritten, three bytes are appended, and count becomes 13. With pos 2 and len 3,
        // everything is overwritten and count stays 10.
        if (pos > count) {
            setSize(pos);
        } else if (pos < count) {
            int count2 = count - pos;
            if (count2 > len) {
                count2 = len;
            }
            System.arraycopy(buf, offset, buffer, pos, count2);
            offset += count2;
            len -= count2;
        }
        write(buf, offset, len);
    }

    /**
     * readInt
     *
     * @param pos int
     * @return int
     */
    public int readInt(int pos) {
        // Reads four bytes from pos, big-endian, the counterpart of putInt and writeInt.
        return (buffer[pos + 3] & 0xff) +
                ((buffer[pos + 2] & 0xff) << 8) +
                ((buffer[pos + 1] & 0xff) << 16) +
                ((buffer[pos] & 0xff) << 24);
    }

    /**
     * readUnsignedByte
     *
     * @param pos int
     * @return int
     */
    public int readUnsignedByte(int pos) {
        return (buffer[pos] & 0xFF);
    }

    /**
     * readUnsignedInt
     *
     * @param pos      int
     * @param numBytes int
     * @return int
     */
    public int readUnsignedInt(int pos, int numBytes) {
        // Builds the value from the highest address down, shifting earlier bytes up, so the byte
        // at pos ends least significant: bytes 01 02 with numBytes 2 give 0x0201. This matches
        // putIntLittleEndian and putShortLittleEndian.
        int bigEndianNumber = 0;
        int end = pos + numBytes - 1;
        for (int i = end; i >= pos; i--) {
            bigEndianNumber <<= 8;
            bigEndianNumber += (buffer[i] & 0xFF);
        }
        return bigEndianNumber;
    }


    /**
     * writeIntLittleEndian
     *
     * @param n int
     */
    public void writeIntLittleEndian(int n) {
        // Four bytes at count, least significant first, then count advances.
        putIntLittleEndian(count, n);
        count += 4;
    }

    /**
     * putIntLittleEndian
     *
     * @param pos int
     * @param b   int
     */
    public void putIntLittleEndian(int pos, int b) {
        if (pos + 4 > buffer.length) {
            grow(pos + 4);
        }
        // Stores the lowest byte first and shifts right unsigned, so 0x01020304 becomes 04 03 02
        // 01.
        for (int i = 0; i < 4; i++) {
            buffer[pos + i] = (byte) (b & 0xFF);
            b >>>= 8;
        }
    }

    /**
     * readUnsignedLong
     *
     * @param pos int
     * @param len int
     * @return long
     */
    public long readUnsignedLong(int pos, int len) {
        // Same little-endian assembly as readUnsignedInt but in a long, so up to 8 bytes fit: 01
        // 00 00 00 00 with len 5 gives 1.
        long bigEndianNumber = 0;
        int end = pos + len - 1;
        for (int i = end; i >= pos; i--) {
            bigEndianNumber <<= 8;
            bigEndianNumber += (buffer[i] & 0xFF);
        }
        return bigEndianNumber;
    }


    /**
     * writeLongLittleEndian
     *
     * @param v long
     */
    public void writeLongLittleEndian(long v) {
        // Eight bytes at count, least significant first, then count advances.
        putLongLittleEndian(count, v);
        count += 8;
    }

    /**
     * putLongLittleEndian
     *
     * @param pos int
     * @param b   long
     */
    public void putLongLittleEndian(int pos, long b) {
        if (pos + 8 > buffer.length) {
            grow(pos + 8);
        }
        for (int i = 0; i < 8; i++) {
            buffer[pos + i] = (byte) (b & 0xFF);
            b >>>= 8;
        }
    }

    /**
     * writeShortLittleEndian
     *
     * @param n int
     */
    public void writeShortLittleEndian(int n) {
        // Only the low 16 bits of n are written, least significant first.
        putShortLittleEndian(count, n);
        count += 2;
    }


    /**
     * insertByte
     *
     * @param pos int
     * @param b   byte
     */
    public void insertByte(int pos, byte b) {
        // pos may equal count, which appends; any pos outside 0..count throws before the buffer
        // changes.
        if (pos > count || pos < 0) {
            throw new IndexOutOfBoundsException("Index: " + pos + ", Size: " + count);
        }
        int newCount = count + 1;
        if (newCount > buffer.length) {
            grow(newCount);
        }
        // System.arraycopy handles the overlapping ranges, shifting the tail of count - pos bytes
        // one place right; that tail is empty when appending.
        System.arraycopy(buffer, pos, buffer, pos + 1, count - pos);
        buffer[pos] = b;
        count++;
    }

    /**
     * insertShort
     *
     * @param pos int
     * @param s   int
     */
    public void insertShort(int pos, int s) {
        // Opens a two-byte gap at pos and fills it little-endian, so inserting 0x0102 stores 02
        // 01. writeShort and putShort store the same value big-endian.
        if (pos > count || pos < 0) {
            throw new IndexOutOfBoundsException("Index: " + pos + ", Size: " + count);
        }
        int newCount = count + 2;
        if (newCount > buffer.length) {
            grow(newCount);
        }
        System.arraycopy(buffer, pos, buffer, pos + 2, count - pos);
        putShortLittleEndian(pos, s);
        count = newCount;
    }

    /**
     * putShortLittleEndian
     *
     * @param pos int
     * @param s   int
     */
    public void putShortLittleEndian(int pos, int s) {
        if (pos + 2 > buffer.length) {
            grow(pos + 2);
        }
        buffer[pos] = (byte) (s & 0xFF);
        buffer[pos + 1] = (byte) ((s >>> 8) & 0xFF);
    }

    /**
     * putByte
     *
     * @param pos int
     * @param b   byte
     */
    public void putByte(int pos, byte b) {
        // Grows when pos is at or past the array end but leaves count alone, like the other put
        // methods.
        if (pos + 1 > buffer.length) {
            grow(pos + 1);
        }
        buffer[pos] = b;
    }

    /**
     * appendRepeated
     *
     * @param b int
     * @param c byte
     */
    public void appendRepeated(int b, byte c) {
        // b is the repeat count and c the byte, so appendRepeated(3, (byte) 0) adds three zero
        // bytes at the end.
        insertRepeated(count, b, c);
    }

    /**
     * insertRepeated
     *
     * @param pos          int
     * @param repeatCount  int
     * @param repeatedByte byte
     */
    public void insertRepeated(int pos, int repeatCount, byte repeatedByte) {
        // A non-positive count, or a pos outside 0..count, is ignored without an exception,
        // whereas insertByte throws.
        if (repeatCount <= 0) {
            return;
        }
        if (pos > count || pos < 0) {
            return;
        }
        int newcount = count + repeatCount;
        if (newcount > buffer.length) {
            grow(newcount);
        }
        // The tail is shifted right by repeatCount before the fill, so no content is overwritten.
        // With count 5, pos 2 and repeatCount 3, bytes 2..4 move to 5..7, positions 2..4 are
        // handed to ArrayUtil.fill with repeatedByte, and count becomes 8.
        System.arraycopy(buffer, pos, buffer, pos + repeatCount, count - pos);
        ArrayUtil.fill(buffer, pos, repeatCount, repeatedByte);
        count = newcount;
    }

    /**
     * reverse
     */
    public void reverse() {
        // Swaps mirrored pairs over the content only; left starts at (count - 2) shifted right by
        // one. With count 5 it swaps 1 with 3 and 0 with 4 and leaves the middle byte; counts of 0
        // and 1 swap nothing.
        int right = count - 1;
        for (int left = right - 1 >> 1; left >= 0; left--) {
            byte temp = buffer[left];
            buffer[left] = buffer[right - left];
            buffer[right - left] = temp;
        }
    }

    /**
     * delete
     *
     * @param pos int
     * @param len int
     */
    public void delete(int pos, int len) {
        // A non-positive len does nothing. A range that reaches or passes the end truncates to
        // pos, so delete(3, 100) on 10 bytes leaves 3. Otherwise the tail shifts left: with count
        // 10, delete(3, 4) moves bytes 7..9 to 3..5 and leaves count 6.
        if (len <= 0) {
            return;
        }
        if (pos + len >= count) {
            count = pos;
        } else {
            System.arraycopy(buffer, pos + len, buffer, pos, count - pos - len);
            count -= len;
        }
    }

    /**
     * writeObject
     *
     * @param value Object
     * @throws SQLException
     */
    public final void writeObject(Object value) throws SQLException {
        // Appends one tagged value at the current end. readObject decodes from offset 0, so a
        // round trip through the same buffer reads back the first value written.
        writeValue(this, value, null);
    }

    /**
     * writeObjectWith
     *
     * @param value  Object
     * @param writer CustomSerializer
     * @throws SQLException
     */
    public final void writeObjectWith(Object value, CustomSerializer writer) throws SQLException {
        // The serializer is consulted only for values that no built-in tag covers or that exceed a
        // tag's size limit, and it is passed down to nested elements.
        writeValue(this, value, writer);
    }

    /**
     * One-byte type tags that begin each value writeValue emits, and on which readValueWith
     * dispatches. Their numbers are part of the stored bytes, so changing one makes data already
     * written decode as another type.
     */
    private final static byte TAG_SERIALIZED = 1;
    private final static byte TAG_NULL = 2;
    /**
     * Read as a tag followed by one byte, where non-zero means true. writeValue never emits it; it
     * writes TAG_TRUE or TAG_FALSE with no payload.
     */
    private final static byte TAG_BOOLEAN = 3;
    private final static byte TAG_INT = 4;
    private final static byte TAG_DOUBLE = 5;
    private final static byte TAG_LONG = 6;
    private final static byte TAG_SQL_DATE = 7;
    private final static byte TAG_TIMESTAMP = 8;
    private final static byte TAG_SHORT = 9;
    private final static byte TAG_BYTE = 10;
    private final static byte TAG_CHAR = 11;
    private final static byte TAG_FLOAT = 12;
    private final static byte TAG_TIME = 13;
    private final static byte TAG_STRING = 14;
    private final static byte TAG_BYTE_ARRAY = 15;
    private final static byte TAG_CHAR_ARRAY = 16;
    private final static byte TAG_INT_ARRAY = 17;
    private final static byte TAG_OBJECT_ARRAY = 18;
    private final static byte TAG_TRUE = 19;
    private final static byte TAG_FALSE = 20;

    /**
     * Container tags. Each is followed by a three-byte element count and a four-byte byte length
     * that writeValue fills in after writing the elements and readValueWith skips.
     */
    private final static byte TAG_LIST = 21;
    private final static byte TAG_MAP = 22;
    private final static byte TAG_OBJECT_MAP = 23;
    private final static byte TAG_INT_OBJECT_MAP = 24;
    private final static byte TAG_OBJECT_INT_MAP = 25;
    private final static byte TAG_INT_INT_MAP = 26;

    /**
     * Unlike the other variable-length tags, its payload starts with a four-byte character count.
     */
    public final static byte TAG_BIG_DECIMAL = 27;



    /**
     * These values are not cases in readValueWith's switch. A value starting with one of them
     * reaches the default branch, where a given CustomSerializer handles it; otherwise it is read
     * as serialized data.
     */
    public final static byte TAG_RESERVED_49 = 49;
    public final static byte TAG_RESERVED_50 = 50;
    public final static byte TAG_RESERVED_51 = 51;
    public final static byte TAG_RESERVED_52 = 52;
    public final static byte TAG_RESERVED_53 = 53;


    /**
     * writeValue
     *
     * @param buf    ByteSerialBuffer
     * @param value  Object
     * @param writer CustomSerializer
     * @throws SQLException
     */
    private final static void writeValue(ByteSerialBuffer buf, Object value, CustomSerializer writer) throws SQLException {
        // offset starts at the current end and moves forward as each branch writes directly into
        // the backing array. Each branch calls setSize for its fixed part before getBuffer,
        // because setSize may replace the array and an earlier reference would miss the writes.
        int offset = buf.getSize();
        if (value instanceof byte[]) {
            byte[] objectBuffer = (byte[]) value;
            // Arrays of up to 65536 bytes get a tag, a three-byte length and the raw bytes, so 10
            // bytes take 14. Longer arrays skip this branch and reach the serializer or Java
            // serialization at the end.
            if (objectBuffer.length <= 65536) {
                buf.setSize(offset + 1 + 3 + objectBuffer.length);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_BYTE_ARRAY;
                int remain = objectBuffer.length;
                ByteUtil.writeInt(remain, bigBuf, offset, 3);
                offset += 3;
                System.arraycopy(objectBuffer, 0, bigBuf, offset, objectBuffer.length);
                return;
            }
        } else if (value == null) {
            // A null is a single tag byte with no payload.
            buf.writeRawByte(TAG_NULL);
            return;
        } else if (value instanceof Object[] && (writer != null || value.getClass().equals(Object[].class))) {
            // With a serializer, typed arrays (PdfObject[]) are written element by element too and
            // read back as Object[].
            Object[] objects = (Object[]) value;
            // Reserves the tag, the count and a four-byte length slot; elements are then appended
            // recursively. Afterwards offset points at the slot, so size - offset - 4 counts only
            // the bytes after it. Typed arrays with no serializer given skip this branch and go to
            // Java serialization.
            if (objects.length <= 65536) {
                buf.setSize(offset + 1 + 3 + 4);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_OBJECT_ARRAY;
                int remain = objects.length;
                ByteUtil.writeInt(remain, bigBuf, offset, 3);
                offset += 3;
                for (int i = 0; i < objects.length; i++) {
                    writeValue(buf, objects[i], writer);
                }
                remain = buf.getSize() - offset - 4;
                ByteUtil.writeInt(remain, buf.getBuffer(), offset, 4);
                return;
            }
        } else if (value instanceof String) {
            String data = (String) value;
            int remain = data.length();
            // Chars are two bytes each, high byte first: "AB" becomes the tag, a three-byte count
            // of 2, then 00 41 00 42, eight bytes in all. Strings longer than 65536 chars go to
            // the fallback.
            if (remain <= 65536) {
                buf.setSize(offset + 1 + 3 + remain * 2);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_STRING;
                ByteUtil.writeInt(remain, bigBuf, offset, 3);
                offset += 3;
                for (int i = 0; i < remain; i++) {
                    char c = data.charAt(i);
                    bigBuf[offset++] = (byte) (c >>> 8);
                    bigBuf[offset++] = (byte) c;
                }
                return;
            }
        } else if (value instanceof Number) {
            // Each boxed type below has a fixed payload after its tag. Number subclasses not
            // listed, such as BigInteger or AtomicInteger, fall through to the serializer or Java
            // serialization.
            if (value instanceof Integer) {
                int v = ((Integer) value).intValue();
                buf.setSize(offset + 4 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_INT;
                ByteUtil.writeInt(v, bigBuf, offset, 4);
                return;
            } else if (value instanceof Double) {
                // The bits come from TypeConverter.doubleToLongBits, and the reader hands the long
                // to ValueFactory.createDouble, so those two conversions must remain inverses.
                long v = TypeConverter.doubleToLongBits(((Double) value).doubleValue());
                buf.setSize(offset + 8 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_DOUBLE;
                ByteUtil.writeLong(v, bigBuf, offset, 8);
                return;
            } else if (value instanceof Long) {
                long v = ((Long) value).longValue();
                buf.setSize(offset + 8 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_LONG;
                ByteUtil.writeLong(v, bigBuf, offset, 8);
                return;
            } else if (value instanceof Short) {
                short v = ((Short) value).shortValue();
                buf.setSize(offset + 2 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_SHORT;
                bigBuf[offset++] = (byte) (v >>> 8);
                bigBuf[offset++] = (byte) v;
                return;
            } else if (value instanceof Byte) {
                buf.setSize(offset + 1 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_BYTE;
                bigBuf[offset++] = ((Byte) value).byteValue();
                return;
            } else if (value instanceof Float) {
                int v = Float.floatToIntBits(((Float) value).floatValue());
                buf.setSize(offset + 4 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_FLOAT;
                ByteUtil.writeInt(v, bigBuf, offset, 4);
                return;
            } else if (value instanceof BigDecimal) {
                // Stored as the toString text with a four-byte char count and no 65536 limit, and
                // parsed back by TypeConverter.parseBigDecimal. 12.50 has five chars and takes 1 +
                // 4 + 10 = 15 bytes.
                String str = value.toString();
                int remain = str.length();

                buf.setSize(offset + 1 + 4 + remain * 2);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_BIG_DECIMAL;
                ByteUtil.writeInt(remain, bigBuf, offset, 4);
                offset += 4;

                for (int i = 0; i < remain; i++) {
                    char c = str.charAt(i);
                    bigBuf[offset++] = (byte) (c >>> 8);
                    bigBuf[offset++] = (byte) c;
                }
                return;

            }

        } else if (value instanceof Boolean) {
            // Booleans need no payload; the tag itself is TAG_TRUE or TAG_FALSE.
            buf.setSize(offset + 1);
            byte[] bigBuf = buf.getBuffer();
            bigBuf[offset] = ((Boolean) value).booleanValue() ? TAG_TRUE : TAG_FALSE;
            return;
        } else if (value instanceof Date) {
            // Only java.sql.Date, Timestamp and Time have tags, each storing getTime() as eight
            // bytes. A plain java.util.Date matches none of these checks and falls through to the
            // fallback.
            if (value instanceof java.sql.Date) {
                long v = ((java.sql.Date) value).getTime();
                buf.setSize(offset + 8 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_SQL_DATE;
                ByteUtil.writeLong(v, bigBuf, offset, 8);
                return;
            }
            if (value instanceof Timestamp) {
                long v = ((Timestamp) value).getTime();
                buf.setSize(offset + 8 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_TIMESTAMP;
                ByteUtil.writeLong(v, bigBuf, offset, 8);
                return;
            }
            if (value instanceof Time) {
                long v = ((Time) value).getTime();
                buf.setSize(offset + 8 + 1);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_TIME;
                ByteUtil.writeLong(v, bigBuf, offset, 8);
                return;
            }
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            // Each int takes four big-endian bytes after a three-byte count, so 3 ints take 1 + 3
            // + 12 = 16 bytes.
            if (array.length <= 65536) {
                buf.setSize(offset + 1 + 3 + 4 * array.length);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_INT_ARRAY;
                int remain = array.length;
                ByteUtil.writeInt(remain, bigBuf, offset, 3);
                offset += 3;
                for (int i = 0; i < array.length; i++) {
                    bigBuf[offset++] = (byte) (array[i] >>> 24);
                    bigBuf[offset++] = (byte) (array[i] >>> 16);
                    bigBuf[offset++] = (byte) (array[i] >>> 8);
                    bigBuf[offset++] = (byte) (array[i]);
                }
                return;
            }
        } else if (value instanceof char[]) {
            char[] array = (char[]) value;
            // Each char takes two bytes, high first, after a three-byte count.
            if (array.length <= 65536) {
                buf.setSize(offset + 1 + 3 + 2 * array.length);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_CHAR_ARRAY;
                int remain = array.length;
                ByteUtil.writeInt(remain, bigBuf, offset, 3);
                offset += 3;
                for (int i = 0; i < array.length; i++) {
                    bigBuf[offset++] = (byte) (array[i] >>> 8);
                    bigBuf[offset++] = (byte) array[i];
                }
                return;
            }
        } else if (value instanceof Character) {
            // Three bytes: the tag and the char, high byte first.
            int v = ((Character) value).charValue();
            buf.setSize(offset + 2 + 1);
            byte[] bigBuf = buf.getBuffer();
            bigBuf[offset++] = TAG_CHAR;
            bigBuf[offset++] = (byte) (v >>> 8);
            bigBuf[offset++] = (byte) v;
            return;
        } else if (value instanceof com.valsalia.global.ColumnNameList) {
            // Written as TAG_LIST with no size check, and readValueWith rebuilds it as an
            // ObjectList, so the reader gets a different type back.
            ColumnNameList objectArray = (ColumnNameList) value;
            buf.setSize(offset + 1 + 3 + 4);
            byte[] bigBuf = buf.getBuffer();
            bigBuf[offset++] = TAG_LIST;
            int remain = objectArray.size();
            ByteUtil.writeInt(remain, bigBuf, offset, 3);
            offset += 3;
            for (int i = 0; i < objectArray.size(); i++) {
                writeValue(buf, objectArray.get(i), writer);
            }
            remain = buf.getSize() - offset - 4;
            ByteUtil.writeInt(remain, buf.getBuffer(), offset, 4);
            return;
        } else if (value instanceof com.valsalia.global.CacheMap) {
            // The ordered flag is appended after the length slot with writeRawByte. This works
            // because setSize has already moved count past the slot, and so the slot's byte length
            // includes the flag. Rows 0 and 1 of getEntries are used as parallel key and value
            // arrays, written as alternating key, value.
            CacheMap map = (CacheMap) value;
            if (map.size() <= 65536) {
                buf.setSize(offset + 1 + 3 + 4);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_MAP;
                int remain = map.size();
                ByteUtil.writeInt(remain, bigBuf, offset, 3);
                offset += 3;
                buf.writeRawByte(map.isOrdered() ? (byte) 1 : (byte) 0);
                Object[][] mapArray = map.getEntries();
                Object[] keys = mapArray[0];
                Object[] vals = mapArray[1];
                for (int i = 0; i < keys.length; i++) {
                    writeValue(buf, keys[i], writer);
                    writeValue(buf, vals[i], writer);
                }
                remain = buf.getSize() - offset - 4;
                ByteUtil.writeInt(remain, buf.getBuffer(), offset, 4);
                return;
            }

        } else if (value instanceof IntHashtable) {
            // Keys go out as raw four-byte ints and values as tagged values, paired by index from
            // keys() and values().
            IntHashtable ht = (IntHashtable) value;

            if (ht.getCount() <= 65536) {
                buf.setSize(offset + 1 + 3 + 4);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_INT_OBJECT_MAP;
                int len = ht.getCount();
                ByteUtil.writeInt(len, bigBuf, offset, 3);
                offset += 3;
                int[] keys = ht.keys();
                Object[] vals = ht.values();
                for (int i = 0; i < keys.length; i++) {
                    buf.writeRawInt(keys[i]);
                    writeValue(buf, vals[i], writer);
                }
                len = buf.getSize() - offset - 4;
                ByteUtil.writeInt(len, buf.getBuffer(), offset, 4);
                return;
            }
        } else if (value instanceof ChangeTracker) {
            // A flag byte precedes the entries, as in the CacheMap branch, and the reader passes
            // it to the ChangeTracker constructor. Each entry is the tagged object first, then its
            // four-byte int.
            ChangeTracker ht = (ChangeTracker) value;
            if (ht.size() <= 65536) {
                buf.setSize(offset + 1 + 3 + 4);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_OBJECT_INT_MAP;
                int len = ht.size();
                ByteUtil.writeInt(len, bigBuf, offset, 3);
                offset += 3;
                buf.writeRawByte(ht.isFlagged() ? (byte) 1 : (byte) 0);
                Object[] vals = ht.getObjects();
                int[] keys = ht.getInts();
                for (int i = 0; i < vals.length; i++) {
                    writeValue(buf, vals[i], writer);
                    buf.writeRawInt(keys[i]);
                }
                len = buf.getSize() - offset - 4;
                ByteUtil.writeInt(len, buf.getBuffer(), offset, 4);
                return;
            }

        } else if (value instanceof IntMap) {
            // Keys and values are both raw four-byte ints with no tags, eight bytes per entry.
            IntMap ht = (IntMap) value;
            if (ht.size() <= 65536) {
                buf.setSize(offset + 1 + 3 + 4);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_INT_INT_MAP;
                int len = ht.size();
                ByteUtil.writeInt(len, bigBuf, offset, 3);
                offset += 3;
                int[] keys = ht.keys();
                int[] vals = ht.values();
                for (int i = 0; i < keys.length; i++) {
                    buf.writeRawInt(keys[i]);
                    buf.writeRawInt(vals[i]);
                }
                len = buf.getSize() - offset - 4;
                ByteUtil.writeInt(len, buf.getBuffer(), offset, 4);
                return;
            }

        } else if (value instanceof ObjectMap) {
            // Keys and values are both tagged, so any type this method supports works on either
            // side.
            ObjectMap ht = (ObjectMap) value;
            if (ht.size() <= 65536) {
                buf.setSize(offset + 1 + 3 + 4);
                byte[] bigBuf = buf.getBuffer();
                bigBuf[offset++] = TAG_OBJECT_MAP;
                int len = ht.size();
                ByteUtil.writeInt(len, bigBuf, offset, 3);
                offset += 3;
                Object[] keys = ht.keys();
                Object[] vals = ht.values();
                for (int i = 0; i < keys.length; i++) {
                    writeValue(buf, keys[i], writer);
                    writeValue(buf, vals[i], writer);
                }
                len = buf.getSize() - offset - 4;
                ByteUtil.writeInt(len, buf.getBuffer(), offset, 4);
                return;
            }
        }

        // Fallback for everything not written above. A CustomSerializer that returns true has
        // written the value itself. Otherwise the value goes out as TAG_SERIALIZED, a four-byte
        // length slot, and Java serialization output appended through this buffer's own
        // OutputStream methods. A value that cannot be serialized raises an IOException, which
        // DriverRegistry turns into a SQLException.
        if (!(writer != null && writer.write(buf, value))) {
            buf.writeRawByte(TAG_SERIALIZED);
            // After the tag, offset is the position of the length slot, and setSize reserves it so
            // the stream's bytes land after it.
            offset++;
            buf.setSize(offset + 4);
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(buf);
                oos.writeObject(value);
                // Flushing before the length is computed pushes any block data ObjectOutputStream
                // still holds into the buffer.
                oos.flush();
            } catch (IOException ex) {
                throw DriverRegistry.getConversionException(value, "a byte[] object");
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException ex) {
                    ;
                }
            }
            // The slot receives the number of serialized bytes after it, which the reader uses to
            // bound its ObjectInputStream.
            int remain = buf.getSize() - offset - 4;
            ByteUtil.writeInt(remain, buf.getBuffer(), offset, 4);

        }
    }

    /**
     * readObject
     *
     * @return Object
     * @throws SQLException
     */
    public final Object readObject() throws SQLException {
        // Always starts at offset 0 of the backing array and does not look at count. The
        // three-element position array lets readValueWith detect a custom reader that keeps
        // returning to one offset.
        return readValueWith(buffer, new int[3], null);
    }

    /**
     * readObjectWith
     *
     * @param r CustomSerializer
     * @return Object
     * @throws SQLException
     */
    public final Object readObjectWith(CustomSerializer r) throws SQLException {
        return readValueWith(buffer, new int[3], r);
    }

    /**
     * readValue
     *
     * @param buffer byte[]
     * @param pos    int[]
     * @return Object
     * @throws SQLException
     */
    public static Object readValue(byte[] buffer, int[] pos) throws SQLException {
        // The caller owns pos. pos[0] is the read cursor and is left just past the value, so
        // successive calls read consecutive values.
        return readValueWith(buffer, pos, null);
    }

    /**
     * readValueWith
     *
     * @param buffer byte[]
     * @param pos    int[]
     * @param r      CustomSerializer
     * @return Object
     * @throws SQLException
     */
    public static Object readValueWith(byte[] buffer, int[] pos, CustomSerializer r) throws SQLException {
        // Reads the tag and moves the cursor past it before dispatching. Fixed-size cases advance
        // pos[0] first and then read from pos[0] minus the payload width.
        switch (buffer[pos[0]++]) {
            // Leaves the switch and continues at the Java serialization reader below.
            case TAG_SERIALIZED:
                break;
            case TAG_NULL:
                return null;
            case TAG_BOOLEAN:
                return buffer[pos[0]++] != 0 ? Boolean.TRUE : Boolean.FALSE;
            case TAG_TRUE:
                return Boolean.TRUE;
            case TAG_FALSE:
                return Boolean.FALSE;
            case TAG_SQL_DATE:
                pos[0] += 8;
                return ValueFactory.createSqlDate(ByteUtil.readLong(buffer, pos[0] - 8, 8));
            case TAG_TIME:
                pos[0] += 8;
                return new Time(ByteUtil.readLong(buffer, pos[0] - 8, 8));
            case TAG_TIMESTAMP:
                pos[0] += 8;
                return ValueFactory.createTimestamp(ByteUtil.readLong(buffer, pos[0] - 8, 8));
            case TAG_INT:
                pos[0] += 4;
                // Reads four bytes with ByteUtil.readUnsigned and passes the int to
                // ValueFactory.createInteger.
                return ValueFactory.createInteger(ByteUtil.readUnsigned(buffer, pos[0] - 4, 4));
            case TAG_DOUBLE:
                pos[0] += 8;
                return ValueFactory.createDouble(ByteUtil.readLong(buffer, pos[0] - 8, 8));
            case TAG_FLOAT:
                pos[0] += 4;
                return new Float(ByteUtil.readFloat(buffer, pos[0] - 4));
            case TAG_LONG:
                pos[0] += 8;
                return ValueFactory.createLong(ByteUtil.readLong(buffer, pos[0] - 8, 8));
            case TAG_SHORT:
                pos[0] += 2;
                // Rebuilds the short big-endian from the two bytes just passed, so 01 02 gives
                // 0x0102.
                return new Short((short) ((buffer[pos[0] - 1] & 0xff) +
                        ((buffer[pos[0] - 2] & 0xff) << 8)));
            case TAG_BYTE:
                return new Byte(buffer[pos[0]++]);
            case TAG_CHAR:
                pos[0] += 2;
                return new Character((char) ((buffer[pos[0] - 1] & 0xff) +
                        ((buffer[pos[0] - 2] & 0xff) << 8)));
            case TAG_BYTE_ARRAY: {
                // A three-byte length followed by that many raw bytes, copied into a new array so
                // the result does not share the buffer.
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                byte[] objectBuffer = new byte[remain];
                System.arraycopy(buffer, pos[0], objectBuffer, 0, remain);
                pos[0] += remain;
                return objectBuffer;
            }
            case TAG_STRING: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                // Each char is two bytes, high byte first, the inverse of the String branch in
                // writeValue.
                StringBuffer str = new StringBuffer(remain);
                for (int i = 0; i < remain; i++) {
                    str.append((char) ((buffer[pos[0] + 1] & 0xff) +
                            ((buffer[pos[0]] & 0xff) << 8)));
                    pos[0] += 2;
                }
                return str.toString();
            }
            case TAG_CHAR_ARRAY: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                char[] array = new char[remain];
                for (int i = 0; i < remain; i++) {
                    array[i] = (char) ((buffer[pos[0] + 1] & 0xff) +
                            ((buffer[pos[0]] & 0xff) << 8));
                    pos[0] += 2;
                }
                return array;
            }
            case TAG_INT_ARRAY: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                int[] array = new int[remain];
                for (int i = 0; i < remain; i++) {
                    array[i] = ByteUtil.readUnsigned(buffer, pos[0], 4);
                    pos[0] += 4;
                }
                return array;
            }
            case TAG_OBJECT_ARRAY: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                // The four-byte byte length written by writeValue is skipped. Elements are read
                // one by one, each advancing the shared cursor.
                Object[] objectArray = new Object[remain];
                pos[0] += 4;
                for (int i = 0; i < remain; i++) {
                    objectArray[i] = readValueWith(buffer, pos, r);
                }
                return objectArray;
            }
            case TAG_LIST: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;

                // Always yields an ObjectList, whatever list type was written.
                com.valsalia.global.ObjectList objectArray = ObjectList.ofSize(remain);
                pos[0] += 4;

                for (int i = 0; i < remain; i++) {
                    objectArray.set(i, readValueWith(buffer, pos, r));
                }
                return objectArray;
            }
            case TAG_MAP: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                pos[0] += 4;
                // The flag byte right after the length slot is passed to the new CacheMap,
                // matching the byte writeValue wrote from isOrdered().
                CacheMap map = new CacheMap(remain, buffer[pos[0]++] != 0);
                for (int i = 0; i < remain; i++) {
                    Object k = readValueWith(buffer, pos, r);
                    Object v = readValueWith(buffer, pos, r);
                    map.put(k, v);
                }
                return map;
            }
            case TAG_OBJECT_MAP: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                pos[0] += 4;
                ObjectMap map = new ObjectMap();
                for (int i = 0; i < remain; i++) {
                    Object k = readValueWith(buffer, pos, r);
                    Object v = readValueWith(buffer, pos, r);
                    map.put(k, v);
                }
                return map;
            }
            case TAG_INT_OBJECT_MAP: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                pos[0] += 4;
                IntHashtable map = new IntHashtable(remain);
                for (int i = 0; i < remain; i++) {
                    // Keys are read as plain four-byte ints and values recursively, the order
                    // writeValue used.
                    int k = ByteUtil.readUnsigned(buffer, pos[0], 4);
                    pos[0] += 4;
                    Object v = readValueWith(buffer, pos, r);
                    map.put(k, v);
                }
                return map;
            }
            case TAG_OBJECT_INT_MAP: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                pos[0] += 4;
                // Flag byte first, then for each entry a tagged object followed by its four-byte
                // int, the order writeValue used.
                ChangeTracker map = new ChangeTracker(remain, buffer[pos[0]++] != 0);
                for (int i = 0; i < remain; i++) {
                    Object o = readValueWith(buffer, pos, r);
                    map.add(o, ByteUtil.readUnsigned(buffer, pos[0], 4));
                    pos[0] += 4;
                }
                return map;
            }
            case TAG_INT_INT_MAP: {
                int remain = ByteUtil.readUnsigned(buffer, pos[0], 3);
                pos[0] += 3;
                pos[0] += 4;
                IntMap map = new IntMap(remain);
                for (int i = 0; i < remain; i++) {
                    int k = ByteUtil.readUnsigned(buffer, pos[0], 4);
                    pos[0] += 4;
                    int v = ByteUtil.readUnsigned(buffer, pos[0], 4);
                    pos[0] += 4;
                    map.put(k, v);
                }
                return map;
            }
            case TAG_BIG_DECIMAL: {
                {
                    // The char count is four bytes here, not three, matching the BigDecimal branch
                    // in writeValue.
                    int remain = ByteUtil.readUnsigned(buffer, pos[0], 4);
                    pos[0] += 4;
                    StringBuffer str = new StringBuffer(remain);
                    for (int i = 0; i < remain; i++) {
                        str.append((char) ((buffer[pos[0] + 1] & 0xff) +
                                ((buffer[pos[0]] & 0xff) << 8)));
                        pos[0] += 2;
                    }
                    return TypeConverter.parseBigDecimal(str.toString());
                }
            }

            // For an unknown tag with a CustomSerializer, the cursor steps back so the serializer
            // sees the tag. With a three-element pos, pos[1] holds one past the offset of the last
            // such dispatch, and reaching that offset again throws. This ends the recursion when a
            // serializer hands the same offset back without consuming bytes. Without a serializer,
            // unknown tags fall through to the Java serialization reader.
            default:
                if (r != null) {
                    pos[0]--;
                    if (pos.length == 3) {
                        if (pos[0] + 1 == pos[1]) {
                            throw DriverRegistry.newSqlException("Dirty data while reading serialized object", DriverRegistry.SQLCODE_ERROR_DRIVER_ERROR);
                        }
                        pos[1] = pos[0] + 1;
                    }
                    return r.read(buffer, pos);
                }
        }
        // Serialized payload: a four-byte length, then that many bytes of Java serialization data.
        // The stream is limited to exactly that range, and the cursor moves past it before
        // readObject runs, so the next value is located by the length even if the stream reads
        // fewer bytes.
        int remain = ByteUtil.readUnsigned(buffer, pos[0], 4);
        pos[0] += 4;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bais = new ByteArrayInputStream(buffer, pos[0], remain);
            ois = new ObjectInputStream(bais);
            pos[0] += remain;

            // Unmarshal the object from the byte buffer.
            return ois.readObject();
        } catch (ClassNotFoundException cnfe) {
            // Both failure kinds become driver errors that carry the original exception text.
            throw DriverRegistry.newSqlException("Class not found: " + cnfe.toString() + " while reading serialized object", DriverRegistry.SQLCODE_ERROR_DRIVER_ERROR);
        } catch (IOException ex) {
            throw DriverRegistry.newSqlException(ex.toString() + " while reading serialized object", DriverRegistry.SQLCODE_ERROR_DRIVER_ERROR);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException ex) {
                ;
            }
            try {
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException ex) {
                ;
            }
        }
    }


    /**
     * writeDecimalInt
     *
     * @param v int
     */
    public void writeDecimalInt(int v) {
        // Zero is written directly because the digit loop below would write nothing for it.
        if (v == 0) {
            writeRawByte((byte) '0');
        } else {
            if (v < 0) {
                writeRawByte((byte) '-');
                v = -v;
            }
            // Digits come out least significant first, and each is inserted at the same position
            // p, pushing earlier ones right. For 123, '3' goes in, then '2' before it, then '1',
            // leaving "123" after any '-'.
            int p = this.count;
            while (v > 0) {
                insertByte(p, (byte) ('0' + v % 10));
                v /= 10;
            }

        }
    }

    /**
     * writeDecimalLong
     *
     * @param v long
     */
    public void writeDecimalLong(long v) {
        if (v == 0) {
            writeRawByte((byte) '0');
        } else {
            if (v < 0) {
                writeRawByte((byte) '-');
                v = -v;
            }
            // Same digit insertion as writeDecimalInt, using long arithmetic.
            int p = this.count;
            while (v > 0) {
                insertByte(p, (byte) ('0' + v % 10));
                v /= 10;
            }

        }
    }

    /**
     * Alias of getSize.
     */
    public int size() {
        return getSize();
    }

    /**
     * Alias of writeLongN: the low n bytes of v, most significant first.
     */
    public void writeFixedWidth(long v, int n) {
        writeLongN(v, n);
    }

    /**
     * Alias of writeRawByte.
     */
    public void append(byte b) {
        writeRawByte(b);
    }

    /**
     * The first len bytes written.
     */
    public byte[] toByteArray(int len) {
        // Copies from the backing array; this method does not compare len with count.
        return ArrayUtil.copyBytesRange(buffer, 0, len);
    }

    /**
     * Alias of decodeString, covering only the first count bytes.
     */
    public String decode(String charset) {
        return decodeString(charset);
    }
}
