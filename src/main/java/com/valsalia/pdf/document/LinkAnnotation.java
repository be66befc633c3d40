package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfDictionary;

/**
 * A link annotation (/Subtype /Link).
 */
public class LinkAnnotation extends Annotation {

	public LinkAnnotation(PdfDictionary dictionary) {
		super(dictionary);
	}
}
