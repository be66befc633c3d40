/*
 * Turns SQL text from a Reader into ActionResult tokens with a table-driven DFA that keeps the
 * longest match. scan walks the tables from the start state of the current mode and remembers the
 * last accepting state and where it ended. On the first character with no transition, it rewinds
 * to that point and acts on the accepting state: it either returns a token, or adds an escape or
 * piece of text to stringBuf and scans again. A second mode collects escaped text in stringBuf.
 * readChar refills, compacts or grows the char buffer, while offset keeps token positions absolute
 * in the input.
 */
package com.valsalia.aggregate;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.parser.ActionResult;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

public class SqlLexer {
	private static final int bufferSize = 2048;
	private final int noState = -1;
	private final int noMatch = -1;
	private final int flagNone = 0;
	private final int flagAccept = 1;
	private final int flagTrim = 2;
	private final int flagKeep = 4;
	private final int EOF_CLASS = 0x10000;
	private final int EOF_TOKEN = 0x10001;
	private static final short[] charClasses;
	private static final short[][] transitionTable;
	private static final short[] rowMap;
	/**
	 * Accumulates the second mode's text across several matches until the closing match returns
	 * it.
	 */
	private StringBuffer stringBuf = new StringBuffer();
	private Reader reader;
	private int cursor;
	private int limit;
	/**
	 * tokenStart is where the current match begins; tokenEnd is one past the last char of the
	 * longest accepted match so far.
	 */
	private int tokenStart;
	private int tokenEnd;
	private char[] buffer;
	private int lineNumber;
	/**
	 * True when the previous token ended with a line break; it makes the next scan feed EOF_CLASS
	 * as its first input.
	 */
	private boolean atLineStart;
	/**
	 * The lexer mode, used as an index into stateStart: 0 for ordinary tokens, and 1 after the
	 * state that clears stringBuf.
	 */
	private int state;
	private boolean started = false;
	static final int initialState = 1;
	static final int zeroState = 0;
	private final int[] stateStart = { zeroState, 15 };
	/**
	 * The absolute input position of buffer[0]; it grows whenever readChar shifts the unread data
	 * to the front.
	 */
	private long offset;
	private boolean lastWasCr = false;
	private final int MODE_NORMAL = 0;
	private final int MODE_BLOCK = 1;
	private String[] errorMessages = {	"Error: Internal error.\n",
			"Error: Unmatched input.\n" };
	// 1 marks the accepting states of the DFA in LexerTables.
	private int[] stateFlags = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Picks a type by digit count: 9 chars or fewer give Integer, 10 to 18 give Long, and longer
	 * strings give BigInteger. For example, 12345678901 (11 chars) becomes a Long.
	 */
	private static final Number toIntegral(String text) {
		int len = text.length();
		if (len < 10) {
			return new Integer(text);
		} else if (len < 19) {
			return new Long(text);
		} else {
			return new BigInteger(text);
		}
	}

	/**
	 * Strings under 18 chars are parsed as Double, and longer ones as BigDecimal, which keeps
	 * every digit.
	 */
	private static final Number toFloating(String text) {
		Number result;

		if (text.length() < 18)
			result = new Double(text);
		else
			result = new BigDecimal(text);

		return result;
	}

	private static final Number toBigDecimal(String text) {
		return new BigDecimal(text);
	}

	private void appendToken(StringBuffer target) {
		target.append(buffer, tokenStart, tokenEnd-tokenStart);
	}
	private ActionResult makeToken(int type){
		return new ActionResult(type, offset + tokenStart, offset +tokenEnd, currentText());
	}
	private ActionResult makeValueToken(int type, Object value) {
		return new ActionResult (type,offset+tokenStart, offset+tokenEnd, value);
	}
	
	/**
	 * Appends the character whose code is the value of the digit string in
	 * digits[pos .. pos+len-1], read in the given radix, to target.
	 */
	private static void appendDigits(StringBuffer target, char[] digits, int pos,
			int len, int base) {
		int value = 0;
		// For example, digits 0041 in radix 16 accumulate to 65 and append 'A'; the cast to char
		// keeps only the low 16 bits.
		for (int i = 0; i < len; ++i)
			value = value * base + Character.digit(digits[pos + i], base);
		target.append((char)value);
	}
	/**
	 * Returns the next token; lexer failures are reported as SQLException.
	 */
	public ActionResult nextToken() throws SQLException	{
		try	{
			return scan();
		}
		catch (Error e0)	{
			// An Error thrown inside scan is reported with the unconsumed buffer text from
			// tokenEnd to limit and a 1-based line number.
			throw DriverRegistry.newSqlException("Lexical error: " + new String(buffer, tokenEnd, limit -tokenEnd) + " at line " + (lineNumber+1), 270336);
		}
		catch (IOException e)	{
			throw DriverRegistry.newSqlException("Lexical error: " + e + " at line " + (lineNumber+ 1), 270336);
		}
	}
	
