package com.valsalia.sql;

import com.valsalia.aggregate.ColumnValue;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.parser.ActionResult;
import com.valsalia.xml.parse.CharArraySource;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * The SQL lexer of SelectParser. tokenize() reads the whole source into a list of tokens whose
 * symbols are the terminals of src/main/cup/sql.cup. Phrases that the grammar takes as one token
 * (NOT IN, IS NOT, LEFT OUTER JOIN, UNION ALL, START WITH, PRIMARY KEY, CREATE TEMPORARY TABLE ...)
 * are folded here, and operator tokens carry their operator code (1001-1201). Every statement
 * ends with a SEMI token; one is added at the end of input when the text has no final semicolon.
 */
class SqlLexer {
	// BEGIN GENERATED SYMBOLS (src/main/cup/sql-tables.sh)
	static final int EOF = 0;
	static final int error = 1;
	static final int SEMI = 2;
	static final int LPAREN = 3;
	static final int RPAREN = 4;
	static final int COMMA = 5;
	static final int DOT = 6;
	static final int DOTSTAR = 7;
	static final int LBRACKET = 8;
	static final int RBRACKET = 9;
	static final int LBRACE = 10;
	static final int RBRACE = 11;
	static final int EQ = 12;
	static final int CMPOP = 13;
	static final int NEQ = 14;
	static final int JSONOP = 15;
	static final int PLUS = 16;
	static final int MINUS = 17;
	static final int STAR = 18;
	static final int SLASH = 19;
	static final int PERCENT_OP = 20;
	static final int CONCAT = 21;
	static final int AMP = 22;
	static final int TILDE = 23;
	static final int DCOLON = 24;
	static final int IDENT = 25;
	static final int STRING = 26;
	static final int NUMBER = 27;
	static final int PARAM = 28;
	static final int BOOL = 29;
	static final int NULL = 30;
	static final int SELECT = 31;
	static final int DISTINCT = 32;
	static final int TOP = 33;
	static final int PERCENT = 34;
	static final int FROM = 35;
	static final int WHERE = 36;
	static final int GROUP = 37;
	static final int BY = 38;
	static final int HAVING = 39;
	static final int ORDER = 40;
	static final int ASC = 41;
	static final int DESC = 42;
	static final int LIMIT = 43;
	static final int FOR = 44;
	static final int UPDATE = 45;
	static final int INTO = 46;
	static final int OUTFILE = 47;
	static final int AS = 48;
	static final int ON = 49;
	static final int USING = 50;
	static final int JOIN = 51;
	static final int UNIONOP = 52;
	static final int WITH = 53;
	static final int ROLLUP = 54;
	static final int CUBE = 55;
	static final int START_WITH = 56;
	static final int CONNECT_BY = 57;
	static final int PRIOR = 58;
	static final int PIVOT = 59;
	static final int UNPIVOT = 60;
	static final int VALUES = 61;
	static final int AND = 62;
	static final int OR = 63;
	static final int NOT = 64;
	static final int IS = 65;
	static final int IN = 66;
	static final int LIKE = 67;
	static final int BETWEEN = 68;
	static final int EXISTS = 69;
	static final int ANY = 70;
	static final int ALL = 71;
	static final int CASE = 72;
	static final int WHEN = 73;
	static final int THEN = 74;
	static final int ELSE = 75;
	static final int END = 76;
	static final int CAST = 77;
	static final int TRIM = 78;
	static final int TRIMSPEC = 79;
	static final int SEPARATOR = 80;
	static final int INSERT = 81;
	static final int REPLACE = 82;
	static final int MERGE = 83;
	static final int DELETE = 84;
	static final int SET = 85;
	static final int CREATE = 86;
	static final int CREATE_TABLE = 87;
	static final int DROP = 88;
	static final int ALTER = 89;
	static final int TABLE = 90;
	static final int VIEW = 91;
	static final int INDEX = 92;
	static final int SEQUENCE = 93;
	static final int DATABASE = 94;
	static final int SCHEMA = 95;
	static final int IF = 96;
	static final int DEFAULT = 97;
	static final int AUTO_INCREMENT = 98;
	static final int UNIQUE = 99;
	static final int PRIMARY_KEY = 100;
	static final int FOREIGN_KEY = 101;
	static final int REFERENCES = 102;
	static final int REFACTION = 103;
	static final int CHECK = 104;
	static final int CONSTRAINT = 105;
	static final int COMMENT = 106;
	static final int ADD = 107;
	static final int MODIFY = 108;
	static final int ALTER_COLUMN = 109;
	static final int RENAME = 110;
	static final int TO = 111;
	static final int TRUNCATE = 112;
	static final int LOCK = 113;
	static final int UNLOCK = 114;
	static final int FLUSH = 115;
	static final int REINDEX = 116;
	static final int SYNONYM = 117;
	static final int PROCEDURE = 118;
	static final int DECLARE = 119;
	static final int CALL = 120;
	static final int NOCASE = 121;
	static final int BINARY = 122;
	static final int INCREMENT_BY = 123;
	static final int RESTART = 124;
	static final int RESTART_WITH = 125;
	static final int MINVALUE = 126;
	static final int NO_MINVALUE = 127;
	static final int MAXVALUE = 128;
	static final int NO_MAXVALUE = 129;
	static final int CACHE = 130;
	static final int CYCLE = 131;
	static final int NO_CYCLE = 132;
	static final int TRANSACTION = 133;
	static final int START = 134;
	static final int COMMIT = 135;
	static final int ROLLBACK = 136;
	static final int SAVEPOINT = 137;
	static final int RELEASE = 138;
	static final int ISOLATION = 139;
	static final int LEVEL = 140;
	static final int READ = 141;
	static final int ONLY = 142;
	static final int WRITE = 143;
	static final int COMMITTED = 144;
	static final int UNCOMMITTED = 145;
	static final int REPEATABLE = 146;
	static final int SERIALIZABLE = 147;
	static final int UMINUS = 148;
	// END GENERATED SYMBOLS

