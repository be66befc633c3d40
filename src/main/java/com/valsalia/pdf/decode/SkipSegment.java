package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;

import java.sql.SQLException;

class SkipSegment extends PdfElement {
	protected SkipSegment(PdfBaseObject header) {
		super(header);
	}

	@Override
	protected void parseData(DecodeContext c, BinaryStream stream) throws SQLException {
		// Moves past the data length from the header without reading any of it.
		stream.seek(stream.position() + dict.getDataLength());
	}

}
