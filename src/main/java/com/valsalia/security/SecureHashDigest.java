/*
 * Computes SHA-1 digests in plain Java code. update packs each byte into a 16-word block and, on
 * every 64th byte, calls processBlock, which runs 80 steps over a copy of the five-word state and
 * adds the result back. finalize appends the 0x80 marker, zero fill and 64-bit bit count, then
 * copies the state out big-endian. The static helpers run this sequence on a fresh instance and
 * return its digest field, so an instance serves one message unless initialize is called again.
 */
package com.valsalia.security;

import java.io.IOException;
import java.io.InputStream;

public class SecureHashDigest {
    public static final int DIGEST_SIZE = 160 >> 3;
    private int[] state;
    /**
     * Holds the current 64-byte block as 16 words. update stores bytes little-endian, round one
     * swaps them in place, and later steps overwrite slots with expanded schedule words.
     */
    private int[] words;
    private byte[] digest;
    /**
     * Counts bits, 8 per byte, which is the length finalize appends.
     */
    private long byteCount;
    private int blockOffset;

    /**
     * Creates an SHA-1 with an empty data block and an initialized
     * internal state, ready to be updated with input data.
     */
    public SecureHashDigest() {
        state = new int[5];
        words = new int[16];
        digest = new byte[DIGEST_SIZE];
        initialize();
    }

    /**
     * Clears the state, the digest and the data block.
     */
    public void reset() {
        // Zeroes state instead of loading the starting constants, so initialize must run before
        // the instance hashes again.
        int i;
        for (i = 0; i < state.length; ++i) {
            state[i] = 0;
        }

        byteCount = 0;

        for (i = 0; i < digest.length; ++i) {
            digest[i] = 0;
        }

        for (i = 0; i < words.length; ++i) {
            words[i] = 0;
        }
        blockOffset = 0;
    }

    /**
     * The words buffer needs no clearing, because processBlock only runs after all 64 bytes of a
     * block have been written over it.
     */
    public void initialize() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;

