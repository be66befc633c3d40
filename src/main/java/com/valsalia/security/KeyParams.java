package com.valsalia.security;

/**
 * The 8-byte DES key taken from length bytes of a key: longer keys are folded into 8 bytes by
 * XOR, shorter ones are zero-filled. With checkParity set, each byte gets odd parity.
 */
public class KeyParams {
    final byte[] key = new byte[8];

    public KeyParams(byte[] keyBytes, int offset, int length, boolean checkParity) {
        for (int i = 0; i < length; i++)
            key[i % 8] ^= keyBytes[offset + i];
        if (checkParity)
            for (int i = 0; i < 8; i++) {
                int b = key[i] & 0xfe;
                key[i] = (byte)(Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
            }
    }
}
