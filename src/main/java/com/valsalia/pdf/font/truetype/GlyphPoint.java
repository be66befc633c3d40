package com.valsalia.pdf.font.truetype;

/**
 * A point of a glyph outline, in font units.
 */
class GlyphPoint {
	int x;
	int y;
	boolean onCurve;
	boolean endOfContour;

	GlyphPoint(SimpleGlyph glyph, int index, boolean endOfContour) {
		this.x = glyph.getXCoord(index);
		this.y = glyph.getYCoord(index);
		this.onCurve = glyph.isOnCurve(index);
		this.endOfContour = endOfContour;
	}

	/**
	 * An implied on-curve point.
	 */
	GlyphPoint(int x, int y) {
		this(x, y, true);
	}

	GlyphPoint(int x, int y, boolean onCurve) {
		this.x = x;
		this.y = y;
		this.onCurve = onCurve;
	}
}
