package com.valsalia.pdf;

import com.valsalia.pdf.objects.ObjectId;
import com.valsalia.pdf.objects.PdfObject;

import java.lang.ref.SoftReference;
import java.sql.SQLException;

public class CmapSubtable implements Comparable {

	public static final int FORMAT_NONE = 0;
	public static final int FORMAT_SINGLE = 1;
	public static final int FORMAT_PAIRED = 2;

	private int format;
	private ObjectId range;

	private long value;

	private SoftReference tableRef = null;

	public static int normalizeFormat(int format) {
		switch (format) {
		case FORMAT_SINGLE:
		case FORMAT_PAIRED:
			return format;
		default:
			return FORMAT_NONE;
		}
	}

	/**
	 * Check if this entry has a format and its range starts at the given code.
	 * 
	 * @param c
	 *            the code to compare to
	 * @return true if the format is set and the range start equals the code
	 */
	public boolean matchesCode(int c) {
		// An entry without a format never matches, even when its range starts at the code.
		return format != FORMAT_NONE && this.getRangeStart() == c;
	}

	/**
	 * Store the provided xref entry.
	 * 
	 * @param format
	 *            one of the defined format types <I>or</I> {@link #FORMAT_NONE}
	 * @param range
	 *            the range this entry covers, or null
	 * @param value
	 *            the mapping value; for {@link #FORMAT_PAIRED} the upper 32 bits hold a second value
	 */
	public CmapSubtable(int format, ObjectId range, long value) {
		this.format = format;
		this.range = range;
		this.value = value;
	}

	/**
	 * Get the mapping value.
	 * 
	 * @return the upper 32 bits for the paired format, else the whole value
	 * @see #getFormat()
	 */
	public long getValue() {
		switch (format) {
		case FORMAT_PAIRED:
			// For the paired format, the second value is kept in the high 32 bits.
			return value >>> 32;
		default:
			return value;
		}
	}

	/**
	 * Get the lowest mapping value.
	 * 
	 * @return the low 32 bits of the value
	 */
	public int getLowValue() {
		// Casting to int keeps only the low 32 bits, since the mask itself clears no bits.
		return (int) (value & ~0L);
	}

	/**
	 * Get the range of values covered by this mapping.
	 * 
	 * @return the range, or null if there is none
	 * @see #getRangeStart()
	 * @see #getRangeEnd()
	 */
	public ObjectId getRange() {
		return this.range;
	}

	public int getFormat() {
		return this.format;
	}

	/**
	 * Get the start of the range.
	 * 
	 * @return the start of the range or -1 if there is no range
	 */
	public int getRangeStart() {
		// The range start is stored in the ObjectId generation field.
		return range == null ? -1 : range.getGeneration();
	}

	/**
	 * Get the end of the range.
	 * 
	 * @return the end of the range or -1 if there is no range
	 */
	public int getRangeEnd() {
		// The range end is stored in the ObjectId object number field.
		return range == null ? -1 : range.getObjectNumber();
	}

	/**
	 * Get the underlying mapping table as an object.
	 * 
	 * @return the table object, or null if none is held
	 */
	public PdfObject getTable() throws SQLException {
		// Returns null once the collector has reclaimed the table, so callers must handle a
		// missing table.
		return tableRef == null ? null : (PdfObject) tableRef.get();
	}

	/**
	 * Set the underlying mapping table as an object; it is only softly referenced.
	 * 
	 * @param o1
	 *            a table object
	 */
	public void setTable(PdfObject o1) {
		this.tableRef = new SoftReference(o1);
	}

	@Override
	public int compareTo(Object o1) {
		// Another entry is compared by its range
		if (o1 instanceof CmapSubtable) {
			o1 = ((CmapSubtable) o1).range;
		}
		// Throws if this entry has no range.
		return (this.range).compareTo(o1);
	}
}