	private static final HashMap<String, Integer> keywords = new HashMap<String, Integer>();

	static {
		final Object[] table = { "SELECT", SELECT, "DISTINCT", DISTINCT, "TOP", TOP, "PERCENT", PERCENT, "FROM", FROM,
				"WHERE", WHERE, "GROUP", GROUP, "BY", BY, "HAVING", HAVING, "ORDER", ORDER, "ASC", ASC, "DESC", DESC,
				"LIMIT", LIMIT, "FOR", FOR, "UPDATE", UPDATE, "INTO", INTO, "OUTFILE", OUTFILE, "AS", AS, "ON", ON,
				"USING", USING, "JOIN", JOIN, "UNION", UNIONOP, "INTERSECT", UNIONOP, "EXCEPT", UNIONOP, "MINUS", UNIONOP,
				"WITH", WITH, "ROLLUP", ROLLUP, "CUBE", CUBE, "PRIOR", PRIOR, "PIVOT", PIVOT, "UNPIVOT", UNPIVOT,
				"VALUES", VALUES, "AND", AND, "OR", OR, "NOT", NOT, "IS", IS, "IN", IN, "LIKE", LIKE, "ILIKE", LIKE,
				"BETWEEN", BETWEEN, "EXISTS", EXISTS, "ANY", ANY, "SOME", ANY, "ALL", ALL, "CASE", CASE, "WHEN", WHEN,
				"THEN", THEN, "ELSE", ELSE, "END", END, "CAST", CAST, "TRIM", TRIM, "LEADING", TRIMSPEC,
				"TRAILING", TRIMSPEC, "BOTH", TRIMSPEC, "SEPARATOR", SEPARATOR, "INSERT", INSERT, "DELETE", DELETE,
				"SET", SET, "CREATE", CREATE, "DROP", DROP, "ALTER", ALTER, "TABLE", TABLE, "VIEW", VIEW, "INDEX", INDEX,
				"SEQUENCE", SEQUENCE, "DATABASE", DATABASE, "SCHEMA", SCHEMA, "CATALOG", SCHEMA, "IF", IF,
				"DEFAULT", DEFAULT, "AUTO_INCREMENT", AUTO_INCREMENT, "IDENTITY", AUTO_INCREMENT, "UNIQUE", UNIQUE,
				"REFERENCES", REFERENCES, "CHECK", CHECK, "CONSTRAINT", CONSTRAINT, "COMMENT", COMMENT, "ADD", ADD,
				"MODIFY", MODIFY, "RENAME", RENAME, "TO", TO, "TRUNCATE", TRUNCATE, "LOCK", LOCK, "UNLOCK", UNLOCK,
				"FLUSH", FLUSH, "REINDEX", REINDEX, "SYNONYM", SYNONYM, "PROCEDURE", PROCEDURE, "DECLARE", DECLARE,
				"CALL", CALL, "NOCASE", NOCASE, "BINARY", BINARY, "RESTART", RESTART, "MINVALUE", MINVALUE,
				"MAXVALUE", MAXVALUE, "CACHE", CACHE, "CYCLE", CYCLE, "NOCYCLE", NO_CYCLE, "TRANSACTION", TRANSACTION,
				"START", START, "COMMIT", COMMIT, "ROLLBACK", ROLLBACK, "SAVEPOINT", SAVEPOINT, "RELEASE", RELEASE,
				"ISOLATION", ISOLATION, "LEVEL", LEVEL, "READ", READ, "ONLY", ONLY, "WRITE", WRITE,
				"COMMITTED", COMMITTED, "UNCOMMITTED", UNCOMMITTED, "REPEATABLE", REPEATABLE,
				"SERIALIZABLE", SERIALIZABLE, "NULL", NULL, "TRUE", BOOL, "FALSE", BOOL };
		for (int i = 0; i < table.length; i += 2) {
			keywords.put((String) table[i], (Integer) table[i + 1]);
		}
	}

