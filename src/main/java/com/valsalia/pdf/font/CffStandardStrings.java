package com.valsalia.pdf.font;

/**
 * The CFF standard strings (string ids 0 to 390) and the predefined Expert Subset charset.
 */
class CffStandardStrings {

	static final String[] NAMES = new String[EncodingNames.STANDARD_STRING_COUNT];

	/**
	 * Expert Subset charset: glyph id to string id.
	 */
	static final int[] EXPERT_SUBSET;

	static {
		for (int i = 0; i < NAMES.length; i++) {
			NAMES[i] = EncodingNames.nameOfCode(i);
		}
		EXPERT_SUBSET = StandardEncodings.table("CFFExpertSubsetCharset", 87);
		for (int i = 0; i < EXPERT_SUBSET.length; i++) {
			if (EXPERT_SUBSET[i] < 0) {
				EXPERT_SUBSET[i] = 0;
			}
		}
	}

	/**
	 * The string id of a standard string, -1 if it is none; add numbers a new glyph name.
	 */
	static int indexOf(final String name, final boolean add) {
		final int sid = EncodingNames.codeOf(name, add);
		return sid < NAMES.length || add ? sid : -1;
	}
}
