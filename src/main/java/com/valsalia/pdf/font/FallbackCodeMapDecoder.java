/*
 * Decodes one byte at a time through charMap, reading a second byte only when a byte of 0x80 or
 * above maps to 0 and another byte follows.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.CharStringBuilder;

import java.sql.SQLException;

/**
 * Decode bytes using a charMap. Fall back to a two-byte code in the case that
 * a single-byte char code of 0x80 or above is not defined.
 */
class FallbackCodeMapDecoder implements ByteDecoder {

    char[] charMap;

    @Override
    public void decode(CharStringBuilder buffer,
                       byte[] bytes, int offset, int len) throws SQLException {
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            int code = bytes[i] & 0xff;
            char ch = charMap[code];
            if (code >= 0x80 && ch == 0 && i < end - 1) {
                // Fall back.
                code = code << 8 | bytes[++i] & 0xff;
                ch = charMap[code];
            }
            buffer.append(ch);
        }
    }
}
