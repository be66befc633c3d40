/*
 * The PDF null value as a singleton: the private constructor makes NULL the only instance, which
 * lets resolveValue find it with ==.
 */
package com.valsalia.pdf.objects;

public class PdfNull extends PdfBaseObject {
	public static final byte[] NULL_BYTES = new byte[] { 'n', 'u', 'l', 'l' };

	public static final PdfNull NULL = new PdfNull();

	public String asText() {
		return "null";
	}

	private PdfNull() {
		super(TYPE_NULL);
	}

}
