package com.valsalia.pdf.objects;

import java.sql.SQLException;

/**
 * Common view of PDF objects; getType resolves references while getTypeCode returns the object's
 * own code.
 */
public interface PdfObject {
	public static final byte TYPE_KEYWORD = PdfBaseObject.TYPE_KEYWORD2;
	public static final byte TYPE_STRING = PdfBaseObject.TYPE_STRING2;
	public static final byte TYPE_NAME = PdfBaseObject.TYPE_NAME2;
	public static final byte TYPE_BOOLEAN = PdfBaseObject.TYPE_BOOLEAN2;
	public static final byte TYPE_NULL = PdfBaseObject.TYPE_NULL2;
	public static final byte TYPE_NUMBER = PdfBaseObject.TYPE_NUMBER2;
	public static final byte TYPE_ARRAY = PdfBaseObject.TYPE_ARRAY2;
	public static final byte TYPE_DICTIONARY = PdfBaseObject.TYPE_DICTIONARY2;
	public static final byte TYPE_STREAM = PdfBaseObject.TYPE_STREAM2;
	public static final byte TYPE_INDIRECT = PdfBaseObject.TYPE_INDIRECT2;
	
	public void setValue(Object aValue);
	
	public Object getValue();
	
	public byte getTypeCode(); // immediate type
	
	/**
	 * True for arrays, dictionaries, keywords, strings and streams.
	 */
	public boolean isDirectValue(); 
	
	/**
	 * True for arrays, dictionaries, strings and streams.
	 */
	public boolean isObjectLike();
	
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
