/*
 * An entry pairing a String key with any value. JsonPair is the element type of JsonObject lists
 * and the input to the JsonMap list constructor, and JsonCodec tags it with byte 0x35. Copies keep
 * the key reference and pass the value through TypeConverter.
 */
package com.valsalia.json;

import com.valsalia.global.Copyable;
import com.valsalia.global.TypeConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JsonPair implements Copyable, Serializable {
	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public boolean equals(Object o) {
		if (o instanceof JsonPair) {
			JsonPair jp = (JsonPair) o;
			// key must be non-null or this throws NullPointerException. Values are equal when both
			// are null or when equals says so.
			return key.equals(jp.key) && (value == jp.value || (value != null && value.equals(jp.value)));
		}
		return false;
	}

	public Object clone() {
		JsonPair cloned = null;
		try {
			cloned = (JsonPair) super.clone();
			cloned.value = TypeConverter.copyValue(value);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cloned;
	}

	public Object deepCopy() {
		JsonPair cloned = null;
		try {
			cloned = (JsonPair) super.clone();
			cloned.value = TypeConverter.copyValueDeep(value);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cloned;
	}

	public JsonPair(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	private static final long SERIAL_VERSION = 1L;

	private void writeState(ObjectOutputStream out) throws IOException {
		out.writeObject(key);
		out.writeObject(value);
	}

	private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
		key = (String) in.readObject();
		value = in.readObject();
	}
}
