package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.pdf.stream.TableUtil;

import java.sql.SQLException;

/**
 * OutlineFontTable
 */

class GlyfTable extends FontTable {
	/**
	 * Glyph datas cache
	 */
	private GlyphData[] glyphs;
	/**
	 * LocaTable for get an glyph index offset.
	 */
	private LocaTable locaTable;
	/**
	 * HmtxTable for get a glyph width.
	 */
	private HmtxTable hmtxTable;
	private transient TableDirectory tableReader;
	
	/**
	 * Depends on loca, hmtx and maxp tables already being available from ttf for this face index.
	 */
	protected GlyfTable(int index, FontFile ttf, TableDirectory text)
			throws SQLException {
		super(1735162214);
		this.tableReader = text;
		locaTable = (LocaTable) ttf.getTable(index, 1819239265);
		hmtxTable = (HmtxTable) ttf.getTable(index, 1752003704);
		HorizontalHeaderTable maxp = (HorizontalHeaderTable) ttf.getTable(index,
				1835104368);
		// The cache size comes from the maxp glyph count; getGlyph returns null for any index
		// at or past it.
		glyphs = new GlyphData[maxp.getNumGlyphs()];
	}

	public GlyphData getGlyph(int index) throws SQLException {
		// Negative indexes are not guarded here.
		if (index < glyphs.length) {
			// read the glyph lazily, only when it has data
			if (glyphs[index] == null && locaTable.getGlyphLength(index) > 0) {
				short leftBearing = hmtxTable == null ? 0 : hmtxTable.getLeftSideBearing(index);
				glyphs[index] = GlyphData.readGlyph(tableReader.openStream(),
						locaTable.getGlyphOffset(index),
						leftBearing);
			}
			return glyphs[index];
		} else {
			return null;
		}
	}

	@Override
	public void writeTo(BinaryStream range, ByteSerialBuffer writer)
			throws SQLException {
		super.writeTo(range, writer);
		// Goes through getGlyph so glyphs not yet read are loaded before writing.
		for (int i = 0; i < glyphs.length; i++) {
			GlyphData glyph = getGlyph(i);
			if (glyph != null) {
				glyph.writeTo(range, writer);
			}
		}
		TableUtil.flush(range, writer);
	}

}
