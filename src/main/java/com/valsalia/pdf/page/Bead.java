package com.valsalia.pdf.page;

import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * A bead of an article thread (a /B entry of a page): its /R rectangle on the page.
 */
public class Bead {

	private final PdfDictionary dictionary;

	public Bead(PdfDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	/**
	 * A new rectangle each call, so callers may change it.
	 */
	public PdfRectangle getRect() throws SQLException {
		return PdfRectangle.fromArray(dictionary.requireArray("R"));
	}
}
