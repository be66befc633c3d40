package com.valsalia.pdf.objects;

import java.lang.ref.SoftReference;
import java.sql.SQLException;

/**
 * Base for direct objects; type codes are the letters q to z.
 */
public class PdfBaseObject implements PdfObject {
	public static final byte TYPE_KEYWORD2 = 'q';
	public static final byte TYPE_STRING2 = 'r';
	public static final byte TYPE_NAME2 = 's';
	public static final byte TYPE_BOOLEAN2 = 't';
	public static final byte TYPE_NULL2 = 'u';
	public static final byte TYPE_NUMBER2 = 'v';
	public static final byte TYPE_ARRAY2 = 'w';
	public static final byte TYPE_DICTIONARY2 = 'x';
	public static final byte TYPE_STREAM2 = 'y';
	public static final byte TYPE_INDIRECT2 = 'z';
	private byte type;
	private boolean flag;
	private SoftReference cache;

	@Override
	public void setValue(Object aValue) {
		// Attached value is held softly and may read back as null.
		cache = new SoftReference(aValue);
	}
	
	@Override
	public Object getValue() {
		return cache == null ? null : cache.get();
	}
	
	@Override
	public boolean isDirectValue() {
		switch (getTypeCode()) {
		case TYPE_ARRAY2:
		case TYPE_DICTIONARY2:
		case TYPE_KEYWORD2:
		case TYPE_STRING2:
		case TYPE_STREAM2:
			return true;
		case TYPE_BOOLEAN2:
		case TYPE_INDIRECT2:
		case TYPE_NAME2:
		case TYPE_NULL2:
		case TYPE_NUMBER2:
			return false;
		}
		return false;
	}
	
	@Override
	public boolean isObjectLike() {
		switch (getTypeCode()) {
			case TYPE_ARRAY2:
			case TYPE_DICTIONARY2:
			case TYPE_STRING2:
			case TYPE_STREAM2:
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
		return resolve();
	}
	
	@Override
	public byte getType() throws SQLException {
		return type;
	}
	
	@Override
	public boolean isStream() throws SQLException {
		return getType() == TYPE_STREAM2;
	}
	
	@Override
	public boolean isKeyword() throws SQLException {
		return getType() == TYPE_KEYWORD2;
	}
	
	@Override
	public boolean isName() throws SQLException {
		return getType() == TYPE_NAME2;
	}
	
	@Override
	public boolean isNumber() throws SQLException {
		return getType() == TYPE_NUMBER2;
	}
	
	@Override
	public boolean isArray() throws SQLException {
		return getType() == TYPE_ARRAY2;
	}
	
	@Override
	public boolean isString() throws SQLException {
		return getType() == TYPE_STRING2;
	}
	
	@Override
	public boolean isDictionary() throws SQLException {
		return getType() == TYPE_DICTIONARY2;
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
