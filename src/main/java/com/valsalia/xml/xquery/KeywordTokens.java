/*
 * Nineteen int constants, numbered 0 to 18 with no gaps or repeats, each named after a Java
 * keyword with a trailing underscore. Because they are static final primitives, their values are
 * compiled into any class that reads them.
 */
package com.valsalia.xml.xquery;

public class KeywordTokens {
	
	public static final int char_   = 0;
	public static final int long_   = 1;
	public static final int float_  = 2;
	public static final int byte_   = 3;
	public static final int boolean_= 4;
	public static final int else_   = 5;
	public static final int do_     = 6;
	public static final int if_     = 7;
	public static final int for_    = 8;
	public static final int new_    = 9;
	public static final int goto_   = 10;
	public static final int case_   = 11;
	public static final int int_    = 12;
	public static final int class_  = 13;
	public static final int void_   = 14;
	public static final int try_    = 15;
	public static final int short_  = 16;
	public static final int double_ = 17;
	public static final int final_  = 18;
	
}
