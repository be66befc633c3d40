/*
 * PDF boolean value: equality goes by the wrapped Boolean, and write emits the literal true or
 * false bytes.
 */
package com.valsalia.pdf.objects;

import com.valsalia.global.ByteSerialBuffer;

public class PdfBoolean extends PdfBaseObject {
	public static final byte[] TRUE_BYTES = new byte[] { 't', 'r', 'u', 'e' };
	public static final byte[] FALSE_BYTES = new byte[] { 'f', 'a', 'l', 's', 'e' };
	protected Boolean value;

	public Boolean getBooleanValue() {
		return value;
	}

	public PdfBoolean(Boolean value) {
		super((byte) 116);
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		// Unwrapping a PdfBoolean lets it compare equal to either another PdfBoolean or a plain
		// Boolean.
		if (o instanceof PdfBoolean) {
			o = ((PdfBoolean) o).value;
		}
		return value.equals(o);
	}

	public static void write(ByteSerialBuffer out, Boolean value) {
		out.write(value.booleanValue() ? TRUE_BYTES : FALSE_BYTES);
	}
}
