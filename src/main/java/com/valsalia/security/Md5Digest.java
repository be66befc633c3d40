/*
 * Computes an MD5 digest of a byte range, a char array, a string or an input stream. Every entry
 * point starts from the same four-word state, feeds each full 64-byte block to processBlock, and
 * hands the remaining tail to padMessage. That tail comes back as one or two more blocks, and
 * packWords turns the final state into a 16-byte result. The state array and the 16-int scratch
 * array are created per call and passed down, so calls never share data.
 */
package com.valsalia.security;

import java.io.IOException;
import java.io.InputStream;

/**
 * Only static methods are offered, and the private constructor keeps the class from being
 * instantiated.
 */
public final class Md5Digest {

    private Md5Digest() {
    }

    /**
     * Reads exactly 64 bytes starting at offset as sixteen little-endian 32-bit words into words,
     * so the caller must guarantee offset + 64 <= byteData.length. Otherwise an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static void unpackWords(byte[] byteData, int offset, int[] words) {
        // The lowest three bytes are masked to stop sign extension from spreading into higher
        // bits. The top byte needs no mask, because shifting it left by 24 pushes its extension
        // bits out of the int.
        words[0] = byteData[offset] & 0xff |
                (byteData[offset + 1] & 0xff) << 8 |
                (byteData[offset + 2] & 0xff) << 16 |
                byteData[offset + 3] << 24;
        words[1] = byteData[offset + 4] & 0xff |
                (byteData[offset + 5] & 0xff) << 8 |
                (byteData[offset + 6] & 0xff) << 16 |
                byteData[offset + 7] << 24;
        words[2] = byteData[offset + 8] & 0xff |
                (byteData[offset + 9] & 0xff) << 8 |
                (byteData[offset + 10] & 0xff) << 16 |
                byteData[offset + 11] << 24;
        words[3] = byteData[offset + 12] & 0xff |
                (byteData[offset + 13] & 0xff) << 8 |
                (byteData[offset + 14] & 0xff) << 16 |
                byteData[offset + 15] << 24;
        words[4] = byteData[offset + 16] & 0xff |
                (byteData[offset + 17] & 0xff) << 8 |
                (byteData[offset + 18] & 0xff) << 16 |
                byteData[offset + 19] << 24;
        words[5] = byteData[offset + 20] & 0xff |
                (byteData[offset + 21] & 0xff) << 8 |
                (byteData[offset + 22] & 0xff) << 16 |
                byteData[offset + 23] << 24;
        words[6] = byteData[offset + 24] & 0xff |
                (byteData[offset + 25] & 0xff) << 8 |
                (byteData[offset + 26] & 0xff) << 16 |
                byteData[offset + 27] << 24;
        words[7] = byteData[offset + 28] & 0xff |
                (byteData[offset + 29] & 0xff) << 8 |
                (byteData[offset + 30] & 0xff) << 16 |
                byteData[offset + 31] << 24;
        words[8] = byteData[offset + 32] & 0xff |
                (byteData[offset + 33] & 0xff) << 8 |
                (byteData[offset + 34] & 0xff) << 16 |
                byteData[offset + 35] << 24;
        words[9] = byteData[offset + 36] & 0xff |
                (byteData[offset + 37] & 0xff) << 8 |
                (byteData[offset + 38] & 0xff) << 16 |
                byteData[offset + 39] << 24;
        words[10] = byteData[offset + 40] & 0xff |
                (byteData[offset + 41] & 0xff) << 8 |
                (byteData[offset + 42] & 0xff) << 16 |
                byteData[offset + 43] << 24;
        words[11] = byteData[offset + 44] & 0xff |
                (byteData[offset + 45] & 0xff) << 8 |
                (byteData[offset + 46] & 0xff) << 16 |
                byteData[offset + 47] << 24;
        words[12] = byteData[offset + 48] & 0xff |
                (byteData[offset + 49] & 0xff) << 8 |
                (byteData[offset + 50] & 0xff) << 16 |
                byteData[offset + 51] << 24;
        words[13] = byteData[offset + 52] & 0xff |
                (byteData[offset + 53] & 0xff) << 8 |
                (byteData[offset + 54] & 0xff) << 16 |
                byteData[offset + 55] << 24;
        words[14] = byteData[offset + 56] & 0xff |
                (byteData[offset + 57] & 0xff) << 8 |
                (byteData[offset + 58] & 0xff) << 16 |
                byteData[offset + 59] << 24;
        words[15] = byteData[offset + 60] & 0xff |
                (byteData[offset + 61] & 0xff) << 8 |
                (byteData[offset + 62] & 0xff) << 16 |
                byteData[offset + 63] << 24;
    }

    /**
     * Writes each int as four bytes, lowest byte first, so the four-word state becomes 16 bytes.
     * For example, 0x67452301 is written as 01 23 45 67.
     */
    private static byte[] packWords(int[] words) {
        byte[] byteData = new byte[words.length * 4];
        int i = 0, j = 0;
        while (i < words.length) {
            byteData[j] = (byte) (words[i] & 0xff);
            byteData[j + 1] = (byte) ((words[i] >>> 8) & 0xff);
            byteData[j + 2] = (byte) ((words[i] >>> 16) & 0xff);
            byteData[j + 3] = (byte) ((words[i] >>> 24) & 0xff);
            i++;
            j += 4;
        }
        return byteData;
    }

