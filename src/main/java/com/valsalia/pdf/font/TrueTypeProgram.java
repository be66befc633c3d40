package com.valsalia.pdf.font;

import com.valsalia.pdf.font.truetype.FontFile;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObjects;

import java.awt.geom.GeneralPath;
import java.sql.SQLException;

/**
 * A simple font whose glyphs come from its embedded TrueType program (FontFile2), or, for a
 * standard font without font program, outline-less glyphs with the widths of its metrics.
 */
public class TrueTypeProgram extends SimpleFontProgram {

	private CffProgram program;

	public TrueTypeProgram(final String name, final FontDescriptor descriptor, final PdfDictionary resources,
			FontFile fontFile) throws SQLException {
		super(name, descriptor, resources);
		if (fontFile == null && descriptor != null && descriptor.getFontFile2() != null) {
			fontFile = new FontFile(PdfObjects.openStream(descriptor.getFontFile2()), true);
		}
		if (fontFile != null) {
			program = new CffProgram(name, descriptor, resources, fontFile, -1);
			transform = program.getTransform();
		} else if (getFontProgram() != null) {
			// the built-in encoding of a standard font, which an Encoding entry replaces
			encodingCodes = StandardEncodings.encodingFor("FontSpecific".equals(getFontProgram().getEncodingScheme())
					? FontName.resolveName(name) + "Encoding"
					: "StandardEncoding");
		}
	}

	/**
	 * The font of a dictionary without font descriptor: one of the standard fonts, else null.
	 */
	public static SimpleFontProgram createFrom(final String name, final FontDescriptor descriptor,
			final PdfDictionary resources) throws SQLException {
		if (name == null || !FontName.isKnownFont(name)) {
			return null;
		}
		return new TrueTypeProgram(name, descriptor, resources, null);
	}

	@Override
	protected GlyphInfo createGlyph(final int code) throws SQLException {
		if (program != null) {
			return program.buildGlyph(code, program.getGlyphIndex(code, this));
		}
		float width = getWidthFromTable(code);
		if (width < 0) {
			final String glyphName = getGlyphName(code);
			width = glyphName == null || getFontProgram() == null ? 0 : getFontProgram().getWidth(glyphName);
		}
		return new GlyphInfo(code, new GeneralPath(), width);
	}
}
