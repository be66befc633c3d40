package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

/**
 * The 'hmtx' table: advance width and left side bearing of each glyph.
 */
public class HmtxTable extends FontTable {
	private int[] advances = new int[0];
	private short[] leftSideBearings = new short[0];

	HmtxTable(int faceIndex, FontFile file, TableDirectory directory) throws SQLException {
		super(0x686D7478);
		if (directory != null) {
			HheaTable hhea = (HheaTable) file.getTable(faceIndex, 0x68686561);
			HorizontalHeaderTable maxp = (HorizontalHeaderTable) file.getTable(faceIndex, 0x6D617870);
			int metrics = hhea == null ? 0 : hhea.numberOfHMetrics;
			int glyphs = Math.max(maxp == null ? 0 : maxp.getNumGlyphs(), metrics);
			BinaryStream in = directory.openStream();
			// a damaged table may hold fewer entries than the headers claim
			int available = (int) (in.length() / 2);
			metrics = Math.min(metrics, available / 2);
			glyphs = Math.min(glyphs, metrics + available - 2 * metrics);
			advances = new int[metrics];
			leftSideBearings = new short[glyphs];
			for (int i = 0; i < metrics; i++) {
				advances[i] = in.readUnsignedShort();
				leftSideBearings[i] = in.readShort();
			}
			for (int i = metrics; i < glyphs; i++) {
				leftSideBearings[i] = in.readShort();
			}
		}
	}

	/**
	 * Advance width of a glyph in font units; glyphs past the last metric take its advance.
	 */
	public int getAdvance(int glyphIndex) {
		if (advances.length == 0 || glyphIndex < 0) {
			return 0;
		}
		return advances[Math.min(glyphIndex, advances.length - 1)];
	}

	public short getLeftSideBearing(int glyphIndex) {
		return glyphIndex >= 0 && glyphIndex < leftSideBearings.length ? leftSideBearings[glyphIndex] : 0;
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		super.writeTo(out, buffer);
		for (int i = 0; i < leftSideBearings.length; i++) {
			if (i < advances.length) {
				buffer.writeRawShort((short) advances[i]);
			}
			buffer.writeRawShort(leftSideBearings[i]);
		}
	}
}
