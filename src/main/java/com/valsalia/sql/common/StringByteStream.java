/*
 * Streams a string's characters as bytes, two per char with the high byte first, so a string of n
 * chars yields 2n bytes and then -1.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the characters of a string as bytes, high byte first.
 */
public class StringByteStream extends InputStream {
    private String text;

    private int charIndex = 0;

    private int remaining;

    private boolean pendingLowByte = false;

    public StringByteStream(String content) {
        text = content;
        remaining = content.length() * 2;
    }

    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }

        remaining--;
        char ch = text.charAt(charIndex);
        // The second byte of a char is the only point where charIndex advances; for example 'A'
        // (0x0041) reads as 0, then 65.
        if (pendingLowByte) {
            pendingLowByte = false;
            charIndex++;
            return (ch & 0xff);
        }

        pendingLowByte = true;
        return (ch & 0xff00) >> 8;
    }

    public int available() throws IOException {
        return remaining;
    }
}
