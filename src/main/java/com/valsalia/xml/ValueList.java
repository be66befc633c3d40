/*
 * A growable list of values wrapped around ObjectList. withItem appends in place to a ValueList
 * passed as value, or otherwise starts a new list with value first. For example, withItem("a", 1,
 * x) gives ["a", ExprFactory(1, x)], and passing that result in again appends to the same object.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

public class ValueList {
	private ObjectList items = new ObjectList();

	public int size() {
		return items.size();
	}

	public Object get(int i) {
		return items.get(i);
	}

	protected void setItem(int i, Object o) {
		items.set(i, o);
	}

	protected void addItem(ExprFactory pair) {
		items.add(pair);
	}

	public ValueList(Object value) {
		items.add(value);
	}

	public static ValueList withItem(Object value, int i, Object o) {
		return withItem(value, new ExprFactory(i, o));
	}

	/**
	 * Appends the pair to value if it is already a ValueList, otherwise to a
	 * new ValueList starting with value.
	 */
	public static ValueList withItem(Object value, ExprFactory pair) {
		ValueList me = (value instanceof ValueList) ? (ValueList) value : new ValueList(
				value);
		me.addItem(pair);
		return me;
	}

	@Override
	public String toString() {
		// Items are joined with no separator, so items printing "a" and "b" give "ab".
		StringBuffer buf = new StringBuffer();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				buf.append(items.get(i).toString());
			}
		}
		return buf.toString();
	}
}
