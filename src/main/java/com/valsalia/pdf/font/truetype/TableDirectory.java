package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.pdf.stream.RangeStreamSource;

import java.sql.SQLException;

class TableDirectory {
	private BinaryStream source;
	int numTables;
	int searchRange;
	private int entrySelector;
	private int rangeShift;

	protected BinaryStream openStream() {
		// Builds a view over the source from entrySelector and rangeShift as read in the
		// constructor.
		return new RangeStreamSource(source, entrySelector, rangeShift);
	}

	/**
	 * Reads four ints in order from the current position, which advances the stream past them.
	 */
	protected TableDirectory(BinaryStream font) throws SQLException {
		source = font;
		numTables = font.readInt();
		searchRange = font.readInt();
		entrySelector = font.readInt();
		rangeShift = font.readInt();
	}

}
