package com.valsalia.pdf.action;

import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObjectWrapper;

/**
 * An action dictionary (PDF 12.6); value is its type, the /S name.
 */
public abstract class Action extends PdfObjectWrapper {

	protected final String value;

	protected Action(String value, PdfDictionary src) {
		super(src);
		this.value = value;
	}
}
