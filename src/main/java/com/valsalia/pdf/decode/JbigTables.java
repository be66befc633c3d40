package com.valsalia.pdf.decode;

class JbigTables{
	/**
	 * Creates the code tables of a table segment.
	 * Always returns null.
	 */
	protected static int[][] createTables() {
		return null;
	}
}
