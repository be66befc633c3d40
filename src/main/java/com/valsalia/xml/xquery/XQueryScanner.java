package com.valsalia.xml.xquery;

import java.math.BigDecimal;

import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.xml.NamedRef;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.DataSource;
import com.valsalia.xml.parse.XmlParseBase;

/**
 * The tokenizer of XQueryUpdateRunner: reads the query text of its XmlParseBase and returns the
 * terminals of SymbolID4XQuery. Keyword phrases ("declare namespace", "insert nodes", "order
 * by") are one token; a name or '*' after an operand is an operator, elsewhere a name test; a
 * '&lt;' followed by a name where an operand starts opens a direct element constructor, whose
 * tags, attribute values and content are read in their own lexical states, each '{' in them
 * starting an enclosed expression up to its '}'.
 */
class XQueryScanner {
	private static final int EXPR = 0;
	private static final int START_TAG = 1;
	private static final int QUOT_ATTR = 2;
	private static final int APOS_ATTR = 3;
	private static final int CONTENT = 4;
	private static final int END_TAG = 5;
	// the brace depth of an enclosed expression, kept on the mode stack under its return mode
	private static final int ENCLOSED = 6;

	private static final String[] OPERATORS = { "or", "and", "to", "div", "idiv", "mod", "union",
			"intersect", "except", "eq", "ne", "lt", "le", "gt", "ge", "is", "return", "satisfies",
			"in", "then", "else", "where", "ascending", "descending", "collation", "modify", "with",
			"as", "at", "default", "case", "ftor", "ftand", "ftnot", "occurs", "times", "ordered",
			"window", "distance", "catch", "external" };
	private static final int[] OPERATOR_TOKENS = { SymbolID4XQuery.OR, SymbolID4XQuery.AND,
			SymbolID4XQuery.TO, SymbolID4XQuery.DIV, SymbolID4XQuery.IDIV, SymbolID4XQuery.MOD,
			SymbolID4XQuery.UNION, SymbolID4XQuery.INTERSECT, SymbolID4XQuery.EXCEPT,
			SymbolID4XQuery.VAL_EQ, SymbolID4XQuery.VAL_NEQ, SymbolID4XQuery.VAL_LT,
			SymbolID4XQuery.VAL_LEQ, SymbolID4XQuery.VAL_GT, SymbolID4XQuery.VAL_GEQ,
			SymbolID4XQuery.IS, SymbolID4XQuery.RETURN, SymbolID4XQuery.SATISFIES,
			SymbolID4XQuery.IN, SymbolID4XQuery.THEN, SymbolID4XQuery.ELSE, SymbolID4XQuery.WHERE,
			SymbolID4XQuery.ASCENDING, SymbolID4XQuery.DESCENDING, SymbolID4XQuery.COLLATION,
			SymbolID4XQuery.MODIFY, SymbolID4XQuery.WITH, SymbolID4XQuery.AS, SymbolID4XQuery.AT,
			SymbolID4XQuery.DEFAULT, SymbolID4XQuery.CASE, SymbolID4XQuery.FTOR,
			SymbolID4XQuery.FTAND, SymbolID4XQuery.FTNOT, SymbolID4XQuery.OCCURS,
			SymbolID4XQuery.TIMES, SymbolID4XQuery.ORDERED, SymbolID4XQuery.WINDOW,
			SymbolID4XQuery.DISTANCE, SymbolID4XQuery.CATCH, SymbolID4XQuery.EXTERNAL };
	private static final String[] FORWARD_AXES = { "child", "descendant", "attribute", "self",
			"descendant-or-self", "following-sibling", "following", "namespace" };
	private static final String[] REVERSE_AXES = { "parent", "ancestor", "preceding-sibling",
			"preceding", "ancestor-or-self" };
	/**
	 * Keyword phrases that are one token wherever they stand, longest first; a trailing '$', '('
	 * or '{' is part of the phrase only as a lookahead ('(' and '{' are read).
	 */
	private static final Object[][] PHRASES = {
			{ "declare default element namespace", Integer.valueOf(SymbolID4XQuery.DECLARE_DEFAULT_ELEMENT_NAMESPACE) },
			{ "declare default function namespace", Integer.valueOf(SymbolID4XQuery.DECLARE_DEFAULT_FUNCTION_NAMESPACE) },
			{ "declare default order empty greatest", Integer.valueOf(SymbolID4XQuery.DECLARE_DEFAULT_ORDER_EMPTY_GREATEST) },
			{ "declare default order empty least", Integer.valueOf(SymbolID4XQuery.DECLARE_DEFAULT_ORDER_EMPTY_LEAST) },
			{ "declare default collation", Integer.valueOf(SymbolID4XQuery.DECLARE_DEFAULT_COLLATION) },
			{ "declare default decimal-format", Integer.valueOf(SymbolID4XQuery.DECLARE_DEFAULT_DECIMALFORMAT) },
			{ "declare decimal-format", Integer.valueOf(SymbolID4XQuery.DECLARE_DECIMALFORMAT) },
			{ "declare boundary-space preserve", Integer.valueOf(SymbolID4XQuery.DECLARE_BOUNDARYSPACE_PRESERVE) },
			{ "declare boundary-space strip", Integer.valueOf(SymbolID4XQuery.DECLARE_BOUNDARYSPACE_STRIP) },
			{ "declare construction preserve", Integer.valueOf(SymbolID4XQuery.DECLARE_CONSTRUCTION_PRESERVE) },
			{ "declare construction strip", Integer.valueOf(SymbolID4XQuery.DECLARE_CONSTRUCTION_STRIP) },
			{ "declare ordering ordered", Integer.valueOf(SymbolID4XQuery.DECLARE_ORDERING_ORDERED) },
			{ "declare ordering unordered", Integer.valueOf(SymbolID4XQuery.DECLARE_ORDERING_UNORDERED) },
			{ "declare namespace", Integer.valueOf(SymbolID4XQuery.DECLARE_NAMESPACE) },
			{ "declare option", Integer.valueOf(SymbolID4XQuery.DECLARE_OPTION) },
			{ "declare base-uri", Integer.valueOf(SymbolID4XQuery.DECLARE_BASEURI) },
			{ "declare variable", Integer.valueOf(SymbolID4XQuery.DECLARE_VARIABLE) },
			{ "declare context item", Integer.valueOf(SymbolID4XQuery.DECLARE_CONTEXT_ITEM) },
			{ "declare function", Integer.valueOf(SymbolID4XQuery.DECLARE_FUNCTION) },
			{ "declare ft-option", Integer.valueOf(SymbolID4XQuery.DECLARE_FTOPTION) },
			{ "import schema default element namespace", Integer.valueOf(SymbolID4XQuery.IMPORT_SCHEMA_DEFAULT_ELEMENT_NAMESPACE) },
			{ "import schema namespace", Integer.valueOf(SymbolID4XQuery.IMPORT_SCHEMA_NAMESPACE) },
			{ "import schema", Integer.valueOf(SymbolID4XQuery.IMPORT_SCHEMA) },
			{ "import module namespace", Integer.valueOf(SymbolID4XQuery.IMPORT_MODULE_NAMESPACE) },
			{ "import module", Integer.valueOf(SymbolID4XQuery.IMPORT_MODULE) },
			{ "module namespace", Integer.valueOf(SymbolID4XQuery.MODULE_NAMESPACE) },
			{ "for tumbling window", Integer.valueOf(SymbolID4XQuery.TUMBLING_WINDOW) },
			{ "for sliding window", Integer.valueOf(SymbolID4XQuery.SLIDING_WINDOW) },
			{ "stable order by", Integer.valueOf(SymbolID4XQuery.orderHint) },
			{ "order by", Integer.valueOf(SymbolID4XQuery.orderHint) },
			{ "group by", Integer.valueOf(SymbolID4XQuery.GROUP_BY) },
			{ "empty greatest", Integer.valueOf(SymbolID4XQuery.EMPTY_GREATEST) },
			{ "empty least", Integer.valueOf(SymbolID4XQuery.EMPTY_LEAST) },
			{ "allowing empty", Integer.valueOf(SymbolID4XQuery.ALLOWING_EMPTY) },
			{ "insert nodes", Integer.valueOf(SymbolID4XQuery.insertOp) },
			{ "insert node", Integer.valueOf(SymbolID4XQuery.insertOp) },
			{ "delete nodes", Integer.valueOf(SymbolID4XQuery.deleteOp) },
			{ "delete node", Integer.valueOf(SymbolID4XQuery.deleteOp) },
			{ "replace value of node", Integer.valueOf(SymbolID4XQuery.replaceOp) },
			{ "replace node", Integer.valueOf(SymbolID4XQuery.replaceOp) },
			{ "rename node", Integer.valueOf(SymbolID4XQuery.RENAME_NODE) },
			{ "as first into", Integer.valueOf(SymbolID4XQuery.InsertExprTargetChoice) },
			{ "as last into", Integer.valueOf(SymbolID4XQuery.InsertExprTargetChoice) },
			{ "instance of", Integer.valueOf(SymbolID4XQuery.INSTANCE_OF) },
			{ "treat as", Integer.valueOf(SymbolID4XQuery.TREAT_AS) },
			{ "castable as", Integer.valueOf(SymbolID4XQuery.CASTABLE_AS) },
			{ "cast as", Integer.valueOf(SymbolID4XQuery.CAST_AS) },
			{ "contains text", Integer.valueOf(SymbolID4XQuery.CONTAINS_TEXT) },
			{ "without content", Integer.valueOf(SymbolID4XQuery.WITHOUT_CONTENT) },
			{ "not in", Integer.valueOf(SymbolID4XQuery.NOT_IN) },
			{ "at least", Integer.valueOf(SymbolID4XQuery.AT_LEAST) },
			{ "at most", Integer.valueOf(SymbolID4XQuery.AT_MOST) },
			{ "exit returning", Integer.valueOf(SymbolID4XQuery.EXIT_RETURNING) },
			{ "using language", Integer.valueOf(SymbolID4XQuery.LANGUAGE) },
			{ "using thesaurus", Integer.valueOf(SymbolID4XQuery.THEASAURUS) },
			{ "using no thesaurus", Integer.valueOf(SymbolID4XQuery.NO_THEASAURUS) },
			{ "using stop words", Integer.valueOf(SymbolID4XQuery.STOP_WORDS) },
			{ "using no stop words", Integer.valueOf(SymbolID4XQuery.NO_STOP_WORDS) },
			{ "using option", Integer.valueOf(SymbolID4XQuery.OPTION) },
			{ "using wildcards", Integer.valueOf(SymbolID4XQuery.FTWildCardOption) },
			{ "using no wildcards", Integer.valueOf(SymbolID4XQuery.FTWildCardOption) },
			{ "using stemming", Integer.valueOf(SymbolID4XQuery.FTStemOption) },
			{ "using no stemming", Integer.valueOf(SymbolID4XQuery.FTStemOption) },
			{ "using case sensitive", Integer.valueOf(SymbolID4XQuery.FTCaseOption) },
			{ "using case insensitive", Integer.valueOf(SymbolID4XQuery.FTCaseOption) },
			{ "using lowercase", Integer.valueOf(SymbolID4XQuery.FTCaseOption) },
			{ "using uppercase", Integer.valueOf(SymbolID4XQuery.FTCaseOption) },
			{ "using diacritics sensitive", Integer.valueOf(SymbolID4XQuery.FTDiacriticsOption) },
			{ "using diacritics insensitive", Integer.valueOf(SymbolID4XQuery.FTDiacriticsOption) },
			{ "same sentence", Integer.valueOf(SymbolID4XQuery.FTScope) },
			{ "same paragraph", Integer.valueOf(SymbolID4XQuery.FTScope) },
			{ "different sentence", Integer.valueOf(SymbolID4XQuery.FTScope) },
			{ "different paragraph", Integer.valueOf(SymbolID4XQuery.FTScope) },
			{ "at start", Integer.valueOf(SymbolID4XQuery.FTContent) },
			{ "at end", Integer.valueOf(SymbolID4XQuery.FTContent) },
			{ "entire content", Integer.valueOf(SymbolID4XQuery.FTContent) } };

