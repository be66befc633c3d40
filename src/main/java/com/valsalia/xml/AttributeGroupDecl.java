package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Attribute group declaration; only a single annotation child is accepted.
 */
class AttributeGroupDecl
	extends SchemaComponent
{
	protected transient String name;
	protected transient String namespace;

	protected transient String defaultValue;
	protected transient String fixedValue;

	transient ContentModelNode annotation;

	protected AttributeGroupDecl(AttributeDecl2 holder)
		throws XmlException
	{
		super(holder, 22);
	}

	@Override
	protected void setAttribute(int t, String value)
		throws XmlException
	{
		switch (t)
		{
			case 5:
				this.namespace = value;
				break;

			case 2:
				this.name = value;
				break;

			// Unlike other declarations, the default is stored without normalizeValue.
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
			case 23:
				if (annotation != null)
				{
					throw new XmlException(2, "1", getTagName() + " doesn't allow more than one " + node.getTagName());
				}
				annotation = (ContentModelNode) node;
				break;

			default:
				throw new XmlException(2, "3", getTagName() + " doesn't allow sub " + node.getTagName());
		}
	}

	/**
	 * Order must match readFields.
	 */
	private synchronized void writeFields(ObjectOutputStream out)
		throws IOException
	{
		XmlUtils.writeString(out, name);
		XmlUtils.writeString(out, namespace);
		XmlUtils.writeString(out, defaultValue);
		XmlUtils.writeString(out, fixedValue);
		out.writeObject(annotation);
	}

	private synchronized void readFields(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		name = XmlUtils.readString(in);
		namespace = XmlUtils.readString(in);
		defaultValue = XmlUtils.readString(in);
		fixedValue = XmlUtils.readString(in);
		annotation = (ContentModelNode) in.readObject();
	}
}
