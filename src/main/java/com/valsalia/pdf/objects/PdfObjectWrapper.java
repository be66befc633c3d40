/*
 * A PdfObject that forwards its calls to a delegate object, letting subclasses carry extra state
 * and a wrapper type of their own while standing in wherever a PdfObject is expected. asDictionary
 * and asStream cast the delegate, so they fail with ClassCastException when it is another kind.
 * Equality and hashing are delegated, so a wrapper matches its delegate and any wrapper around an
 * equal delegate.
 */
package com.valsalia.pdf.objects;

import java.sql.SQLException;

public class PdfObjectWrapper implements PdfObject {
	public static final byte TAG_10 = 0x10;
	public static final byte TAG_11 = 0x11;
	public static final byte TAG_12 = 0x12;
	public static final byte TAG_20 = 0x20;
	public static final byte TAG_21 = 0x21;
	public static final byte TAG_22 = 0x22;
	public static final byte TAG_30 = 0x30;
	public static final byte TAG_41 = 0x41;
	public static final byte TAG_49 = 0x49;
	public static final byte TAG_50 = 0x50;
	public static final byte TAG_60 = 0x60;
	public static final byte TAG_70 = 0x70;
	public static final byte TAG_80 = (byte) 0x80;
	public static final byte TAG_90 = (byte) 0x90;
	public static final byte TAG_A1 = (byte) 0xA1;
	public static final byte TAG_A2 = (byte) 0xA2;
	public static final byte TAG_A3 = (byte) 0xA3;
	private PdfObject delegate;
	/**
	 * Kept apart from the delegate: getWrapperType reads this field, while getType and getTypeCode
	 * ask the delegate.
	 */
	private byte type;

	public PdfDictionary asDictionary() {
		return (PdfDictionary) delegate;
	}

	public PdfStream asStream() {
		return (PdfStream) delegate;
	}

	@Override
	public PdfObject resolve() throws SQLException {
		return delegate;
	}

	@Override
	public PdfObject getParent() throws SQLException {
		return delegate.getParent();
	}

	public PdfObject unwrap() {
		return delegate;
	}

	public void setDelegate(PdfObject delegate) {
		this.delegate = delegate;
	}

	protected byte getWrapperType() {
		return type;
	}

	protected void setType(byte type) {
		this.type = type;
	}

	public PdfObjectWrapper(PdfObject delegate) {
		// A null delegate becomes PdfNull.NULL so the forwarding methods have an object to call.
		this.delegate = delegate == null ? PdfNull.NULL : delegate;
	}

	@Override
	public void setValue(Object o) {
		delegate.setValue(o);
	}

	@Override
	public Object getValue() {
		return delegate.getValue();
	}

	@Override
	public byte getTypeCode() {
		return delegate.getTypeCode();
	}

	@Override
	public byte getType() throws SQLException {
		return delegate.getType();
	}

	@Override
	public boolean isDirectValue() {
		return delegate.isDirectValue();
	}

	@Override
	public boolean isObjectLike() {
		return delegate.isObjectLike();
	}

	@Override
	public boolean isStream() throws SQLException {
		return delegate.isStream();
	}

	@Override
	public boolean isKeyword() throws SQLException {
		return delegate.isKeyword();
	}

	@Override
	public boolean isName() throws SQLException {
		return delegate.isName();
	}

	@Override
	public boolean isNumber() throws SQLException {
		return delegate.isNumber();
	}

	@Override
	public boolean isArray() throws SQLException {
		return delegate.isArray();
	}

	@Override
	public boolean isString() throws SQLException {
		return delegate.isString();
	}

	@Override
	public boolean isDictionary() throws SQLException {
		return delegate.isDictionary();
	}

	@Override
	public boolean isFlagged() {
		return delegate.isFlagged();
	}

	@Override
	public void setFlag(boolean flag) {
		delegate.setFlag(flag);
	}

	@Override
	public boolean equals(Object o) {
		// Another wrapper is compared by its delegate, so two wrappers around the same object are
		// equal.
		if (o instanceof PdfObjectWrapper) {
			o = ((PdfObjectWrapper) o).delegate;
		}
		return delegate.equals(o);
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

}
