/*
 * Looks up a PdfObject by its ObjectId and supplies the FilterContext tied to the source.
 */
package com.valsalia.pdf.objects;

import com.valsalia.pdf.encryption.FilterContext;

import java.sql.SQLException;

public interface ObjectSource {
	public PdfObject getObject(ObjectId id) throws SQLException;

	public FilterContext getFilterContext();
}