    /**
     * Mixes one 64-byte block into state in place. words is only scratch space, refilled by
     * unpackWords on every call, so its earlier contents never matter. The four rounds below must
     * stay in this exact order, each with its word order, shifts and constants, or the digest
     * changes.
     */
    private static void processBlock(int[] state, byte[] byteData, int offset, int[] words) {
        unpackWords(byteData, offset, words);

        // Working copies are taken so that the state from before the block can be added back at
        // the end.
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];

        /* Round 1 */
        a += ((b & c) | (~b & d)) + words[0] + 0xD76AA478; /* 1 */
        // The left rotate is built from a left shift and an unsigned right shift that add up to
        // 32. Using >> instead of >>> would smear sign bits into the result.
        a = (a << 7 | a >>> 25) + b;
        d += ((a & b) | (~a & c)) + words[1] + 0xE8C7B756; /* 2 */
        d = (d << 12 | d >>> 20) + a;
        c += ((d & a) | (~d & b)) + words[2] + 0x242070DB; /* 3 */
        c = (c << 17 | c >>> 15) + d;
        b += ((c & d) | (~c & a)) + words[3] + 0xC1BDCEEE; /* 4 */
        b = (b << 22 | b >>> 10) + c;
        a += ((b & c) | (~b & d)) + words[4] + 0xF57C0FAF; /* 5 */
        a = (a << 7 | a >>> 25) + b;
        d += ((a & b) | (~a & c)) + words[5] + 0x4787C62A; /* 6 */
        d = (d << 12 | d >>> 20) + a;
        c += ((d & a) | (~d & b)) + words[6] + 0xA8304613; /* 7 */
        c = (c << 17 | c >>> 15) + d;
        b += ((c & d) | (~c & a)) + words[7] + 0xFD469501; /* 8 */
        b = (b << 22 | b >>> 10) + c;
        a += ((b & c) | (~b & d)) + words[8] + 0x698098D8; /* 9 */
        a = (a << 7 | a >>> 25) + b;
        d += ((a & b) | (~a & c)) + words[9] + 0x8B44F7AF; /* 10 */
        d = (d << 12 | d >>> 20) + a;
        c += ((d & a) | (~d & b)) + words[10] + 0xFFFF5BB1; /* 11 */
        c = (c << 17 | c >>> 15) + d;
        b += ((c & d) | (~c & a)) + words[11] + 0x895CD7BE; /* 12 */
        b = (b << 22 | b >>> 10) + c;
        a += ((b & c) | (~b & d)) + words[12] + 0x6B901122; /* 13 */
        a = (a << 7 | a >>> 25) + b;
        d += ((a & b) | (~a & c)) + words[13] + 0xFD987193; /* 14 */
        d = (d << 12 | d >>> 20) + a;
        c += ((d & a) | (~d & b)) + words[14] + 0xA679438E; /* 15 */
        c = (c << 17 | c >>> 15) + d;
        b += ((c & d) | (~c & a)) + words[15] + 0x49B40821; /* 16 */
        b = (b << 22 | b >>> 10) + c;

