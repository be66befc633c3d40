package com.valsalia.pdf.objects;

import com.valsalia.global.CacheMap;
import com.valsalia.pdf.cache.PdfSyntax;

import java.sql.SQLException;

/**
 * Dictionary object, type code 'x': keys are names without the slash (String), values PdfObject.
 * Getters resolve indirect references; a missing key reads as null (or the given default).
 * A dictionary made with a source (the document) or marked by setIndirect(true) is written as an
 * indirect object; one without a source, number or mark is written inline.
 */
public class PdfDictionary extends PdfLazyObject {

	private CacheMap map;

	private boolean indirect;

	public PdfDictionary(ObjectSource source) {
		this(source, new CacheMap());
	}

	public PdfDictionary(ObjectSource source, CacheMap map) {
		super(TYPE_DICTIONARY, source);
		this.map = map == null ? new CacheMap() : map;
		this.indirect = source != null;
	}

	public CacheMap getMap() {
		return map;
	}

	public Object[] getElements() {
		return map.values();
	}

	public String[] getKeys() {
		Object[] keys = map.keys();
		String[] result = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			result[i] = (String) keys[i];
		}
		return result;
	}

	public void setIndirect(boolean indirect) {
		this.indirect = indirect;
	}

	public boolean isDirect() {
		return !indirect && getObjectNumber() <= 0;
	}

	public void setObjectId(ObjectId id) {
		setId(id);
	}

	public boolean hasKey(String key) {
		return map.get(key) != null;
	}

	public boolean containsKey(String key) {
		return hasKey(key);
	}

	// ---- reading

	public PdfObject get(String key) {
		return (PdfObject) map.get(key);
	}

	public PdfObject getEntry(String key) {
		return get(key);
	}

	public PdfObject getObject(String key) {
		return get(key);
	}

	public PdfObject getValue(String key) {
		return get(key);
	}

	/**
	 * The value under the first of the keys present, e.g. the full and the abbreviated key.
	 */
	public PdfObject getEither(String key, String alias) {
		PdfObject o = get(key);
		return o != null ? o : get(alias);
	}

	/**
	 * The resolved value, or null for a missing key or PDF null.
	 */
	private PdfObject getResolved(String key) throws SQLException {
		PdfObject o = get(key);
		if (o != null) {
			o = o.resolve();
			if (o instanceof PdfNull) {
				o = null;
			}
		}
		return o;
	}

	public PdfDictionary getDictionary(String key) throws SQLException {
		return PdfObjects.getDictionary(get(key));
	}

	/**
	 * The entry name of the sub-dictionary key, e.g. getSubDictionary("Font", "F1").
	 */
	public PdfDictionary getSubDictionary(String key, String name) throws SQLException {
		PdfDictionary sub = getDictionary(key);
		return sub == null ? null : sub.getDictionary(name);
	}

	public PdfDictionary getSubDictionary(String key) throws SQLException {
		return getDictionary(key);
	}

	public PdfDictionary getDictionaryWithAlias(String key, String alias) throws SQLException {
		return PdfObjects.getDictionary(getEither(key, alias));
	}

	public PdfDictionary getFirstDictionary(String key, String alias) throws SQLException {
		return getDictionaryWithAlias(key, alias);
	}

	public PdfDictionary getRef(String key, String alias) throws SQLException {
		return getDictionaryWithAlias(key, alias);
	}

	public PdfArray getArray(String key) throws SQLException {
		return PdfObjects.getArray(get(key));
	}

	public PdfArray getArrayEntry(String key) throws SQLException {
		return getArray(key);
	}

	public PdfArray requireArray(String key) throws SQLException {
		return PdfObjects.requireArray(get(key));
	}

	public PdfArray getRequiredArray(String key) throws SQLException {
		return requireArray(key);
	}

	/**
	 * An array entry; a single object stands for an array of one.
	 */
	public PdfArray fetchArray(String key) throws SQLException {
		PdfObject o = getResolved(key);
		if (o == null || o.getType() == TYPE_ARRAY) {
			return (PdfArray) o;
		}
		PdfArray array = new PdfArray();
		array.add(get(key));
		return array;
	}

	public PdfStream getStream(String key) throws SQLException {
		return PdfObjects.getStreamObject(get(key));
	}

	public PdfNumber getNumber(String key) throws SQLException {
		return PdfObjects.getNumber(get(key));
	}

	public int getInt(String key) throws SQLException {
		return PdfObjects.requireNumber(get(key)).getInt();
	}

	public int getIntValue(String key) throws SQLException {
		return getInt(key);
	}

	public int getIntEntry(String key) throws SQLException {
		return getInt(key);
	}

	public int getInt(String key, int defaultValue) throws SQLException {
		PdfNumber n = getNumber(key);
		return n == null ? defaultValue : n.getInt();
	}

	public int getIntOrDefault(String key, int defaultValue) throws SQLException {
		return getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) throws SQLException {
		PdfNumber n = getNumber(key);
		return n == null ? defaultValue : n.getLong();
	}

	public float getFloat(String key) throws SQLException {
		return PdfObjects.requireNumber(get(key)).getFloat();
	}

	public float getFloat(String key, float defaultValue) throws SQLException {
		PdfNumber n = getNumber(key);
		return n == null ? defaultValue : n.getFloat();
	}

	public boolean getBoolean(String key, boolean defaultValue) throws SQLException {
		PdfObject o = get(key);
		return o == null ? defaultValue : PdfObjects.getBoolean(o, defaultValue);
	}

	/**
	 * The text of a string or name entry, or null.
	 */
	public String getString(String key) throws SQLException {
		return PdfObjects.getText(get(key));
	}

	public String getText(String key) throws SQLException {
		return getString(key);
	}

	public byte[] getBytes(String key) throws SQLException {
		PdfString s = PdfObjects.getString(get(key));
		return s == null ? null : s.getBytes();
	}

	/**
	 * The value of a name entry without the slash, or null.
	 */
	public String getName(String key) throws SQLException {
		PdfKeyword name = PdfObjects.getName(get(key));
		return name == null ? null : name.asString();
	}

	public String getNameString(String key) throws SQLException {
		return getName(key);
	}

	public String getNameAsString(String key) throws SQLException {
		return getName(key);
	}

	public String getNameEntry(String key) throws SQLException {
		return getName(key);
	}

	// ---- writing

	/**
	 * A null value removes the key; a String becomes a name, other Java values their PDF object.
	 */
	public void put(String key, Object value) throws SQLException {
		if (value == null) {
			map.remove(key);
		} else if (value instanceof String) {
			map.put(key, new PdfKeyword((String) value));
		} else {
			map.put(key, PdfSyntax.toPdfObject(value));
		}
	}

	public void put(String key, PdfObject value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public void put(String key, String name) {
		put(key, name == null ? null : new PdfKeyword(name));
	}

	public void putEntry(String key, Object value) throws SQLException {
		put(key, value);
	}

	public void put(String key, float value) {
		put(key, new PdfNumber(value));
	}

	public void putNumber(String key, int value) {
		put(key, new PdfNumber(value));
	}

	public void putInt(String key, int value) {
		put(key, new PdfNumber(value));
	}

	public void setInt(String key, int value) {
		put(key, new PdfNumber(value));
	}

	public void putLong(String key, long value) {
		put(key, new PdfNumber(value));
	}

	public PdfObject remove(String key) {
		return (PdfObject) map.remove(key);
	}

	@Override
	public String toString() {
		return getObjectNumber() > 0 ? getObjectNumber() + " " + getGeneration() + " R" : "<<" + map.size() + " entries>>";
	}

}
