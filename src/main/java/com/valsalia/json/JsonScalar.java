/*
 * Wraps one plain JSON value, such as a string, number, boolean or null, as an ExtendedValue. This
 * lets the value be written as text or tagged by JsonCodec under type code '4'. Equality, text
 * output and copying all work on the single value field.
 */
package com.valsalia.json;

import com.valsalia.global.ExtendedValue;
import com.valsalia.global.TypeConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class JsonScalar extends ExtendedValue implements Serializable {
	public byte getTypeCode() {
		return '4';
	}

	public boolean equals(Object o) {
		// A scalar also equals its bare value, so new JsonScalar("a").equals("a") is true, and two
		// scalars holding null are equal.
		if (o instanceof JsonScalar)
			o = ((JsonScalar) o).value;
		if (o == value)
			return true;
		if (value != null)
			return value.equals(o);
		return false;
	}

	Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object o) {
		value = o;
		setCachedText(null);
	}

	public Object clone() {
		JsonScalar jsv = (JsonScalar) super.clone();
		jsv.value = TypeConverter.copyValue(value);
		return jsv;
	}

	public Object deepCopy() {
		JsonScalar jsv = (JsonScalar) super.clone();
		jsv.value = TypeConverter.copyValueDeep(value);
		return jsv;
	}

	/**
	 * Construct a JsonScalar with the binary data.
	 * 
	 * @param bytes
	 *            the binary data
	 * @throws SQLException
	 */
	public JsonScalar(byte[] bytes) throws SQLException {
		// ISO-8859-1 maps each byte to one char, so the scalar ends up holding a String of the
		// same length as bytes.
		this(TypeConverter.toStr(bytes, "ISO-8859-1"));
	}

	public JsonScalar(Object o) {
		// Unwraps one level, so a scalar built from another scalar holds its inner value. A
		// StringBuffer is stored as its String content.
		if (o instanceof JsonScalar)
			o = ((JsonScalar) o).value;

		if (o instanceof StringBuffer)
			o = o.toString();

		this.value = o;
	}

	protected void writeTo(StringBuffer appendTo) throws SQLException {
		JsonConverter.writeValue(appendTo, value);
	}

	private static final long SERIAL_VERSION = 1L;

	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(value);
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		value = in.readObject();
	}

}
