/*
 * Holds an attribute group's id, name, ref, annotation, attribute children and wildcard, and
 * serializes them by hand because every field is transient. addChild depends on call order: name
 * must already be set through setStringProperty before any attribute, attribute group or
 * anyAttribute child arrives. Otherwise those children are rejected, and only an annotation is
 * accepted without a name.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeGroupElement extends SchemaComponent {

	protected transient String id;
	protected transient String name;
	protected transient String ref;
	protected transient ContentModelNode annotation;
	protected transient ObjectList children;
	protected transient EntityDeclNode anyAttribute;

	protected AttributeGroupElement(SchemaDecl schema) throws XmlException {
		super(schema, XsdNodes.ATTRIBUTE_GROUP);
	}

	@Override
	protected void setStringProperty(int kind, String text) throws XmlException {
		switch (kind) {
		case XsdNodes.ID:
			id = text;
			return;
		case XsdNodes.NAME:
			name = text;
			return;
		case XsdNodes.REF:
			// Only ref goes through normalize; id and name are stored as given.
			ref = normalize(text);
			return;
		}
	}

	@Override
	protected void addChild(SchemaComponent sub) throws XmlException {
		if (sub.kind == XsdNodes.ANNOTATION) {
			if (annotation != null) {
				throw new XmlException(2, "1", getPrefix() + " "
						+ this.name + " doesn't allow more than one "
						+ sub.getPrefix());
			}
			annotation = (ContentModelNode) sub;
		} else if (name == null) {
			throw new XmlException(2, "3", getPrefix() + " "
					+ this.name + " doesn't allow sub " + sub.getPrefix());
		} else
			switch (sub.kind) {
			case XsdNodes.ATTRIBUTE:
			case XsdNodes.ATTRIBUTE_GROUP:
				// Nested attributes and attribute-group references share one list, kept in the
				// order they were added.
				if (children == null)
					children = new ObjectList();
				children.add(sub);
				return;
			case XsdNodes.ANY_ATTRIBUTE:
				// Only one wildcard is allowed per group. The cast matches XsdNodes.createNode,
				// which builds an EntityDeclNode for anyAttribute.
				if (anyAttribute != null)
					throw new XmlException(2, "1", getPrefix()
							+ " " + this.name
							+ " doesn't allow more than one " + sub.getPrefix());
				anyAttribute = (EntityDeclNode) sub;
				return;
			default:
				throw new XmlException(2, "3", getPrefix() + " "
						+ this.name + " doesn't allow sub " + sub.getPrefix());
			}
	}

	/**
	 * Order must stay in step with readObject.
	 */
	private synchronized void writeObject(ObjectOutputStream oos)
			throws IOException {
		XmlUtils.writeNullableString(oos, id);
		XmlUtils.writeNullableString(oos, name);
		XmlUtils.writeNullableString(oos, ref);
		oos.writeObject(annotation);
		oos.writeObject(children);
		oos.writeObject(anyAttribute);
	}

	private synchronized void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		id = XmlUtils.readNullableString(ois);
		name = XmlUtils.readNullableString(ois);
		ref = XmlUtils.readNullableString(ois);
		annotation = (ContentModelNode) ois.readObject();
		children = (ObjectList) ois.readObject();
		anyAttribute = (EntityDeclNode) ois.readObject();
	}

}
