/*
 * Schema component for a particle with a name, a namespace, a normalized default and occurrence
 * bounds. It takes one optional annotation and at most one of three mutually exclusive children,
 * of kinds 10, 28 and 29. setStringProperty parses the bounds, storing "unbounded" as -1. addChild
 * enforces both the one-of-each rule and the one-of-three rule. All fields are transient and are
 * written and read by hand in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ParticleDecl
	extends SchemaComponent
{
	protected transient String name;

	// -1 stands for "unbounded"
	protected transient int maxOccurs = 1;
	/**
	 * Both bounds default to 1 until a property sets them.
	 */
	protected transient int minOccurs = 1;

	protected transient String namespace;
	protected transient String defaultValue;

	protected transient ContentModelNode annotation;

	// at most one of these three may be present
	protected transient AllElement complexType;
	protected transient ChoiceElement simpleType;
	protected transient SequenceElement keyConstraint;

	protected ParticleDecl(SchemaDecl holder)
		throws XmlException
	{
		super(holder, XsdNodes.GROUP);
	}

	@Override
	protected void setStringProperty(int t, String value)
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

			case 6:
				this.defaultValue = normalize(value);
				break;

			case 18:
				// Example: "unbounded" gives -1, "3" gives 3, and "-2" raises err:FOAR0002 from
				// parseNonNegativeInt.
				if (value.equals("unbounded"))
				{
					this.maxOccurs = -1;
				}
				else
				{
					this.maxOccurs = XmlValues.parseNonNegativeInt(value);
				}
				break;

			case 19:
				// minOccurs has no "unbounded" form, so that text fails to parse and raises
				// err:FOAR0002.
				this.minOccurs = XmlValues.parseNonNegativeInt(value);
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
					throw new XmlException(2, "1", getPrefix() + " doesn't allow more than one " + node.getPrefix());
				}
				annotation = (ContentModelNode) node;
				break;

			case 10:
				// Each of the three kinds first rejects a second child of its own kind, then
				// rejects either of the other two. For example, after a kind 10 child is added, a
				// kind 28 or 29 child fails with the coexistence message naming the child already
				// present.
				if (complexType != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow more than one " + node.getPrefix());
				}
				if (simpleType != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow coexistence of " + node.getPrefix() + " and " + simpleType.getPrefix());
				}
				if (keyConstraint != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow coexistence of " + node.getPrefix() + " and " + keyConstraint.getPrefix());
				}
				complexType = (AllElement) node;
				break;

			case 28:
				if (simpleType != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow more than one " + node.getPrefix());
				}
				if (complexType != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow coexistence of " + node.getPrefix() + " and " + complexType.getPrefix());
				}
				if (keyConstraint != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow coexistence of " + node.getPrefix() + " and " + keyConstraint.getPrefix());
				}
				simpleType = (ChoiceElement) node;
				break;

			case 29:
				if (keyConstraint != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow more than one " + node.getPrefix());
				}
				if (complexType != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow coexistence of " + node.getPrefix() + " and " + complexType.getPrefix());
				}
				if (simpleType != null)
				{
					throw new XmlException(2, "1", getPrefix() + " doesn't allow coexistence of " + node.getPrefix() + " and " + simpleType.getPrefix());
				}
				keyConstraint = (SequenceElement) node;
				break;

			default:
				throw new XmlException(2, "3", getPrefix() + " doesn't allow sub " + node.getPrefix());
		}
	}

	/**
	 * Fields are transient, so this order is the serialized format and must match readObject.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		XmlUtils.writeNullableString(out, name);
		// The two bounds are written as raw ints between the name and namespace strings, and
		// readObject must read them at that same position.
		out.writeInt(maxOccurs);
		out.writeInt(minOccurs);
		XmlUtils.writeNullableString(out, namespace);
		XmlUtils.writeNullableString(out, defaultValue);

		out.writeObject(annotation);
		out.writeObject(complexType);
		out.writeObject(simpleType);
		out.writeObject(keyConstraint);
	}

	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		name = XmlUtils.readNullableString(in);
		maxOccurs = in.readInt();
		minOccurs = in.readInt();
		namespace = XmlUtils.readNullableString(in);
		defaultValue = XmlUtils.readNullableString(in);

		annotation = (ContentModelNode) in.readObject();
		complexType = (AllElement) in.readObject();
		simpleType = (ChoiceElement) in.readObject();
		keyConstraint = (SequenceElement) in.readObject();
	}

}
