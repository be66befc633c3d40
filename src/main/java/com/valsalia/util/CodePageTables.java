package com.valsalia.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Byte translation tables between the DOS code page 850 and the Windows code page 1252, built
 * from the JDK's charsets: each byte is decoded in one code page and encoded in the other. A
 * character the other code page lacks keeps its byte.
 */
final class CodePageTables {
    static final byte[] dosToAnsi = translate("Cp850", "Cp1252");
    static final byte[] ansiToDos = translate("Cp1252", "Cp850");

    private CodePageTables() {
    }

    private static byte[] translate(String from, String to) {
        byte[] table = new byte[256];
        Charset source = Charset.forName(from);
        CharsetEncoder target = Charset.forName(to).newEncoder();
        for (int i = 0; i < 256; i++) {
            table[i] = (byte) i;
            CharBuffer c = source.decode(ByteBuffer.wrap(new byte[] {(byte) i}));
            if (c.length() == 1 && target.canEncode(c.get(0))) {
                try {
                    table[i] = target.encode(c).get(0);
                } catch (java.nio.charset.CharacterCodingException e) {
                    // keeps the byte
                }
            }
        }
        return table;
    }
}
