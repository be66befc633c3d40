package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.Constants;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfStream;
import com.valsalia.pdf.font.FontDescriptor;
import com.valsalia.pdf.font.GlyphInfo;
import com.valsalia.pdf.font.SimpleFontProgram;
import com.valsalia.pdf.stream.TableUtil;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.OpenType;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.sql.SQLException;

/**
 * 
<p>Implement font program by java font</p>
 */
public class JavaFontProgram extends SimpleFontProgram {

	private Font javaFont;
	private FontRenderContext renderContext = new FontRenderContext(new AffineTransform(),
			true, true);
	private int faceIndex;
	private CmapTable cmapTable;
	private PrepTable postTable;
	private int unitsPerEm;
	private HmtxTable hmtxTable;

	/**
	 * Order sensitive!
	 */
	private static final short[] CMAP_PLATFORM_IDS = {
			3,	// win unicode
			1,

			0,		 // unicode
			0,

			0,		// unicode BMP
			3,
			
			1, 	// Mac roman
			0,
		};

	public JavaFontProgram(String name, FontDescriptor fd, PdfDictionary fontDic)
			throws SQLException {
		super(name, fd, fontDic);
		// Width used when the dictionary has no DW entry: 1000.
		setDefaultWidth(fontDic.getInt("DW", 1000));
		PdfStream fontFileData = fd == null ? null 
				: fd.getFontFile();
		if (fontFileData != null) {
			BinaryStream in = null;
			try {
				in = fontFileData.getDecoded();
				FontFile font = new FontFile(in, true);
				faceIndex = font.findFace(getBaseName(), -1);
				postTable = (PrepTable) font.getTable(faceIndex, 1886352244);
				hmtxTable = (HmtxTable) font.getTable(faceIndex, 1752003704);
				HeadTable head = (HeadTable) font.getTable(faceIndex, 1751474532);
				unitsPerEm = head.getUnitsPerEm();
				// unitsPerEm is an int, so the scale is computed in float as 1f / unitsPerEm.
				transform = PdfSyntax.toAffineTransform(
						new float[] {
								1f / unitsPerEm, 
								0, 0,
								1f / unitsPerEm, 0, 0 });
				NameTable nameTable = buildNameTable(font);
				boolean patched = patchCmap(font);
				// The font bytes are only rewritten when a name record or cmap was added;
				// otherwise the decoded stream goes to Font.createFont as it is.
				if (nameTable != null || patched == true) {
					ByteArrayStream temp = new ByteArrayStream(Constants.EMPTY_BUFFER);
					ByteSerialBuffer reader = new ByteSerialBuffer(1024);
					font.writeTo(temp, reader);
					TableUtil.flush(temp, reader);
					in.close();
					in = temp;
				}
				javaFont = Font.createFont(Font.TRUETYPE_FONT, in);
				in.close();
			} catch (Exception e) {
				// a program that Java cannot take as TrueType (a Type 1 FontFile, a damaged
				// program): the system font stands in, as for a font without a program
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception ignored) {
				}
			}
		}
		if (javaFont == null) {
			int style = 0;
			if (fd != null) {
				style = fd.isForceBold() ? Font.BOLD : 0;
				// indexOf > 0 only catches "Bold" after the first character.
				if (fd.getName().indexOf("Bold") > 0) {
					style |= Font.BOLD;
				}
				if (fd.getItalicAngle() != 0) {
					// italic
					style |= Font.ITALIC;
				}
			}
			Font f = new Font(name, style, 1);
			// Only fonts that implement OpenType expose raw tables; otherwise cmapTable and
			// postTable stay null.
			if (f instanceof java.awt.font.OpenType) {
				java.awt.font.OpenType opentype = (OpenType) f;
				FontFile empty = new FontFile(null, false);
				cmapTable = (CmapTable) FontTable.create(
						faceIndex, 
						empty, 1668112752, 
						new TableDirectory(new ByteArrayStream(
								opentype.getFontTable(1668112752))));
				empty.cacheTable(faceIndex, 1668112752, cmapTable);
				postTable = (PrepTable) FontTable.create(
						faceIndex, 
						empty,
						1886352244,
						new TableDirectory(new ByteArrayStream(
								opentype.getFontTable(1886352244))));
				empty.cacheTable(faceIndex, 1886352244, postTable);
			}
			javaFont = f;
		}
	}

	/**
	 * Fills in the missing name records
	 * @param font FontFile
	 * @return NameTable if any record was added, else null
	 * @throws SQLException 
	 */
	private NameTable buildNameTable(FontFile font) throws SQLException {
		// A failure to read the name table is treated like a missing one and a new table is built.
		NameTable nameTable = null;
		try {
			nameTable = (NameTable) font
					.getTable(faceIndex, 1851878757);
		} catch (Exception e) {
		}
		if (nameTable == null) {
			nameTable = (NameTable) FontTable.create(faceIndex, font,
					1851878757, null);
			font.cacheTable(faceIndex, 1851878757, nameTable);
		}
		String name = getBaseName();
		// Only the part of the base font name before the first '-' is used, e.g. "Arial-BoldMT"
		// gives "Arial".
		int end = name.indexOf('-');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		String lword = name.toLowerCase();
		String type;
		// Italic or oblique takes precedence over bold when both appear.
		if (lword.indexOf("italic") >= 0 || lword.indexOf("oblique") >= 0) {
			type = "Italic";
		} else if (lword.indexOf("bold") >= 0) {
			type = "Bold";
		} else {
			type = "Regular";
		}
		// Records are written for platform 3, encoding 1, language 1033, and only where that exact
		// record is missing.
		short platformId = 3;
		short encodingId = 1;// unicode
		short languageId = 1033;
		short[] twentyNames = new short[] { 
				0,
				1, 
				2,
				3, 
				4,
				5, 
				6, 
				7,
		};
		// vals[i] is the value for name id twentyNames[i]; the two arrays must stay the same
		// length.
		String[] vals = new String[] { 
				"Temporary FontFile", 
				name,
				type, 
				name + " " + type, 
				name + " " + type, 
				"1.0",
				name, 
				"ACME",
		};
		boolean patched = false;
		for (int i = 0; i < twentyNames.length; i++) {
			String entry = nameTable.getName(
					platformId, encodingId, languageId,
					twentyNames[i]);
			if (entry == null) {
				patched = true;
				nameTable.setName(platformId, encodingId, languageId,
						twentyNames[i], vals[i]);
			}
		}
		return patched ? nameTable : null;
	}
	
	/**
	 * Patch cmap
	 * @param font 
	 * @return true if patched.
	 * @throws SQLException
	 */
	private boolean patchCmap(FontFile font) throws SQLException {
		cmapTable = (CmapTable) font.getTable(faceIndex, 1668112752);
		boolean patched = false;

		// try to find corresponding subtable
		CmapFormat4Subtable unicodeTable = null;
		CmapFormat0 macRoman = null;
		// Walks the pairs two at a time; the first format 4 and the first format 0 found are kept.
		for (int pid = 0; pid < CMAP_PLATFORM_IDS.length; pid += 2) {
			CmapSubtable sub = this.cmapTable.getSubtable(
					CMAP_PLATFORM_IDS[pid], CMAP_PLATFORM_IDS[pid + 1]);
			if (sub != null) {
				//
				// Unicode > MacRoman
				//
				if (unicodeTable == null
						&& sub instanceof CmapFormat4Subtable) {
					unicodeTable = (CmapFormat4Subtable) sub;
				} else if (macRoman == null
						&& sub instanceof CmapFormat0) {
					macRoman = (CmapFormat0) sub;
				}
			}
		}
		// With no usable subtable, a single segment maps the first to last char with delta 0.
		if (macRoman == null && unicodeTable == null) {
			patched = true;
			// no usable subtable found
			unicodeTable = new CmapFormat4Subtable(null, 65536);
			unicodeTable.addSegment((short) getFirstChar(), (short) getLastChar(),
					(short) 0);
		} else if (unicodeTable == null) {
			// rebuild the unicode lookup table from MacRoman, for a font without one
			patched = true;
			
			unicodeTable = new CmapFormat4Subtable(null, 65536);
			// Adds a segment for codes 0 and 1 before the per-char entries.
			unicodeTable.addSegment((short) 0, (short) 1, (short) 0);
			
			for (int ch = getFirstChar(); ch <= getLastChar(); ch++) {
				// Masking with 255 makes gid 0 to 255, so the check below always passes.
				int gid = macRoman.getGlyphId((byte) ch) & 255;
				if (gid >= 0) {
					// A delta of gid minus ch maps one code onto its glyph, e.g. ch 65 with gid 36
					// stores -29.
					unicodeTable.addSegment((short) ch, (short) ch,
							(short) (gid - ch));
				}
			}
		}
		char[] mustFillChars = new char[] { '\t', '\n', '\r' };
		for (int i = 0; i < mustFillChars.length; i++) {
			// Tab, newline and carriage return are also mapped at 0xF000 plus the code, e.g. '\t'
			// at 0xF009, matching the remap in toChar.
			short ffChar = (short) (0xF000 | mustFillChars[i]);
			int gid = unicodeTable.getGlyphId(mustFillChars[i]);
			if (gid >= 0 ) {
				patched = true;
				unicodeTable.addSegment(ffChar, ffChar, (short) (gid - ffChar));
			}
		}
		if (patched) {
			// The rebuilt cmap holds only the new subtable, under platform 0 encoding 3.
			cmapTable = (CmapTable) FontTable.create(faceIndex, font,
					1668112752, null);
			cmapTable.putSubtable((short) 0,
					(short) 3,
					unicodeTable);
			font.cacheTable(faceIndex, 1668112752, cmapTable);
		}
		return patched;
	}

	@Override
	public int toChar(int glyphId) throws SQLException {
		int ch = super.toChar(glyphId);
		//
		// Remap
		//
		switch (ch) {
		// These control codes always use their 0xF000 form, as added by patchCmap.
		case '\t':
		case '\n':
		case '\r':
			ch |= 0xF000;
			break;
		default:
			// Falls back to the 0xF000 range when the font draws only that copy of the code; a code
			// without Unicode (-1) stays as it is (canDisplay throws for it).
			if (ch >= 0 && javaFont.canDisplay(ch) == false) {
				if (javaFont.canDisplay((char) (ch + 0xF000))) {
					ch += 0xF000;
				}
			}
		}
		return ch;
	}

	/**
	 * Create glyph by id
	 * 
	 * @return GlyphInfo
	 */
	@Override
	protected GlyphInfo createGlyph(int glyphId) throws SQLException {
		int ch = toChar(glyphId);
		GlyphVector v = javaFont.createGlyphVector(
				renderContext, new char[]{(char) ch});
		GeneralPath p = new GeneralPath(v.getGlyphOutline(0));
		float w;
		if (cmapTable != null) {
			CmapSubtable sub = cmapTable.getSubtable(
					CMAP_PLATFORM_IDS[0], CMAP_PLATFORM_IDS[1]);
			if (sub == null) {
				sub = cmapTable.getSubtable(CMAP_PLATFORM_IDS[4], CMAP_PLATFORM_IDS[5]);
			}
			int gid = sub.getGlyphId(ch);
			if (gid >= 0) {
				w = hmtxTable.getAdvance(gid) / (float) unitsPerEm;
			} else {
				w = 1.0f;
			}
		} else {
			w = v.getGlyphMetrics(0).getAdvanceX();
		}
		// Codes below 0xff are narrowed: 0.8 of the width, and the space a quarter of it; the
		// outline gets a matching x scale.
		if (ch < 0xff) {
			if (ch != ' ') {
				w *= 0.8;
				p.transform(AffineTransform.getScaleInstance(800.0, -1000.0));
			} else {
				w /= 4;
				p.transform(AffineTransform.getScaleInstance(500.0, -1000.0));
			}
		} else {
			p.transform(AffineTransform.getScaleInstance(1000.0, -1000.0));
		}
		// Widths are in units of 1/1000 em, so a width of 0.5 em becomes 500; the font
		// dictionary's Widths, where they give the code, set the advance (the stand-in's own
		// glyph widths would move every following character).
		float tableWidth = super.getWidthFromTable(glyphId);
		return new GlyphInfo(glyphId, p, tableWidth >= 0 ? tableWidth : w * 1000);
	}

	@Override
	protected float getWidthFromTable(int charCode) throws SQLException {
		float w = super.getWidthFromTable(charCode);
		if (w >= 0) {
			return w;
		}
		w = getDefaultWidth();
		if (symbolic) {
			// Symbolic fonts halve the default width for codes below 255, e.g. 1000 becomes 500.
			if (toChar(charCode) < 255) {
				w /= 2;
			}
		}
		return w;
	}
	

	private int defaultWidth = 1000;
	
	protected int getDefaultWidth() {
		return defaultWidth;
	}
	protected void setDefaultWidth(int w) {
		defaultWidth = w;
	}

}
