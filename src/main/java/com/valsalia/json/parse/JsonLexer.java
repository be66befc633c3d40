/*
 * Turns a character stream into JSON tokens with a table-driven DFA that takes the longest match.
 * scanToken feeds characters through the tables, remembers the last accepting state, and on a dead
 * end rewinds there and runs that state's action. Actions either return an ActionResult with the
 * symbol id, absolute offsets and text or value, or consume silently and keep scanning. Quoted
 * strings switch to a second lexical state whose actions build the decoded value in stringValue.
 * setReader must be called before the first token.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.parser.ActionResult;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/***
	lexical definitions for JSON-compatible language.
 */
public class JsonLexer {

	/**
	 * Starting capacity; readChar doubles the buffer only when text from the current token start
	 * fills it.
	 */
	private static final int  BUFFER_SIZE  = 2048;
	private final int NO_STATE       = -1;
	private final int NO_ACCEPT      = -1;
	private final int STATE_START    = 0;
	/**
	 * Any non-zero acceptFlags entry marks an accepting state; the FLAG_BACKTRACK bit also asks
	 * for a trailing line break to be trimmed from the match.
	 */
	private final int FLAG_ACCEPT    = 1;
	private final int FLAG_BACKTRACK = 1<<1;
	private final int FLAG_OTHER     = 1<<2;
	/**
	 * Both sentinel codes lie above the largest char value 65535, so they never collide with
	 * input, and charClassMap must have entries up to 65537.
	 */
	private final int CODE_LINE_START    = 65536;
	private final int CODE_EOF           = 65537;

	/**
	 * Decoded contents of the string being scanned, built across several actions in LEX_SECOND and
	 * cleared by the opening quote.
	 */
	private StringBuffer                    stringValue = new StringBuffer();

	private Reader input;
	/**
	 * cursor is the next char to read, limit ends the valid data, tokenStart begins the current
	 * match and tokenEnd ends the longest accepted match so far.
	 */
	private int cursor;                  
	private int limit;                   
	private int tokenStart;              
	private int tokenEnd;                
	private char[] buffer ;              
	private int lineNumber;              
	private boolean atLineStart;         
	private int state;          
	private boolean aBOL = false;


	static final int ACCEPT_STATE=1;
	static final int START_STATE=0;

	/**
	 * Indexed by state: LEX_INITIAL starts the DFA in state 0, LEX_SECOND in state 18.
	 */
	private final int[] lexicalStates = {
		START_STATE, 18
	};

	/**
	 * Count of chars already dropped from the front of buffer, so offset plus a buffer index gives
	 * a position in the whole input.
	 */
	private long offset;

	/**
	 * Carries a seen CR across calls, so a CR LF pair split between two tokens still counts as one
	 * line.
	 */
	private boolean lastCR = false;

	private final int LEX_INITIAL = 0;

	private final int LEX_SECOND = 1;

	private String[] errorMessages = {
		"Error: Internal error.\n",
		"Error: Unmatched input.\n" 
	};

	private int[] acceptFlags = JsonLexerTables.ACCEPT_FLAGS;
	private static final short[] charClassMap = JsonLexerTables.CHAR_CLASSES;
	private static final short[] stateRow = JsonLexerTables.STATE_ROWS;
	private static final short[][] transitionTable = JsonLexerTables.TRANSITIONS;

	/**
	 * Picks the type by text length, sign included: "123456789" (9 chars) gives Integer,
	 * "1234567890" (10) gives Long, and 19 or more chars give BigInteger.
	 */
	private static final Number parseInteger(String text)
	{
		int length = text.length();

		/* Java int, long, BigInteger */
		if (length < 10) return new Integer(text);
		if (length < 19) return new Long(text);
		return new BigInteger(text);
	}

	/**
	 * Fewer than 18 chars parse as Double, so "3.14" becomes a Double; longer text becomes
	 * BigDecimal.
	 */
	private static final Number parseDecimal(String text)
	{
		Number result;

		/* Java double, BigDecimal */
		if (text.length() < 18) result = new Double(text);
		else result = new BigDecimal(text);

		return result;
	}

	private static final Number parseBigDecimal(String text) {
		return new BigDecimal(text);
	}

	private void appendToken(StringBuffer stringBuffer) {
		stringBuffer.append(buffer, tokenStart, tokenEnd - tokenStart);
	}

