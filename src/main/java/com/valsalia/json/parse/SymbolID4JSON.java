/*
 * Terminal symbol ids shared by the lexers and parser tables, each distinct; EOF 0 is what
 * getEofToken returns and error is what getTokenType returns.
 */
package com.valsalia.json.parse;

public class SymbolID4JSON {
	public static final int EOF             = 0;
	public static final int error           = 1;
	public static final int LSQUARE_BRACE   = 2;
	public static final int RSQUARE_BRACE   = 3;
	public static final int LCURLY_BRACE    = 4;
	public static final int RCURLY_BRACE    = 5;
	public static final int COLON           = 6;
	public static final int COMMA           = 7;
	public static final int TRUE            = 8;
	public static final int FALSE           = 9;
	public static final int NULL            = 10;
	public static final int INTEGER_VALUE   = 11;
	public static final int DOUBLE_VALUE    = 12;
	public static final int STRING          = 13;
}