        byteCount = 0;
        digest = new byte[DIGEST_SIZE];
        blockOffset = 0;
    }

    /**
     * Adds one byte data to the data block vector, and update the internal
     * state .
     *
     * @param b the byte data
     */
    public void update(byte b) {
        // Byte n of a group of four goes to bits 8*n upward. The old byte is masked out first
        // because words still holds the previous block.
        int shift = (blockOffset & 0x3) << 3;
        byteCount += 8;
        words[blockOffset >> 2] &= ~(0xff << shift);
        words[blockOffset >> 2] |= ((int) b & 0xff) << shift;
        ++blockOffset;
        if (blockOffset == 64) {
            processBlock();
            blockOffset = 0;
        }
    }

    /**
     * Adds a byte array to the data block vector, and updates
     * the internal digest state from it.
     *
     * @param inputBytes the input byte array
     */
    public void updateBytes(byte[] inputBytes) {
        for (int i = 0; i < inputBytes.length; ++i) {
            update(inputBytes[i]);
        }
    }

    /**
     * Appends the padding and the message length, then writes the digest.
     */
    @Override
    public void finalize() {
        // The length bytes are taken before padding because each padding update also adds 8 to
        // byteCount. Example: for 3 bytes, 0x80 goes to offset 3, zeros fill 4 to 55 and the
        // length 24 fills 56 to 63, completing one block. A 56-byte message puts 0x80 at 56, so
        // the zeros run through processBlock and on to offset 56 of a second block.
        byte[] lengthBytes = new byte[8];

        for (int i = 0; i < 8; ++i) {
            lengthBytes[i] = (byte) ((byteCount >>> ((7 - i) << 3)) & 0xff);
        }
        update((byte) 0x80);
        while (blockOffset != 56) {
            update((byte) 0);
        }
        for (int i = 0; i < lengthBytes.length; ++i) {
            update(lengthBytes[i]);
        }
        digest = new byte[DIGEST_SIZE];
        // Digest byte i is bits 24 - 8*(i % 4) of state[i / 4], giving big-endian output.
        for (int i = 0; i < DIGEST_SIZE; ++i) {
            digest[i] = (byte) ((state[i >> 2] >> ((3 - (i & 0x3)) << 3)) & 0xff);
        }
    }

    /**
     * Works on a copy of the state and adds it back at the end. Instead of shifting five
     * variables, each call names the slots acting as a to e, and the pattern rotates by one slot
     * per step, repeating every five steps. Steps 0 to 15 read message words, and steps 16 to 19
     * keep the round-one function with expanded words.
     */
    void processBlock() {
        //current hashes
        int[] hashes = new int[5];
        hashes[0] = state[0];
        hashes[1] = state[1];
        hashes[2] = state[2];
        hashes[3] = state[3];
        hashes[4] = state[4];
        roundOne(hashes, 0, 1, 2, 3, 4, 0);
        roundOne(hashes, 4, 0, 1, 2, 3, 1);
        roundOne(hashes, 3, 4, 0, 1, 2, 2);
        roundOne(hashes, 2, 3, 4, 0, 1, 3);
        roundOne(hashes, 1, 2, 3, 4, 0, 4);
        roundOne(hashes, 0, 1, 2, 3, 4, 5);
        roundOne(hashes, 4, 0, 1, 2, 3, 6);
        roundOne(hashes, 3, 4, 0, 1, 2, 7);
        roundOne(hashes, 2, 3, 4, 0, 1, 8);
        roundOne(hashes, 1, 2, 3, 4, 0, 9);
        roundOne(hashes, 0, 1, 2, 3, 4, 10);
        roundOne(hashes, 4, 0, 1, 2, 3, 11);
        roundOne(hashes, 3, 4, 0, 1, 2, 12);
        roundOne(hashes, 2, 3, 4, 0, 1, 13);
        roundOne(hashes, 1, 2, 3, 4, 0, 14);
        roundOne(hashes, 0, 1, 2, 3, 4, 15);
        roundOneExpanded(hashes, 4, 0, 1, 2, 3, 16);
        roundOneExpanded(hashes, 3, 4, 0, 1, 2, 17);
        roundOneExpanded(hashes, 2, 3, 4, 0, 1, 18);
        roundOneExpanded(hashes, 1, 2, 3, 4, 0, 19);
        roundTwo(hashes, 0, 1, 2, 3, 4, 20);
        roundTwo(hashes, 4, 0, 1, 2, 3, 21);
        roundTwo(hashes, 3, 4, 0, 1, 2, 22);
        roundTwo(hashes, 2, 3, 4, 0, 1, 23);
        roundTwo(hashes, 1, 2, 3, 4, 0, 24);
        roundTwo(hashes, 0, 1, 2, 3, 4, 25);
        roundTwo(hashes, 4, 0, 1, 2, 3, 26);
        roundTwo(hashes, 3, 4, 0, 1, 2, 27);
        roundTwo(hashes, 2, 3, 4, 0, 1, 28);
        roundTwo(hashes, 1, 2, 3, 4, 0, 29);
        roundTwo(hashes, 0, 1, 2, 3, 4, 30);
        roundTwo(hashes, 4, 0, 1, 2, 3, 31);
        roundTwo(hashes, 3, 4, 0, 1, 2, 32);
        roundTwo(hashes, 2, 3, 4, 0, 1, 33);
        roundTwo(hashes, 1, 2, 3, 4, 0, 34);
        roundTwo(hashes, 0, 1, 2, 3, 4, 35);
        roundTwo(hashes, 4, 0, 1, 2, 3, 36);
        roundTwo(hashes, 3, 4, 0, 1, 2, 37);
        roundTwo(hashes, 2, 3, 4, 0, 1, 38);
        roundTwo(hashes, 1, 2, 3, 4, 0, 39);
        roundThree(hashes, 0, 1, 2, 3, 4, 40);
        roundThree(hashes, 4, 0, 1, 2, 3, 41);
        roundThree(hashes, 3, 4, 0, 1, 2, 42);
        roundThree(hashes, 2, 3, 4, 0, 1, 43);
        roundThree(hashes, 1, 2, 3, 4, 0, 44);
        roundThree(hashes, 0, 1, 2, 3, 4, 45);
        roundThree(hashes, 4, 0, 1, 2, 3, 46);
        roundThree(hashes, 3, 4, 0, 1, 2, 47);
        roundThree(hashes, 2, 3, 4, 0, 1, 48);
        roundThree(hashes, 1, 2, 3, 4, 0, 49);
        roundThree(hashes, 0, 1, 2, 3, 4, 50);
        roundThree(hashes, 4, 0, 1, 2, 3, 51);
        roundThree(hashes, 3, 4, 0, 1, 2, 52);
        roundThree(hashes, 2, 3, 4, 0, 1, 53);
        roundThree(hashes, 1, 2, 3, 4, 0, 54);
        roundThree(hashes, 0, 1, 2, 3, 4, 55);
        roundThree(hashes, 4, 0, 1, 2, 3, 56);
        roundThree(hashes, 3, 4, 0, 1, 2, 57);
        roundThree(hashes, 2, 3, 4, 0, 1, 58);
        roundThree(hashes, 1, 2, 3, 4, 0, 59);
        roundFour(hashes, 0, 1, 2, 3, 4, 60);
        roundFour(hashes, 4, 0, 1, 2, 3, 61);
        roundFour(hashes, 3, 4, 0, 1, 2, 62);
        roundFour(hashes, 2, 3, 4, 0, 1, 63);
        roundFour(hashes, 1, 2, 3, 4, 0, 64);
        roundFour(hashes, 0, 1, 2, 3, 4, 65);
        roundFour(hashes, 4, 0, 1, 2, 3, 66);
        roundFour(hashes, 3, 4, 0, 1, 2, 67);
        roundFour(hashes, 2, 3, 4, 0, 1, 68);
        roundFour(hashes, 1, 2, 3, 4, 0, 69);
        roundFour(hashes, 0, 1, 2, 3, 4, 70);
        roundFour(hashes, 4, 0, 1, 2, 3, 71);
        roundFour(hashes, 3, 4, 0, 1, 2, 72);
        roundFour(hashes, 2, 3, 4, 0, 1, 73);
        roundFour(hashes, 1, 2, 3, 4, 0, 74);
        roundFour(hashes, 0, 1, 2, 3, 4, 75);
        roundFour(hashes, 4, 0, 1, 2, 3, 76);
        roundFour(hashes, 3, 4, 0, 1, 2, 77);
        roundFour(hashes, 2, 3, 4, 0, 1, 78);
        roundFour(hashes, 1, 2, 3, 4, 0, 79);
        state[0] += hashes[0];
        state[1] += hashes[1];
        state[2] += hashes[2];
        state[3] += hashes[3];
        state[4] += hashes[4];
    }

    /**
     * (b & (c ^ d)) ^ d picks the bit of c where b is 1 and the bit of d where b is 0, the SHA-1
     * choose function.
     */
    final void roundOne(int[] hashes, int a, int b, int c, int d, int e, int i) {
        hashes[e] += ((hashes[b] & (hashes[c] ^ hashes[d]) ^ hashes[d])) + swapBytesWord(i) + 0x5a827999 + rotateLeft(hashes[a], 5);
        hashes[b] = rotateLeft(hashes[b], 30);
    }

    final void roundOneExpanded(int[] hashes, int a, int b, int c, int d, int e, int i) {
        hashes[e] += ((hashes[b] & (hashes[c] ^ hashes[d]) ^ hashes[d])) + expandWord(i) + 0x5a827999 + rotateLeft(hashes[a], 5);
        hashes[b] = rotateLeft(hashes[b], 30);
    }

    final void roundTwo(int[] hashes, int a, int b, int c, int d, int e, int i) {
        hashes[e] += (hashes[b] ^ hashes[c] ^ hashes[d]) + expandWord(i) + 0x6ed9eba1 + rotateLeft(hashes[a], 5);
        hashes[b] = rotateLeft(hashes[b], 30);
    }

    /**
     * (b | c) & d | b & c is the per-bit majority of b, c and d, and subtracting 0x70e44324 equals
     * adding 0x8f1bbcdc modulo 2^32.
     */
    final void roundThree(int[] hashes, int a, int b, int c, int d, int e, int i) {
        hashes[e] += ((hashes[b] | hashes[c]) & hashes[d] | hashes[b] & hashes[c]) + expandWord(i) - 0x70e44324 + rotateLeft(hashes[a], 5);
        hashes[b] = rotateLeft(hashes[b], 30);
    }

    /**
     * Uses the same parity function as roundTwo; subtracting 0x359d3e2a equals adding 0xca62c1d6
     * modulo 2^32.
     */
    final void roundFour(int[] hashes, int a, int b, int c, int d, int e, int i) {
        hashes[e] += (hashes[b] ^ hashes[c] ^ hashes[d]) + expandWord(i) - 0x359d3e2a + rotateLeft(hashes[a], 5);
        hashes[b] = rotateLeft(hashes[b], 30);
    }

    final int rotateLeft(int lvalue, int amount) {
        return (lvalue << amount) | (lvalue >>> (32 - amount));
    }

    final int swapBytesWord(int hint) {
        // Rotating by 24 puts two bytes in place and rotating by 8 places the other two, reversing
        // the byte order: 0x04030201 becomes 0x01020304. The result is stored back, so expandWord
        // later reads big-endian words.
        words[hint] = ((rotateLeft(words[hint], 24) & 0xff00ff00) | (rotateLeft(words[hint], 8) & 0x00ff00ff));
        return words[hint];
    }

    final int expandWord(int hint) {
        // The buffer is circular: slots (i+13), (i+8) and (i+2) modulo 16 hold steps i-3, i-8 and
        // i-14. Slot i & 15 still holds step i-16 until this overwrites it, which holds only while
        // steps run in increasing order.
        words[hint & 0xf] = rotateLeft((words[(hint + 13) & 0xf]) ^ (words[(hint + 8) & 0xf]) ^ (words[(hint + 2) & 0xf]) ^ (words[hint & 0xf]), 1);
        return words[hint & 0xf];
    }

    /**
     * Returns the digest computed from a byte array.
     *
     * @param inputBytes the input byte array
     * @return a SHA-1 digest of size 20 bytes
     */
    public static byte[] digest(byte[] inputBytes) {
        return digestRange(inputBytes, 0, inputBytes.length);
    }

    /**
     * Returns the digest computed from a range of a byte array.
     *
     * @param array the input byte array
     * @param start start of range
     * @param len   length of range
     * @return a SHA-1 digest of size 20 bytes
     */
    public static byte[] digestRange(byte[] array, int start, int len) {
        // A negative len hashes nothing and yields the empty-message digest, and a range past the
        // array end throws ArrayIndexOutOfBoundsException.
        SecureHashDigest sha1 = new SecureHashDigest();
        int end = start + len;
        for (int i = start; i < end; i++) {
            sha1.update(array[i]);
        }
        sha1.finalize();
        return sha1.digest;
    }


    /**
     * Returns the digest computed from a stream.
     * The stream is closed when this method returns.
     * The method uses a block of size 65536 for reading the stream.
     *
     * @param inputStream the input stream
     * @return a SHA-1 digest of size 20 bytes
     */
    public static byte[] digestStream(InputStream inputStream) throws IOException {
        SecureHashDigest sha1 = new SecureHashDigest();
        try {
            byte[] buf = new byte[64 * 1024];
            int nBytes = 0;
            // read can return fewer bytes than the buffer holds, so only the first nBytes are
            // hashed.
            while ((nBytes = inputStream.read(buf)) != -1) {
                for (int i = 0; i < nBytes; i++) {
                    sha1.update(buf[i]);
                }
            }
            sha1.finalize();
            return sha1.digest;
        } finally {
            inputStream.close();
        }
    }
}