	private ActionResult makeToken(int value)
	{
		return new ActionResult(value, offset + tokenStart, offset + tokenEnd, tokenText());
	}

	private ActionResult makeTokenWithValue(int value, Object value2)
	{
		return new ActionResult(value, offset + tokenStart, offset + tokenEnd, value2);
	}

	/**
	 * Accumulates the digits as one number and appends it as a single char: "0041" in radix 16
	 * gives 65, appended as 'A'.
	 */
	private static void appendDigits(StringBuffer strbuf, char[] buffer, int base_offset, int length, int radix)
	{
		int c = 0;
		for (int i = 0; i < length; i++) {
			c = c * radix + Character.digit(buffer[base_offset + i], radix);
		}
		strbuf.append((char)c);
	}

	/**
	 * Turns an Error from scanToken or fail into an SQLException carrying the buffered text from
	 * tokenEnd to limit and a 1-based line number, and wraps I/O failures the same way.
	 */
	public ActionResult nextToken() throws SQLException {
		try {
			return scanToken();
		}
		catch (Error e) {
			throw DriverRegistry.newSqlException("Lexical error: " + new String(buffer, tokenEnd, limit - tokenEnd)
				+ " at line " + (lineNumber + 1), DriverRegistry.SQLCODE_ERROR_SYNTAX_EXCEPTION);
		}
		catch (IOException e) {
			throw DriverRegistry.newSqlException("Lexical error: " + e
				+ " at line " + (lineNumber + 1), DriverRegistry.SQLCODE_ERROR_SYNTAX_EXCEPTION);
		}
	}
	
	/**
	 * Returns null when fewer than two chars are buffered or detectBom finds no byte order mark in
	 * the UTF-8 bytes of the first chars, up to four. On a match the mark's bytes are decoded as
	 * UTF-8 and cursor moves past that many chars, so scanning begins after the mark.
	 */
	protected String detectCharset() throws IOException {
		// at end of input readChar leaves the cursor where it was
		if (CODE_EOF != readChar()) cursor--;

		if (limit < 2) return null; // too short for a byte order mark

		// Determine and consume BOM if present
		new ByteSerialBuffer();

		int size = (limit >= 4) ? 4 : limit;

		String sample = new String(buffer, 0, size);
		byte[] rawDat;
		try {
			rawDat = sample.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex0) {
			rawDat = sample.getBytes();
		}
		
		int unicode = ByteStringCodec.detectBom(rawDat);

		if(unicode < 0) {
			return null; // no charset
		}
		
		byte bytesomeread[] = ByteStringCodec.getBomBytes(unicode);
		if(bytesomeread != null) {
			try {
				sample = new String(bytesomeread, "UTF-8");
			} catch (UnsupportedEncodingException ex0) {
				sample = new String(bytesomeread);
			}
			cursor += sample.length();
		}
		return ByteStringCodec.getCharsetName(unicode);
	}

	protected JsonLexer() {
		buffer = new char[BUFFER_SIZE];
	}

	/**
	 * Resets every position and the lexical state for a new input; atLineStart starts true, so the
	 * first scan feeds CODE_LINE_START.
	 */
	public void setReader(Reader input) {
		this.input = input;
		offset      = 0;
		limit       = 0;
		cursor      = 0;
		tokenStart  = 0;
		tokenEnd    = 0;
		lineNumber  = 0;
		atLineStart = true;
		state       = 0;
	}

	private void setState(int lexstate) {
		this.state = lexstate;
	}

	/**
	 * Returns the next buffered char, refilling from input when the buffer is used up; at end of
	 * input it returns CODE_EOF without moving cursor.
	 */
	private int readChar() throws IOException {
		int   numRead;

		if (cursor < limit) return buffer[cursor++];
		// Slides the current token to the front before reading, adding the dropped chars to
		// offset: with tokenStart 2000 and limit 2048, 48 chars move to index 0, offset grows by
		// 2000 and up to 2000 new chars are read.
		if (0 != tokenStart) {
			offset += tokenStart;
			for (int i = tokenStart, k = 0; i < limit; i++, k++)
				buffer[k] = buffer[i];
			tokenEnd -= tokenStart;
			cursor = limit = limit - tokenStart;
			tokenStart = 0;
			numRead = input.read(buffer, limit, buffer.length - limit);
			if (-1 == numRead) return CODE_EOF;
			limit += numRead;
		}
		while (cursor >= limit) {
			if (cursor >= buffer.length) buffer = growBuffer(buffer);
			numRead = input.read(buffer, limit, buffer.length - limit);
			if (-1 == numRead) return CODE_EOF;
			limit += numRead;
		}
		return buffer[cursor++];
	}

