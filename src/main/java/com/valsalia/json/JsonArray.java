/*
 * Holds a JSON array as an ObjectList and offers index-based access, growth and typed reads. Every
 * mutator calls setCachedText(null) after changing the list. Text output goes through
 * JsonConverter.writeArray, and JsonCodec tags the binary form with '3'. The typed getters mirror
 * JsonNode: variants with a default swallow conversion errors, while the others throw on null.
 */
package com.valsalia.json;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array backed by an {@link ObjectList}.
 */
public class JsonArray extends ExtendedValue implements Serializable, Iterable {
	public byte getTypeCode() {
		return '3';
	}

	private ObjectList list;

	public ObjectList getList() {
		return list;
	}

	protected void setList(ObjectList list) {
		this.list = list;
	}

	public boolean equals(Object o) {
		// The other side is unwrapped first, so an array also equals a bare ObjectList that the
		// list considers equal.
		if (o instanceof JsonArray)
			o = ((JsonArray) o).getList();
		if (o == getList())
			return true;
		if (getList() != null)
			return getList().equals(o);
		return false;
	}

	public int size() {
		return getList().size();
	}

	public Object getItem(int index) {
		// A negative index counts from the end: with 5 items, -1 reads index 4 and -5 reads index
		// 0.
		if (index < 0)
			index = index + getList().size();

		return getList().get(index);
	}

	public void setItem(int index, Object value) {
		// Pads with nulls until index exists. With 2 items, setItem(4, x) adds nulls at 2, 3 and
		// 4, then replaces index 4 with x.
		while (this.size() <= index) {
			addItem(null);
		}
		getList().set(index, value);
		setCachedText(null);
	}

	public void addItem(Object value) {
		getList().add(value);
		setCachedText(null);
	}

	public void insertItem(int index, Object value) {
		// Uses ObjectList.insert, unlike setItem, which replaces the element at index through set.
		getList().insert(index, value);
		setCachedText(null);
	}

	public Object removeItem(int index) {
		Object val = getList().remove(index);
		setCachedText(null);
		return val;
	}

	/**
	 * Only elements that are JsonPair are examined, and all others are skipped. As in
	 * JsonObject.indexOf, a true caseSensitive flag means equalsIgnoreCase.
	 */
	public int indexOf(String key, boolean caseSensitive) {
		for (int i = 0; i < this.getList().size(); i++) {
			Object value = this.getList().get(i);
			if (value instanceof JsonPair) {
				JsonPair pair = (JsonPair) value;
				if ((caseSensitive && key.equalsIgnoreCase(pair.getKey())) || (!caseSensitive && key.equals(pair.getKey())))
					return i;
			}
		}
		return -1;
	}

	public Object clone() {
		JsonArray ja = (JsonArray) super.clone();
		ja.setList((ObjectList) TypeConverter.copyValue(getList()));
		return ja;
	}

	public Object deepCopy() {
		JsonArray ja = (JsonArray) super.clone();
		ja.setList((ObjectList) TypeConverter.copyValueDeep(getList()));
		return ja;
	}

	public JsonArray(ObjectList list) {
		// The list is stored without copying, so it is shared with the caller.
		setList(list);
	}

	public JsonArray(List list) {
		// Wraps a java.util.List in a new ObjectList before storing it.
		setList(new ObjectList(list));
	}

	protected void writeTo(StringBuffer appendTo) throws SQLException {
		JsonConverter.writeArray(appendTo, getList());
	}

	public boolean changedSince(long count) {
		return super.changedSince(count) || getList() != null && anyChangedSince(getList().toArray(), count);
	}

	private static final long SERIAL_VERSION = 1L;

	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(getList());
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		setList((ObjectList) in.readObject());
	}

	/**
	 * Returns an iterator over the items of the underlying list.
	 * 
	 * @return an iterator over the items in this array
	 */
	public Iterator iterator() {
		return list.iterator();
	}

	/**
	 * Gets the item at <code>pos</code> as an int.
	 * 
	 * @param pos
	 * @return the int value
	 * @throws SQLException
	 *             the item is null or cannot be converted
	 */
	public int getInt(int pos) throws SQLException {
		// A negative pos counts from the end, as in getItem. Null throws, and any other value is
		// converted by TypeConverter.toInt.
		final Object value = this.getItem(pos);
		if (value != null)
			return TypeConverter.toInt(value, null);
		else
			throw DriverRegistry.getConversionException(value, "an int value");
	}

	public int getInt(int key, int defaultValue) {
		final Object value = getItem(key);
		if (value != null)
			try {
				// A value that toInt rejects gives defaultValue instead of an exception.
				return (TypeConverter.toInt(value, null));
			} catch (SQLException se) {
			}
		return defaultValue;

	}

	public double getDouble(int index, double defaultValue) {
		Object obj = getItem(index);
		if (obj != null) {
			try {
				return (TypeConverter.toDoublePrimitive(obj, null, null));
			} catch (SQLException se) {
			}
		}
		return defaultValue;
	}

	/**
	 * Gets the item at the given index if it is a JsonArray. This is a convenience method.
	 * 
	 * @param key
	 *            index
	 * @return array, or null
	 */
	public JsonArray getArrayOrNull(int key) {
		Object value = getItem(key);
		return (value instanceof JsonArray) ? (JsonArray) value : null;
	}

	public String getString(int index) {
		// Follows the same rules as JsonNode.getString without a default: String, Number or
		// Boolean convert, and anything else gives null.
		Object obj = getItem(index);
		if (obj instanceof String) {
			return ((String) obj);
		} else if (obj instanceof Number) {
			return (((Number) obj).toString());
		} else if (obj instanceof Boolean) {
			return (((Boolean) obj).toString());
		} else {
			return (null);
		}

	}

	/**
	 * Gets the item at <code>key</code> as a String converted by {@link TypeConverter#toStr(Object,String)}.
	 * 
	 * @param key
	 * @return the converted value
	 * @throws SQLException
	 *             the value is null
	 */
	public String getStringValue(final int key) throws SQLException {
		final Object value = this.getItem(key);

		// Only null is rejected here; any other failure comes from TypeConverter.toStr.
		if (value != null) {
			return TypeConverter.toStr(value, null);
		} else {
			throw DriverRegistry.getConversionException(value, "a string value");
		}
	}

}
