package com.valsalia.pdf.font.truetype;

import com.valsalia.pdf.stream.Writable;

/**
 * <p>
 * Look up table about char-to-glyph name relationship
 * </p>
 */
interface GlyphNameLookup extends Writable {

	/**
	 * Returns the glyph name for a character.
	 */
	String getNameForChar(char type);

	/**
	 * Returns the glyph id for a glyph name.
	 */
	short getGlyphIdByName(String name);
}