	/**
	 * Drops at most one LF and then one CR from the end of the match, so a match ending in CR LF
	 * loses both.
	 */
	private void trimTrailingNewline() {
		if (tokenEnd > tokenStart && '\n' == buffer[tokenEnd - 1]) --tokenEnd;
		if (tokenEnd > tokenStart && '\r' == buffer[tokenEnd - 1]) --tokenEnd;
	}

	/**
	 * Counts line breaks in the text consumed since tokenStart, with CR LF counted once, then
	 * starts the next token at cursor.
	 */
	private void updateLineCount() {
		int i;

		for (i = tokenStart; i < cursor; i++) {
			if ('\n' == buffer[i] && !lastCR) ++lineNumber;
			if ('\r' == buffer[i]) { ++lineNumber; lastCR = true; }
			else lastCR = false;
		}
		tokenStart = cursor;
	}

	/*  mark a token end point position */
	private void markTokenEnd() { tokenEnd = cursor; }

	/**
	 * Moves cursor back to the end of the last accepted match so that lookahead read past it is
	 * scanned again, and sets atLineStart when that match ended in a line-break char.
	 */
	private void rewindToTokenEnd() {
		cursor = tokenEnd;
		atLineStart = tokenEnd > tokenStart && ('\r' == buffer[tokenEnd-1] || '\n' == buffer[tokenEnd-1] || '\u07ec' == buffer[tokenEnd-1] || '\u07ed' == buffer[tokenEnd-1]);
	}

	private String tokenText() {
		return new String(buffer, tokenStart, tokenLength());
	}

	private String tokenSubstring(int start, int length) {
		return new String(buffer, tokenStart + start, length);
	}

	/*  return the length of the token in chars */
	private int tokenLength() {
			return tokenEnd - tokenStart;
	}

	private char[] growBuffer(char[] oldStr) {
			char[] newStr = new char[2 * oldStr.length];
			for (int i = 0; i < oldStr.length; i++) newStr[i] = oldStr[i];
			return newStr;
	}

	private void fail(int errorcode, boolean doshutdown)
	{
		throw new Error(errorMessages[errorcode]);
	}

