/*
 * Streams a string as bytes by taking the low eight bits of each char, so a char of 0x0141 reads
 * as 0x41; remaining counts the chars left and is what available reports.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream reading the low byte of each char of a string.
 */
public class StringInputStream extends InputStream {

	private int position;
	private int remaining;
	private String s;
	
	public StringInputStream( String str ) {
		super();
		position = 0;
		s = str;
		remaining = str.length();
	}

	@Override
	public int read() throws IOException {
		int val;
		if ( remaining == 0 ) {
			return -1;
		}
		remaining--;
		val = (int) s.charAt( position ) & 0xFF;
		position++;

		return val;
	}

	@Override
	public int available() throws IOException {
		return remaining;
	}

}
