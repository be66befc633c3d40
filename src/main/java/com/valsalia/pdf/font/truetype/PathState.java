package com.valsalia.pdf.font.truetype;

import java.awt.geom.GeneralPath;

/**
 * The outline being built from glyph points: its first point, a pending off-curve control point
 * and the first off-curve point of a contour that starts off the curve.
 */
class PathState {
	GeneralPath path = new GeneralPath();
	GlyphPoint start;
	GlyphPoint control;
	GlyphPoint pending;
}
