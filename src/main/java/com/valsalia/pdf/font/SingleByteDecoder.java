/*
 * Decodes each byte on its own by looking up its unsigned value in a character table.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.CharStringBuilder;

import java.sql.SQLException;

class SingleByteDecoder implements ByteDecoder {
    char[] table;

    SingleByteDecoder(char[] table) {
        this.table = table;
    }

    @Override
    public void decode(CharStringBuilder out, byte[] bytes, int offset,
            int count) throws SQLException {

        int i = offset;
        // Masking with 0xFF turns byte -1 into index 255.
        for (int len = count + offset; i < len; i++)
            out.append(table[bytes[i] & 0xFF]);
    }

}
