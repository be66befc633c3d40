package com.valsalia.json.parse;

/**
 * The DFA tables of JsonLexer (JSON values) and JsonArrayLexer (JSON arrays), built from the rules
 * below. A state number is the case of the lexer's action switch that the state accepts with;
 * a character class is an index into a transition row; 65536 is the line-start code and 65537
 * the end of input.
 */
class JsonLexerTables {

	private static final int LINE_START = 65536;
	private static final int END = 65537;

	// JsonLexer: character classes, one string of members each (class 0 is any other character)
	private static final String[] VALUE_CLASSES = {
		"", " \t\r\n", "[", "]", "{", "}", ":", ",", "\"", "\\", "-", "+", "0123456789", ".", "E", "e",
		"t", "r", "u", "f", "a", "l", "s", "n", "b", "/", "ABCDFcd"
	};
	private static final int V_LINE_START = 27, V_END = 28;
	private static final String V_HEX = "0123456789abcdefABCDEF";

	/**
	 * Rules of JsonLexer, each {from state, characters (or a class code below 32), to state}.
	 * INITIAL starts in 0 (9 after a line start), a quoted string in 18.
	 */
	private static final Object[][] VALUE_RULES = {
		// whitespace, punctuation, anything else an error
		{0, 0, 8}, {0, " \t\r\n", 1}, {1, " \t\r\n", 1}, {0, "[", 2}, {0, "]", 3}, {0, "{", 4},
		{0, "}", 5}, {0, ":", 6}, {0, ",", 7}, {0, "\"", 11},
		// numbers: 10 and 31 integers, 13 decimals, 12 with an exponent
		{0, "0123456789", 10}, {10, "0123456789", 10}, {0, "-", 33}, {33, "0123456789", 31},
		{31, "0123456789", 31}, {10, ".", 35}, {31, ".", 35}, {35, "0123456789", 13},
		{13, "0123456789", 13}, {10, "eE", 37}, {31, "eE", 37}, {13, "eE", 37}, {37, "+-", 39},
		{37, "0123456789", 12}, {39, "0123456789", 12}, {12, "0123456789", 12},
		// true (14), null (15), false (16)
		{0, "t", 41}, {41, "r", 42}, {42, "u", 43}, {43, "e", 14},
		{0, "n", 44}, {44, "u", 45}, {45, "l", 46}, {46, "l", 15},
		{0, "f", 47}, {47, "a", 48}, {48, "l", 49}, {49, "s", 50}, {50, "e", 16},
		// inside a string: text runs (32), the closing quote (19), escapes (20-28), bad escape (30)
		{18, 0, 32}, {32, 0, 32}, {32, "\"\\", -1}, {18, "\"", 19}, {18, "\\", 51}, {51, 0, 30},
		{51, "\"", 20}, {51, "\\", 21},
		{51, "t", 22}, {51, "r", 23}, {51, "n", 24}, {51, "/", 25}, {51, "b", 26}, {51, "f", 28},
		{51, "u", 52}, {52, V_HEX, 53}, {53, V_HEX, 54}, {54, V_HEX, 55}, {55, V_HEX, 27},
	};
	private static final int[] VALUE_ACCEPTING = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28,
		30, 31, 32
	};

	// JsonArrayLexer: character classes
	private static final String[] ARRAY_CLASSES = {
		"", " \t\r\n", "[", "]", ",", "\"", "\\", "-", "0123456789",
		"GHIJKLMNOPQRSTUVWXYZ_ghijklmopqsvwxyz", "b", "f", "n", "r", "t", "u", "/", "ABCDEFacde"
	};
	private static final int A_LINE_START = 18, A_END = 19;
	private static final String A_HEX = "0123456789abcdefABCDEF";

	/** Rules of JsonArrayLexer; a list starts in 0 (5 after a line start), a quoted string in 10. */
	private static final Object[][] ARRAY_RULES = {
		{0, 0, 6}, {0, " \t\r\n", 1}, {1, " \t\r\n", 1}, {0, "[", 2}, {0, "]", 3}, {0, ",", 4},
		{0, "\"", 8},
		// integers (7, 23) and bare words (9)
		{0, "0123456789", 7}, {7, "0123456789", 7}, {0, "-", 25}, {25, "0123456789", 23},
		{23, "0123456789", 23}, {0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz", 9},
		{9, "ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz0123456789", 9},
		// inside a string
		{10, 0, 24}, {24, 0, 24}, {24, "\"\\", -1}, {10, "\"", 11}, {10, "\\", 27}, {27, 0, 22},
		{27, "\"", 12}, {27, "\\", 13},
		{27, "/", 14}, {27, "b", 15}, {27, "n", 16}, {27, "r", 17}, {27, "t", 18}, {27, "f", 20},
		{27, "u", 28}, {28, A_HEX, 29}, {29, A_HEX, 30}, {30, A_HEX, 31}, {31, A_HEX, 19},
	};
	private static final int[] ARRAY_ACCEPTING = {
		1, 2, 3, 4, 5, 6, 7, 8, 9, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 22, 23, 24
	};

	static final short[] CHAR_CLASSES = classMap(VALUE_CLASSES, V_LINE_START, V_END);
	static final short[][] TRANSITIONS = transitions(56, VALUE_CLASSES, VALUE_RULES,
			new int[] {0, 9, 18}, V_LINE_START, new int[] {9, 9, 18});
	static final short[] STATE_ROWS = identity(56);
	static final int[] ACCEPT_FLAGS = flags(56, VALUE_ACCEPTING);

	static final short[] ARRAY_CHAR_CLASSES = classMap(ARRAY_CLASSES, A_LINE_START, A_END);
	static final short[][] ARRAY_TRANSITIONS = transitions(32, ARRAY_CLASSES, ARRAY_RULES,
			new int[] {0, 5, 10}, A_LINE_START, new int[] {5, 5, 10});
	static final short[] ARRAY_STATE_ROWS = identity(32);
	static final int[] ARRAY_FLAGS = flags(32, ARRAY_ACCEPTING);

	private static short[] classMap(String[] classes, int lineStart, int end) {
		short[] map = new short[END + 1];
		for (int c = 1; c < classes.length; c++) {
			for (int i = 0; i < classes[c].length(); i++) {
				map[classes[c].charAt(i)] = (short) c;
			}
		}
		map[LINE_START] = (short) lineStart;
		map[END] = (short) end;
		return map;
	}

	/**
	 * Applies the rules in order; a later rule wins over an earlier one for the same characters, and
	 * a rule to -1 removes a transition.
	 * A rule with class code 0 covers every class but line start and end. The start states in
	 * starts[1] copy the rows of starts[0] (the state after a line start), and lineStartTo gives,
	 * for each of starts, where the line-start code leads.
	 */
	private static short[][] transitions(int states, String[] classes, Object[][] rules, int[] starts,
			int lineStart, int[] lineStartTo) {
		short[][] table = new short[states][lineStart + 2];
		for (short[] row : table) {
			java.util.Arrays.fill(row, (short) -1);
		}
		for (Object[] rule : rules) {
			int from = (Integer) rule[0], to = (Integer) rule[2];
			if (rule[1] instanceof Integer) {
				for (int c = 0; c < lineStart; c++) {
					table[from][c] = (short) to;
				}
				continue;
			}
			String chars = (String) rule[1];
			for (int c = 0; c < lineStart; c++) {
				if (!classes[c].isEmpty() && chars.indexOf(classes[c].charAt(0)) >= 0) {
					table[from][c] = (short) to;
				}
			}
		}
		table[starts[1]] = table[starts[0]].clone();
		for (int i = 0; i < starts.length; i++) {
			table[starts[i]][lineStart] = (short) lineStartTo[i];
		}
		table[starts[1]][lineStart] = -1;
		return table;
	}

	private static short[] identity(int n) {
		short[] rows = new short[n];
		for (int i = 0; i < n; i++) {
			rows[i] = (short) i;
		}
		return rows;
	}

	private static int[] flags(int n, int[] accepting) {
		int[] flags = new int[n];
		for (int s : accepting) {
			flags[s] = 1;
		}
		return flags;
	}
}
