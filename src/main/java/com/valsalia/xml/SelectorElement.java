/*
 * Holds a selector's id, xpath expression text, xpathDefaultNamespace and optional annotation,
 * filled by setStringProperty and addChild. All fields are transient, so writeObject and
 * readObject carry them by hand. The stream holds three nullable strings followed by the
 * annotation object, with no defaultWriteObject step.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SelectorElement extends SchemaComponent {

	protected transient String id;
	protected transient String xpath;
	protected transient String xpathDefaultNamespace;

	transient ContentModelNode annotation;

	protected SelectorElement(SchemaDecl schema) throws XmlException {
		super(schema, XsdNodes.SELECTOR);
	}

	@Override
	protected void setStringProperty(int attrKind, String text) throws XmlException {
		// All three attributes are stored exactly as given; any other kind is ignored without
		// error.
		switch (attrKind) {
		case XsdNodes.ID:
			id = text;
			return;
		case XsdNodes.XPATH:
			xpath = text;
			return;
		case XsdNodes.XPATH_DEFAULT_NAMESPACE:
			xpathDefaultNamespace = text;
			return;
		}
	}

	@Override
	protected void addChild(SchemaComponent sub) throws XmlException {
		// Only an annotation may be nested, at most once; a second one throws code "1", and other
		// kinds throw code "3".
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
	 * Written in the same order readObject reads; both sides must change together.
	 */
	private synchronized void writeObject(ObjectOutputStream oos)
			throws IOException {
		XmlUtils.writeNullableString(oos, id);
		XmlUtils.writeNullableString(oos, xpath);
		XmlUtils.writeNullableString(oos, xpathDefaultNamespace);
		oos.writeObject(annotation);
	}

	private synchronized void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		id = XmlUtils.readNullableString(ois);
		xpath = XmlUtils.readNullableString(ois);
		xpathDefaultNamespace = XmlUtils.readNullableString(ois);
		annotation = (ContentModelNode) ois.readObject();
	}

}