	protected SqlLexer() {
		buffer = new char[bufferSize];
	}

	public void setInput(Reader reader) {
		this.reader = reader;
		this.offset = 0;
		this.limit = 0;
		this.cursor = 0;
		this.tokenStart = 0;
		this.tokenEnd = 0;
		this.lineNumber = 0;
		this.atLineStart = true;
		this.state = zeroState;
	}

	private void setState(int state) {
		this.state = state;
	}

	/** Read and return the next char, or EOF_TOKEN if at end of file. */
	private int readChar() throws IOException {
		int result;

		if (cursor < limit) {
			result= (int) buffer[cursor++];
		} else {
			// Before refilling, the current token is shifted to the front so its chars survive and
			// the freed space can be filled; offset grows by the shifted amount, so offset plus
			// index stays the absolute position.
			if (0 != tokenStart) {
				offset += tokenStart;
				int src = tokenStart;
				int dst = 0;
				while (src < limit)
					buffer[dst++] = buffer[src++];
				tokenEnd -= tokenStart;
				tokenStart = 0;
				limit = dst;
				cursor = limit;
				int readLen = reader.read(buffer, limit, buffer.length - limit);
				if (-1 == readLen)
					return EOF_TOKEN;
				limit += readLen;
			}
			// Loops because read may return 0 chars; the buffer is doubled only when it is
			// completely full, as when one token starting at 0 fills it.
			while (cursor >= limit) {
				if (cursor >= buffer.length) {
					buffer = doubleBuffer(buffer);
				}
				int readLen = reader.read(buffer, limit, buffer.length - limit);
				if (-1 == readLen)
					return EOF_TOKEN;
				limit += readLen;

			}
			result = (int) buffer[cursor++];
		}
		return result;
	}

	/**
	 * Strip the trailing newline off the end of the matched token. Handles
	 * line-ends written as \r\n.
	 */
	private void trimTrailingNewline() {
		if (tokenEnd > tokenStart && ('\n' == buffer[tokenEnd - 1]))
			tokenEnd--;
		if (tokenEnd > tokenStart && ('\r' == buffer[tokenEnd - 1]))
			tokenEnd--;
	}

	/**
	 * Count the line breaks consumed since the token start, then move the
	 * token start up to the cursor.
	 */
	private void countLines() {
		// A \r counts a line and sets lastWasCr, so the \n of a \r\n pair is not counted again.
		// For \r\n the count rises by 1, and for \n\n by 2.
		for (int i = tokenStart; i < cursor; ++i) {
			if (('\n' == buffer[i]) && !lastWasCr)
				++lineNumber;
			if ('\r' == buffer[i]) {
				++lineNumber;
				lastWasCr = true;
			} else {
				lastWasCr = false;
			}
		}
		tokenStart= cursor;
	}

	private void markTokenStart() {
		// Records the cursor as the end of the longest accepted match so far; scan calls it
		// whenever it enters an accepting state.
		tokenEnd = cursor;
	}

	/**
	 * Moves the cursor back to the token end and records whether the token
	 * ended with a line break.
	 */
	private void rewindToTokenEnd() {
		// Chars read past the last accepted state are pushed back by moving the cursor, so they
		// are scanned again as part of the next match.
		cursor = tokenEnd;
		atLineStart =
			(tokenEnd > tokenStart) &&
			( ('\r' == buffer[tokenEnd - 1]) || ('\n' == buffer[tokenEnd - 1]) || (((int) '\u07ec' == buffer[tokenEnd - 1])) || (((int) '\u07ed' == buffer[tokenEnd - 1])));
	}

	private String currentText() {
		return new String(buffer, tokenStart, tokenLength());
	}
	private String currentText(int startPos, int length){
		return new String(buffer, tokenStart+startPos, length);
	}
	
	private int tokenLength() {
		return tokenEnd-tokenStart;
	}

	private char[] doubleBuffer(char[] buffer) {
		char[] newBuffer = new char[2 * buffer.length];
		for (int i = 0; i < buffer.length; ++i)
			newBuffer[i]= buffer[i];
		return newBuffer;
	}

	/**
	 * Throw a lexical Error.
	 * 
	 * @param errorIndex
	 *                Element of errorMessages which describes this error
	 */
	private void fail(int errorIndex, boolean withPosition) {
		throw new Error(errorMessages[errorIndex]);
	}

