package com.valsalia.pdf.font;

/**
 * The reverse of a single byte encoding: glyph code to character code.
 */
public class FontEncoding {

	public static final FontEncoding MAC_ROMAN = new FontEncoding(StandardEncodings.MAC_ROMAN_ENCODING);

	private final int[] charCodes;

	FontEncoding(final int[] encoding) {
		int max = 0;
		for (int i = 0; i < encoding.length; i++) {
			max = Math.max(max, encoding[i]);
		}
		charCodes = new int[max + 1];
		java.util.Arrays.fill(charCodes, -1);
		for (int i = encoding.length - 1; i >= 0; i--) {
			if (encoding[i] >= 0) {
				charCodes[encoding[i]] = i;
			}
		}
	}

	/**
	 * The character code of a glyph code, -1 when the encoding has no such glyph.
	 */
	public int getCode(final int glyphCode) {
		return glyphCode >= 0 && glyphCode < charCodes.length ? charCodes[glyphCode] : -1;
	}
}
