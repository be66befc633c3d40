package com.valsalia.pdf.filter;

import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfKeyword;

import java.sql.SQLException;

/**
 * Contains the arrays useful for filtering operations.
 */
class FilterParams {
	PdfKeyword[] filters;
	PdfDictionary[] decodeParms;

	/**
	 * Constructs an object which contains the arrays useful for filtering
	 * operations with a single filter.
	 */
	protected FilterParams(PdfDictionary parentObject, PdfKeyword singleFilter) throws SQLException {
		this.filters = new PdfKeyword[] { singleFilter };
		this.decodeParms = new PdfDictionary[] { parentObject.getDictionary("DecodeParms") };
	}

	/**
	 * Constructs an object which contains the arrays useful for filtering
	 * operations with filters applied by cascade.
	 */
	protected FilterParams(PdfDictionary parentObject, PdfArray filterArray) throws SQLException {
		this.filters = new PdfKeyword[filterArray.size()];
		for (int i = 0; i < this.filters.length; i++)
			this.filters[i] = filterArray.getName(i);
		this.decodeParms = new PdfDictionary[this.filters.length];
		PdfArray parmsArray = parentObject.getArray("DecodeParms");
		if (parmsArray != null) {
			for (int i = 0; i < parmsArray.size(); i++)
				this.decodeParms[i] = parmsArray.getDictionary(i);
		}
	}
}