	public ActionResult scan() throws IOException {
		int flags = flagKeep;
		// Each call restarts the DFA from the start state of the current mode.
		int streamState= stateStart[state];
		int nextState= -1;
		int tentativeState= noState;
		int inputChar, transitionRow;

		boolean firstTime = true;

		countLines(); // initialize line-counting

		// If the start state itself accepts, an empty match is available as a fallback before any
		// char is read.
		if (flagNone != stateFlags[streamState])	{
			tentativeState= streamState;
			markTokenStart();
		}
		
		while (true)	{
			// After a line break, EOF_CLASS is fed first instead of a read char, so the tables can
			// hold transitions that apply only at line start.
			if (firstTime && atLineStart)
				inputChar= EOF_CLASS;
			else
				inputChar= readChar();
			
			transitionRow = rowMap[streamState];
			nextState = transitionTable[transitionRow][charClasses[inputChar]];
			// End of input before any char of a new token yields token type 0.
			if (EOF_TOKEN == inputChar && firstTime) {
				return makeToken(0);
			}
			if (noMatch != nextState)	{
				streamState= nextState;

				if (flagNone != stateFlags[streamState])	{
					tentativeState= streamState;
					markTokenStart();
				}
			}
			else	{
				// No accepting state was reached since the token start, so there is no match to
				// return.
				if (noState == tentativeState)	{
					throw new Error("Lexical Error: Unmatched Input.");
				}

				flags = stateFlags[ tentativeState ];
				if ( (flags & flagTrim) != flagNone ) trimTrailingNewline();

				// After the rewind, tokenStart to tokenEnd is exactly the accepted text that the
				// cases below read.
				rewindToTokenEnd();
				switch ( tentativeState )
				{
				// A state without a case is an internal error; the listed states that only break
				// discard their match and keep scanning.
				default: fail(0, false);
				case -32:
				case -27:
				case -1:
				case -21:
				case 6:
				case -13:
				case -28:
				case -24:
				case -19:
				case -6:
				case -4:
				case -3:
				case 1:
				case -29:
				case -25:
				case -18:
				case -26:
				case -11:
				case -10:
				case -22:
				case -20:
				case -5:
				case -9:
				case -7:
				case -23:
				case -2:
				case -12:
				case -30:
				case -31:
				case -14:
				case -15:
				case -16:
				case -17:
				case -8: break;
				case 12:
					return makeToken(7);
				case 18:
					stringBuf.append('\\');
					break;
				case 4:
					return makeToken(4);
				case 17:
					stringBuf.append('"');
					break;
				case 11:
					return makeToken(5);
				case 24:
					// Skips the first two chars of the match and reads the rest as a hex character
					// code.
					appendDigits(stringBuf, this.buffer, tokenStart+2, tokenLength() - 2, 16);
					break;
				case 16:
					// Returns to mode 0 and emits type 10 with the collected text; the start
					// position is computed back from tokenEnd by the collected length plus one.
					setState(0); return new ActionResult(10, offset + tokenEnd - stringBuf.length()-1, offset + tokenEnd, stringBuf.toString());
				case 23:
					stringBuf.append('\b');
					break;
				case 21:
					stringBuf.append('\n');
					break;
				case 7:
					return makeValueToken(8, toIntegral(currentText()));
				case 9:
					return makeValueToken(9, toBigDecimal(currentText()));
				case 8:
					// Enters mode 1 and clears stringBuf before the collected text starts.
					setState(1); stringBuf.setLength(0);
					break;
				case 25:
					stringBuf.append('\f');
					break;
				case 3:
					return makeToken(3);
				case 20:
					stringBuf.append('\r');
					break;
				case 31:
					throw new Error();
				case 19:
					stringBuf.append('\t');
					break;
				case 33:
					throw new Error();
				case 29:
					appendToken(stringBuf);
					break;
				case 13:
					return makeToken(6);
				case 2:
					return makeToken(2);
				case 35:
					throw new Error();
				case 15:
					appendToken(stringBuf);
					break;
				case 27:
					throw new Error();
				case 28:
					return makeValueToken(8, toIntegral(currentText()));
				case -33:
					break;
				case 37:
					throw new Error();
				case 5:
					throw new Error();
				case 22:
					stringBuf.append('/');
					break;
				case 10:
					return makeValueToken(
									9,
									toFloating(currentText()));
				case 14:
					return makeValueToken(9, toBigDecimal(currentText()));

					
				}
				// The match produced no token, so the DFA is reset, countLines marks the match's
				// text as consumed, and the next match begins.
				streamState= stateStart[state];
				firstTime = true;
				tentativeState= noState;

				countLines();
				if (flagNone != stateFlags[streamState])	{
					tentativeState= streamState;
					markTokenStart();
				}
				continue;
			}

			// scan next character
			firstTime = false;
		}
	}

	static {
		charClasses = LexerTables.charClasses;	
		// rowMap is unpacked from this string constant by ByteUtil, and only the first array it
		// yields is used.
		rowMap =  ByteUtil.readShortArraysFromString( "x\332\025\305U\026\202\000\000\000\260\331]\200\035\240`w\337\377f>\3673\344\360\365?\257\240\250"
			+ "\244\254\242\252\246\256\241\251\245\255\243\253'\020\212\364\015\014\215\214ML\315\314-\304\022K+"
			+ "\251\314\332\306\326\316\336\301\321\311\331\305\325\315\335\303\323\313\333\347\007\353\205\006\006" )[0];
		transitionTable = LexerTables.transitions;
	}


}
