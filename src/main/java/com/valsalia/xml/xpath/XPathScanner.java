package com.valsalia.xml.xpath;

import java.math.BigDecimal;

import com.valsalia.parser.ActionResult;
import com.valsalia.xml.NamedRef;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.CharArraySource;

/**
 * The tokenizer of XPathCompiler: reads an XPath 2.0 expression and returns the terminals of
 * SymbolID4XPath. As in the XPath specification, a name or '*' after an operand is an operator
 * ("div", "and", multiply), elsewhere a name test; a name followed by "::" is an axis, and a
 * kind test keyword followed by '(' is one token.
 */
class XPathScanner {
	private static final String[] FORWARD_AXES = { "child", "descendant", "attribute", "self",
			"descendant-or-self", "following-sibling", "following", "namespace" };
	private static final String[] REVERSE_AXES = { "parent", "ancestor", "preceding-sibling",
			"preceding", "ancestor-or-self" };
	private static final String[] OPERATORS = { "or", "and", "to", "div", "idiv", "mod", "union",
			"intersect", "except", "eq", "ne", "lt", "le", "gt", "ge", "is", "return", "satisfies",
			"in", "then", "else" };
	private static final int[] OPERATOR_TOKENS = { SymbolID4XPath.OR, SymbolID4XPath.AND,
			SymbolID4XPath.TO, SymbolID4XPath.DIV, SymbolID4XPath.IDIV, SymbolID4XPath.MOD,
			SymbolID4XPath.UNION, SymbolID4XPath.INTERSECT, SymbolID4XPath.EXCEPT,
			SymbolID4XPath.VAL_EQ, SymbolID4XPath.VAL_NEQ, SymbolID4XPath.VAL_LT,
			SymbolID4XPath.VAL_LEQ, SymbolID4XPath.VAL_GT, SymbolID4XPath.VAL_GEQ, SymbolID4XPath.IS,
			SymbolID4XPath.RETURN, SymbolID4XPath.SATISFIES, SymbolID4XPath.IN, SymbolID4XPath.THEN,
			SymbolID4XPath.ELSE };

	/**
	 * The operator code XmlDocumentParser.evaluateOperator takes for each comparison token, EQ to
	 * VAL_GT: 51-56 for =, !=, <, <=, >, >= and 61-66 for eq, ne, lt, le, gt, ge.
	 */
	private static final int[] COMPARISON_CODES = { 51, 52, 54, 56, 53, 55, 61, 62, 64, 66, 63, 65 };

	private char[] text = new char[0];
	private int pos;
	// true when the last token ended an operand, so that a name or '*' is an operator
	private boolean afterOperand;
	// after "instance of" / "treat as": the paren depth of the sequence type, or -1
	private int sequenceType = -1;

	void setSource(CharArraySource source) {
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[1024];
		try {
			int n;
			while ((n = source.read(buf, 0, buf.length)) > 0) {
				sb.append(buf, 0, n);
			}
		}
		catch (XmlException e) {
			// a char array source does not fail
		}
		text = sb.toString().toCharArray();
		pos = 0;
		afterOperand = false;
		sequenceType = -1;
	}

	ActionResult scan() throws XmlException {
		if (queued != null) {
			ActionResult t = queued;
			queued = null;
			afterOperand = endsOperand(t.symbol);
			return t;
		}
		skipSpace();
		int start = pos;
		if (pos >= text.length) {
			return new ActionResult(SymbolID4XPath.EOF, null);
		}
		ActionResult token = next();
		token.startPos = start;
		token.endPos = pos;
		if (token.symbol >= SymbolID4XPath.EQ && token.symbol <= SymbolID4XPath.VAL_GT) {
			token.code = COMPARISON_CODES[token.symbol - SymbolID4XPath.EQ];
		}
		afterOperand = endsOperand(token.symbol);
		if (sequenceType >= 0) {
			if (token.symbol == SymbolID4XPath.LPAREN || token.symbol == SymbolID4XPath.ELEMENT_LPAREN
					|| token.symbol == SymbolID4XPath.ATTRIBUTE_LPAREN
					|| token.symbol == SymbolID4XPath.DOCUMENTNODE_LPAREN
					|| token.symbol == SymbolID4XPath.SCHEMAELEMENT_LPAREN
					|| token.symbol == SymbolID4XPath.SCHEMAATTRIBUTE_LPAREN
					|| token.symbol == SymbolID4XPath.PROCESSINGINSTRUCTION_LPAREN) {
				sequenceType++;
			}
			else if (token.symbol == SymbolID4XPath.RPAREN) {
				sequenceType--;
			}
			if (sequenceType == 0 && afterOperand) {
				// the item type is complete: '?', '*' or '+' right after it is its occurrence
				sequenceType = -1;
				skipSpace();
				if (pos < text.length && (text[pos] == '?' || text[pos] == '*' || text[pos] == '+')) {
					queued = new ActionResult(SymbolID4XPath.OccurrenceIndicator, String.valueOf(text[pos]));
					queued.startPos = pos;
					queued.endPos = ++pos;
				}
			}
		}
		return token;
	}