	/** Session level of the statement being parsed (set by SelectParser.parseSelectItem). */
	int sessionLevel;

	/** The SQL dialect of the connection (5 for driver type 10). */
	int dialect;

	private CharArraySource source;

	private char[] text;

	private int length;

	private int pos;

	private final ObjectList tokens = new ObjectList(64);

	private int paramCount;

	private int statementStart;

	/** Parenthesis depth, and the depths of the open POSITION( calls. */
	private int depth;

	private final ObjectList positionDepths = new ObjectList(4);

	void setSource(CharArraySource source) {
		this.source = source;
	}

	/** Reads the whole source into tokens and returns the number of parameter markers. */
	int tokenize() throws Exception {
		text = new char[256];
		length = 0;
		int n;
		while ((n = source.read(text, length, text.length - length)) > 0) {
			length += n;
			if (length == text.length) {
				final char[] larger = new char[text.length * 2];
				System.arraycopy(text, 0, larger, 0, length);
				text = larger;
			}
		}
		tokens.clear();
		paramCount = 0;
		pos = 0;
		statementStart = -1;
		depth = 0;
		positionDepths.clear();
		boolean ended = false;
		ActionResult token;
		while ((token = scan()) != null) {
			if (token.symbol == SEMI) {
				// The statement's text is taken from its first token to the semicolon.
				token.startPos = (statementStart < 0 ? token.startPos : statementStart) + 1;
				statementStart = -1;
				ended = true;
			} else {
				if (statementStart < 0) {
					statementStart = (int) token.startPos;
				}
				ended = false;
			}
			tokens.add(token);
		}
		if (!ended) {
			// Without a final semicolon the whole text is the statement, unless semicolons came
			// before.
			final ActionResult semi = new ActionResult(SEMI, (statementStart < 0 ? length : statementStart) + 1,
					tokens.size() > 0 && hasSemicolon() ? length : 0, null);
			tokens.add(semi);
		}
		return paramCount;
	}

	ActionResult getToken(int i) {
		if (i < tokens.size()) {
			return (ActionResult) tokens.get(i);
		}
		return new ActionResult(EOF, length, length, null);
	}

	private boolean hasSemicolon() {
		for (int i = 0; i < tokens.size(); i++) {
			if (((ActionResult) tokens.get(i)).symbol == SEMI) {
				return true;
			}
		}
		return false;
	}

