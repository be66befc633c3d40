/*
 * Holds an already computed value under a name, with an int that getSqlType reports as its type;
 * evaluate simply returns the value. Its text form, equality and hash all come from the name
 * through SqlOps.appendValue. Two instances with the same name text are therefore equal whatever
 * values they hold. getLength first asks for a fixed length for the type and measures the value
 * only when none exists.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.TypeConverter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ColumnValue implements DeferredValue, Serializable {
	private DottedName row = null;

	private Object value = null;
	/**
	 *	Column number
	 */
	private int column;

	public DottedName getRow() {
		return row;
	}

	public void setRow(DottedName tn) {
		row = tn;
	}

	/**
	 * Constructor for a value
	 * @param tn DottedName
	 * @param column int
	 * @param value Object
	 */
	public ColumnValue(DottedName tn, int column, Object value) {
		row = tn;
		this.column = column;
		setValue(value);
	}

	public void setValue(Object object) {
		value = object;
	}

	@Override
	public Object evaluate(int style, String inputII) throws SQLException {
		// style and inputII have no effect on the result.
		return value;
	}

	/**
	 * Get value length
	 * @return int
	 * @throws SQLException
	 */
	@Override
	public int getLength(int style) throws SQLException {
		int row = SqlOps.fixedLength(column);
		// A negative fixed length means the type has no fixed width, so the length is measured
		// from the stored value.
		if (row < 0) {
			row = SqlOps.valueLength(value, style);
		}
		return row;
	}

	@Override
	public Object clone() {
		// The value is passed through TypeConverter.copyValue, while the same name object is
		// reused.
		return new ColumnValue(row, column, TypeConverter.copyValue(value));
	}

	@Override
	public String toString() {
		return row.toString();
	}

	@Override
	public StringBuffer appendTo(StringBuffer b) {
		return SqlOps.appendValue(b, row);
	}

	@Override
	public int hashCode() {
		// The hash is built from the same text that equals compares, so equal instances hash
		// alike.
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof DeferredValue) {
			// Any DeferredValue whose appended text matches counts as equal, even when it belongs
			// to another class.
			return appendTo(new StringBuffer()).toString().equals(((DeferredValue) obj).appendTo(new StringBuffer()).toString());
		}
		return false;
	}

	@Override
	public int getSqlType() {
		return column;
	}

	private void writeFields(ObjectOutputStream os) throws IOException {
		// Writes the name, then the int, then the value; readFields reads them back in the same
		// order.
		os.writeObject(row);
		os.writeInt(column);
		os.writeObject(value);
	}

	private void readFields(ObjectInputStream is) throws IOException, ClassNotFoundException {
		row = (DottedName) is.readObject();
		column = is.readInt();
		value = is.readObject();
	}
}
