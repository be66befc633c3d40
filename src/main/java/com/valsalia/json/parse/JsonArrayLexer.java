/*
 * Splits a character stream into tokens with a table-driven DFA and returns each token as an
 * ActionResult holding a token type, absolute start and end positions and a value. scanToken
 * follows transitions as far as they go and remembers the last accepting state and where its text
 * ended. It then rewinds the cursor there and runs that state's action; actions that return
 * nothing make it loop on to the next token. Characters sit in one array that readChar compacts
 * and grows, and the line count, line-start status and lexical state carry over between calls.
 * reset must supply a Reader before the first nextToken.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.parser.ActionResult;

import java.math.BigInteger;
import java.sql.SQLException;

public class JsonArrayLexer{
	/*
	 * Initial size of the input buffer; it is grown as needed when a token
	 * does not fit into it.
	 */
	private static final int BUFFER_SIZE = 2048; 

    /**
     * Returned by transitionTable when a state has no move on a character class, and held in
     * lastState while no accepting state has been reached in the current token.
     */
    private final int INVALID_STATE = -1;
    private final int INVALID_TOKEN = -1;

    /**
     * Bits of tokenFlags per DFA state: any nonzero value marks the state as accepting, and the
     * FLAG_TRIM_EOL bit makes scanToken drop a trailing line break from the matched text.
     */
    private final int FLAG_NONE       = 0;
    private final int FLAG_FINAL      = 1;
    private final int FLAG_TRIM_EOL   = 2;
    private final int FLAG_LOOKAHEAD  = 4;

    /**
     * Both synthetic inputs lie past the char range, so they can never be confused with a
     * character read from input; charClasses must therefore hold entries at indexes 65536 and
     * 65537.
     */
    private final int START_OF_LINE_CHAR = 1 << 16;  // '\uFFFF' + 1
    private final int EOF_CHAR            = START_OF_LINE_CHAR + 1;

    // --[设定标记]-----------------------------------------------------------------

    private java.io.Reader reader;       // 解析器所使用的Reader
    private int cursor;                  // 当前光标位置
    private int limit;                   // 缓冲区中有效字符的结束位置
    private int tokenStart;              // 当前标记起始位置
    private int tokenEnd;                // 当前标记结束位置
    private char[] buffer;                 // 输入缓冲区，用于读取字符数据
    private int lineNumber;              // 当前行号
    /**
     * Set by rewindToTokenEnd when the last token ended in a line terminator; the next scan then
     * feeds START_OF_LINE_CHAR first so the tables can match line-start patterns.
     */
    private boolean atLineStart;         // 是否在行首

    /**
     * Index into gotoStates that picks the DFA start state: STR for ordinary input, LSTSTR while
     * inside a quoted string.
     */
    private int state;                   // 当前状态号
	
    private boolean pendingFlag = false;  // 尚未处理的标志

    /**
     * Collects the decoded contents of one quoted string across the many small tokens (plain runs
     * and escapes) matched between its quotes; cleared on the opening quote.
     */
    private StringBuffer strBuf=new StringBuffer();  // 标记识别过程中临时使用的字符串缓冲区

    /**
     * Wraps scanToken so that lexing failures, which arrive as Error, and read failures both leave
     * as SQLException with a syntax code and a 1-based line number.
     */
    public ActionResult nextToken() throws SQLException {
        try {
            return scanToken();
        } catch (Error err) {                   // 出错处理
            // The message quotes the buffered text after the last accepted token end, which is the
            // input the DFA could not match.
            throw DriverRegistry.newSqlException("Lexical error: " + new String(buffer, tokenEnd, limit - tokenEnd)
                    + " at line " + (lineNumber+1), DriverRegistry.SQLCODE_ERROR_SYNTAX_EXCEPTION);
        } catch (java.io.IOException ex) {
            throw DriverRegistry.newSqlException("Lexical error: " + ex + " at line " + (lineNumber+1), DriverRegistry.SQLCODE_ERROR_SYNTAX_EXCEPTION);
        }
    }

    /**
     * Longest-match scan. For example, on "123," each digit moves to an accepting state and sets
     * tokenEnd, and the comma has no transition. The cursor then rewinds to just after "3" and the
     * number action runs, leaving the comma for the next call.
     */
    public ActionResult scanToken() throws java.io.IOException {
        int curState;                         // 当前状态
        int lastState;                        // 上一次的最终状态
        int transition;                       // 状态转换
        int input;                            // 当前输入符号

        int startState;                       // 标记起始状态
        boolean startOfLine;                  // 是否是行开始标记

        startState = gotoStates[state];  // Start symbol

        curState  = startState;
        lastState = INVALID_STATE;
        startOfLine = true;
        // Counts line breaks in the text consumed by the previous token and sets tokenStart to the
        // cursor, so the new token begins here.
        updateLineCount();

        // A start state that is itself accepting lets a token match empty text.
        if (FLAG_NONE != tokenFlags[curState]) {
            lastState = curState;
            markTokenEnd();
        }

        // 处理每个字符，直到没有转换出去的状态
        while (true) {

            // 检测首行输入
            if (startOfLine && atLineStart) {
                // The synthetic line-start input is consumed without touching the buffer.
                input = START_OF_LINE_CHAR;
            } else {
                input = readChar();
            }

            // rowIndex maps the state to its row of transitionTable and charClasses maps the input
            // to a column; -1 means no move.
            transition = transitionTable[rowIndex[curState]][charClasses[input]];

            // If at EOF with no token symbol in progress, return EOF
            if (EOF_CHAR == input && startOfLine) {
                // EOF before any transition in this token yields token type 0 carrying the text
                // between tokenStart and tokenEnd.
                return makeTokenFromText(0);
            }

            // Follow the transition while the DFA can still move on
            if (INVALID_STATE != transition) {
                curState = transition;
                startOfLine = false;
                // Each accepting state reached moves lastState and tokenEnd forward, so the match
                // finally used is the longest one.
                if (FLAG_NONE != tokenFlags[curState]) {
                    lastState = curState;
                    markTokenEnd();
                }
                continue;
            }

            // If no token symbol was pending when the DFAs input was
            // exhausted, complain and exit
            if (INVALID_STATE == lastState) {
                // Nothing was accepted since tokenStart; nextToken turns this Error into an
                // SQLException.
                throw new Error("Lexical Error: Unmatched Input.");
            }

            if (FLAG_NONE != (FLAG_TRIM_EOL & tokenFlags[lastState]))
                trimTrailingNewline();

            // Characters read past the accepted end are given back, to be rescanned as the start
            // of the next token.
            rewindToTokenEnd();

            // The action is chosen by the last accepting state number, not by a token id; cases
            // that return end the call, and cases that break fall through to start a new token.
            switch (lastState) {
					case -25: case -24: case -23: case -22: case -21:
					case -20: case -19: case -18: case -17: case -16:
					case -15: case -14: case -13: case -12: case -11:
					case -10: case -9: case -8: case -7: case -6:
					case -5: case -4: case -3: case -2: case -1:
break;

					// No result: the matched text is dropped and scanning resumes after it.
					case 1: 
{}
break;

					// Types 2 to 4 carry the raw matched text as their value.
					case 2: 
{return makeTokenFromText(2);}

					case 3: 
{return makeTokenFromText(3);}

					case 4: 
{return makeTokenFromText(4);}

					case 5: 
{}
break;

					case 6: 
{throw new Error();}

					// Numeric token of type 5 whose value type is chosen by parseNumber; state 23
					// does the same.
					case 7: 
{return makeTokenWithValue(5, parseNumber(currentText()));}

					// Opening quote: switch the DFA to string rules and start an empty
					// accumulator; the quote itself is not returned.
					case 8: 
{// Enter string processing mode
			setState(LSTSTR);
			strBuf.setLength(0);}
break;

					case 9: 
{return makeTokenFromText(6);}

					// A plain run of string characters is copied verbatim.
					case 10: 
{// Grab text so far
            appendToken(strBuf);}
break;

					// Returns the whole string as one type 6 token; its start is counted back from
					// tokenEnd by the decoded length plus one.
					case 11: 
{// End of string
            setState(STR);
            return new ActionResult( 6 , offset + tokenEnd - strBuf.length() - 1, offset + tokenEnd, strBuf.toString() );}

					case 12: 
{// Quotation mark
                strBuf.append( '\"' );}
break;

					case 13: 
{// Backslash escape
                strBuf.append( '\\' );}
break;

					case 14: 
{// Slash escape
                strBuf.append( '/' );}
break;

					case 15: 
{// Backspace escape
                strBuf.append( '\b' );}
break;

					case 16: 
{// Newline escape
                strBuf.append( '\n' );}
break;

					case 17: 
{// Carriage return escape
                strBuf.append( '\r' );}
break;

					case 18: 
{// Tab escape
                strBuf.append( '\t' );}
break;

					// Skips the two-character escape prefix and decodes the rest in base 16, e.g.
					// digits "0041" give 0x41 = 65, appended as 'A'.
					case 19: 
{// Unicode escape, e.g., \u00F1 ("ñ")
                appendUnicodeDigits(strBuf,
                    buffer, tokenStart+2, tokenLength() - 2, 16);}
break;

					case 20: 
{// Form Feed
                strBuf.append( '\f' );}
break;

					case 22: 
{throw new Error();}

					case 23: 
{return makeTokenWithValue(5, parseNumber(currentText()));}

					case 24: 
{appendToken(strBuf);}
break;

					case 26: 
{throw new Error();}

					// Any state with no listed action raises the internal-error message.
					default:{
						raiseError( 0, false );
					}
            }

            // 进行下一次词法/语法分析
            startOfLine = true;
            // After a skipping or accumulating action, the next token starts from the rewound
            // cursor, with its start state taken from the lexical state, which the action may have
            // changed.
            curState  = gotoStates[state];
            lastState = INVALID_STATE;
            updateLineCount();
            
            if (FLAG_NONE != tokenFlags[curState]) {
                lastState = curState;
                markTokenEnd();
            }

        } // while(true)
    }

    // --[Scanner constructor]-------------------------------------------

    public void reset(java.io.Reader reader) {
        // Must be called before scanning: it binds the reader and zeroes positions, offset and
        // line count.
        this.reader = reader;
        offset = 0;
        limit = 0;
        cursor = 0;
        tokenStart = 0;
        tokenEnd = 0;
        lineNumber = 0;
        atLineStart = true;
        state = STR;
    }

    /**
     * Only allocates the buffer; no reader exists until reset.
     */
    protected JsonArrayLexer() {
        buffer= new char[BUFFER_SIZE];
    }

    // --[Scanner helper methods]----------------------------------------

    private void setState(int newState) {
        state = newState;
    }

	/**
	 * Absolute stream position of buffer[0]; it is added to buffer indexes so reported token
	 * positions stay correct after compaction.
	 */
	private long offset;
    /**
     * Returns the next character as an int, or EOF_CHAR once the reader is exhausted.
     */
    private int readChar() throws java.io.IOException {
        if (cursor < limit) {
            return buffer[cursor++];
        }
        // Buffer exhausted with a token in progress: slide the text from tokenStart down to index
        // 0 to free room. For example, tokenStart 2000 and limit 2048 move 48 chars and add 2000
        // to offset.
        if (0!=tokenStart) { // 移动从当前标记起始位置到尾部的数据
        	offset += tokenStart;
        	int k=0;
            for (int i=tokenStart; i < limit; i++,k++) {
                buffer[k] = buffer[i];
            }
            tokenEnd -= tokenStart;
            tokenStart = 0;
            cursor = limit = k;

            int n = reader.read(buffer,limit,buffer.length-limit);
            if( -1==n ){
            	return EOF_CHAR;
            }
            limit += n;
        }

        // Reads until a character is available or the reader reports EOF.
        for(;;){
        	if( cursor>=limit ){
        		// Growth happens only when tokenStart is 0 and the array is full, i.e. a single
        		// token fills it, since otherwise compaction has made room.
        		if (cursor >= buffer.length)
                    buffer = growBuffer(buffer);
        		
        		int n = reader.read(buffer,limit,buffer.length-limit);
                if( -1==n ){
                	 return EOF_CHAR;
                }
                limit += n;
            	continue;
            }
        	
        	return buffer[cursor++];
        } 
    }

    /**
     * Removes a trailing "\n" and then a "\r", so "\r\n", "\n" and "\r" endings are all cut, and
     * never more than those two characters.
     */
    private void trimTrailingNewline() {
        if (tokenEnd  > tokenStart && '\n' == buffer[tokenEnd - 1])
            tokenEnd--;
        if (tokenEnd  > tokenStart && '\r' == buffer[tokenEnd - 1])
            tokenEnd--;
    }

    /**
     * Kept between calls so that a "\r\n" split across two tokens still counts as one line.
     */
    private boolean lastWasCr = false;
    /**
     * Counts each "\r", and each "\n" only when it does not follow a "\r"; e.g. "a\r\nb\n" adds 2.
     */
    private void updateLineCount() {
        for (int i=tokenStart; i <cursor; i++) {
            if ('\n' == buffer[i] && !lastWasCr)
                lineNumber++;
            if ('\r' == buffer[i]) {
                lineNumber++;
                lastWasCr = true;
            } else
                lastWasCr = false;
        }
        tokenStart = cursor;
    }

    private void markTokenEnd() {
        tokenEnd = cursor;
    }

    /**
     * Also records whether the token ended with one of the four listed characters, which decides
     * whether the next scan starts with START_OF_LINE_CHAR.
     */
    private void rewindToTokenEnd() {
        cursor = tokenEnd;
        atLineStart = (tokenEnd > tokenStart)
            && ('\r' == buffer[tokenEnd - 1]
                || '\n' == buffer[tokenEnd - 1]
                || '\u07ec' == buffer[tokenEnd - 1]
                || '\u07ed' == buffer[tokenEnd - 1] ) ;
    }

    private String currentText() {
        return new String(buffer,tokenStart,tokenLength());
    }

    private void appendToken(StringBuffer buf) {
        buf.append(buffer,tokenStart,tokenLength());
    }

    private String substringAt(int offset, int length) {
        return new String(buffer, tokenStart+offset, length);
    }

    private int tokenLength() {
        return tokenEnd - tokenStart;
    }

    /**
     * Positions are absolute in the stream: offset plus the buffer index.
     */
    private ActionResult makeTokenFromText(int type) {
        return new ActionResult( type, offset + tokenStart, offset+tokenEnd, currentText() );
    }

    private ActionResult makeTokenWithValue(int type, Object value) {
        return new ActionResult( type, offset + tokenStart, offset+tokenEnd, value );
    }

    /**
     * Doubles capacity, e.g. 2048 to 4096, keeping every character at the same index so cursor and
     * token markers stay valid.
     */
    private char[] growBuffer(char[] buf) {
        char[] newBuf = new char[buf.length*2];
        for(int i=0;i<buf.length;i++){
            newBuf[i] = buf[i]; // Retain buffer contents
        }
        return newBuf;
    }

    /*
     * Compress a Unicode literal sequence into a character that is
     * appended to an output string.
     *
     * string (<code>StringBuffer</code>) to which to append the character
     * array containing character sequence to compress
     * offset beginning position, i.e., index
     * length length of sequence to compress
     * base numerical base of character encoding (typically 8, 10, or 16)
     */
    private static void appendUnicodeDigits(StringBuffer string,
                                            char[] array,
                                            int offset, int length,
                                            int base) {
        // Accumulates digit by digit (n = n*base + digit); the char cast keeps the low 16 bits.
        int n = 0;
        for (int i=0; i < length; i++) {
            n *= base;
            n += Character.digit( array[ offset + i ], base );
        }

        string.append( (char)n );
    }

    /**
     * Chooses the type by character count, sign included: "123456789" (9 chars) becomes Integer,
     * "1234567890" Long, and 19 or more chars BigInteger.
     */
    private static final Number parseNumber(String s) {
        int length = s.length();
		if( length<10 ){
			return new Integer(s);
		}
        if( length<19 ){
            return new Long(s);
        }
        return new BigInteger(s);
    }

    /**
     * Always throws, so the switch never continues past it.
     */
    private void raiseError(int code, boolean fatal) {
        throw new Error( errorMessages[code] );
    }

    // --[矩阵与查找表]----------------------------------------------------

    private final int ERROR_INTERNAL = 0;
    private final int ERROR_UNMATCHED = 1;

        /**
         * Indexed by the ERROR_ constants: 0 internal, 1 unmatched.
         */
        private String[] errorMessages = {
             "Error: Internal error.\n"
            , "Error: Unmatched input.\n"
            };
    /**
     * Indexed by the lexical state: STR (0) starts at DFA state 0, LSTSTR (1) at state 10.
     */
    private final int[] gotoStates = {
            0,10};

    private int[] tokenFlags = JsonLexerTables.ARRAY_FLAGS;

    // These tables and constants are used in identifying the next token
    // in the input string.
    private final static short charClasses[] = ParseTables.CHAR_CLASSES;
    /**
     * Static tables shared by all instances; rows are looked up per state through rowIndex.
     */
    private final static short rowIndex[] = JsonLexerTables.ARRAY_STATE_ROWS;
    private final static short transitionTable[][] = JsonLexerTables.ARRAY_TRANSITIONS;
    /* lexical states */
    final static int LSTSTR                      = 1;
    /**
     * Lexical states, used as indexes into gotoStates.
     */
    final static int STR                      = 0x00000000;
}
