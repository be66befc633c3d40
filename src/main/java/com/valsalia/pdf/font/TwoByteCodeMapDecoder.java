/*
 * Decodes byte strings as big-endian two-byte codes through charMap; a trailing odd byte is looked
 * up alone as a one-byte code.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.CharStringBuilder;

import java.sql.SQLException;

/**
 * Decodes bytes as two-byte codes through a charMap.
 */
class TwoByteCodeMapDecoder implements ByteDecoder {

    char[] charMap;

    @Override
    public void decode(CharStringBuilder buffer,
                       byte[] bytes, int offset, int len) throws SQLException {
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            int code = bytes[i] & 0xff;
            if (i < end - 1) {
                // Consumes the next byte too, so bytes 0x12 0x34 give code 0x1234.
                code = (code << 8) | (bytes[++i] & 0xff);
            }
            buffer.append(charMap[code]);
        }
    }
}
