package com.valsalia.pdf.font.truetype;

/**
 * One component of a composite glyph: the glyph it places, its flags, its offsets or matching
 * point numbers (arg1, arg2; -1 when offsets are given) and its 2x2 transform.
 */
class GlyphComponent {
	short flags;
	int glyphIndex;
	int xOffset;
	int yOffset;
	int arg1 = -1;
	int arg2 = -1;
	float m00 = 1f;
	float m01;
	float m10;
	float m11 = 1f;
}