	private final XQueryUpdateRunner runner;
	private char[] text = new char[0];
	private int pos;
	private boolean afterOperand;
	private int mode = EXPR;
	private final ObjectStack modes = new ObjectStack();
	private int braces;

	XQueryScanner(XQueryUpdateRunner runner) {
		this.runner = runner;
	}

	/**
	 * Reads the whole query text of the parser's source, with a fresh static context.
	 */
	void start(XmlParseBase parser) throws XmlException {
		parser.openReader();
		parser.pushState();
		StringBuffer sb = new StringBuffer();
		try {
			DataSource source = parser.getReader();
			char[] buf = new char[4096];
			int n;
			while ((n = source.read(buf, 0, buf.length)) > 0) {
				sb.append(buf, 0, n);
			}
		}
		finally {
			parser.closeReader();
		}
		text = sb.toString().toCharArray();
		pos = 0;
		afterOperand = false;
		mode = EXPR;
		modes.clear();
		braces = 0;
		pending = null;
		pendingIndex = 0;
	}

	ActionResult nextToken() throws XmlException {
		ActionResult token;
		if (pending != null) {
			token = pending[pendingIndex++];
			if (pendingIndex == pending.length) {
				pending = null;
				pendingIndex = 0;
			}
		}
		else {
			int start = pos;
			token = next();
			if (token.startPos < 0) {
				token.startPos = start;
			}
			token.endPos = pos;
		}
		afterOperand = endsOperand(token.symbol);
		return token;
	}

