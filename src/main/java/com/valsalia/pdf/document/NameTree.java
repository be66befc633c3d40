package com.valsalia.pdf.document;

import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;

import java.sql.SQLException;

/**
 * A name tree (PDF 7.9.6), e.g. the named destinations under /Names /Dests: leaves hold sorted
 * key-value pairs in /Names, inner nodes /Kids with /Limits [first last].
 */
public class NameTree {

	private final PdfDictionary root;

	public NameTree(PdfDictionary root) {
		this.root = root;
	}

	/**
	 * The value stored under the name, or null.
	 */
	public PdfObject getDestination(String name) throws SQLException {
		return find(root, name, 0);
	}

	private static PdfObject find(PdfDictionary node, String name, int depth) throws SQLException {
		if (node == null || depth > 32) {
			return null;
		}
		PdfArray limits = node.getArray("Limits");
		if (limits != null && limits.size() >= 2
				&& (name.compareTo(limits.getStringValue(0)) < 0 || name.compareTo(limits.getStringValue(1)) > 0)) {
			return null;
		}
		PdfArray names = node.getArray("Names");
		if (names != null) {
			int i = names.indexOf(name, 2);
			return i >= 0 ? names.get(i + 1) : null;
		}
		PdfArray kids = node.getArray("Kids");
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				PdfObject found = find(PdfObjects.getDictionary(kids.get(i)), name, depth + 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
