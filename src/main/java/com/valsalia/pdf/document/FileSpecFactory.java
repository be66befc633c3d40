package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;

import java.sql.SQLException;

/**
 * Reads a file specification given as a string or as a dictionary (/UF, /F, or the platform
 * names /Unix, /DOS, /Mac).
 */
public class FileSpecFactory {

	public static FileSpecification create(PdfObject spec) throws SQLException {
		if (spec == null) {
			return null;
		}
		if (spec.isString()) {
			return new FileSpecification(PdfObjects.getText(spec), null);
		}
		PdfDictionary dict = PdfObjects.requireDictionary(spec);
		String[] keys = { "UF", "F", "Unix", "DOS", "Mac" };
		for (int i = 0; i < keys.length; i++) {
			String name = dict.getString(keys[i]);
			if (name != null) {
				return new FileSpecification(name, dict);
			}
		}
		return new FileSpecification(null, dict);
	}
}
