/*
 * Integer codes for kinds of JSON node, from 0 for the root to 6 for null.
 */
package com.valsalia.json.parse;

public class TokenType
{
	public static final int ROOT        = 0;
	public static final int OBJECT      = 1;
	public static final int ARRAY       = 2;
	public static final int STRING      = 3;
	public static final int NUMBER      = 4;
	public static final int BOOLEAN     = 5;
	public static final int NULL        = 6;
}
