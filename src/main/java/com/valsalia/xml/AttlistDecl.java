package com.valsalia.xml;

// Internal.
class AttlistDecl extends SchemaComponent {
    protected AttlistDecl(SchemaDecl parent) throws XmlException {
        super(parent, XsdNodes.ATTRIBUTE);// component kind
    }

    @Override
    protected void setStringProperty(int prop, String value)
            throws XmlException {
        // Unknown property numbers are ignored, and property 4 belongs to setIntProperty, so it
        // never reaches this switch.
        switch (prop) {
        case 1:
            description = value;
            break;
        case 2:
            label = value;
            break;
        case 3:
            version = value;
            break;
        case 5:
            tag = value;
            break;
        case 6:
            // The prefix and encoding are stored in normalized form, unlike the other string
            // properties, which are kept as given.
            prefix = normalize(value);
            break;
        case 7:
            reference = value;
            break;
        case 8:
            encoding = normalize(value);
            break;
        case 10:
            required = XmlValues.parseBoolean(value);
            break;
        }
    }

    @Override
    protected void setIntProperty(int prop, int value) throws XmlException {
        switch (prop) {
        case 4:
            flags = value;
            break;
        case 9:
            order = value;
            break;
        }
    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        // Each allowed child kind may appear at most once; a second one, or any other kind, is
        // rejected rather than silently replacing the first.
        switch (child.kind) {
        case 23:
            if (nameChild != null)
                throw new XmlException(2, "1", getPrefix()
                                + " " + tag + " doesn't allow more than one "
                                + child.getPrefix());
            nameChild = (ContentModelNode) child;
            break;
        case 26:
            if (valueChild != null)
                throw new XmlException(2, "1", getPrefix()
                                + " " + tag + " doesn't allow more than one "
                                + child.getPrefix());
            valueChild = (SchemaComplexType) child;
            break;
        default:
            throw new XmlException(2, "3", getPrefix()
                            + " " + tag + " doesn't allow sub "
                            + child.getPrefix());
        }
    }

    synchronized private void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException {
        // Fields are written in a fixed order that is not the property-number order; readObject
        // must read them back in exactly this sequence or every later value shifts.
        XmlUtils.writeNullableString(out, description);
        XmlUtils.writeNullableString(out, version);
        out.writeInt(flags);
        XmlUtils.writeNullableString(out, label);
        XmlUtils.writeNullableString(out, tag);
        XmlUtils.writeNullableString(out, prefix);
        XmlUtils.writeNullableString(out, reference);
        XmlUtils.writeNullableString(out, encoding);
        out.writeInt(order);
        out.writeBoolean(required);
        out.writeObject(nameChild);
        out.writeObject(valueChild);
    }

    /**
     * Mirrors writeObject field for field; any field added to one method must be added at the same
     * position in the other.
     */
    synchronized private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        description = XmlUtils.readNullableString(in);
        version = XmlUtils.readNullableString(in);
        flags = in.readInt();
        label = XmlUtils.readNullableString(in);
        tag = XmlUtils.readNullableString(in);
        prefix = XmlUtils.readNullableString(in);
        reference = XmlUtils.readNullableString(in);
        encoding = XmlUtils.readNullableString(in);
        order = in.readInt();
        required = in.readBoolean();
        nameChild = (ContentModelNode) in.readObject();
        valueChild = (SchemaComplexType) in.readObject();
    }

    /**
     * The fields are transient because writeObject and readObject carry them explicitly.
     */
    protected transient String description;// property 0x1
    protected transient String version;// property 0x3
    protected transient int flags;// property 0x4
    protected transient String label;// property 0x2
    protected transient String tag;// property 0x5
    protected transient String prefix;// property 0x6
    protected transient String reference;// property 0x7
    protected transient String encoding;// property 0x8
    protected transient int order;// property 0x9
    protected transient boolean required;// property 0xa
    protected transient ContentModelNode nameChild;// child of kind 0x17
    protected transient SchemaComplexType valueChild;// child of kind 0x1a
}
