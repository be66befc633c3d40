package com.valsalia.pdf.font;

/**
 * The predefined CFF encodings: character code to string id.
 */
class CffPredefined {

	static final int[] STANDARD = StandardEncodings.STANDARD_ENCODING;

	static final int[] EXPERT = StandardEncodings.table("CFFExpertEncoding", 256);
}
