/*
 * Base for concrete PDF values, holding a one-byte type code, a flag and a softly cached value.
 * getTypeCode always returns the stored code, while getType can be overridden. The is* predicates
 * all go through getType, so a subclass that reports another object's type, as PdfIndirectRef
 * does, changes their answers too. resolve and getParent both return this object unless a subclass
 * overrides them.
 */
package com.valsalia.pdf.objects;

import java.lang.ref.SoftReference;
import java.sql.SQLException;

public class PdfBaseObject implements PdfObject {
	private byte type;
	private boolean flag;
	private SoftReference cache;

	@Override
	public void setValue(Object aValue) {
		// The value is held only softly, so getValue may return null again after the garbage
		// collector clears it under memory pressure.
		cache = new SoftReference(aValue);
	}
	
	@Override
	public Object getValue() {
		return cache == null ? null : cache.get();
	}
	
	@Override
	public boolean isDirectValue() {
		// Array, dictionary, keyword, string and stream codes count as direct. Boolean, indirect,
		// name, null and number codes do not, and neither does any unknown code.
		switch (getTypeCode()) {
		case TYPE_ARRAY:
		case TYPE_DICTIONARY:
		case TYPE_KEYWORD:
		case TYPE_STRING:
		case TYPE_STREAM:
			return true;
		case TYPE_BOOLEAN:
		case TYPE_INDIRECT:
		case TYPE_NAME:
		case TYPE_NULL:
		case TYPE_NUMBER:
			return false;
		}
		return false;
	}
	
	@Override
	public boolean isObjectLike() {
		// Matches isDirectValue except that TYPE_KEYWORD is excluded here.
		switch (getTypeCode()) {
			case TYPE_ARRAY:
			case TYPE_DICTIONARY:
			case TYPE_STRING:
			case TYPE_STREAM:
				return true;
			default:
				return false;
			}
	}
	
	@Override
	public byte getTypeCode() {
		return type;
	}
	
	protected void setType(byte type) {
		this.type = type;
	}
	
	protected PdfBaseObject(byte type) {
		setType(type);
	}
	
	@Override
	public PdfObject resolve() throws SQLException {
		return this;
	}
	
	@Override
	public PdfObject getParent() throws SQLException {
		// Defined through resolve, so a subclass whose resolve returns a target gets that target
		// here as well.
		return resolve();
	}
	
	@Override
	public byte getType() throws SQLException {
		return type;
	}
	
	@Override
	public boolean isStream() throws SQLException {
		return getType() == TYPE_STREAM;
	}
	
	@Override
	public boolean isKeyword() throws SQLException {
		return getType() == TYPE_KEYWORD;
	}
	
	@Override
	public boolean isName() throws SQLException {
		return getType() == TYPE_NAME;
	}
	
	@Override
	public boolean isNumber() throws SQLException {
		return getType() == TYPE_NUMBER;
	}
	
	@Override
	public boolean isArray() throws SQLException {
		return getType() == TYPE_ARRAY;
	}
	
	@Override
	public boolean isString() throws SQLException {
		return getType() == TYPE_STRING;
	}
	
	@Override
	public boolean isDictionary() throws SQLException {
		return getType() == TYPE_DICTIONARY;
	}
	
	@Override
	public boolean isFlagged() {
		return flag;
	}
	
	@Override
	public void setFlag(boolean newVal) {
		flag = newVal;
	}
	
}
