/*
 * Contract for decoding count bytes from offset into characters appended to a builder.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.CharStringBuilder;

import java.sql.SQLException;

interface ByteDecoder {

    void decode(CharStringBuilder out, byte[] bytes, int offset, int count)
            throws SQLException;

}
