package com.valsalia.aggregate;

/**
 * The DFA of SqlLexer, which reads a JSON-style literal list: [ ] , true false null, integers,
 * decimals, exponent numbers and "strings" with backslash escapes. State numbers are the ones
 * SqlLexer.scan() switches on; SqlLexer.stateFlags marks the accepting states and its rowMap
 * maps each state to its row here (row = state).
 *
 * Lexical state 0 starts in DFA state 0, lexical state 1 (inside a string) in DFA state 15. Both
 * take the beginning-of-line pseudo character into the no-op state 6.
 */
final class LexerTables {
	private LexerTables() {
	}

	/** Character classes. */
	private static final int OTHER = 0, BLANK = 1, LBRACKET = 2, RBRACKET = 3, COMMA = 4, QUOTE = 5,
			BACKSLASH = 6, DIGIT = 7, MINUS = 8, PLUS = 9, DOT = 10, E = 11, T = 12, R = 13, U = 14, F = 15,
			A = 16, L = 17, S = 18, N = 19, B = 20, SLASH = 21, HEX = 22, BOL = 23, EOF = 24, CLASSES = 25;

	static final int STATES = 55;

	/** The class of each char, then of the beginning-of-line (0x10000) and end-of-input (0x10001). */
	static final short[] charClasses = new short[0x10002];

	/** transitions[state][class] is the next state, or -1. */
	static final short[][] transitions = new short[STATES][CLASSES];

	private static void classOf(String chars, int cls) {
		for (int i = 0; i < chars.length(); i++) {
			charClasses[chars.charAt(i)] = (short) cls;
		}
	}

	private static void move(int from, int cls, int to) {
		transitions[from][cls] = (short) to;
	}

	private static void moveAll(int from, int to, int... except) {
		for (int cls = 0; cls < CLASSES; cls++) {
			transitions[from][cls] = (short) to;
		}
		for (int cls : except) {
			transitions[from][cls] = -1;
		}
	}

	static {
		classOf(" \t\r\n\f", BLANK);
		classOf("[", LBRACKET);
		classOf("]", RBRACKET);
		classOf(",", COMMA);
		classOf("\"", QUOTE);
		classOf("\\", BACKSLASH);
		classOf("0123456789", DIGIT);
		classOf("-", MINUS);
		classOf("+", PLUS);
		classOf(".", DOT);
		classOf("eE", E);
		classOf("t", T);
		classOf("r", R);
		classOf("u", U);
		classOf("f", F);
		classOf("a", A);
		classOf("l", L);
		classOf("s", S);
		classOf("n", N);
		classOf("b", B);
		classOf("/", SLASH);
		classOf("cdABCDF", HEX);
		charClasses[0x10000] = BOL;
		charClasses[0x10001] = EOF;
		for (short[] row : transitions) {
			java.util.Arrays.fill(row, (short) -1);
		}

		// Lexical state 0: anything unexpected is the error state 5.
		moveAll(0, 5, EOF);
		move(0, BOL, 6);
		move(0, BLANK, 1);
		move(1, BLANK, 1);
		move(0, LBRACKET, 2);
		move(0, RBRACKET, 3);
		move(0, COMMA, 4);
		move(0, QUOTE, 8);
		// Numbers: 7 integer, 28 integer with a plus sign, 9 decimal, 14 decimal starting with a
		// dot, 10 with an exponent.
		move(0, DIGIT, 7);
		move(0, MINUS, 26);
		move(26, DIGIT, 7);
		move(0, PLUS, 38);
		move(38, DIGIT, 28);
		move(28, DIGIT, 28);
		move(7, DIGIT, 7);
		move(7, DOT, 34);
		move(7, E, 30);
		move(34, DIGIT, 9);
		move(9, DIGIT, 9);
		move(9, E, 30);
		move(0, DOT, 36);
		move(36, DIGIT, 14);
		move(14, DIGIT, 14);
		move(14, E, 30);
		move(30, PLUS, 32);
		move(30, MINUS, 32);
		move(30, DIGIT, 10);
		move(32, DIGIT, 10);
		move(10, DIGIT, 10);
		// true 11, false 13, null 12
		move(0, T, 40);
		move(40, R, 41);
		move(41, U, 42);
		move(42, E, 11);
		move(0, F, 43);
		move(43, A, 44);
		move(44, L, 45);
		move(45, S, 46);
		move(46, E, 13);
		move(0, N, 47);
		move(47, U, 48);
		move(48, L, 49);
		move(49, L, 12);

		// Lexical state 1, inside a string: 29 plain text, 16 the closing quote, 17-25 escapes,
		// 27 a bad escape.
		moveAll(15, 29, QUOTE, BACKSLASH, BOL, EOF);
		move(15, BOL, 6);
		move(15, QUOTE, 16);
		move(15, BACKSLASH, 50);
		moveAll(29, 29, QUOTE, BACKSLASH, BOL, EOF);
		moveAll(50, 27, BOL, EOF);
		move(50, QUOTE, 17);
		move(50, BACKSLASH, 18);
		move(50, T, 19);
		move(50, R, 20);
		move(50, N, 21);
		move(50, SLASH, 22);
		move(50, B, 23);
		move(50, F, 25);
		move(50, U, 51);
		// \\uXXXX: 51 to 54 read the four hex digits, 24 appends the char.
		for (int state = 51; state <= 54; state++) {
			final int next = state == 54 ? 24 : state + 1;
			for (int cls : new int[] { DIGIT, E, F, A, B, HEX }) {
				move(state, cls, next);
			}
		}
	}
}
