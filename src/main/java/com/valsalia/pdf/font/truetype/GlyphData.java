/*
 * Holds a glyph's contour count and bounding box as read from a stream, and writes them back as
 * five raw shorts in the same order. readGlyph seeks to a glyph's offset, reads the contour count
 * and chooses the class from it.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.stream.Writable;

import java.sql.SQLException;

/**
 * Outline Glyph data
 */
class GlyphData implements Writable {
	protected short contourCount;
	protected short xMin;
	private short yMin;
	private short xMax;
	private short yMax;
	
	protected GlyphData(short contourCount2, BinaryStream in)
			throws SQLException {
		contourCount = contourCount2;
		xMin = in.readShort();
		yMin = in.readShort();
		xMax = in.readShort();
		yMax = in.readShort();
	}

	@Override
	public void writeTo(BinaryStream range, ByteSerialBuffer writer)
			throws SQLException {
		writer.writeRawShort(contourCount);
		writer.writeRawShort(xMin);
		writer.writeRawShort(yMin);
		writer.writeRawShort(xMax);
		writer.writeRawShort(yMax);
	}

	/**
	 * Create glyph by position
	 * @param ttf BinaryStream
	 * @param position int
	 * @param lsb left side bearing
	 * @return GlyphData
	 * @throws SQLException 
	 */
	public static GlyphData readGlyph(BinaryStream ttf, int position, int lsb)
			throws SQLException {
		ttf.seek(position);
		short count = ttf.readShort();
		GlyphData data = null;
		// A count of 0 keeps only this header, -1 yields a composite glyph, and a positive count
		// yields a simple glyph that also takes the left side bearing. Any other negative count
		// throws an SQLException with code 139264.
		if (count == 0) {
			// no contours
			data = new GlyphData(count, ttf);
		} else if (count == -1) {
			// composite
			data = new CompositeGlyph(count, ttf);
		} else if (count > 0) {
			data = new SimpleGlyph(count, ttf, lsb);
		} else {
			throw DriverRegistry.newSqlException(
					"Unknown glyf numberOfContours: " + count, 139264);
		}
		return data;
	}

}
