package com.valsalia.pdf.font;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.IntHashtable;

import java.sql.SQLException;

class TwoByteFirstDecoder implements ByteDecoder {

    /** character table for single byte codes */
    char[] singleByteTable;
    /** code map for single byte codes; null if empty */
    IntHashtable singleCodeMap;

    /** codemap for double byte codes,first char is leading bytes,null for empty */
    IntHashtable doubleCodeMap;

    @Override
    public void decode(CharStringBuilder out, byte[] bytes, int offset,
            int count) throws SQLException {
        char[] chars;
        int code;

        int i = offset;
        for (int len = count + offset; i < len; i++) {
            code = bytes[i] & 0xFF;

            if (doubleCodeMap != null && i < len - 1
                    && (chars = (char[]) doubleCodeMap.get(((code << 8) | (bytes[i + 1] & 0xFF)))) != null) {
                i++;
                out.append(chars);
            } else {
                if (singleCodeMap != null) {
                    chars = (char[]) singleCodeMap.get(code);
                    if (chars != null) {
                        out.append(chars);
                        continue;
                    }
                }
                out.append(singleByteTable[code]);
            }

        }

    }

}