        /* Round 2 */
        a += ((b & d) | (c & ~d)) + words[1] + 0xF61E2562; /* 17 */
        // Round 2 uses a different selection function, picks the message words in steps of 5
        // starting at word 1, and rotates by 5, 9, 14 and 20.
        a = (a << 5 | a >>> 27) + b;
        d += ((a & c) | (b & ~c)) + words[6] + 0xC040B340; /* 18 */
        d = (d << 9 | d >>> 23) + a;
        c += ((d & b) | (a & ~b)) + words[11] + 0x265E5A51; /* 19 */
        c = (c << 14 | c >>> 18) + d;
        b += ((c & a) | (d & ~a)) + words[0] + 0xE9B6C7AA; /* 20 */
        b = (b << 20 | b >>> 12) + c;
        a += ((b & d) | (c & ~d)) + words[5] + 0xD62F105D; /* 21 */
        a = (a << 5 | a >>> 27) + b;
        d += ((a & c) | (b & ~c)) + words[10] + 0x02441453; /* 22 */
        d = (d << 9 | d >>> 23) + a;
        c += ((d & b) | (a & ~b)) + words[15] + 0xD8A1E681; /* 23 */
        c = (c << 14 | c >>> 18) + d;
        b += ((c & a) | (d & ~a)) + words[4] + 0xE7D3FBC8; /* 24 */
        b = (b << 20 | b >>> 12) + c;
        a += ((b & d) | (c & ~d)) + words[9] + 0x21E1CDE6; /* 25 */
        a = (a << 5 | a >>> 27) + b;
        d += ((a & c) | (b & ~c)) + words[14] + 0xC33707D6; /* 26 */
        d = (d << 9 | d >>> 23) + a;
        c += ((d & b) | (a & ~b)) + words[3] + 0xF4D50D87; /* 27 */
        c = (c << 14 | c >>> 18) + d;
        b += ((c & a) | (d & ~a)) + words[8] + 0x455A14ED; /* 28 */
        b = (b << 20 | b >>> 12) + c;
        a += ((b & d) | (c & ~d)) + words[13] + 0xA9E3E905; /* 29 */
        a = (a << 5 | a >>> 27) + b;
        d += ((a & c) | (b & ~c)) + words[2] + 0xFCEFA3F8; /* 30 */
        d = (d << 9 | d >>> 23) + a;
        c += ((d & b) | (a & ~b)) + words[7] + 0x676F02D9; /* 31 */
        c = (c << 14 | c >>> 18) + d;
        b += ((c & a) | (d & ~a)) + words[12] + 0x8D2A4C8A; /* 32 */
        b = (b << 20 | b >>> 12) + c;

        /* Round 3 */
        a += (b ^ c ^ d) + words[5] + 0xFFFA3942; /* 33 */
        // Round 3 uses XOR of the three other words, visits the message words in steps of 3
        // starting at word 5, and rotates by 4, 11, 16 and 23.
        a = (a << 4 | a >>> 28) + b;
        d += (a ^ b ^ c) + words[8] + 0x8771F681; /* 34 */
        d = (d << 11 | d >>> 21) + a;
        c += (d ^ a ^ b) + words[11] + 0x6D9D6122; /* 35 */
        c = (c << 16 | c >>> 16) + d;
        b += (c ^ d ^ a) + words[14] + 0xFDE5380C; /* 36 */
        b = (b << 23 | b >>> 9) + c;
        a += (b ^ c ^ d) + words[1] + 0xA4BEEA44; /* 37 */
        a = (a << 4 | a >>> 28) + b;
        d += (a ^ b ^ c) + words[4] + 0x4BDECFA9; /* 38 */
        d = (d << 11 | d >>> 21) + a;
        c += (d ^ a ^ b) + words[7] + 0xF6BB4B60; /* 39 */
        c = (c << 16 | c >>> 16) + d;
        b += (c ^ d ^ a) + words[10] + 0xBEBFBC70; /* 40 */
        b = (b << 23 | b >>> 9) + c;
        a += (b ^ c ^ d) + words[13] + 0x289B7EC6; /* 41 */
        a = (a << 4 | a >>> 28) + b;
        d += (a ^ b ^ c) + words[0] + 0xEAA127FA; /* 42 */
        d = (d << 11 | d >>> 21) + a;
        c += (d ^ a ^ b) + words[3] + 0xD4EF3085; /* 43 */
        c = (c << 16 | c >>> 16) + d;
        b += (c ^ d ^ a) + words[6] + 0x04881D05; /* 44 */
        b = (b << 23 | b >>> 9) + c;
        a += (b ^ c ^ d) + words[9] + 0xD9D4D039; /* 45 */
        a = (a << 4 | a >>> 28) + b;
        d += (a ^ b ^ c) + words[12] + 0xE6DB99E5; /* 46 */
        d = (d << 11 | d >>> 21) + a;
        c += (d ^ a ^ b) + words[15] + 0x1FA27CF8; /* 47 */
        c = (c << 16 | c >>> 16) + d;
        b += (c ^ d ^ a) + words[2] + 0xC4AC5665; /* 48 */
        b = (b << 23 | b >>> 9) + c;

