/*
 * A reference to another object by number and generation, whose target is loaded from the
 * ObjectSource through PdfLazyObject's cache.
 */
package com.valsalia.pdf.objects;

import java.sql.SQLException;

public class PdfIndirectRef extends PdfLazyObject {
	
	public PdfIndirectRef(ObjectSource source, int objectNumber, int generation) {
		super(TYPE_INDIRECT, source);
		setId(new ObjectId(objectNumber, generation));
	}
	
	@Override
	public PdfObject resolve() throws SQLException {
		return (PdfObject)resolveValue();
	}
	
	@Override
	public byte getType() throws SQLException {
		PdfObject target = resolve();
		// resolveValue turns a PdfNull target into null, so both a null target and a missing one
		// are reported as TYPE_NULL.
		return target == null ? TYPE_NULL : target.getType();
	}
	
}
