package com.valsalia.pdf.objects;

import com.valsalia.global.ByteSerialBuffer;

/**
 * Name object (/Name), type code 'q' (113): isKeyword() is true for it and the writer writes it
 * with PdfName.writeName. Its value is held without the leading slash. Bare tokens (operators,
 * obj, R, xref) are PdfName objects, type code 's' (115).
 */
public class PdfKeyword extends PdfBaseObject implements PdfStringable {

	private final String value;

	public PdfKeyword(String value) {
		super(TYPE_KEYWORD);
		this.value = value;
	}

	public static PdfKeyword valueOf(String value) {
		return new PdfKeyword(value);
	}

	/**
	 * The name read into buf (after the slash, escapes already decoded), one char per byte.
	 */
	public static PdfKeyword create(ByteSerialBuffer buf) {
		return new PdfKeyword(buf.decodeString("ISO-8859-1"));
	}

	@Override
	public String asString() {
		return value;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof PdfKeyword) {
			other = ((PdfKeyword) other).value;
		}
		return value.equals(other);
	}

	@Override
	public String toString() {
		return "/" + value;
	}
}
