package com.valsalia.pdf.font.metrics;

import com.valsalia.pdf.font.metrics2.AfmFontMetrics;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

/**
 * The font program of a standard (base 14) font as its AFM metrics give it.
 */
public class FontProgram {

	private final AfmFontMetrics metrics;

	private FontProgram(final AfmFontMetrics _metrics) {
		this.metrics = _metrics;
	}

	/**
	 * @param name a standard font name, such as Helvetica-Bold
	 */
	public static FontProgram load(final String name) throws SQLException {
		return new FontProgram(AfmFontMetrics.loadMetrics(name));
	}

	public String getBaseName() {
		return metrics.getFontName();
	}

	public String getFontFamily() {
		return metrics.getFamilyName();
	}

	public String getEncodingScheme() {
		return metrics.getEncodingScheme();
	}

	/**
	 * Type 1 glyph space: 1000 units to the em.
	 */
	public AffineTransform getFontMatrix() {
		return new AffineTransform(0.001f, 0f, 0f, 0.001f, 0f, 0f);
	}

	public float getWeight() {
		return metrics.getWeightClass();
	}

	public int getFlags() {
		return metrics.getFlags();
	}

	public float getItalicAngle() {
		return metrics.getSlant();
	}

	public float getAscent() {
		return metrics.getAscent();
	}

	public float getDescent() {
		return metrics.getDescent();
	}

	public boolean isForceBold() {
		return metrics.getWeightClass() >= 700;
	}

	public Rectangle2D.Float getFontBBox() {
		return metrics.getFontBBox();
	}

	public String getCharset() {
		return metrics.getCharacterSet();
	}

	/**
	 * The advance width of a glyph in 1/1000 em, 0 for a glyph the font lacks.
	 */
	public float getWidth(final String glyphName) {
		return metrics.getCharWidth(glyphName);
	}
}