	private void skipBlanks() {
		while (pos < length) {
			final char c = text[pos];
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '-' && pos + 1 < length && text[pos + 1] == '-') {
				while (pos < length && text[pos] != '\n') {
					pos++;
				}
			} else if (c == '/' && pos + 1 < length && text[pos + 1] == '*') {
				final int end = indexOf("*/", pos + 2);
				pos = end < 0 ? length : end + 2;
			} else {
				break;
			}
		}
	}

	private int indexOf(String s, int from) {
		for (int i = from; i + s.length() <= length; i++) {
			if (new String(text, i, s.length()).equals(s)) {
				return i;
			}
		}
		return -1;
	}

	private ActionResult token(int symbol, int start, Object value) {
		return new ActionResult(symbol, start, pos, value);
	}

	private ActionResult operator(int symbol, int size, int code) {
		final int start = pos;
		pos += size;
		final ActionResult t = token(symbol, start, new String(text, start, size));
		t.code = code;
		return t;
	}

	private ActionResult scan() throws SQLException {
		skipBlanks();
		if (pos >= length) {
			return null;
		}
		final int start = pos;
		final char c = text[pos];
		final char next = pos + 1 < length ? text[pos + 1] : 0;
		final char third = pos + 2 < length ? text[pos + 2] : 0;
		if (Character.isLetter(c) || c == '_' || c == '@' || c == '$') {
			return word();
		}
		if (Character.isDigit(c) || c == '.' && Character.isDigit(next)) {
			return number();
		}
		// The number after a sequence option may be negative (INCREMENT BY -1); the grammar's
		// number has no minus sign.
		if (c == '-' && Character.isDigit(next) && lastToken() != null && (lastToken().symbol == START_WITH
				|| lastToken().symbol == INCREMENT_BY || lastToken().symbol == RESTART_WITH || lastToken().symbol == MINVALUE
				|| lastToken().symbol == MAXVALUE)) {
			pos++;
			final ActionResult t = number();
			t.startPos = start;
			t.value = t.value instanceof BigDecimal ? ((BigDecimal) t.value).negate()
					: t.value instanceof Integer ? (Object) Integer.valueOf(-((Integer) t.value).intValue())
					: t.value instanceof Long ? (Object) Long.valueOf(-((Long) t.value).longValue())
					: t.value instanceof Double ? (Object) Double.valueOf(-((Double) t.value).doubleValue())
					: ((java.math.BigInteger) t.value).negate();
			return t;
		}
		switch (c) {
		case '\'':
			return token(STRING, start, quoted('\''));
		case '"':
		case '`':
			return token(IDENT, start, quoted(c));
		case '?':
			pos++;
			return token(PARAM, start, new ColumnValue(paramCount++));
		case ';':
			pos++;
			return new ActionResult(SEMI, start, start, null);
		case '(':
			depth++;
			if (lastToken() != null && lastToken().symbol == IDENT && "POSITION".equalsIgnoreCase((String) lastToken().value)) {
				positionDepths.add(Integer.valueOf(depth));
			}
			return operator(LPAREN, 1, 0);
		case ')':
			if (positionDepths.size() > 0 && ((Integer) positionDepths.get(positionDepths.size() - 1)).intValue() == depth) {
				positionDepths.remove(positionDepths.size() - 1);
			}
			depth--;
			return operator(RPAREN, 1, 0);
		case ',':
			return operator(COMMA, 1, 0);
		case '.':
			return next == '*' ? operator(DOTSTAR, 2, 0) : operator(DOT, 1, 0);
		case '[':
			return operator(LBRACKET, 1, 1201);
		case ']':
			return operator(RBRACKET, 1, 0);
		case '{':
			return operator(LBRACE, 1, 0);
		case '}':
			return operator(RBRACE, 1, 0);
		case '=':
			return next == '=' ? operator(CMPOP, 2, 1037) : operator(EQ, 1, 1036);
		case '<':
			if (next == '>') {
				return operator(NEQ, 2, 1035);
			}
			return next == '=' ? operator(CMPOP, 2, 1034) : operator(CMPOP, 1, 1032);
		case '>':
			return next == '=' ? operator(CMPOP, 2, 1033) : operator(CMPOP, 1, 1031);
		case '!':
			if (next == '=') {
				return operator(NEQ, 2, 1035);
			}
			break;
		case '-':
			if (next == '>') {
				return third == '>' ? operator(JSONOP, 3, 1103) : operator(JSONOP, 2, 1101);
			}
			return operator(MINUS, 1, 1052);
		case '#':
			if (next == '>') {
				return third == '>' ? operator(JSONOP, 3, 1106) : operator(JSONOP, 2, 1105);
			}
			break;
		case '+':
			return operator(PLUS, 1, 1051);
		case '*':
			return operator(STAR, 1, 1053);
		case '/':
			return operator(SLASH, 1, 1054);
		case '%':
			return operator(PERCENT_OP, 1, 1055);
		case '|':
			if (next == '|') {
				return operator(CONCAT, 2, 1061);
			}
			break;
		case '&':
			return operator(AMP, 1, 1062);
		case '~':
			return operator(TILDE, 1, 1026);
		case ':':
			if (next == ':') {
				return operator(DCOLON, 2, 0);
			}
			break;
		default:
			break;
		}
		throw DriverRegistry.newSqlException("Syntax error: unexpected character '" + c + "' at " + start, 172032);
	}

	/** A quoted string or identifier; a doubled quote stands for one. */
	private String quoted(char quote) throws SQLException {
		final StringBuilder sb = new StringBuilder();
		final int start = pos++;
		while (pos < length) {
			final char c = text[pos++];
			if (c == quote) {
				if (pos < length && text[pos] == quote) {
					pos++;
				} else {
					return sb.toString();
				}
			}
			sb.append(c);
		}
		throw DriverRegistry.newSqlException("Syntax error: unterminated " + quote + " at " + start, 172032);
	}

	private ActionResult number() {
		final int start = pos;
		boolean decimal = false;
		boolean exponent = false;
		while (pos < length && Character.isDigit(text[pos])) {
			pos++;
		}
		if (pos < length && text[pos] == '.') {
			decimal = true;
			pos++;
			while (pos < length && Character.isDigit(text[pos])) {
				pos++;
			}
		}
		if (pos + 1 < length && (text[pos] == 'e' || text[pos] == 'E')
				&& (Character.isDigit(text[pos + 1]) || (text[pos + 1] == '+' || text[pos + 1] == '-') && pos + 2 < length && Character.isDigit(text[pos + 2]))) {
			exponent = true;
			pos += 2;
			while (pos < length && Character.isDigit(text[pos])) {
				pos++;
			}
		}
		final String s = new String(text, start, pos - start);
		Number value;
		if (exponent) {
			value = Double.valueOf(s);
		} else if (decimal) {
			value = new BigDecimal(s);
		} else {
			final java.math.BigInteger big = new java.math.BigInteger(s);
			if (big.bitLength() < 32) {
				value = Integer.valueOf(big.intValue());
			} else if (big.bitLength() < 64) {
				value = Long.valueOf(big.longValue());
			} else {
				value = big;
			}
		}
		return token(NUMBER, start, value);
	}

	/** The word at pos upper-cased, or null; the position after it is left in wordEnd. */
	private int wordEnd;

	private String peekWord(int from) {
		final int saved = pos;
		pos = from;
		skipBlanks();
		final int start = pos;
		while (pos < length && (Character.isLetterOrDigit(text[pos]) || text[pos] == '_' || text[pos] == '@' || text[pos] == '$')) {
			pos++;
		}
		wordEnd = pos;
		pos = saved;
		return wordEnd > start && !Character.isDigit(text[start]) ? new String(text, start, wordEnd - start).toUpperCase(java.util.Locale.ROOT) : null;
	}

	private ActionResult lastToken() {
		return tokens.size() == 0 ? null : (ActionResult) tokens.get(tokens.size() - 1);
	}

	private ActionResult word() {
		final int start = pos;
		final String word = peekWord(pos);
		final String original = new String(text, start, wordEnd - start);
		pos = wordEnd;
		// Phrases folded into one token.
		String w = peekWord(pos);
		final int afterFirst = wordEnd;
		switch (word) {
		case "NOT":
			if ("IN".equals(w) || "LIKE".equals(w) || "ILIKE".equals(w) || "BETWEEN".equals(w)
					|| "EXISTS".equals(w) && (lastToken() == null || lastToken().symbol != IF)) {
				pos = afterFirst;
				final ActionResult t = token(keywords.get(w), start, Boolean.TRUE);
				t.code = "ILIKE".equals(w) ? 1072 : "LIKE".equals(w) ? 1071 : 0;
				return t;
			}
			break;
		case "IS":
			if ("NOT".equals(w)) {
				pos = afterFirst;
				return token(IS, start, Boolean.TRUE);
			}
			return token(IS, start, null);
		case "IN":
			// POSITION(a IN b) is the FROM form of the function call.
			if (positionDepths.size() > 0 && ((Integer) positionDepths.get(positionDepths.size() - 1)).intValue() == depth) {
				return token(FROM, start, original);
			}
			return token(IN, start, null);
		case "BETWEEN":
		case "EXISTS":
			return token(keywords.get(word), start, null);
		case "LIKE":
		case "ILIKE": {
			final ActionResult t = token(LIKE, start, null);
			t.code = "LIKE".equals(word) ? 1071 : 1072;
			return t;
		}
		case "DISTINCT":
			return token(DISTINCT, start, Boolean.TRUE);
		case "TRUE":
		case "FALSE":
			return token(BOOL, start, Boolean.valueOf(word));
		case "NULL":
			return token(NULL, start, null);
		case "NATURAL":
		case "INNER":
		case "CROSS":
		case "LEFT":
		case "RIGHT":
		case "FULL":
		case "JOIN": {
			final ActionResult join = join(start, word);
			if (join != null) {
				return join;
			}
			break;
		}
		case "UNION":
		case "INTERSECT":
		case "EXCEPT":
		case "MINUS": {
			int code = "UNION".equals(word) ? 1011 : "INTERSECT".equals(word) ? 1013 : 1015;
			if ("ALL".equals(w)) {
				pos = afterFirst;
				code++;
			} else if ("DISTINCT".equals(w) && code == 1011) {
				pos = afterFirst;
			}
			final ActionResult t = token(UNIONOP, start, original);
			t.code = code;
			return t;
		}
		case "START":
			if ("WITH".equals(w)) {
				pos = afterFirst;
				return keyed(START_WITH, start, 127);
			}
			break;
		case "CONNECT":
			if ("BY".equals(w)) {
				pos = afterFirst;
				final ActionResult t = token(CONNECT_BY, start, null);
				if ("NOCYCLE".equals(peekWord(pos))) {
					pos = wordEnd;
					t.code = 1;
				}
				t.value = new String(text, start, pos - start);
				return t;
			}
			break;
		case "INCREMENT":
			if ("BY".equals(w)) {
				pos = afterFirst;
				return keyed(INCREMENT_BY, start, 128);
			}
			break;
		case "RESTART":
			if ("WITH".equals(w)) {
				pos = afterFirst;
				return keyed(RESTART_WITH, start, 129);
			}
			return keyed(RESTART, start, 129);
		case "NO":
			if ("MINVALUE".equals(w) || "MAXVALUE".equals(w) || "CYCLE".equals(w)) {
				pos = afterFirst;
				return "MINVALUE".equals(w) ? keyed(NO_MINVALUE, start, 130) : "MAXVALUE".equals(w) ? keyed(NO_MAXVALUE, start, 131) : keyed(NO_CYCLE, start, 133);
			}
			break;
		case "NOCYCLE":
			return keyed(NO_CYCLE, start, 133);
		case "AS":
			return keyed(AS, start, 126);
		case "MINVALUE":
			return keyed(MINVALUE, start, 130);
		case "MAXVALUE":
			return keyed(MAXVALUE, start, 131);
		case "CACHE":
			return keyed(CACHE, start, 132);
		case "CYCLE":
			return keyed(CYCLE, start, 133);
		case "PRIMARY":
		case "FOREIGN":
			if ("KEY".equals(w)) {
				pos = afterFirst;
				return token("PRIMARY".equals(word) ? PRIMARY_KEY : FOREIGN_KEY, start, new String(text, start, pos - start));
			}
			break;
		case "ON": {
			final ActionResult action = referenceAction(start, w, afterFirst);
			if (action != null) {
				return action;
			}
			break;
		}
		case "UNIQUE":
			if ("INDEX".equals(w)) {
				pos = afterFirst;
				final ActionResult t = token(INDEX, start, new String(text, start, pos - start));
				t.code = 1;
				return t;
			}
			break;
		case "CREATE": {
			final ActionResult create = createTable(start);
			if (create != null) {
				return create;
			}
			break;
		}
		case "REPLACE":
		case "MERGE":
			if ("INTO".equals(w)) {
				pos = afterFirst;
				return token("REPLACE".equals(word) ? REPLACE : MERGE, start, new String(text, start, pos - start));
			}
			return token(IDENT, start, original);
		case "ADD":
		case "MODIFY":
		case "DROP":
		case "RENAME":
		case "ALTER":
			if ("COLUMN".equals(w)) {
				pos = afterFirst;
				return token("ALTER".equals(word) ? ALTER_COLUMN : keywords.get(word), start, new String(text, start, pos - start));
			}
			break;
		case "LEADING":
		case "TRAILING":
		case "BOTH":
			return token(TRIMSPEC, start, word);
		default:
			break;
		}
		final Integer symbol = keywords.get(word);
		if (symbol == null) {
			return token(IDENT, start, original);
		}
		return token(symbol.intValue(), start, original);
	}

	private ActionResult keyed(int symbol, int start, int key) {
		final ActionResult t = token(symbol, start, new String(text, start, pos - start));
		t.key = key;
		return t;
	}

	/** [NATURAL] [INNER | CROSS | LEFT [OUTER] | RIGHT [OUTER] | FULL [OUTER]] JOIN, or null. */
	private ActionResult join(int start, String first) {
		String w = first;
		int end = pos;
		boolean natural = false;
		if ("NATURAL".equals(w)) {
			natural = true;
			w = peekWord(end);
			end = wordEnd;
		}
		int code = 1003;
		if ("LEFT".equals(w) || "RIGHT".equals(w) || "FULL".equals(w)) {
			code = "LEFT".equals(w) ? 1001 : "RIGHT".equals(w) ? 1002 : 1004;
			w = peekWord(end);
			end = wordEnd;
			if ("OUTER".equals(w)) {
				w = peekWord(end);
				end = wordEnd;
			}
		} else if ("INNER".equals(w) || "CROSS".equals(w)) {
			code = "INNER".equals(w) ? 1003 : 1005;
			w = peekWord(end);
			end = wordEnd;
		}
		if (!"JOIN".equals(w)) {
			return null;
		}
		pos = end;
		final ActionResult t = token(JOIN, start, natural ? Boolean.TRUE : null);
		t.code = code;
		return t;
	}

	/**
	 * ON DELETE | ON UPDATE followed by CASCADE, RESTRICT, SET NULL, SET DEFAULT or NO ACTION; the
	 * code is the DatabaseMetaData importedKey* value of the action.
	 */
	private ActionResult referenceAction(int start, String w, int end) {
		if (!"DELETE".equals(w) && !"UPDATE".equals(w)) {
			return null;
		}
		String a = peekWord(end);
		int code;
		if ("CASCADE".equals(a)) {
			code = java.sql.DatabaseMetaData.importedKeyCascade;
		} else if ("RESTRICT".equals(a)) {
			code = java.sql.DatabaseMetaData.importedKeyRestrict;
		} else if ("SET".equals(a) || "NO".equals(a)) {
			final String b = peekWord(wordEnd);
			if ("SET".equals(a) && "NULL".equals(b)) {
				code = java.sql.DatabaseMetaData.importedKeySetNull;
			} else if ("SET".equals(a) && "DEFAULT".equals(b)) {
				code = java.sql.DatabaseMetaData.importedKeySetDefault;
			} else if ("NO".equals(a) && "ACTION".equals(b)) {
				code = java.sql.DatabaseMetaData.importedKeyNoAction;
			} else {
				return null;
			}
		} else {
			return null;
		}
		pos = wordEnd;
		final ActionResult t = token(REFACTION, start, new String(text, start, pos - start));
		t.code = code;
		return t;
	}

	/**
	 * CREATE [OR REPLACE] [GLOBAL | LOCAL] [TEMPORARY | TEMP] TABLE | VIEW, or null: code 0 for a
	 * table and 1 for a view, flags 1 for TEMPORARY and 2 for OR REPLACE.
	 */
	private ActionResult createTable(int start) {
		int end = pos;
		int flags = 0;
		String w = peekWord(end);
		if ("OR".equals(w) && "REPLACE".equals(peekWord(wordEnd))) {
			flags |= 2;
			end = wordEnd;
			w = peekWord(end);
		}
		if ("GLOBAL".equals(w) || "LOCAL".equals(w)) {
			end = wordEnd;
			w = peekWord(end);
			if (!"TEMPORARY".equals(w) && !"TEMP".equals(w)) {
				return null;
			}
		}
		if ("TEMPORARY".equals(w) || "TEMP".equals(w)) {
			flags |= 1;
			end = wordEnd;
			w = peekWord(end);
		}
		if (!"TABLE".equals(w) && !"VIEW".equals(w)) {
			return null;
		}
		pos = wordEnd;
		final ActionResult t = token(CREATE_TABLE, start, new String(text, start, pos - start));
		t.code = "VIEW".equals(w) ? 1 : 0;
		t.flags = flags;
		return t;
	}
}
