package com.valsalia.pdf;

import com.valsalia.global.CloneInterface;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.font.CidFont;
import com.valsalia.pdf.font.GlyphInfo;
import com.valsalia.pdf.font.PdfFont;
import com.valsalia.pdf.graphics2.GlyphSink;

import java.awt.geom.AffineTransform;
import java.sql.SQLException;

/**
 * Text state held while a content stream is interpreted; clone copies the parameters but not the
 * matrices or inText.
 */
public class TextState implements CloneInterface {
	// Text parameters
	private float charSpacing = 0;
	private float wordSpacing = 0;
	private float horizontalScale = 1;
	private float leading = 0;
	private float rise = 0;
	/**
	 * Mode value 2 as set here, which is the same as setRenderModeFlags(0).
	 */
	private int renderMode = 2;
	private float baseOffset = 0;

	public AffineTransform getTextMatrix() {
		return textMatrix;
	}

	// The text and line matrices
	private AffineTransform textMatrix;
	private AffineTransform lineMatrix;

	// The font information
	private PdfFont font;
	private float fontSize = 1;

	/** Whether we are currently within a text object */
	private boolean inText = false;

	/** Whether the text rendering matrix needs to be re-calculated */
	private boolean dirty = true;

	public TextState() {
		textMatrix = new AffineTransform();
		lineMatrix = new AffineTransform();
		baseOffset = 0;
		rise = 0;
		wordSpacing = 0;
		charSpacing = 0;
		renderMode = 2;
		horizontalScale = 1;
	}

	/**
	 * Starts a text object, resetting the text and line matrices.
	 */
	public void beginText() {
		textMatrix.setToIdentity();
		lineMatrix.setToIdentity();
		inText = true;
	}

	public void endText() {
		inText = false;
	}

	public float getCharSpacing() {
		return charSpacing;
	}

	public void setCharSpacing(float charSpacing) {
		this.charSpacing = charSpacing;
	}

	public float getWordSpacing() {
		return wordSpacing;
	}

	public void setWordSpacing(float wordSpacing) {
		this.wordSpacing = wordSpacing;
	}

	/**
	 * @see #setHorizontalScaling
	 */
	public float getHorizontalScaling() {
		return horizontalScale * 100;
	}

	/**
	 * Set the horizontal scaling. This is specified as a whole number, 100 being normal. Internally we store the scale as a
	 * fraction (1 being normal).
	 */
	public void setHorizontalScaling(float horizontalScaling) {
		// Horizontal scaling arrives as a percentage and is stored as a fraction, e.g. 150 becomes
		// 1.5.
		horizontalScale = (horizontalScaling) / 100f;
		dirty = true;
	}

	public float getLeading() {
		return leading;
	}

	public void setLeading(float leading) {
		this.leading = leading;
	}

