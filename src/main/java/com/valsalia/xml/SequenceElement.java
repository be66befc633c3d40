/*
 * Holds a sequence group's id, occurrence bounds, annotation and particle children, and serializes
 * them by hand because every field is transient. It matches ChoiceElement field for field and
 * accepts the same five child kinds. Unlike ChoiceElement, its writeObject writes the fields
 * directly without a defaultWriteObject call.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SequenceElement extends SchemaComponent {

	protected transient String id;
	protected transient int maxOccurs = 1;
	protected transient int minOccurs = 1;

	protected transient ContentModelNode annotation;
	protected transient ObjectList children;

	protected SequenceElement(SchemaDecl schema) throws XmlException {
		super(schema, XsdNodes.SEQUENCE);
	}

	@Override
	protected void setStringProperty(int attrKind, String text) throws XmlException {
		switch (attrKind) {
		case XsdNodes.MAX_OCCURS:
			if (text.equals("unbounded"))
				maxOccurs = -1;
			else
				maxOccurs = XmlValues.parseNonNegativeInt(text);
			return;
		case XsdNodes.MIN_OCCURS:
			// minOccurs has no "unbounded" form; any text goes to the non-negative parser.
			minOccurs = XmlValues.parseNonNegativeInt(text);
			return;
		case XsdNodes.ID:
			id = text;
		}
	}

	@Override
	protected void addChild(SchemaComponent sub) throws XmlException {
		switch (sub.kind) {
		case XsdNodes.ANY:
		case XsdNodes.GROUP:
		case XsdNodes.ELEMENT:
		case XsdNodes.CHOICE:
		case XsdNodes.SEQUENCE:
			// Children are appended in arrival order, so the list follows the order of the nested
			// particles; it stays null when there are none.
			if (children == null)
				children = new ObjectList();
			children.add(sub);
			return;
		case XsdNodes.ANNOTATION:
			// At most one annotation is allowed, and it is kept apart from the particle list.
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
	 * Write order must match readObject, and maxOccurs may be the -1 unbounded marker.
	 */
	private synchronized void writeObject(ObjectOutputStream oos)
			throws IOException {
		XmlUtils.writeNullableString(oos, id);
		oos.writeInt(maxOccurs);
		oos.writeInt(minOccurs);
		oos.writeObject(annotation);
		oos.writeObject(children);
	}

	private synchronized void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		id = XmlUtils.readNullableString(ois);
		maxOccurs = ois.readInt();
		minOccurs = ois.readInt();
		annotation = (ContentModelNode) ois.readObject();
		children = (ObjectList) ois.readObject();
	}

}
