package com.valsalia.pdf.decode;

import com.valsalia.pdf.stream.BitReader;

import java.sql.SQLException;

/**
 * Huffman code tables of JBIG2 (T.88 B.3, Annex B). A table is an array of rows {RANGELOW,
 * PREFLEN, RANGELEN, code, kind}, kind 0 a range, LOWER the lower range line, UPPER the upper
 * range line, OOB the out-of-band line; a row whose RANGELEN is BYTE_SIZE ends a table given to
 * buildTable, which assigns the prefix codes. The standard tables B.1 to B.5 are here (those of
 * Huffman coded symbol dictionaries); the others are not provided (null), and a segment that
 * selects one of them fails with an SQLException.
 */
class JbigCodeTables {
	static final int BYTE_SIZE = 0x100;
	static final int LOWER = 1;
	static final int UPPER = 2;
	static final int OOB = 3;

	/** B.1 */
	static final int[][] TABLE_B1 = buildTable(new int[][] { { 0, 1, 4, 0, 0 }, { 16, 2, 8, 0, 0 }, { 272, 3, 16, 0, 0 },
			{ 65808, 3, 32, 0, UPPER } });
	/** B.2 */
	static final int[][] TABLE_DW_B1 = buildTable(new int[][] { { 0, 1, 0, 0, 0 }, { 1, 2, 0, 0, 0 }, { 2, 3, 0, 0, 0 },
			{ 3, 4, 3, 0, 0 }, { 11, 5, 6, 0, 0 }, { 75, 6, 32, 0, UPPER }, { 0, 6, 0, 0, OOB } });
	/** B.3 */
	static final int[][] TABLE_DW_B2 = buildTable(new int[][] { { -256, 8, 8, 0, 0 }, { 0, 1, 0, 0, 0 }, { 1, 2, 0, 0, 0 },
			{ 2, 3, 0, 0, 0 }, { 3, 4, 3, 0, 0 }, { 11, 5, 6, 0, 0 }, { -257, 8, 32, 0, LOWER },
			{ 75, 7, 32, 0, UPPER }, { 0, 6, 0, 0, OOB } });
	/** B.4 */
	static final int[][] TABLE_DH_B1 = buildTable(new int[][] { { 1, 1, 0, 0, 0 }, { 2, 2, 0, 0, 0 }, { 3, 3, 0, 0, 0 },
			{ 4, 4, 3, 0, 0 }, { 12, 5, 6, 0, 0 }, { 76, 5, 32, 0, UPPER } });
	/** B.5 */
	static final int[][] TABLE_DH_B2 = buildTable(new int[][] { { -256, 7, 8, 0, 0 }, { 1, 1, 0, 0, 0 }, { 2, 2, 0, 0, 0 },
			{ 3, 3, 0, 0, 0 }, { 4, 4, 3, 0, 0 }, { 12, 5, 6, 0, 0 }, { -257, 7, 32, 0, LOWER },
			{ 76, 6, 32, 0, UPPER } });
	/** B.6, B.8, B.11, B.15: not provided. */
	static final int[][] TABLE_RDW = null;
	static final int[][] TABLE_RDH = null;
	static final int[][] TABLE_RDX = null;
	static final int[][] TABLE_RDY = null;

	/** The same tables by their Annex B numbers; 6 to 11 not provided. */
	static final int[][] TABLE_1 = TABLE_B1;
	static final int[][] TABLE_2 = TABLE_DW_B1;
	static final int[][] TABLE_3 = TABLE_DW_B2;
	static final int[][] TABLE_4 = TABLE_DH_B1;
	static final int[][] TABLE_5 = TABLE_DH_B2;
	static final int[][] TABLE_6 = null;
	static final int[][] TABLE_7 = null;
	static final int[][] TABLE_8 = null;
	static final int[][] TABLE_9 = null;
	static final int[][] TABLE_10 = null;
	static final int[][] TABLE_11 = null;

	private static int[][] buildTable(int[][] rows) {
		return buildTable(rows, rows.length);
	}

	/**
	 * Assigns the prefix codes of the first count rows (T.88 B.3) and returns them as a table.
	 */
	static int[][] buildTable(int[][] rows, int count) {
		int n = 0;
		while (n < count && n < rows.length && rows[n].length > 2 && rows[n][2] != BYTE_SIZE) {
			n++;
		}
		int[][] table = new int[n][];
		int maxLen = 0;
		for (int i = 0; i < n; i++) {
			int[] r = rows[i];
			table[i] = new int[] { r[0], r[1], r[2], 0, r.length > 4 ? r[4] : 0 };
			maxLen = Math.max(maxLen, r[1]);
		}
		int[] lenCount = new int[maxLen + 1];
		for (int i = 0; i < n; i++) {
			lenCount[table[i][1]]++;
		}
		lenCount[0] = 0;
		int firstCode = 0;
		for (int len = 1; len <= maxLen; len++) {
			firstCode = (firstCode + lenCount[len - 1]) << 1;
			int code = firstCode;
			for (int i = 0; i < n; i++) {
				if (table[i][1] == len) {
					table[i][3] = code++;
				}
			}
		}
		return table;
	}

	/**
	 * Reads one value; null for the out-of-band value.
	 */
	Integer decodeValue(int[][] table, BitReader reader) throws SQLException {
		if (table == null) {
			throw new SQLException("JBIG2 Huffman table not available");
		}
		int code = 0;
		for (int len = 1; len <= 32; len++) {
			code = (code << 1) | reader.readBit();
			for (int i = 0; i < table.length; i++) {
				int[] r = table[i];
				if (r[1] == len && r[3] == code) {
					switch (r[4]) {
					case OOB:
						return null;
					case LOWER:
						return Integer.valueOf(r[0] - reader.readBits(r[2]));
					default:
						return Integer.valueOf(r[0] + (r[2] == 0 ? 0 : reader.readBits(r[2])));
					}
				}
			}
		}
		throw new SQLException("Invalid JBIG2 Huffman code");
	}

	int decodeInt(int[][] table, BitReader reader) throws SQLException {
		Integer v = decodeValue(table, reader);
		return v == null ? 0 : v.intValue();
	}
}
