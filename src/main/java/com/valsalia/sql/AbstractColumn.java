package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * The meta data of a column of a driver's own table (a PDF page's PageNo, TextLine ...). The
 * subclass names the column through getTypeName; the display size, the numeric flag and the
 * value format (from the column options' nested type) are kept here.
 */
public abstract class AbstractColumn extends ColumnMeta {
	private int displaySize = 0;

	/**
	 * The format that text values of this column are parsed with, or null for the default.
	 */
	public Object format = null;

	@Override
	public abstract String getTypeName();

	@Override
	public String getDeclaration() {
		return getTypeName();
	}

	public String getName() {
		return getDeclaration();
	}

	public int getSqlType() {
		return size();
	}

	public void setSqlType(int sqlType) {
		setType(sqlType);
	}

	/**
	 * A display size set here wins over the one derived from the type.
	 */
	@Override
	public int getDisplaySize() {
		return displaySize > 0 ? displaySize : super.getDisplaySize();
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
		// the size given is the column's length too (what sorted rows and aggregates reserve for it)
		setLength(displaySize);
	}

	public void setNumeric(boolean numeric) {
		setSigned(numeric);
	}

	/**
	 * Takes the value format of a column from the given format, else from the nested type of
	 * the column options.
	 */
	protected static void applyNestedType(AbstractColumn column, int sqlType, Object format, ColumnDefinition definition) {
		if (format == null && definition != null) {
			format = definition.nestedType;
		}
		column.format = format;
	}
}
