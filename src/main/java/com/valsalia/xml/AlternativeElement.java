package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// XmlSchema 1.1: The type system of XML Schema has been extended to allow the
// type to be determined by an XPath expression based on attribute values or the
// element's context within the document. Thus, any element declaration may
// include alternative declarations. using these in a document instance is
// optional.

class AlternativeElement extends SchemaComponent {

	/**
	 * The type attribute goes through parseReference, while test is stored as raw text.
	 */
	protected transient String id;
	protected transient String test;
	protected transient String type;
	protected transient String xpathDefaultNamespace;

	// simpleType and complexType can't occur at the same time
	transient ContentModelNode annotation;
	transient SchemaComplexType simpleType;
	transient ComplexType complexType;

	protected AlternativeElement(SchemaDecl schema) throws XmlException {
		super(schema, XsdNodes.ALTERNATIVE);
	}

	@Override
	protected void setStringProperty(int attrKind, String text) throws XmlException {
		switch (attrKind) {
		case XsdNodes.ID:
			id = text;
			return;
		case XsdNodes.TYPE:
			type = normalize(text);
			return;
		case XsdNodes.TEST:
			test = text;
			return;
		case XsdNodes.XPATH_DEFAULT_NAMESPACE:
			xpathDefaultNamespace = text;
			return;
		}
	}

	@Override
	protected void addChild(SchemaComponent sub) throws XmlException {
		// Each branch checks for a duplicate before the other type's presence, so a repeated child
		// gets the "more than one" error first.
		switch (sub.kind) {
		case XsdNodes.ANNOTATION:
			if (annotation != null)
				throw new XmlException(2, "1", getPrefix()
						+ " doesn't allow more than one " + sub.getPrefix());
			annotation = (ContentModelNode) sub;
			return;
		case XsdNodes.SIMPLE_TYPE:
			if (simpleType != null)
				throw new XmlException(2, "1", getPrefix()
						+ " doesn't allow more than one " + sub.getPrefix());
			if (complexType != null)
				throw new XmlException(2, "1", getPrefix()
						+ " doesn't allow coexistence of " + sub.getPrefix()
						+ " and " + complexType.getPrefix());
			simpleType = (SchemaComplexType) sub;
			return;
		case XsdNodes.COMPLEX_TYPE:
			if (complexType != null)
				throw new XmlException(2, "1", getPrefix()
						+ " doesn't allow more than one " + sub.getPrefix());
			if (simpleType != null)
				throw new XmlException(2, "1", getPrefix()
						+ " doesn't allow coexistence of " + sub.getPrefix()
						+ " and " + simpleType.getPrefix());
			complexType = (ComplexType) sub;
			return;
		}
		throw new XmlException(2, "3", getPrefix()
				+ " doesn't allow sub " + sub.getPrefix());
	}

	/**
	 * Field order must match readObject; simpleType and complexType are written even when null.
	 */
	private synchronized void writeObject(ObjectOutputStream oos)
			throws IOException {
		XmlUtils.writeNullableString(oos, id);
		XmlUtils.writeNullableString(oos, test);
		XmlUtils.writeNullableString(oos, type);
		XmlUtils.writeNullableString(oos, xpathDefaultNamespace);
		oos.writeObject(annotation);
		oos.writeObject(simpleType);
		oos.writeObject(complexType);
	}

	private synchronized void readObject(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		id = XmlUtils.readNullableString(ois);
		test = XmlUtils.readNullableString(ois);
		type = XmlUtils.readNullableString(ois);
		xpathDefaultNamespace = XmlUtils.readNullableString(ois);
		annotation = (ContentModelNode) ois.readObject();
		simpleType = (SchemaComplexType) ois.readObject();
		complexType = (ComplexType) ois.readObject();
	}

}