	private ActionResult queued;

	private ActionResult next() throws XmlException {
		char c = text[pos];
		if (c == '(' && peek(1) == ':') {
			skipComment();
			return scanAfterComment();
		}
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(peek(1)))) {
			return number();
		}
		if (c == '"' || c == '\'') {
			return new ActionResult(SymbolID4XPath.StringLiteral, string(c));
		}
		if (c == '$') {
			pos++;
			skipSpace();
			String name = name(true);
			if (name.length() == 0) {
				throw new XmlException(2, "err:XPST0003", "Variable name expected after '$'.");
			}
			return new ActionResult(SymbolID4XPath.VarRef, new NamedRef(name));
		}
		if (c == '*') {
			pos++;
			if (afterOperand) {
				return new ActionResult(SymbolID4XPath.MULTIPLY, null);
			}
			if (peek(0) == ':' && isNameStart(peek(1))) {
				pos++;
				return new ActionResult(SymbolID4XPath.WILDCARD_COLON_NCName, name(false));
			}
			return new ActionResult(SymbolID4XPath.WILDCARD, null);
		}
		if (isNameStart(c)) {
			return word();
		}
		pos++;
		switch (c) {
		case ',':
			return new ActionResult(SymbolID4XPath.COMMA, null);
		case '(':
			return new ActionResult(SymbolID4XPath.LPAREN, null);
		case ')':
			return new ActionResult(SymbolID4XPath.RPAREN, null);
		case '[':
			return new ActionResult(SymbolID4XPath.LBRACK, null);
		case ']':
			return new ActionResult(SymbolID4XPath.RBRACK, null);
		case '@':
			return new ActionResult(SymbolID4XPath.ATSIGN, null);
		case '|':
			return new ActionResult(SymbolID4XPath.BAR, null);
		case '+':
			return new ActionResult(SymbolID4XPath.PLUS, null);
		case '-':
			return new ActionResult(SymbolID4XPath.MINUS, null);
		case '?':
			return new ActionResult(SymbolID4XPath.QUESTION, null);
		case '=':
			return new ActionResult(SymbolID4XPath.EQ, null);
		case '.':
			if (peek(0) == '.') {
				pos++;
				return new ActionResult(SymbolID4XPath.DOT_DOT, null);
			}
			return new ActionResult(SymbolID4XPath.DOT, null);
		case '/':
			if (peek(0) == '/') {
				pos++;
				return new ActionResult(SymbolID4XPath.SLASH_SLASH, null);
			}
			return new ActionResult(SymbolID4XPath.SLASH, null);
		case '!':
			if (peek(0) == '=') {
				pos++;
				return new ActionResult(SymbolID4XPath.NEQ, null);
			}
			break;
		case '<':
			if (peek(0) == '=') {
				pos++;
				return new ActionResult(SymbolID4XPath.LEQ, null);
			}
			if (peek(0) == '<') {
				pos++;
				return new ActionResult(SymbolID4XPath.PRECEDES, null);
			}
			return new ActionResult(SymbolID4XPath.LT, null);
		case '>':
			if (peek(0) == '=') {
				pos++;
				return new ActionResult(SymbolID4XPath.GEQ, null);
			}
			if (peek(0) == '>') {
				pos++;
				return new ActionResult(SymbolID4XPath.FOLLOWS, null);
			}
			return new ActionResult(SymbolID4XPath.GT, null);
		}
		throw new XmlException(2, "err:XPST0003", "Unexpected character '" + c + "' at " + (pos - 1) + ".");
	}

	private ActionResult scanAfterComment() throws XmlException {
		skipSpace();
		if (pos >= text.length) {
			return new ActionResult(SymbolID4XPath.EOF, null);
		}
		return next();
	}

	/**
	 * A name: an operator keyword after an operand, an axis, a kind test, "if (", "for $", or a
	 * name test.
	 */
	private ActionResult word() throws XmlException {
		int start = pos;
		String name = name(false);
		if (afterOperand) {
			if (name.equals("instance") && keywordFollows("of")) {
				sequenceType = 0;
				return new ActionResult(SymbolID4XPath.INSTANCE_OF, null);
			}
			if (name.equals("treat") && keywordFollows("as")) {
				sequenceType = 0;
				return new ActionResult(SymbolID4XPath.TREAT_AS, null);
			}
			if (name.equals("castable") && keywordFollows("as")) {
				return new ActionResult(SymbolID4XPath.CASTABLE_AS, null);
			}
			if (name.equals("cast") && keywordFollows("as")) {
				return new ActionResult(SymbolID4XPath.CAST_AS, null);
			}
			for (int i = 0; i < OPERATORS.length; i++) {
				if (name.equals(OPERATORS[i])) {
					return new ActionResult(OPERATOR_TOKENS[i], null);
				}
			}
		}
		int save = pos;
		skipSpace();
		if (peek(0) == ':' && peek(1) == ':') {
			pos += 2;
			for (int i = 0; i < FORWARD_AXES.length; i++) {
				if (name.equals(FORWARD_AXES[i])) {
					return new ActionResult(SymbolID4XPath.ForwardAxis, name);
				}
			}
			for (int i = 0; i < REVERSE_AXES.length; i++) {
				if (name.equals(REVERSE_AXES[i])) {
					return new ActionResult(SymbolID4XPath.ReverseAxis, name);
				}
			}
			throw new XmlException(2, "err:XPST0003", "Unknown axis " + name + ".");
		}
		if (peek(0) == '$' && (name.equals("for") || name.equals("some") || name.equals("every"))) {
			return new ActionResult(name.equals("for") ? SymbolID4XPath.FOR : name.equals("some") ? SymbolID4XPath.SOME : SymbolID4XPath.EVERY, null);
		}
		if (peek(0) == '(') {
			pos++;
			skipSpace();
			boolean empty = peek(0) == ')';
			if (name.equals("if")) {
				return new ActionResult(SymbolID4XPath.IF_LPAREN, null);
			}
			int kind = -1;
			if (empty) {
				kind = name.equals("node") ? SymbolID4XPath.NODE_LPAREN_RPAREN
						: name.equals("text") ? SymbolID4XPath.TEXT_LPAREN_RPAREN
						: name.equals("comment") ? SymbolID4XPath.COMMENT_LPAREN_RPAREN
						: name.equals("item") ? SymbolID4XPath.ITEM_LPAREN_RPAREN
						: name.equals("empty-sequence") ? SymbolID4XPath.EMPTYSEQUENCE_LPAREN_RPAREN
						: name.equals("processing-instruction") ? SymbolID4XPath.PROCESSINGINSTRUCTION_LPAREN_RPAREN
						: -1;
				if (kind >= 0) {
					pos++;
					return new ActionResult(kind, null);
				}
			}
			kind = name.equals("document-node") ? SymbolID4XPath.DOCUMENTNODE_LPAREN
					: name.equals("element") ? SymbolID4XPath.ELEMENT_LPAREN
					: name.equals("attribute") ? SymbolID4XPath.ATTRIBUTE_LPAREN
					: name.equals("schema-element") ? SymbolID4XPath.SCHEMAELEMENT_LPAREN
					: name.equals("schema-attribute") ? SymbolID4XPath.SCHEMAATTRIBUTE_LPAREN
					: name.equals("processing-instruction") ? SymbolID4XPath.PROCESSINGINSTRUCTION_LPAREN
					: -1;
			if (kind >= 0) {
				return new ActionResult(kind, null);
			}
			// a function name: its '(' is the next token
			pos = save;
			return new ActionResult(SymbolID4XPath.QName, name);
		}
		pos = save;
		if (peek(0) == ':' && peek(1) == '*') {
			pos += 2;
			return new ActionResult(SymbolID4XPath.NCName_COLON_WILDCARD, name);
		}
		if (peek(0) == ':' && isNameStart(peek(1))) {
			pos++;
			name = name + ':' + name(false);
		}
		if (name.indexOf(':') < 0 && pos - start == name.length() && previousIsKindTestName()) {
			return new ActionResult(SymbolID4XPath.NCName, name);
		}
		return new ActionResult(SymbolID4XPath.QName, name);
	}

	private int lastSymbol = -1;

	/**
	 * Inside "processing-instruction(" a name is an NCName.
	 */
	private boolean previousIsKindTestName() {
		return lastSymbol == SymbolID4XPath.PROCESSINGINSTRUCTION_LPAREN;
	}

	private boolean keywordFollows(String keyword) {
		int save = pos;
		skipSpace();
		int start = pos;
		String w = name(false);
		if (w.equals(keyword) && pos > start) {
			return true;
		}
		pos = save;
		return false;
	}

	private boolean endsOperand(int symbol) {
		lastSymbol = symbol;
		switch (symbol) {
		case SymbolID4XPath.QName:
		case SymbolID4XPath.NCName:
		case SymbolID4XPath.VarRef:
		case SymbolID4XPath.RPAREN:
		case SymbolID4XPath.RBRACK:
		case SymbolID4XPath.DOT:
		case SymbolID4XPath.DOT_DOT:
		case SymbolID4XPath.WILDCARD:
		case SymbolID4XPath.NCName_COLON_WILDCARD:
		case SymbolID4XPath.WILDCARD_COLON_NCName:
		case SymbolID4XPath.IntegerLiteral:
		case SymbolID4XPath.DecimalLiteral:
		case SymbolID4XPath.DoubleLiteral:
		case SymbolID4XPath.StringLiteral:
		case SymbolID4XPath.NODE_LPAREN_RPAREN:
		case SymbolID4XPath.TEXT_LPAREN_RPAREN:
		case SymbolID4XPath.COMMENT_LPAREN_RPAREN:
		case SymbolID4XPath.ITEM_LPAREN_RPAREN:
		case SymbolID4XPath.EMPTYSEQUENCE_LPAREN_RPAREN:
		case SymbolID4XPath.PROCESSINGINSTRUCTION_LPAREN_RPAREN:
		case SymbolID4XPath.OccurrenceIndicator:
		case SymbolID4XPath.QUESTION:
			return true;
		}
		return false;
	}

	private ActionResult number() throws XmlException {
		int start = pos;
		boolean decimal = false;
		boolean dbl = false;
		while (pos < text.length && Character.isDigit(text[pos])) {
			pos++;
		}
		if (pos < text.length && text[pos] == '.') {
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
				return new ActionResult(SymbolID4XPath.DoubleLiteral, Double.valueOf(s));
			}
			if (decimal) {
				return new ActionResult(SymbolID4XPath.DecimalLiteral, new BigDecimal(s));
			}
			return new ActionResult(SymbolID4XPath.IntegerLiteral, Long.valueOf(s));
		}
		catch (NumberFormatException e) {
			throw new XmlException(2, "err:XPST0003", "Invalid number " + s + ".");
		}
	}

	/**
	 * A string literal; a doubled quote stands for one.
	 */
	private String string(char quote) throws XmlException {
		StringBuffer sb = new StringBuffer();
		pos++;
		while (true) {
			if (pos >= text.length) {
				throw new XmlException(2, "err:XPST0003", "Unterminated string literal.");
			}
			char c = text[pos++];
			if (c == quote) {
				if (pos < text.length && text[pos] == quote) {
					pos++;
				}
				else {
					return sb.toString();
				}
			}
			sb.append(c);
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

	private void skipComment() throws XmlException {
		int depth = 0;
		while (pos < text.length) {
			if (text[pos] == '(' && peek(1) == ':') {
				depth++;
				pos += 2;
			}
			else if (text[pos] == ':' && peek(1) == ')') {
				depth--;
				pos += 2;
				if (depth == 0) {
					return;
				}
			}
			else {
				pos++;
			}
		}
		throw new XmlException(2, "err:XPST0003", "Unterminated comment.");
	}

	private void skipSpace() {
		while (pos < text.length && Character.isWhitespace(text[pos])) {
			pos++;
		}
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
