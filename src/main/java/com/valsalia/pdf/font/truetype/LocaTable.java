package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

/**
 * The 'loca' table: offset of each glyph in 'glyf'.
 */
class LocaTable extends FontTable {
	private int[] offsets = new int[1];
	private short format;

	LocaTable(int faceIndex, FontFile file, TableDirectory directory) throws SQLException {
		super(0x6C6F6361);
		if (directory != null) {
			HeadTable head = (HeadTable) file.getTable(faceIndex, 0x68656164);
			HorizontalHeaderTable maxp = (HorizontalHeaderTable) file.getTable(faceIndex, 0x6D617870);
			format = head == null ? 0 : head.getIndexToLocFormat();
			BinaryStream in = directory.openStream();
			int count = (int) Math.min((maxp == null ? 0 : maxp.getNumGlyphs()) + 1L,
					in.length() / (format == 0 ? 2 : 4));
			offsets = new int[Math.max(count, 1)];
			for (int i = 0; i < count; i++) {
				offsets[i] = format == 0 ? in.readUnsignedShort() * 2 : in.readInt();
			}
		}
	}

	int getGlyphOffset(int glyphIndex) {
		return glyphIndex >= 0 && glyphIndex < offsets.length ? offsets[glyphIndex] : 0;
	}

	int getGlyphLength(int glyphIndex) {
		return glyphIndex >= 0 && glyphIndex + 1 < offsets.length ? offsets[glyphIndex + 1] - offsets[glyphIndex] : 0;
	}

	@Override
	public void writeTo(BinaryStream out, ByteSerialBuffer buffer) throws SQLException {
		super.writeTo(out, buffer);
		for (int i = 0; i < offsets.length; i++) {
			if (format == 0) {
				buffer.writeRawShort((short) (offsets[i] / 2));
			} else {
				buffer.writeRawInt(offsets[i]);
			}
		}
	}
}
