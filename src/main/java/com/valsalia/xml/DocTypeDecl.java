/*
 * Holds a name, a publicId and a systemId string, set by property number, plus at most one child
 * component of kind 23. Fields are filled through setStringProperty and addChild, and are carried
 * through Java serialization only by the hand-written writeObject and readObject pair.
 */
package com.valsalia.xml;

// Internal.
class DocTypeDecl extends SchemaComponent {
    protected DocTypeDecl(SchemaDecl parent) throws XmlException {
        super(parent, XsdNodes.ASSERT);// component kind
    }

    @Override
    protected void setStringProperty(int prop, String value)
            throws XmlException {
        // Property numbers other than 2, 26 and 27 fall through with no effect, so a value passed
        // under any other number is silently dropped.
        switch (prop) {
        case 2:
            name = value;
            break;
        case 26:
            systemId = value;
            break;
        case 27:
            publicId = value;
            break;
        }
    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        switch (child.kind) {
        case 23:
            // A second kind-23 child raises XmlException code "1" rather than replacing the first;
            // any other kind raises code "3".
            if (entityChild != null)
                throw new XmlException(2, "1", getPrefix()
                                + " doesn't allow more than one "
                                + child.getPrefix());
            entityChild = (ContentModelNode) child;
            break;
        default:
            throw new XmlException(2, "3", getPrefix()
                            + " doesn't allow sub "
                            + child.getPrefix());
        }
    }

    synchronized private void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException {
        // The order here is name, publicId, systemId, entity child, and readObject must match it
        // exactly.
        XmlUtils.writeNullableString(out, name);
        XmlUtils.writeNullableString(out, publicId);
        XmlUtils.writeNullableString(out, systemId);
        out.writeObject(entityChild);
    }

    synchronized private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        name = XmlUtils.readNullableString(in);
        publicId = XmlUtils.readNullableString(in);
        systemId = XmlUtils.readNullableString(in);
        // A null child written by writeObject reads back as null, so the cast is safe for
        // declarations without a child.
        entityChild = (ContentModelNode) in.readObject();
    }

    /**
     * The fields are transient because writeObject and readObject carry them explicitly.
     */
    protected transient String name;// property 0x2
    protected transient String publicId;// property 0x1b
    protected transient String systemId;// property 0x1a
    transient ContentModelNode entityChild;// child of kind 0x17
}
