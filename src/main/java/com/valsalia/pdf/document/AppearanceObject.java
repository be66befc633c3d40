package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfStream;

/**
 * An appearance stream of an annotation: a form XObject drawn into the annotation's rectangle.
 */
public class AppearanceObject {

	private final PdfStream stream;

	public AppearanceObject(PdfStream stream) {
		this.stream = stream;
	}

	public PdfStream getStream() {
		return stream;
	}
}
