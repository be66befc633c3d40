/*
 * A PDF array backed by an ObjectList, with typed getters that convert each entry through the
 * PdfObjects helpers. Most getters call a require method, which throws SQLException when the entry
 * has the wrong type, and the float-array helpers build float[] from numeric entries. Removal
 * first tries a plain match and then falls back to comparing the targets of indirect references.
 * indexOf runs a binary search over every step-th entry and expects those entries to be strings
 * sorted in ascending order.
 */
package com.valsalia.pdf.objects;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class PdfArray extends PdfBaseObject {
	
	public ObjectList getItems() {
		return items;
	}
	
	public PdfArray() {
		this(new ObjectList());
	}
	
	/**
	 * The given list is stored as-is, without a copy, so later changes made through either the
	 * caller's reference or this array are visible to both.
	 */
	public PdfArray(ObjectList objectList) {
		super(TYPE_ARRAY);
		this.items = objectList;
	}
	
	@Override
	public boolean equals(Object obj) {
		// super.equals is the identity test inherited from Object, so a different array with equal
		// items still falls through to the list comparison.
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof PdfArray) {
			return items.equals(((PdfArray) obj).items);
		}
		return false;
	}
	
	public PdfObject get(int index) {
		return (PdfObject) items.get(index);
	}
	
	public int size() {
		return items.size();
	}
	
	public boolean remove(PdfObject object) throws SQLException {
		// The plain match is tried first, so an item stored directly is removed without resolving
		// any references.
		boolean matched = items.removeElement(object);
		// When no direct match is found, references are resolved and every item equal to the
		// object is removed; removal inside the loop shifts later items, so the index is held
		// after a removed item.
		if (!matched && (object != null) && (object.getType() != PdfObject.TYPE_INDIRECT)) {
			for (int i = 0; i < size(); i++) {
				PdfObject obj = get(i);
				if ((obj instanceof PdfIndirectRef) && object.equals(((PdfIndirectRef) obj).resolve())) {
					items.removeAt(i--);
					matched = true;
				}
			}
		}
		return matched;
	}
	
	public void add(PdfObject v) {
		items.add(v);
	}
	
	public void insert(int index, PdfObject v) {
		items.insert(index, v);
	}
	
	public PdfArray addAll(Object[] values) {
		items.appendFrom(values, 0);
		return this;
	}
	
	public PdfArray addAll(PdfArray that) {
		items.appendAll(that.items);
		return this;
	}
	
	public void set(int index, PdfObject obj) {
		items.set(index, obj);
	}
	
	public PdfObject[] toArray() {
		PdfObject[] objects = new PdfObject[items.size()];
		items.copyInto(objects);
		return objects;
	}
	
	public float[] getFloats() throws SQLException {
		float[] floats = new float[size()];
		for (int i = 0; i < floats.length; i++) {
			floats[i] = getFloat(i);
		}
		return floats;
	}
	
	/**
	 * Returns 0 when the entry is not a number, where getFloat would throw instead.
	 */
	public float getOptionalFloat(int index) throws SQLException {
		PdfNumber number = PdfObjects.getNumber(get(index));
		return number == null ? 0.0F : number.getFloat();
	}
	
	public float getFloat(int index) throws SQLException {
		return PdfObjects.requireNumber(get(index)).getFloat();
	}
	
	public int getInt(int index) throws SQLException {
		return PdfObjects.requireNumber(get(index)).getInt();
	}
	
	public boolean getBoolean(int index) throws SQLException {
		return PdfObjects.requireBoolean(get(index));
	}
	
	public PdfDictionary getDictionary(int index) throws SQLException {
		return PdfObjects.requireDictionary(get(index));
	}
	
	public PdfDictionary getStream(int index) throws SQLException {
		return PdfObjects.requireStream(get(index));
	}
	
	public PdfArray getArray(int index) throws SQLException {
		return PdfObjects.requireArray(get(index));
	}
	
	public PdfArray getChildArray(int index) throws SQLException {
		return PdfObjects.getArray(get(index));
	}
	
	public PdfKeyword getName(int index) throws SQLException {
		return PdfObjects.requireName(get(index));
	}
	
	public String getNameString(int index) throws SQLException {
		return PdfObjects.requireName(get(index)).asString();
	}
	
	public PdfString getPdfString(int index) throws SQLException {
		return PdfObjects.requireString(get(index));
	}
	
	public String getStringValue(int index) throws SQLException {
		return PdfObjects.requireString(get(index)).asString();
	}
	
	/**
	 * Used where the length is fixed; for example, size 4 on a three-item array throws before any
	 * entry is read.
	 */
	public float[] getFloatArrayChecked(int size) throws SQLException {
		if (items.size() != size) {
			throw DriverRegistry.newSqlException("Wish an array with " + size + " number, but met " + items.size(), 139264);
		}
		return getFloatArray();
	}
	
	public float[] getFloatArray() throws SQLException {
		return getFloatArrayPrefix(items.size());
	}
	
	/**
	 * The result always has the requested length, and only min(length, size) entries are filled;
	 * items [1, 2] with length 4 give [1.0, 2.0, 0.0, 0.0].
	 */
	public float[] getFloatArrayPrefix(int length) throws SQLException {
		float[] array = new float[length];
		if (length > items.size()) {
			length = items.size();
		}
		for (int i = 0; i < length; i++) {
			array[i] = PdfObjects.requireNumber(get(i)).getFloat();
		}
		return array;
	}
	
	public String[] getStrings() throws SQLException {
		String[] strings = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			strings[i] = PdfObjects.requireString(get(i)).asString();
		}
		return strings;
	}
	
	public int indexOf(String value, int step) throws SQLException {
		return binarySearch(toArray(), 0, items.size(), value, step);
	}
	
	// Searches every step-th entry; returns -(insertion point + step) when not found.
	private static int binarySearch(PdfObject[] objects, int offset, int length, String value, int step) throws SQLException {
		int low = offset;
		int high = offset + length - step;
		while (low <= high) {
			// The midpoint is kept on the step grid. For example, offset 0, length 6 and step 2
			// give high 4 and mid 0 + ((4 - 0) / 2 / 2) * 2 = 2, so only indexes 0, 2 and 4 are
			// ever compared.
			int mid = low + ((high - low) / step / 2) * step;
			int cmp = value.compareTo(PdfObjects.requireString(objects[mid]).asString());
			if (cmp > 0) {
				low = mid + step;
				continue;
			}
			if (cmp < 0) {
				high = mid - step;
				continue;
			}
			return mid;
		}
		// When the search fails at low 4 with step 2, the result is -6. An empty array makes high
		// equal to -step, so the loop never runs and -step is returned.
		return -(low + step);
	}

	protected ObjectList items;

}
