/*
 * Holds the parsed attributes and children of an all group and serializes them by hand. The
 * builder passes attributes through setStringProperty and nested components through addChild. Each
 * of these throws XmlException for a value or child kind an all group does not take. All fields
 * are transient, so writeState and readState carry them after the default stream step.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AllElement extends SchemaComponent {
	protected transient String id;
	protected transient int maxOccurs = 1;
	protected transient int minOccurs = 1;

	protected transient ContentModelNode annotation;
	protected transient ObjectList children;

	protected AllElement(SchemaDecl schema) throws XmlException {
		super(schema, XsdNodes.ALL);
	}

	@Override
	protected void setStringProperty(int attrKind, String text) throws XmlException {
		switch (attrKind) {
		case XsdNodes.MAX_OCCURS:
			// Only 1 passes; for the text "2" the message is "maxOccurs value should be 1, but
			// used 2", with the attribute name coming from XsdNodes.attributeName.
			maxOccurs = XmlValues.parseNonNegativeInt(text);
			if (maxOccurs != 1)
				throw new XmlException(2, "err:FOAR0002", XsdNodes
						.attributeName(attrKind)
						+ " value should be 1, but used " + text);
			return;
		case XsdNodes.MIN_OCCURS:
			minOccurs = XmlValues.parseNonNegativeInt(text);
			// 0 and 1 pass; 2 or more throw.
			if (minOccurs > 1)
				throw new XmlException(2, "err:FOAR0002", XsdNodes
						.attributeName(attrKind)
						+ " value should be 0 or 1, but used " + text);
			return;
		case XsdNodes.ID:
			id = text;
		}
	}

	@Override
	protected void addChild(SchemaComponent sub) throws XmlException {
		switch (sub.kind) {
		case XsdNodes.ELEMENT:
		case XsdNodes.ANY:
			// Elements and any wildcards share one list, created on the first of them, so children
			// stays null when there are none.
			if (children == null)
				children = new ObjectList();
			children.add(sub);
			return;
		case XsdNodes.ANNOTATION:
			if (annotation != null)
				throw new XmlException(2, "1", getPrefix()
						+ " doesn't allow more than one " + sub.getPrefix());
			annotation = (ContentModelNode) sub;
			return;
		}
		throw new XmlException(2, "3", getPrefix()
				+ " doesn't allow sub " + sub.getPrefix());
	}

	/**
	 * The order id, maxOccurs, minOccurs, annotation, children must match readState exactly.
	 */
	private synchronized void writeState(ObjectOutputStream oos)
			throws IOException {
		XmlUtils.writeNullableString(oos, id);
		oos.writeInt(maxOccurs);
		oos.writeInt(minOccurs);
		oos.writeObject(annotation);
		oos.writeObject(children);
	}

	private synchronized void readState(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		id = XmlUtils.readNullableString(ois);
		maxOccurs = ois.readInt();
		minOccurs = ois.readInt();
		annotation = (ContentModelNode) ois.readObject();
		children = (ObjectList) ois.readObject();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		writeState(oos);
	}

	private void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		readState(ois);
	}

}
