package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfDictionary;

/**
 * A markup annotation (text, shapes, text markup, ink, stamps ...).
 */
public class MarkupAnnotation extends Annotation {

	public MarkupAnnotation(PdfDictionary dictionary) {
		super(dictionary);
	}
}
