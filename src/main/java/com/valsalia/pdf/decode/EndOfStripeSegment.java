/*
 * Skips an end-of-stripe segment's body by moving the stream past the data length its header
 * declares, without decoding anything.
 */
package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class EndOfStripeSegment extends SegmentBody {

    protected EndOfStripeSegment(SegmentHeader header) { super(header); }
    
    @Override
    protected void parseBody(
    		Jbig2Document document,
    		BinaryStream stream)
    throws SQLException {
        stream.seek(stream.position() + header.getDataLength());
    }
}
