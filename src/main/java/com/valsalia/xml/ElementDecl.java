package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectList;

/**
 * Element declaration; one annotation, one complexType, any number of constraints.
 */
class ElementDecl
	extends SchemaComponent
{
	protected transient String name;
	protected transient String typeName;
	protected transient String defaultValue;

	transient ContentModelNode annotation;

	transient SelectorElement complexType;

	transient ObjectList constraints;

	protected ElementDecl(AttributeDecl2 holder)
		throws XmlException
	{
		super(holder, 16);
	}

	@Override
	protected void setAttribute(int t, String value)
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
				this.defaultValue = normalizeValue(value);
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
					// Message includes typeName, which may still be null if not yet set.
					throw new XmlException(2, "1", getTagName() + " " + typeName + " doesn't allow more than one " + child.getTagName());
				}
				annotation = (ContentModelNode) child;
				break;

			case 18:
				if (complexType != null)
				{
					throw new XmlException(2, "1", getTagName() + " doesn't allow more than one " + child.getTagName());
				}
				complexType = (SelectorElement) child;
				break;

			case 19:
				if (constraints == null)
				{
					constraints = new ObjectList();
				}
				constraints.add(child);
				break;

			default:
				throw new XmlException(2, "3", getTagName() + " " + typeName + " doesn't allow sub " + child.getTagName());
		}
	}

	/**
	 * Order must match readFields.
	 */
	private synchronized void writeFields(ObjectOutputStream out)
		throws IOException
	{
		XmlUtils.writeString(out, name);
		XmlUtils.writeString(out, typeName);
		XmlUtils.writeString(out, defaultValue);

		out.writeObject(annotation);
		out.writeObject(complexType);
		out.writeObject(constraints);
	}

	private synchronized void readFields(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		name = XmlUtils.readString(in);
		typeName = XmlUtils.readString(in);
		defaultValue = XmlUtils.readString(in);

		annotation = (ContentModelNode) in.readObject();
		complexType = (SelectorElement) in.readObject();
		constraints = (ObjectList) in.readObject();
	}

}
