package com.valsalia.security;

/**
 * Big-endian packing of 8-byte cipher blocks into two ints, with partial blocks at the end of
 * the data.
 */
class ByteCodec {
    static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte)(v >>> 24);
        b[off + 1] = (byte)(v >>> 16);
        b[off + 2] = (byte)(v >>> 8);
        b[off + 3] = (byte)v;
    }

    /**
     * Reads length (below 8) bytes as the start of a zero-filled block into d[0], d[1].
     */
    static int readPartialBlock(byte[] b, int off, int length, int[] d) {
        byte[] block = new byte[8];
        System.arraycopy(b, off, block, 0, length);
        d[0] = readInt(block, 0);
        d[1] = readInt(block, 4);
        return length;
    }

    static int writePartialBlock(byte[] b, int off, int length, int l, int r) {
        byte[] block = new byte[8];
        writeInt(block, 0, l);
        writeInt(block, 4, r);
        System.arraycopy(block, 0, b, off, length);
        return length;
    }
}
