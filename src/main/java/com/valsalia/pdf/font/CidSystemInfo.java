package com.valsalia.pdf.font;

import java.sql.SQLException;

/**
 * The character collection (Registry-Ordering-Supplement) of a CID-keyed CFF font.
 */
class CidSystemInfo {

	static String get(final String registry, final String ordering, final int supplement) {
		return registry + "-" + ordering + "-" + supplement;
	}

	/**
	 * The code to CID map of a CID-keyed font program: a PDF shows it CIDs, which map to
	 * themselves.
	 */
	static FontUtil mappingOf(final String ros) throws SQLException {
		return FontUtil.predefined("Identity-H");
	}
}