	private static ActionResult token(int symbol, Object value) {
		return new ActionResult(symbol, value);
	}

	private ActionResult next() throws XmlException {
		switch (mode) {
		case START_TAG:
			return startTag();
		case QUOT_ATTR:
		case APOS_ATTR:
			return attributeValue();
		case CONTENT:
			return content();
		case END_TAG:
			return endTag();
		}
		skipSpace();
		if (pos >= text.length) {
			return token(SymbolID4XQuery.EOF, null);
		}
		char c = text[pos];
		if (c == '(' && peek(1) == '#') {
			pos += 2;
			return token(SymbolID4XQuery.LPAREN_SHARP, null);
		}
		if (c == '#' && peek(1) == ')') {
			pos += 2;
			return token(SymbolID4XQuery.SHARP_RPAREN, null);
		}
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek(1)))) {
			return number();
		}
		if (c == '"' || c == '\'') {
			return token(SymbolID4XQuery.StringLiteral, string(c));
		}
		if (c == '$') {
			pos++;
			skipSpace();
			String name = name(true);
			if (name.length() == 0) {
				throw new XmlException(2, "err:XPST0003", "Variable name expected after '$'.");
			}
			return token(SymbolID4XQuery.VarRef, new NamedRef(name));
		}
		if (c == '<' && !afterOperand && (isNameStart(peek(1)) || peek(1) == '!' || peek(1) == '?')) {
			return directConstructor();
		}
		if (c == '*') {
			pos++;
			if (afterOperand) {
				return token(SymbolID4XQuery.MULTIPLY, null);
			}
			if (peek(0) == ':' && isNameStart(peek(1))) {
				pos++;
				return token(SymbolID4XQuery.WILDCARD_COLON_NCName, name(false));
			}
			return token(SymbolID4XQuery.WILDCARD, null);
		}
		if (c == '%' && isNameStart(peek(1))) {
			pos++;
			return token(SymbolID4XQuery.FunctionOption, name(true));
		}
		if (isNameStart(c)) {
			return word();
		}
		pos++;
		switch (c) {
		case '{':
			braces++;
			return token(SymbolID4XQuery.LBRACE, null);
		case '}':
			if (braces == 0 && !modes.isEmpty()) {
				// the end of an enclosed expression of a direct constructor
				braces = ((Integer) modes.pop()).intValue();
				mode = ((Integer) modes.pop()).intValue();
				return token(SymbolID4XQuery.RBRACE, null);
			}
			braces--;
			return token(SymbolID4XQuery.RBRACE, null);
		case ',':
			return token(SymbolID4XQuery.COMMA, null);
		case ';':
			return token(SymbolID4XQuery.Separator, null);
		case '(':
			return token(SymbolID4XQuery.LPAREN, null);
		case ')':
			return token(SymbolID4XQuery.RPAREN, null);
		case '[':
			return token(SymbolID4XQuery.LBRACK, null);
		case ']':
			return token(SymbolID4XQuery.RBRACK, null);
		case '@':
			return token(SymbolID4XQuery.ATSIGN, null);
		case '|':
			return token(SymbolID4XQuery.BAR, null);
		case '+':
			return token(SymbolID4XQuery.PLUS, null);
		case '-':
			return token(SymbolID4XQuery.MINUS, null);
		case '?':
			return token(SymbolID4XQuery.QUESTION, null);
		case '#':
			return token(SymbolID4XQuery.SHARP, null);
		case '=':
			return token(SymbolID4XQuery.EQ, null);
		case ':':
			if (peek(0) == '=') {
				pos++;
				return token(SymbolID4XQuery.ASSIGN, null);
			}
			break;
		case '.':
			if (peek(0) == '.') {
				pos++;
				return token(SymbolID4XQuery.DOT_DOT, null);
			}
			return token(SymbolID4XQuery.DOT, null);
		case '/':
			if (peek(0) == '/') {
				pos++;
				return token(SymbolID4XQuery.SLASH_SLASH, null);
			}
			return token(SymbolID4XQuery.SLASH, null);
		case '!':
			if (peek(0) == '=') {
				pos++;
				return token(SymbolID4XQuery.NEQ, null);
			}
			break;
		case '<':
			if (peek(0) == '=') {
				pos++;
				return token(SymbolID4XQuery.LEQ, null);
			}
			if (peek(0) == '<') {
				pos++;
				return token(SymbolID4XQuery.PRECEDES, null);
			}
			return token(SymbolID4XQuery.LT, null);
		case '>':
			if (peek(0) == '=') {
				pos++;
				return token(SymbolID4XQuery.GEQ, null);
			}
			if (peek(0) == '>') {
				pos++;
				return token(SymbolID4XQuery.FOLLOWS, null);
			}
			return token(SymbolID4XQuery.GT, null);
		}
		throw new XmlException(2, "err:XPST0003", "Unexpected character '" + c + "' at " + (pos - 1) + ".");
	}

	/**
	 * A name: a keyword phrase, an operator after an operand, an axis, a kind test or keyword
	 * followed by '(' or '{', or a name.
	 */
	private ActionResult word() throws XmlException {
		int start = pos;
		for (int i = 0; i < PHRASES.length; i++) {
			if (phrase((String) PHRASES[i][0])) {
				return token(((Integer) PHRASES[i][1]).intValue(), null);
			}
		}
		pos = start;
		String name = name(false);
		if (afterOperand) {
			if (name.equals("into") || name.equals("before") || name.equals("after")) {
				return token(SymbolID4XQuery.InsertExprTargetChoice, name);
			}
			if (name.equals("words") || name.equals("sentences") || name.equals("paragraphs")) {
				return token(SymbolID4XQuery.FTUnit, name);
			}
			if (name.equals("any") || name.equals("all") || name.equals("phrase")) {
				if ((name.equals("any") && phrase(" word")) || (name.equals("all") && phrase(" words"))) {
					return token(SymbolID4XQuery.FTAnyallOption, name);
				}
				return token(SymbolID4XQuery.FTAnyallOption, name);
			}
			for (int i = 0; i < OPERATORS.length; i++) {
				if (name.equals(OPERATORS[i])) {
					return token(OPERATOR_TOKENS[i], null);
				}
			}
		}
		if (name.equals("xquery") && phrase(" version")) {
			// the whole version declaration, up to its ';'
			while (pos < text.length && text[pos] != ';') {
				if (text[pos] == '"' || text[pos] == '\'') {
					string(text[pos]);
				}
				else {
					pos++;
				}
			}
			pos++;
			return token(SymbolID4XQuery.VersionDecl, null);
		}
		int save = pos;
		skipSpace();
		char next = pos < text.length ? text[pos] : 0;
		if (next == ':' && peek(1) == ':') {
			pos += 2;
			for (int i = 0; i < FORWARD_AXES.length; i++) {
				if (name.equals(FORWARD_AXES[i])) {
					return token(SymbolID4XQuery.ForwardAxis, name);
				}
			}
			for (int i = 0; i < REVERSE_AXES.length; i++) {
				if (name.equals(REVERSE_AXES[i])) {
					return token(SymbolID4XQuery.ReverseAxis, name);
				}
			}
			throw new XmlException(2, "err:XPST0003", "Unknown axis " + name + ".");
		}
		if (next == '$') {
			int t = name.equals("for") ? SymbolID4XQuery.FOR : name.equals("let") ? SymbolID4XQuery.LET
					: name.equals("some") ? SymbolID4XQuery.SOME : name.equals("every") ? SymbolID4XQuery.EVERY
					: name.equals("copy") ? SymbolID4XQuery.COPY : name.equals("count") ? SymbolID4XQuery.COUNT
					: name.equals("score") ? SymbolID4XQuery.SCORE : name.equals("start") ? SymbolID4XQuery.START
					: name.equals("previous") ? SymbolID4XQuery.PREVIOUS : name.equals("next") ? SymbolID4XQuery.NEXT : -1;
			if (t >= 0) {
				return token(t, null);
			}
		}
		if (next == '{') {
			int t = name.equals("document") ? SymbolID4XQuery.DOCUMENT_LBRACE
					: name.equals("element") ? SymbolID4XQuery.ELEMENT_LBRACE
					: name.equals("attribute") ? SymbolID4XQuery.ATTRIBUTE_LBRACE
					: name.equals("namespace") ? SymbolID4XQuery.NAMESPACE_LBRACE
					: name.equals("text") ? SymbolID4XQuery.TEXT_LBRACE
					: name.equals("comment") ? SymbolID4XQuery.COMMENT_LBRACE
					: name.equals("processing-instruction") ? SymbolID4XQuery.PROCESSINGINSTRUCTION_LBRACE
					: name.equals("ordered") ? SymbolID4XQuery.ORDERED_LBRACE
					: name.equals("unordered") ? SymbolID4XQuery.UNORDERED_LBRACE
					: name.equals("validate") ? SymbolID4XQuery.VALIDATE_LBRACE
					: name.equals("try") ? SymbolID4XQuery.TRY_LBRACE
					: name.equals("block") ? SymbolID4XQuery.BLOCK
					: name.equals("weight") ? SymbolID4XQuery.WEIGHT_LBRACE : -1;
			if (t >= 0) {
				pos++;
				braces++;
				return token(t, null);
			}
		}
		if (name.equals("validate") && (phrase("lax") || phrase("strict"))) {
			boolean lax = text[pos - 1] == 'x';
			skipSpace();
			if (peek(0) == '{') {
				pos++;
				braces++;
				return token(lax ? SymbolID4XQuery.VALIDATE_LAX_LBRACE : SymbolID4XQuery.VALIDATE_STRICT_LBRACE, null);
			}
		}
		if (name.equals("validate") && phrase("as")) {
			return token(SymbolID4XQuery.VALIDATE_AS, null);
		}
		if (!afterOperand && isNameStart(next) && (name.equals("element") || name.equals("attribute")
				|| name.equals("namespace") || name.equals("processing-instruction"))) {
			// a computed constructor with its name: "element name {"
			int nameStart = pos;
			name(true);
			int after = pos;
			skipSpace();
			boolean brace = peek(0) == '{';
			pos = nameStart;
			if (brace && after > nameStart) {
				return token(name.equals("element") ? SymbolID4XQuery.ELEMENT : name.equals("attribute") ? SymbolID4XQuery.ATTRIBUTE
						: name.equals("namespace") ? SymbolID4XQuery.NAMESPACE : SymbolID4XQuery.PROCESSINGINSTRUCTION, null);
			}
		}
		if (next == '(') {
			pos++;
			skipSpace();
			boolean empty = peek(0) == ')';
			int t = name.equals("if") ? SymbolID4XQuery.IF_LPAREN
					: name.equals("switch") ? SymbolID4XQuery.SWITCH_LPAREN
					: name.equals("typeswitch") ? SymbolID4XQuery.TYPESWITCH_LPAREN
					: name.equals("while") ? SymbolID4XQuery.WHILE_LPAREN : -1;
			if (t >= 0) {
				return token(t, null);
			}
			if (empty) {
				t = name.equals("node") ? SymbolID4XQuery.NODE_LPAREN_RPAREN
						: name.equals("text") ? SymbolID4XQuery.TEXT_LPAREN_RPAREN
						: name.equals("comment") ? SymbolID4XQuery.COMMENT_LPAREN_RPAREN
						: name.equals("item") ? SymbolID4XQuery.ITEM_LPAREN_RPAREN
						: name.equals("empty-sequence") ? SymbolID4XQuery.EMPTYSEQUENCE_LPAREN_RPAREN
						: name.equals("namespace-node") ? SymbolID4XQuery.NAMESPACENODE_LPAREN_RPAREN
						: name.equals("processing-instruction") ? SymbolID4XQuery.PROCESSINGINSTRUCTION_LPAREN_RPAREN
						: -1;
				if (t >= 0) {
					pos++;
					return token(t, null);
				}
			}
			if (name.equals("function") && peek(0) == '*') {
				pos++;
				skipSpace();
				if (peek(0) == ')') {
					pos++;
					return token(SymbolID4XQuery.AnyFunctionTest, null);
				}
			}
			t = name.equals("document-node") ? SymbolID4XQuery.DOCUMENTNODE_LPAREN
					: name.equals("element") ? SymbolID4XQuery.ELEMENT_LPAREN
					: name.equals("attribute") ? SymbolID4XQuery.ATTRIBUTE_LPAREN
					: name.equals("schema-element") ? SymbolID4XQuery.SCHEMAELEMENT_LPAREN
					: name.equals("schema-attribute") ? SymbolID4XQuery.SCHEMAATTRIBUTE_LPAREN
					: name.equals("processing-instruction") ? SymbolID4XQuery.PROCESSINGINSTRUCTION_LPAREN
					: name.equals("function") ? SymbolID4XQuery.FUNCTION_LPAREN : -1;
			if (t >= 0) {
				return token(t, null);
			}
			// a function call: its '(' is the next token
			pos = save;
			return token(SymbolID4XQuery.QName, name);
		}
		pos = save;
		if (name.equals("declare")) {
			return token(SymbolID4XQuery.DECLARE, null);
		}
		if (lastSymbol == SymbolID4XQuery.DECLARE || lastSymbol == SymbolID4XQuery.FunctionOption) {
			if (name.equals("updating") || name.equals("sequential") || name.equals("simple")
					|| name.equals("deterministic") || name.equals("nondeterministic")
					|| name.equals("private") || name.equals("public")) {
				return token(SymbolID4XQuery.FunctionOption, name);
			}
		}
		if (name.equals("function") && isNameStart(next)) {
			return token(SymbolID4XQuery.FUNCTION, null);
		}
		if (!afterOperand && (name.equals("exactly") || name.equals("from"))) {
			return token(name.equals("exactly") ? SymbolID4XQuery.EXACTLY : SymbolID4XQuery.FROM, null);
		}
		if (peek(0) == ':' && peek(1) == '*') {
			pos += 2;
			return token(SymbolID4XQuery.NCName_COLON_WILDCARD, name);
		}
		if (peek(0) == ':' && isNameStart(peek(1))) {
			pos++;
			return token(SymbolID4XQuery.QName, name + ':' + name(false));
		}
		if (lastSymbol == SymbolID4XQuery.DECLARE_NAMESPACE || lastSymbol == SymbolID4XQuery.MODULE_NAMESPACE
				|| lastSymbol == SymbolID4XQuery.IMPORT_MODULE_NAMESPACE || lastSymbol == SymbolID4XQuery.IMPORT_SCHEMA_NAMESPACE
				|| lastSymbol == SymbolID4XQuery.PROCESSINGINSTRUCTION_LPAREN || lastSymbol == SymbolID4XQuery.NAMESPACE
				|| lastSymbol == SymbolID4XQuery.PROCESSINGINSTRUCTION) {
			return token(SymbolID4XQuery.NCName, name);
		}
		if (lastSymbol == SymbolID4XQuery.DECLARE_DECIMALFORMAT || lastSymbol == SymbolID4XQuery.DECLARE_DEFAULT_DECIMALFORMAT) {
			return token(SymbolID4XQuery.DFPropertyName, name);
		}
		return token(SymbolID4XQuery.QName, name);
	}

	/**
	 * Reads the words of a phrase separated by white space, when they stand at the read position
	 * as whole names.
	 */
	private boolean phrase(String words) throws XmlException {
		int save = pos;
		String[] parts = words.trim().split(" ");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0 || words.startsWith(" ")) {
				int s = pos;
				skipSpace();
				if (pos == s) {
					pos = save;
					return false;
				}
			}
			int s = pos;
			String w = name(false);
			if (!w.equals(parts[i]) || pos == s) {
				pos = save;
				return false;
			}
		}
		return true;
	}

	private int lastSymbol = -1;

	private boolean endsOperand(int symbol) {
		lastSymbol = symbol;
		switch (symbol) {
		case SymbolID4XQuery.QName:
		case SymbolID4XQuery.NCName:
		case SymbolID4XQuery.VarRef:
		case SymbolID4XQuery.RPAREN:
		case SymbolID4XQuery.RBRACK:
		case SymbolID4XQuery.RBRACE:
		case SymbolID4XQuery.DOT:
		case SymbolID4XQuery.DOT_DOT:
		case SymbolID4XQuery.WILDCARD:
		case SymbolID4XQuery.NCName_COLON_WILDCARD:
		case SymbolID4XQuery.WILDCARD_COLON_NCName:
		case SymbolID4XQuery.IntegerLiteral:
		case SymbolID4XQuery.DecimalLiteral:
		case SymbolID4XQuery.DoubleLiteral:
		case SymbolID4XQuery.StringLiteral:
		case SymbolID4XQuery.NODE_LPAREN_RPAREN:
		case SymbolID4XQuery.TEXT_LPAREN_RPAREN:
		case SymbolID4XQuery.COMMENT_LPAREN_RPAREN:
		case SymbolID4XQuery.ITEM_LPAREN_RPAREN:
		case SymbolID4XQuery.EMPTYSEQUENCE_LPAREN_RPAREN:
		case SymbolID4XQuery.NAMESPACENODE_LPAREN_RPAREN:
		case SymbolID4XQuery.PROCESSINGINSTRUCTION_LPAREN_RPAREN:
		case SymbolID4XQuery.AnyFunctionTest:
		case SymbolID4XQuery.OccurrenceIndicator:
		case SymbolID4XQuery.QUESTION:
		case SymbolID4XQuery.XML_SLASH_TAG_END:
		case SymbolID4XQuery.XML_Comment_END:
		case SymbolID4XQuery.XML_CDEnd:
		case SymbolID4XQuery.XML_QUESTION_TAG_END:
		case SymbolID4XQuery.ASCENDING:
		case SymbolID4XQuery.DESCENDING:
		case SymbolID4XQuery.EMPTY_GREATEST:
		case SymbolID4XQuery.EMPTY_LEAST:
		case SymbolID4XQuery.DEFAULT:
			return true;
		case SymbolID4XQuery.XML_TAG_END:
			// the '>' of an end tag closes the constructor, that of a start tag opens content
			return mode != CONTENT;
		}
		return false;
	}

	// ---- direct constructors

	private ActionResult directConstructor() throws XmlException {
		if (startsWith("<!--")) {
			pos += 4;
			int end = indexOf("-->");
			String s = new String(text, pos, end - pos);
			pos = end;
			enqueueAfter(token(SymbolID4XQuery.STRING, s), SymbolID4XQuery.XML_Comment_END, 3);
			return token(SymbolID4XQuery.XML_Comment_START, null);
		}
		if (startsWith("<![CDATA[")) {
			pos += 9;
			int end = indexOf("]]>");
			String s = new String(text, pos, end - pos);
			pos = end;
			enqueueAfter(token(SymbolID4XQuery.STRING, s), SymbolID4XQuery.XML_CDEnd, 3);
			return token(SymbolID4XQuery.XML_CDStart, null);
		}
		if (startsWith("<?")) {
			pos += 2;
			String target = name(false);
			skipSpace();
			int end = indexOf("?>");
			String data = new String(text, pos, end - pos);
			pos = end + 2;
			pending = new ActionResult[] { token(SymbolID4XQuery.NCName, target), token(SymbolID4XQuery.STRING, data),
					token(SymbolID4XQuery.XML_QUESTION_TAG_END, null) };
			return token(SymbolID4XQuery.XML_TAG_START_QUESTION, null);
		}
		pos++;
		// the content mode to come back to after this element, then its start tag
		modes.push(Integer.valueOf(mode == EXPR ? -1 : mode));
		mode = START_TAG;
		return token(SymbolID4XQuery.XML_TAG_START, null);
	}

	// tokens read ahead with a constructor's start, handed out before reading on
	private ActionResult[] pending;
	private int pendingIndex;

	/**
	 * Queues a token, then a closing token of the given length at the read position.
	 */
	private void enqueueAfter(ActionResult value, int closing, int length) {
		pending = new ActionResult[] { value, token(closing, null) };
		pos += length;
	}

	private ActionResult startTag() throws XmlException {
		skipSpace();
		char c = pos < text.length ? text[pos] : 0;
		if (c == '/' && peek(1) == '>') {
			pos += 2;
			leaveElement();
			return token(SymbolID4XQuery.XML_SLASH_TAG_END, null);
		}
		if (c == '>') {
			pos++;
			mode = CONTENT;
			return token(SymbolID4XQuery.XML_TAG_END, null);
		}
		if (c == '=') {
			pos++;
			return token(SymbolID4XQuery.EQ, null);
		}
		if (c == '"') {
			pos++;
			mode = QUOT_ATTR;
			return token(SymbolID4XQuery.QUOTE, null);
		}
		if (c == '\'') {
			pos++;
			mode = APOS_ATTR;
			return token(SymbolID4XQuery.APOSTROPHE, null);
		}
		if (isNameStart(c)) {
			return token(SymbolID4XQuery.QName, name(true));
		}
		if (pos >= text.length) {
			return token(SymbolID4XQuery.EOF, null);
		}
		throw new XmlException(2, "err:XPST0003", "Unexpected character '" + c + "' in a start tag.");
	}

	private ActionResult attributeValue() throws XmlException {
		char quote = mode == QUOT_ATTR ? '"' : '\'';
		if (pos >= text.length) {
			return token(SymbolID4XQuery.EOF, null);
		}
		char c = text[pos];
		if (c == quote) {
			if (peek(1) == quote) {
				pos += 2;
				return token(mode == QUOT_ATTR ? SymbolID4XQuery.EscapeQuot : SymbolID4XQuery.EscapeApos, null);
			}
			pos++;
			mode = START_TAG;
			return token(mode == QUOT_ATTR ? SymbolID4XQuery.QUOTE : (quote == '"' ? SymbolID4XQuery.QUOTE : SymbolID4XQuery.APOSTROPHE), null);
		}
		if (c == '{') {
			if (peek(1) == '{') {
				pos += 2;
				return token(SymbolID4XQuery.LBRACE_LBRACE, null);
			}
			return enclosed();
		}
		if (c == '}' && peek(1) == '}') {
			pos += 2;
			return token(SymbolID4XQuery.RBRACE_RBRACE, null);
		}
		StringBuffer sb = new StringBuffer();
		while (pos < text.length && (c = text[pos]) != quote && c != '{' && c != '}') {
			if (c == '&') {
				sb.append(reference());
			}
			else {
				sb.append(c);
				pos++;
			}
		}
		if (sb.length() == 0) {
			throw new XmlException(2, "err:XPST0003", "Unexpected '}' in an attribute value.");
		}
		return token(quote == '"' ? SymbolID4XQuery.QuotAttrContentChar : SymbolID4XQuery.AposAttrContentChar, sb.toString());
	}

	private ActionResult content() throws XmlException {
		if (pos >= text.length) {
			return token(SymbolID4XQuery.EOF, null);
		}
		char c = text[pos];
		if (c == '<') {
			if (peek(1) == '/') {
				pos += 2;
				mode = END_TAG;
				return token(SymbolID4XQuery.XML_TAG_START_SLASH, null);
			}
			if (pending == null) {
				return directConstructor();
			}
		}
		if (c == '{') {
			if (peek(1) == '{') {
				pos += 2;
				return token(SymbolID4XQuery.ElementContentChar, "{");
			}
			return enclosed();
		}
		if (c == '}' && peek(1) == '}') {
			pos += 2;
			return token(SymbolID4XQuery.ElementContentChar, "}");
		}
		StringBuffer sb = new StringBuffer();
		while (pos < text.length && (c = text[pos]) != '<' && c != '{' && c != '}') {
			if (c == '&') {
				sb.append(reference());
			}
			else {
				sb.append(c);
				pos++;
			}
		}
		if (sb.length() == 0) {
			throw new XmlException(2, "err:XPST0003", "Unexpected '}' in element content.");
		}
		return token(SymbolID4XQuery.ElementContentChar, sb.toString());
	}

	private ActionResult endTag() throws XmlException {
		skipSpace();
		if (pos < text.length && text[pos] == '>') {
			pos++;
			leaveElement();
			return token(SymbolID4XQuery.XML_TAG_END, null);
		}
		if (pos < text.length && isNameStart(text[pos])) {
			return token(SymbolID4XQuery.QName, name(true));
		}
		throw new XmlException(2, "err:XPST0003", "Malformed end tag.");
	}

	/**
	 * After an element: back to the content of its parent, or to the expression it stands in.
	 */
	private void leaveElement() {
		int back = ((Integer) modes.pop()).intValue();
		mode = back < 0 ? EXPR : back;
	}

	/**
	 * '{' in a constructor: an expression up to the matching '}', then back to this mode.
	 */
	private ActionResult enclosed() {
		pos++;
		modes.push(Integer.valueOf(mode));
		modes.push(Integer.valueOf(braces));
		braces = 0;
		mode = EXPR;
		return token(SymbolID4XQuery.LBRACE, null);
	}

	/**
	 * A character or predefined entity reference, as the text it stands for.
	 */
	private String reference() throws XmlException {
		int semi = indexOf(";");
		String ref = new String(text, pos + 1, semi - pos - 1);
		pos = semi + 1;
		try {
			if (ref.startsWith("#x")) {
				return new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
			}
			if (ref.startsWith("#")) {
				return new String(Character.toChars(Integer.parseInt(ref.substring(1))));
			}
		}
		catch (IllegalArgumentException e) {
			throw new XmlException(2, "err:XPST0003", "Invalid character reference &" + ref + ";");
		}
		if (ref.equals("lt")) {
			return "<";
		}
		if (ref.equals("gt")) {
			return ">";
		}
		if (ref.equals("amp")) {
			return "&";
		}
		if (ref.equals("quot")) {
			return "\"";
		}
		if (ref.equals("apos")) {
			return "'";
		}
		throw new XmlException(2, "err:XPST0003", "Unknown entity reference &" + ref + ";");
	}

	// ---- literals and names

	private ActionResult number() throws XmlException {
		int start = pos;
		boolean decimal = false;
		boolean dbl = false;
		while (pos < text.length && Character.isDigit(text[pos])) {
			pos++;
		}
		if (pos < text.length && text[pos] == '.' && peek(1) != '.') {
			decimal = true;
			pos++;
			while (pos < text.length && Character.isDigit(text[pos])) {
				pos++;
			}
		}
		if (pos < text.length && (text[pos] == 'e' || text[pos] == 'E')) {
			dbl = true;
			pos++;
			if (pos < text.length && (text[pos] == '+' || text[pos] == '-')) {
				pos++;
			}
			while (pos < text.length && Character.isDigit(text[pos])) {
				pos++;
			}
		}
		String s = new String(text, start, pos - start);
		try {
			if (dbl) {
				return token(SymbolID4XQuery.DoubleLiteral, Double.valueOf(s));
			}
			if (decimal) {
				return token(SymbolID4XQuery.DecimalLiteral, new BigDecimal(s));
			}
			return token(SymbolID4XQuery.IntegerLiteral, Long.valueOf(s));
		}
		catch (NumberFormatException e) {
			throw new XmlException(2, "err:XPST0003", "Invalid number " + s + ".");
		}
	}

	/**
	 * A string literal; a doubled quote stands for one and references are replaced.
	 */
	private String string(char quote) throws XmlException {
		StringBuffer sb = new StringBuffer();
		pos++;
		while (true) {
			if (pos >= text.length) {
				throw new XmlException(2, "err:XPST0003", "Unterminated string literal.");
			}
			char c = text[pos];
			if (c == quote) {
				pos++;
				if (pos < text.length && text[pos] == quote) {
					pos++;
					sb.append(c);
					continue;
				}
				return sb.toString();
			}
			if (c == '&') {
				sb.append(reference());
				continue;
			}
			sb.append(c);
			pos++;
		}
	}

	private String name(boolean qualified) {
		int start = pos;
		while (pos < text.length && isNameChar(text[pos])) {
			pos++;
		}
		if (qualified && pos + 1 < text.length && text[pos] == ':' && isNameStart(text[pos + 1])) {
			pos++;
			while (pos < text.length && isNameChar(text[pos])) {
				pos++;
			}
		}
		return new String(text, start, pos - start);
	}

	private void skipSpace() throws XmlException {
		while (pos < text.length) {
			if (Character.isWhitespace(text[pos])) {
				pos++;
			}
			else if (text[pos] == '(' && peek(1) == ':') {
				int depth = 0;
				while (true) {
					if (pos >= text.length) {
						throw new XmlException(2, "err:XPST0003", "Unterminated comment.");
					}
					if (text[pos] == '(' && peek(1) == ':') {
						depth++;
						pos += 2;
					}
					else if (text[pos] == ':' && peek(1) == ')') {
						pos += 2;
						if (--depth == 0) {
							break;
						}
					}
					else {
						pos++;
					}
				}
			}
			else {
				return;
			}
		}
	}

	private boolean startsWith(String s) {
		if (pos + s.length() > text.length) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (text[pos + i] != s.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private int indexOf(String s) throws XmlException {
		for (int i = pos; i + s.length() <= text.length; i++) {
			boolean match = true;
			for (int j = 0; j < s.length(); j++) {
				if (text[i + j] != s.charAt(j)) {
					match = false;
					break;
				}
			}
			if (match) {
				return i;
			}
		}
		throw new XmlException(2, "err:XPST0003", "'" + s + "' expected.");
	}

	private int peek(int k) {
		return pos + k < text.length ? text[pos + k] : -1;
	}

	private static boolean isNameStart(int c) {
		return c >= 0 && (Character.isLetter((char) c) || c == '_');
	}

	private static boolean isNameChar(int c) {
		return c >= 0 && (Character.isLetterOrDigit((char) c) || c == '_' || c == '-' || c == '.');
	}
}
