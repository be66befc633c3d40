package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.pdf.stream.RangeStreamSource;

import java.sql.SQLException;

class TableDirectory {
	private BinaryStream source;
	int tag;
	int checksum;
	private int offset;
	private int length;

	protected BinaryStream openStream() {
		// Builds a view over the source from offset and length as read in the
		// constructor.
		return new RangeStreamSource(source, offset, length);
	}

	/**
	 * Reads four ints in order from the current position, which advances the stream past them.
	 */
	protected TableDirectory(BinaryStream font) throws SQLException {
		source = font;
		tag = font.readInt();
		checksum = font.readInt();
		offset = font.readInt();
		length = font.readInt();
	}

}
