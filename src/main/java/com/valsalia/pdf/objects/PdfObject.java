/*
 * The common contract for PDF values: a one-letter type code, a soft cache slot, type predicates
 * and resolution. getTypeCode reports the object's own code, while getType and the is* checks may
 * look through a reference to its target, which is why they can throw SQLException.
 */
package com.valsalia.pdf.objects;

import java.sql.SQLException;

public interface PdfObject {
	/**
	 * Each code is a distinct ASCII letter from 'q' to 'z'. PdfObjectCodec writes it as the
	 * leading byte of every serialized value and switches on it when reading, so writing and
	 * reading must agree on these values.
	 */
	public static final byte TYPE_KEYWORD = 'q';
	public static final byte TYPE_STRING = 'r';
	public static final byte TYPE_NAME = 's';
	public static final byte TYPE_BOOLEAN = 't';
	public static final byte TYPE_NULL = 'u';
	public static final byte TYPE_NUMBER = 'v';
	public static final byte TYPE_ARRAY = 'w';
	public static final byte TYPE_DICTIONARY = 'x';
	public static final byte TYPE_STREAM = 'y';
	public static final byte TYPE_INDIRECT = 'z';
	
	public void setValue(Object aValue);
	
	public Object getValue();
	
	public byte getTypeCode(); // immediate type
	
	public boolean isDirectValue(); 
	
	public boolean isObjectLike();
	
	/**
	 * Returns the target of a reference and the object itself otherwise, and can throw
	 * SQLException.
	 */
	public PdfObject resolve() throws SQLException;
	
	/**
	 * The object written for this one: the target of a reference or a wrapper, else itself.
	 */
	public PdfObject getParent() throws SQLException;
	
	public byte getType() throws SQLException;
	
	public boolean isStream() throws SQLException;
	
	public boolean isKeyword() throws SQLException;
	
	public boolean isName() throws SQLException;
	
	public boolean isNumber() throws SQLException;
	
	public boolean isArray() throws SQLException;
	
	public boolean isString() throws SQLException;
	
	public boolean isDictionary() throws SQLException;
	
	public boolean isFlagged();
	
	public void setFlag(boolean newVal);
	
}
