/*
 * Interface for containers that take text elements one at a time through add, expose their current
 * Line, and write what they hold into a builder using a TextFormat.
 */
package com.valsalia.pdf.layout;

import com.valsalia.global.CharStringBuilder;

import java.sql.SQLException;

/**
 * Receives text elements for layout and writes them out as text.
 */
public interface Layoutable {
	void appendText(CharStringBuilder cb, TextFormat tf);
	
	void add(TextElement word) throws SQLException;
	
	Line getContext();
}
