/*
 * Contract for PDF values that can give their contents as Java text, which PdfString implements by
 * converting its bytes on demand.
 */
package com.valsalia.pdf.objects;

public interface PdfStringable {
	public String asString();
}
