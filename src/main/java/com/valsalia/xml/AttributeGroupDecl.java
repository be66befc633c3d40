/*
 * Schema component that stores up to four string properties (name, namespace, default value and
 * fixed value), each chosen by a numeric property code. It accepts at most one child, of kind 23,
 * as its annotation. Its fields are transient, so writeObject and readObject carry the state by
 * hand in one fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AttributeGroupDecl
	extends SchemaComponent
{
	protected transient String name;
	protected transient String namespace;

	protected transient String defaultValue;
	protected transient String fixedValue;

	transient ContentModelNode annotation;

	protected AttributeGroupDecl(SchemaDecl holder)
		throws XmlException
	{
		super(holder, XsdNodes.NOTATION);
	}

	@Override
	protected void setStringProperty(int t, String value)
		throws XmlException
	{
		// Property codes not listed here are ignored without error.
		switch (t)
		{
			case 5:
				this.namespace = value;
				break;

			case 2:
				this.name = value;
				break;

			case 28:
				this.defaultValue = value;
				break;

			case 29:
				this.fixedValue = value;
				break;

		}
	}

	@Override
	protected void addChild(SchemaComponent node)
		throws XmlException
	{
		switch (node.kind)
		{
			// Kind 23 is the only child kind accepted. A second one raises code "1", and any other
			// kind raises code "3".
			case 23:
				if (annotation != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow more than one " + node.getPrefix());
				}
				annotation = (ContentModelNode) node;
				break;

			default:
				throw new XmlException(2, "3", getPrefix() + " doesn't allow sub " + node.getPrefix());
		}
	}

	/**
	 * Order must match readObject.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// The strings go first and the annotation object last, in the same order readObject reads
		// them.
		XmlUtils.writeNullableString(out, name);
		XmlUtils.writeNullableString(out, namespace);
		XmlUtils.writeNullableString(out, defaultValue);
		XmlUtils.writeNullableString(out, fixedValue);
		out.writeObject(annotation);
	}

	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		name = XmlUtils.readNullableString(in);
		namespace = XmlUtils.readNullableString(in);
		defaultValue = XmlUtils.readNullableString(in);
		fixedValue = XmlUtils.readNullableString(in);
		annotation = (ContentModelNode) in.readObject();
	}
}
