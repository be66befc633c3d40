package com.valsalia.pdf.font;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.IntHashtable;

import java.sql.SQLException;

class CodeMapDecoder implements ByteDecoder {

    /**
     * character table indexed by single byte codes; a zero entry for a code of
     * 0x80 or above marks a leading byte, and the two-byte code then indexes
     * the same table
     */
    char[] singleByteTable;
    IntHashtable codeMap;
    IntHashtable doubleByteMap;

    @Override
    public void decode(CharStringBuilder out, byte[] bytes, int offset,
            int count) throws SQLException {
        char[] chars;
        int code;
        char c;

        int i = offset;
        for (int len = count + offset; i < len; i++) {
            code = bytes[i] & 0xFF;

            if (codeMap != null && (chars = (char[]) codeMap.get(code)) != null) {
                out.append(chars);
                continue;
            }

            c = singleByteTable[code];
            if (code >= 0x80 && c == 0 && i < len - 1) {
                i++;
                c = (char) ((code << 8) | (bytes[i] & 0xFF));
                if (doubleByteMap != null
                        && (chars = (char[]) doubleByteMap.get(c)) != null) {
                    out.append(chars);
                    continue;
                }

                c = singleByteTable[c];
            }

            out.append(c);
        }

    }

}