        /* Round 4 */
        a += (c ^ (b | ~d)) + words[0] + 0xF4292244; /* 49 */
        // Round 4 visits the message words in steps of 7 starting at word 0 and rotates by 6, 10,
        // 15 and 21.
        a = (a << 6 | a >>> 26) + b;
        d += (b ^ (a | ~c)) + words[7] + 0x432AFF97; /* 50 */
        d = (d << 10 | d >>> 22) + a;
        c += (a ^ (d | ~b)) + words[14] + 0xAB9423A7; /* 51 */
        c = (c << 15 | c >>> 17) + d;
        b += (d ^ (c | ~a)) + words[5] + 0xFC93A039; /* 52 */
        b = (b << 21 | b >>> 11) + c;
        a += (c ^ (b | ~d)) + words[12] + 0x655B59C3; /* 53 */
        a = (a << 6 | a >>> 26) + b;
        d += (b ^ (a | ~c)) + words[3] + 0x8F0CCC92; /* 54 */
        d = (d << 10 | d >>> 22) + a;
        c += (a ^ (d | ~b)) + words[10] + 0xFFEFF47D; /* 55 */
        c = (c << 15 | c >>> 17) + d;
        b += (d ^ (c | ~a)) + words[1] + 0x85845DD1; /* 56 */
        b = (b << 21 | b >>> 11) + c;
        a += (c ^ (b | ~d)) + words[8] + 0x6FA87E4F; /* 57 */
        a = (a << 6 | a >>> 26) + b;
        d += (b ^ (a | ~c)) + words[15] + 0xFE2CE6E0; /* 58 */
        d = (d << 10 | d >>> 22) + a;
        c += (a ^ (d | ~b)) + words[6] + 0xA3014314; /* 59 */
        c = (c << 15 | c >>> 17) + d;
        b += (d ^ (c | ~a)) + words[13] + 0x4E0811A1; /* 60 */
        b = (b << 21 | b >>> 11) + c;
        a += (c ^ (b | ~d)) + words[4] + 0xF7537E82; /* 61 */
        a = (a << 6 | a >>> 26) + b;
        d += (b ^ (a | ~c)) + words[11] + 0xBD3AF235; /* 62 */
        d = (d << 10 | d >>> 22) + a;
        c += (a ^ (d | ~b)) + words[2] + 0x2AD7D2BB; /* 63 */
        c = (c << 15 | c >>> 17) + d;
        b += (d ^ (c | ~a)) + words[9] + 0xEB86D391; /* 64 */
        b = (b << 21 | b >>> 11) + c;

        // Adding, rather than assigning, carries every earlier block into the result. Int overflow
        // wraps modulo 2^32 as intended.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Builds the final one or two blocks from a tail of fewer than 64 bytes: the tail, then a
     * single 0x80 byte, then zeros, then the total message length in bits as 8 little-endian
     * bytes. totalLength is the whole message length in bytes, not the tail length.
     */
    private static byte[] padMessage(byte[] message, int offset, int length, long totalLength) {
        // Addition binds tighter than &, so the value is (length + 72) rounded down to a multiple
        // of 64. A tail of 0 or 55 gives 64, a one-block pad. A tail of 56 or 63 gives 128,
        // because the marker byte and the 8 length bytes no longer fit in one block.
        int paddedLength = length + 8 + 64 & ~0x3f;
        byte[] paddingBuffer = new byte[paddedLength];
        System.arraycopy(message, offset, paddingBuffer, 0, length);
        if (paddedLength - 8 > length) {
            // The marker sits directly after the last data byte. Everything from there up to the
            // last 8 bytes is zero.
            paddingBuffer[length] = (byte) 128;
            int i = length + 1;
            while (i < paddedLength - 8) {
                paddingBuffer[i] = 0;
                i++;
            }
        }

        // The length goes in as a bit count. A long keeps this from overflowing for streams past
        // 256 MB, and only the low 64 bits are stored.
        long bitLength = 8L * totalLength;
        for (int i = 0; i < 8; i++) {
            paddingBuffer[paddedLength - 8 + i] = (byte) (int) (bitLength & 0xffL);
            bitLength >>= 8;
        }

        return paddingBuffer;
    }

