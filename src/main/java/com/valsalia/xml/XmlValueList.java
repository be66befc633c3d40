package com.valsalia.xml;

import com.valsalia.global.ObjectList;

/**
 * A head value followed by one or more items; every match method requires the head and all items
 * to match.
 */
public class XmlValueList implements ValueMapper {
	private Object head;
	private ObjectList items;

	protected Object getHead() {
		return head;
	}

	protected int size() {
		// items is created in the only constructor, so it is never null here.
		return items.size();
	}

	protected Object getItem(int i) {
		return items.get(i);
	}

	/**
	 * A new list always starts with exactly one item, so size() is at least 1.
	 */
	public XmlValueList(Object left, Object right) {
		items = new ObjectList();
		this.head = left;
		items.add(right);
	}

	protected void addItem(Object item) {
		items.add(item);
	}

	/**
	 * it will create a list if target is not list yet. otherwise, it just add
	 * value to target.
	 * 
	 * @param target -
	 *            an existing XmlValueList, or the head of a new list.
	 * @param value -
	 *            the item to add.
	 * @return a list.
	 */
	public static XmlValueList wrapOrAppend(Object target, Object value) {
		XmlValueList rtn;
		// An existing list is mutated in place and returned, so callers holding that list see the
		// new item.
		if (target instanceof XmlValueList) {
			rtn = (XmlValueList) target;
			rtn.addItem(value);
		} else {
			rtn = new XmlValueList(target, value);
		}
		return rtn;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Head and items are concatenated with no separator; a null head throws
		// NullPointerException.
		sb.append(head.toString());
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				sb.append(items.get(i).toString());
			}
		}
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.valsalia.xml.ValueMapper#mapElement(com.valsalia.xml.XmlAttribute, boolean)
	 */
	@Override
	public boolean mapElement(XmlAttribute attr, boolean caseInsensitive) {
		// Returns false at the first failing test, so later items are not checked.
		boolean matched = XmlUtils.matchesStepTest(attr, head,
						caseInsensitive);
		if (!matched)
			return false;
		for (int i = 0; i < items.size(); i++) {
			Object o = items.get(i);
			matched = XmlUtils.matchesStepTest(attr,
					o, caseInsensitive);
			if (!matched)
				return false;
		}
		return true;
	}

	@Override
	public boolean mapAttribute(XmlElement elem, boolean caseInsensitive) {
		// Same all-must-match rule as mapElement, using name tests instead of step tests.
		boolean matched = XmlUtils.matchesNameTest(elem,
						head, caseInsensitive);
		if (!matched)
			return false;
		for (int i = 0; i < items.size(); i++) {
			Object o = items.get(i);
			matched = XmlUtils.matchesNameTest(elem,
					o, caseInsensitive);
			if (!matched)
				return false;
		}
		return true;
		
	}

	@Override
	public Object attributeValue(XmlElement elem, boolean caseInsensitive) {
		// Returns null, not an empty value, when any test fails.
		return mapAttribute(elem, caseInsensitive)?elem.getValue():null;
	}

	@Override
	public Object elementValue(XmlAttribute attr, boolean caseInsensitive) {
		return mapElement(attr, caseInsensitive)? attr.textValue:null;
	}

	/**
	 * @return whether the head is an attribute step
	 */
	public boolean isValid() {
		return XmlUtils.isAttributeStep(head);
	}

}
