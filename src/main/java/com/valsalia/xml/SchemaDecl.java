/*
 * Schema component that collects settings: strings by property code, flags and ints by int code,
 * and a list of permitted child components. A declaration with an owner checks its target value
 * against the owner's. A top-level declaration turns a missing target value into an empty string.
 * State is transient and is serialized by hand in one field order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectList;

/**
 * Schema declaration (xs:schema); a nested one is checked against its holder's target value.
 */
class SchemaDecl
	extends SchemaComponent
{
	protected transient boolean required;
	protected transient int use;

	protected transient String defaultValue;
	protected transient String fixedValue;

	protected transient boolean nillable;
	protected transient int form;

	protected transient String name;

	/**
	 * Set only when a nested declaration receives a null target value.
	 */
	transient boolean hasNullDefault;

	/**
	 * This field is private, yet setStringProperty reads it on the owner, which is itself a
	 * SchemaDecl.
	 */
	private transient String targetValue;
	protected transient String namespace;

	protected transient String id;

	protected transient ObjectList annotations;

	protected SchemaDecl(SchemaDecl holder)
		throws XmlException
	{
		super(holder, XsdNodes.SCHEMA);
	}

	@Override
	protected void setStringProperty(int t, String value)
		throws XmlException
	{
		switch (t)
		{
			case 39:
				this.namespace = value;
				break;

			case 31:
				this.id = value;
				break;

			case 2:
				this.name = value;
				break;

			case 26:
				this.fixedValue = value;
				break;

			case 36:
				this.defaultValue = normalize(value);
				break;

			case 7:
				// a nested declaration must agree with its holder's value
				if (owner != null)
				{
					// Example with an owner whose target is "urn:a": null stores null and sets
					// hasNullDefault; "" is stored without comparison; "urn:a" passes; "urn:b"
					// raises err:XQST0058.
					if (value == null)
					{
						hasNullDefault = true;
					}
					else if (value.length() > 0 && !value.equals(owner.targetValue))
					{
						throw new XmlException(2, "err:XQST0058", "value should be " + owner.targetValue + ", but met " + value);
					}
				}
				else if (value == null)
				{
					// At the top level an absent value is stored as the empty string, so
					// targetValue is never null there.
					value = "";
				}
				this.targetValue = value;
				break;
		}
	}

	@Override
	protected void setIntProperty(int t, int value)
		throws XmlException
	{
		switch (t)
		{
			case 34:
				// Any value other than 1, including 0 or 2, leaves the flag false.
				this.required = (value == 1);
				break;

			case 35:
				this.use = value;
				break;

			case 37:
				this.nillable = (value == 1);
				break;

			case 38:
				this.form = value;
				break;
		}
	}

	@Override
	protected void addChild(SchemaComponent child)
		throws XmlException
	{
		switch (child.kind)
		{
			// All these child kinds go into one annotations list, in arrival order. Any other kind
			// raises code "3".
			case 1:
			case 2:
			case 3:
			case 8:
			case 9:
			case 22:
			case 23:
			case 26:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
				if (annotations == null)
				{
					annotations = new ObjectList();
				}
				annotations.add(child);
				return;

			default:
				throw new XmlException(2, "3", getPrefix() + " doesn't allow sub " + child.getPrefix());
		}
	}

	/**
	 * Order must match readObject field for field.
	 */
	private synchronized void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// Primitive fields use writeBoolean and writeInt, strings go through writeNullableString,
		// and the list goes last as an object.
		out.writeBoolean(required);
		out.writeInt(use);

		XmlUtils.writeNullableString(out, defaultValue);
		XmlUtils.writeNullableString(out, fixedValue);

		out.writeBoolean(nillable);
		out.writeInt(form);

		XmlUtils.writeNullableString(out, name);
		out.writeBoolean(hasNullDefault);
		XmlUtils.writeNullableString(out, targetValue);
		XmlUtils.writeNullableString(out, namespace);
		XmlUtils.writeNullableString(out, id);
		out.writeObject(annotations);
	}

	private synchronized void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		required = in.readBoolean();
		use = in.readInt();
		defaultValue = XmlUtils.readNullableString(in);
		fixedValue = XmlUtils.readNullableString(in);
		nillable = in.readBoolean();
		form = in.readInt();
		name = XmlUtils.readNullableString(in);
		hasNullDefault = in.readBoolean();
		targetValue = XmlUtils.readNullableString(in);
		namespace = XmlUtils.readNullableString(in);
		id = XmlUtils.readNullableString(in);
		annotations = (ObjectList) in.readObject();
	}

}