	public PdfFont getFont() {
		return font;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFont(PdfFont font, float size) {
		this.font = font;
		fontSize = size;
		dirty = true;
	}

	public int getRenderMode() {
		return renderMode;
	}

	/**
	 * Composes the text rendering mode from bit flags: 1 for fill, 2 for stroke and 4 for clip.
	 */
	public void setRenderModeFlags(int modeBitFlags) {
		// Convert the bit flags to render mode values
		int mode = 0;

		// With the fill bit clear, bit 2 is set.
		if ((modeBitFlags & 1) == 0) {
			mode |= 2;
		}
		if ((modeBitFlags & 4) != 0) {
			mode |= 4;
		}
		// Bit 1 is set when exactly one of fill and stroke is given. Fill alone gives 1, stroke
		// alone gives 3, fill with stroke gives 0, and clip adds 4.
		if (((modeBitFlags & 1) ^ ((modeBitFlags & 2) >> 1)) != 0) {
			mode |= 1;
		}

		renderMode = mode;
	}

	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	public float getRise() {
		return rise;
	}

	public void setRise(float rise) {
		this.rise = rise;
		dirty = true;
	}

	public void moveToNextLine() {
		// Moves down by the leading, measured from the start of the current line.
		translate(0, -leading);
	}

	/**
	 * Translates the current text position.
	 * 
	 * @param tdx
	 *            the x translation
	 * @param tdy
	 *            the y translation
	 */
	public void translate(float tdx, float tdy) {
		// Offsets are applied in line-matrix space, and the text matrix restarts at the new line
		// start.
		lineMatrix.concatenate(AffineTransform.getTranslateInstance(tdx, tdy));
		textMatrix.setTransform(lineMatrix);
	}

	public void setLineMatrix(float[] matrix) {
		// Replaces the line matrix outright; the six values follow the AffineTransform array
		// order.
		lineMatrix = new AffineTransform(matrix);
		textMatrix.setTransform(lineMatrix);
	}

	private AffineTransform ___TRANS__;

	/**
	 * Builds the text transform from font size, horizontal scaling and rise, cached until one of them changes.
	 * 
	 * @return the text transformation
	 */
	protected AffineTransform buildTextTransform() {
		if (dirty) {
			{
				// Scales x by size times horizontal scaling and y by size, then shifts by rise;
				// size 12 at 50% gives scale 6 by 12.
				___TRANS__ = new AffineTransform(fontSize * horizontalScale, 0, 0, fontSize, 0, rise);
			}

			dirty = false;
		}
		return ___TRANS__;
	}

	private ObjectList glyphs = new ObjectList();

	/**
	 * This is the main method used to render text. The provided bytes are decoded into glyphs by the font, and the
	 * glyphs are rendered.
	 */
	public void showText(GlyphSink sink, byte[] charBytes) throws SQLException {
		final AffineTransform textTransform = buildTextTransform();

		final AffineTransform at = new AffineTransform();

		// The list is reused across calls and cleared first so glyphs from earlier text are not
		// drawn again.
		glyphs.setSize(0);
		font.collectGlyphs(glyphs, charBytes);
		for (int i = 0; i < glyphs.size(); i++) {
			GlyphInfo g = (GlyphInfo) glyphs.get(i);

			// Each glyph starts from the text matrix, which has already been advanced past the
			// previous glyphs.
			at.setTransform(textMatrix);
			at.concatenate(textTransform);

			// Translate for vertical fonts
			if (font instanceof CidFont && ((CidFont) font).isVerticalWritingMode()) {
				float[] dw2 = ((CidFont) font).getVerticalMetrics(g.getCode());
				// Vertical metrics are in thousandths of text space, so the shift is scaled by
				// -0.001.
				at.translate(dw2[1] * -0.001, dw2[2] * -0.001);
			}

			g.drawTo(sink, at, renderMode);

			// update text matrix with character advance
			float tx;
			float ty = 0;

			float width = g.getWidth();

			// Fall back to a unit width when the glyph has none
			if (width == Float.NEGATIVE_INFINITY) {
				width = 1;
			}

			// check for word spacing
			float wordSepacing = 0;

			// Word spacing applies to the space character unless the font is symbolic
			if (!font.isSymbolic() && g.getCode() == 32) {
				wordSepacing = this.wordSpacing;
			}

			if ((this.font instanceof CidFont) && ((CidFont) this.font).isVerticalWritingMode()) {
				// vertical writing: no horizontal offset
				tx = 0;
				// The vertical advance is the vertical displacement scaled by font size, plus char
				// spacing and word spacing.
				float[] dw2 = ((CidFont) this.font).getVerticalMetrics(g.getCode());
				ty = dw2[0] * 0.001f * fontSize + this.charSpacing + wordSepacing;
			} else {
				ty = 0;
				// Example: width 0.5, size 10, char spacing 1, scaling 0.8 gives an advance of
				// (5+1)*0.8 = 4.8.
				tx = (width * fontSize + this.charSpacing + wordSepacing) * horizontalScale;
			}

			this.textMatrix.translate(tx, ty);
		}
	}

	public void applyKerning(float tx) throws SQLException {
		// Kerning amounts are subtracted, scaled by font size and horizontal scaling like an
		// advance.
		textMatrix.translate(-tx * fontSize * horizontalScale, 0);
	}

	public void flush() {
	}

	@Override
	public Object clone() {
		TextState copy = new TextState();
		copy.setCharSpacing(this.getCharSpacing());
		copy.setWordSpacing(this.getWordSpacing());
		// The getter returns a percentage, which the setter converts back to a fraction.
		copy.setHorizontalScaling(this.getHorizontalScaling());
		copy.setLeading(this.getLeading());
		copy.setRenderMode(this.getRenderMode());
		copy.setRise(this.getRise());
		copy.setFont(this.getFont(), this.getFontSize());
		return copy;
	}

	public static int getRotationDegrees(AffineTransform af) {

		double factorA = af.getScaleY();
		double factorB = af.getShearY();
		double factorC = af.getShearX();
		double factorD = af.getScaleX();

		int rotation;
		// A rotation is picked only when the matching diagonal or off-diagonal terms dominate;
		// other shapes give 0.
		if (factorA > 0 && Math.abs(factorB) < factorD && Math.abs(factorC) < factorA && factorD > 0) {
			// 0 degree rotation
			rotation = 0;
		} else if (factorA < 0 && Math.abs(factorB) < Math.abs(factorD) && Math.abs(factorC) < Math.abs(factorA) && factorD < 0) {
			// 180 degree rotation
			rotation = 180;
		} else if (Math.abs(factorA) < Math.abs(factorC) && factorB > 0 && factorC < 0 && Math.abs(factorD) < factorB) {
			// 90 degree rotation
			rotation = 90;
		} else if (Math.abs(factorA) < factorC && factorB < 0 && factorC > 0 && Math.abs(factorD) < Math.abs(factorB)) {
			// 270 degree rotation
			rotation = 270;
		} else {
			rotation = 0;
		}
		return rotation;
	}
}
