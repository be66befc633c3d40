/*
 * Holds an include's id, schemaLocation and optional annotation. setStringProperty and addChild
 * fill these fields, and writeObject and readObject carry them by hand because every field is
 * transient.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class IncludeElement extends SchemaComponent {

	protected transient String id;
	protected transient String schemaLocation;

	protected transient ContentModelNode annotation;

	protected IncludeElement(SchemaDecl schema) throws XmlException {
		super(schema, XsdNodes.INCLUDE);
	}

	@Override
	protected void setStringProperty(int kind, String text) throws XmlException {
		switch (kind) {
		case XsdNodes.ID:
			id = text;
			return;
		case XsdNodes.SCHEMA_LOCATION:
			schemaLocation = text;
			return;
		// Other attribute kinds are accepted and dropped without error.
		default:
			return;
		}
	}

	@Override
	protected void addChild(SchemaComponent sub) throws XmlException {
		// Annotation is the only child kind; a second one throws code "1", and any other kind
		// throws code "3".
		switch (sub.kind) {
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
	 * Field order must stay in step with readObject.
	 */
	private synchronized void writeObject(ObjectOutputStream oos)
			throws IOException {
		// No defaultWriteObject call comes before these writes, so the stream holds only these
		// three values, in this order.
		XmlUtils.writeNullableString(oos, id);
		XmlUtils.writeNullableString(oos, schemaLocation);
		oos.writeObject(annotation);
	}

	private synchronized void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		id = XmlUtils.readNullableString(ois);
		schemaLocation = XmlUtils.readNullableString(ois);
		annotation = (ContentModelNode) ois.readObject();
	}

}