    /**
     * A null s throws NullPointerException from toCharArray. The empty string yields the digest of
     * an empty message.
     */
    public static byte[] digestString(String s) {
        return digestChars(s.toCharArray());
    }

    /**
     * Each char becomes two bytes, high byte first. For example, 'A' (0x0041) gives 00 41, so the
     * result differs from hashing a one-byte-per-char encoding of the same text.
     */
    public static final byte[] digestChars(char[] chars) {
        byte[] byteData = new byte[chars.length * 2];
        int index = 0;
        for (int i = 0; i < chars.length; i++) {
            byteData[index++] = (byte) (chars[i] >>> 8 & 0xff);
            byteData[index++] = (byte) (chars[i] & 0xff);
        }

        // The byte array is freshly built here, so the range always starts at 0.
        return digestRange(byteData, 0, byteData.length);
    }

    public static byte[] digest(byte[] byteData) {
        return digestRange(byteData, 0, byteData.length);
    }

    public static byte[] digestRange(byte[] message, int offset, int length) {

        // Every digest starts from these same four fixed words. Changing any of them changes every
        // result.
        int A = 0x67452301, B = 0xEFCDAB89, C = 0x98BADCFE, D = 0x10325476;
        int state[] = {A, B, C, D};

        int unpackedWords[] = new int[16];
        int i = offset;
        // Consumes whole 64-byte blocks only. With offset 0 and 100 bytes, one block is processed,
        // and i stops at 64 with 36 bytes left over.
        while (i + 63 < offset + length) {
            processBlock(state, message, i, unpackedWords);
            i += 64;
        }

        // Padding
        byte[] paddingBuffer = padMessage(message, i, offset + length - i, length);
        // The leftover bytes, fewer than 64, are padded using the full length as the total. The
        // 36-byte tail gives a 64-byte pad, so only one more block is processed, while a 56-byte
        // tail gives 128 bytes and a second block.
        processBlock(state, paddingBuffer, 0, unpackedWords);
        if (paddingBuffer.length > 64) {
            processBlock(state, paddingBuffer, 64, unpackedWords);
        }

        return packWords(state);
    }

    /**
     * Reads the stream in 64 KB chunks and processes every whole block in each chunk. The stream
     * is always closed when this method returns or throws.
     */
    public static byte[] digestStream(InputStream stream) throws IOException {

        int A = 0x67452301, B = 0xEFCDAB89, C = 0x98BADCFE, D = 0x10325476;
        int state[] = {A, B, C, D};


        int unpackedWords[] = new int[16];

        final int LENGTH = 64 * 1024;
        byte[] byteData = new byte[LENGTH];
        int i = 0;
        int ti = 0;
        long totalLength = 0;
        try {
            while (true) {
                // read may fill only part of the buffer, so reading goes on until the buffer is
                // full or the stream ends. i holds the count for this chunk, or -1 at end of stream.
                i = stream.read(byteData);
                if (i == -1)
                    break;
                int n;
                while (i < LENGTH && (n = stream.read(byteData, i, LENGTH - i)) != -1)
                    i += n;
                // Only counts from actual reads are added, so the -1 at end of stream never lowers
                // the total.
                totalLength += i;
                ti = 0;
                while (ti + 63 < i) {
                    processBlock(state, byteData, ti, unpackedWords);
                    ti += 64;
                }

                // a read that is not a whole number of blocks is taken as the last one
                if (i != ti)
                    break;
            }

            // If the stream ended right after a full set of blocks (or was empty), i is -1.
            // Resetting both values to 0 makes padMessage get an empty tail: an empty stream
            // becomes one 64-byte block whose length field is 0.
            if (i < 0) {
                i = 0;
                ti = 0;
            }
            // Padding
            byte[] paddingBuffer = padMessage(byteData, ti, i - ti, totalLength);
            // The tail starts at ti, where block processing stopped, and holds the i - ti
            // unprocessed bytes from the last read. It is padded with the running total of all
            // bytes read.
            processBlock(state, paddingBuffer, 0, unpackedWords);
            if (paddingBuffer.length > 64) {
                processBlock(state, paddingBuffer, 64, unpackedWords);
            }

            return packWords(state);
        } finally {
            // Closing happens in finally, so an IOException from read or close still leaves no
            // open stream behind. An exception from close itself would replace one thrown earlier.
            stream.close();
        }
    }

}
