package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class SkipSegment extends SegmentBody {
	protected SkipSegment(SegmentHeader header) {
		super(header);
	}

	@Override
	protected void parseBody(Jbig2Document c, BinaryStream stream) throws SQLException {
		// Moves past the data length from the header without reading any of it.
		stream.seek(stream.position() + header.getDataLength());
	}

}