	/**
	 * Runs the DFA until a dead end and then acts on the last accepting state; actions that break
	 * restart the loop instead of returning.
	 */
	public ActionResult scanToken() throws IOException {
		int anchor = FLAG_OTHER;

		/*  initial state */
		int initstate = lexicalStates[state];

		/*  current DFA state */
		int currentState = initstate;

		/*  next DFA state */
		int nextState = NO_STATE;

		/*  current accept state */
		int acceptState = NO_ACCEPT;

		/*  initial symbol */
		int initSymbol = SymbolID4JSON.EOF;

		boolean initial = true;
		int code;

		updateLineCount();

		if (0 != acceptFlags[currentState]) {
			acceptState = currentState;
			markTokenEnd();
		}

		for (;;) {

			// The line-start sentinel is only ever the first code of a scan, so the tables can
			// react to the beginning of a line.
			if (initial && atLineStart) code = CODE_LINE_START;
			else code = readChar();

			// Both lookups are indexed directly, so every state and code must have an entry.
			nextState = transitionTable[stateRow[currentState]][charClassMap[code]];

			/*  if got EOF for first time, we return SYMBOL.EOF */
			if (CODE_EOF == code && initial == true)
				return makeToken(initSymbol);

			/*  if valid transition (can't be first time) */
			if (nextState != NO_STATE) {
				currentState = nextState;
				initial = false;

				/*  if accept state, save data about it */
				if (0 != acceptFlags[currentState]) {
					acceptState = currentState;
					markTokenEnd();
				}
			} else {
				// With no accepting state seen, the input matches nothing; otherwise the longest
				// match wins and any extra lookahead is given back.
				if (NO_ACCEPT == acceptState) throw new Error("Lexical Error: Unmatched Input.");
				else {
					/*  perform last action encountered */

					/*  trim trailing new-line? */
					if (0 != (acceptFlags[acceptState] & FLAG_BACKTRACK))
						trimTrailingNewline();

					/*  rewind */
					rewindToTokenEnd();
					switch (acceptState) {
						case -36: case -35: case -34: case -33: case -32: case -31:
						case -30: case -29: case -28: case -27: case -26: case -25:
						case -24: case -23: case -22: case -21: case -20: case -19:
						case -18: case -17: case -16: case -15: case -14: case -13:
						case -12: case -11: case -10: case -9: case -8: case -7:
						case -6: case -5: case -4: case -3: case -2: case -1:
						case 9:
							{
							};
						case 1:
							{
								/*  no action specified */
							};

							break;
						case 2:
							return makeToken(SymbolID4JSON.LSQUARE_BRACE);
						case 3:
							return makeToken(SymbolID4JSON.RSQUARE_BRACE);
						case 4:
							return makeToken(SymbolID4JSON.LCURLY_BRACE);
						case 5:
							return makeToken(SymbolID4JSON.RCURLY_BRACE);
						case 6:
							return makeToken(SymbolID4JSON.COLON);
						case 7:
							return makeToken(SymbolID4JSON.COMMA);
						case 8:
							{
									throw new Error();

							}
						case 11:
							{
								/*  start of a quoted string */
								setState(LEX_SECOND);
								stringValue.setLength(0);
							};

							break;
						case 12:
							return makeTokenWithValue(SymbolID4JSON.DOUBLE_VALUE, parseBigDecimal(tokenText()));
						case 10:
							return makeTokenWithValue(SymbolID4JSON.INTEGER_VALUE, parseInteger(tokenText()));
						case 13:
							return makeTokenWithValue(SymbolID4JSON.DOUBLE_VALUE, parseDecimal(tokenText()));
						case 14:
							return makeToken(SymbolID4JSON.TRUE);
						case 15:
							return makeToken(SymbolID4JSON.NULL);
						case 16:
							return makeToken(SymbolID4JSON.FALSE);
						case 17:
							return makeTokenWithValue(SymbolID4JSON.DOUBLE_VALUE, parseBigDecimal(tokenText()));
						case 18:
							{
								appendToken(stringValue);
							};

							break;
						case 19:
							{
								setState(LEX_INITIAL);
								// The start position is the end of the closing quote minus the
								// decoded string length, minus one more.
								return new ActionResult(SymbolID4JSON.STRING, offset + tokenEnd - stringValue.length() - 1, offset + tokenEnd, stringValue.toString());
							}
						case 20:
							{
								stringValue.append('"');
							};

							break;
						case 21:
							{
								stringValue.append('\\');
							};

							break;
						case 22:
							{
								stringValue.append('\t');
							};

							break;
						case 23:
							{
								stringValue.append('\r');
							};

							break;
						case 24:
							{
								stringValue.append('\n');
							};

							break;
						case 25:
							{
								stringValue.append('/');
							};

							break;
						case 26:
							{
								stringValue.append('\b');
							};

							break;
						case 27:
							{
								// Skips the first two chars of the match and decodes the rest as
								// hex digits into one char.
								appendDigits(stringValue, buffer, tokenStart + 2, tokenLength() - 2, 16 /* HEX */);
							};

							break;
						case 28:
							{
								stringValue.append('\f');
							};

							break;
						case 30:
							{
								throw new Error();
							}
						case 31:
							return makeTokenWithValue(SymbolID4JSON.INTEGER_VALUE, parseInteger(tokenText()));
						case 32:
							{
								appendToken(stringValue);
							};

							break;
						case 34:
							{
								throw new Error();
							}
						case 36:
							{
								throw new Error();
							}
						case 38:
							{
								throw new Error();
							}
						case 40:
							{
								throw new Error();
							}

						/*  (!!!) If this occurred, then we goofed */
						default:
							fail(0, false);
							break;
					}

					// After a silent action, scanning restarts from the start state of whichever
					// lexical state is now current, which lets case 11 continue in string mode.
					currentState = lexicalStates[state];
					nextState = NO_STATE;
					acceptState = NO_ACCEPT;
					initial = true;
					updateLineCount();

					if (0 != acceptFlags[currentState]) {
						acceptState = currentState;
						markTokenEnd();
					}
				}
			}
		}
	}
}
