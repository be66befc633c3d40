/*
 * Schema component that holds a name, a type name and a normalized default value, plus children
 * attached by kind: one annotation, one complex-type child and any number of constraints.
 * Properties arrive through setStringProperty and children through addChild. A second
 * single-valued child raises XmlException code "1", and an unknown kind raises code "3". Transient
 * fields are written and read by hand in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectList;

class ElementDecl
	extends SchemaComponent
{
	protected transient String name;
	protected transient String typeName;
	protected transient String defaultValue;

	transient ContentModelNode annotation;

	transient SelectorElement complexType;

	transient ObjectList constraints;

	protected ElementDecl(SchemaDecl holder)
		throws XmlException
	{
		super(holder, XsdNodes.KEY);
	}

	@Override
	protected void setStringProperty(int t, String value)
		throws XmlException
	{
		switch (t)
		{
			case 2:
				this.name = value;
				break;

			case 5:
				this.typeName = value;
				break;

			case 6:
				// Only the default value is passed through normalize; the name and type name are
				// stored as given.
				this.defaultValue = normalize(value);
				break;
		}
	}

	@Override
	protected void addChild(SchemaComponent child)
		throws XmlException
	{
		switch (child.kind)
		{
			case 23:
				if (annotation != null)
				{
					// typeName is concatenated as is, so the message reads "null" if no type name
					// has been set yet.
					throw new XmlException(2, "1", getPrefix() + " " + typeName + " doesn't allow more than one " + child.getPrefix());
				}
				annotation = (ContentModelNode) child;
				break;

			case 18:
				if (complexType != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow more than one " + child.getPrefix());
				}
				complexType = (SelectorElement) child;
				break;

			case 19:
				// The list is created on the first constraint. constraints therefore stays null
				// when none were added, and is written out as null.
				if (constraints == null)
				{
					constraints = new ObjectList();
				}
				constraints.add(child);
				break;

			default:
				throw new XmlException(2, "3", getPrefix() + " " + typeName + " doesn't allow sub " + child.getPrefix());
		}
	}

	/**
	 * Order must match readObject.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		XmlUtils.writeNullableString(out, name);
		XmlUtils.writeNullableString(out, typeName);
		XmlUtils.writeNullableString(out, defaultValue);

		out.writeObject(annotation);
		out.writeObject(complexType);
		out.writeObject(constraints);
	}

	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		name = XmlUtils.readNullableString(in);
		typeName = XmlUtils.readNullableString(in);
		defaultValue = XmlUtils.readNullableString(in);

		annotation = (ContentModelNode) in.readObject();
		complexType = (SelectorElement) in.readObject();
		constraints = (ObjectList) in.readObject();
	}

}
