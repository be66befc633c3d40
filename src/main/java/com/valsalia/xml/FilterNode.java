/*
 * Holds a schema component of the XsdNodes.DEFAULT_OPEN_CONTENT kind, filled by the parser through
 * typed property setters and addChild. It keeps a boolean and a name from string properties and an
 * int from property 17. It accepts at most one child of kind 23 and one of kind 13, and any other
 * child raises an XmlException. The transient fields travel through the hand-written writeObject
 * and readObject.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class FilterNode
    extends SchemaComponent {
    protected transient boolean flag;
    protected transient String name;
    protected transient int index;
    protected transient ContentModelNode first;
    protected transient SchemaElement element;

    protected FilterNode(SchemaDecl decl) throws XmlException {
        super(decl, XsdNodes.DEFAULT_OPEN_CONTENT);
    }

    @Override
    protected void setStringProperty(int propertyName, String value) throws
        XmlException {
        switch (propertyName) {
            case 40:
                // Property 40 is parsed as a boolean, while property 17 arrives as an int through
                // setIntProperty.
                this.flag = XmlValues.parseBoolean(value);
                break;
            case 2:
                this.name = value;
                break;
            default:
                break;

        }
    }

    @Override
    protected void setIntProperty(int propertyName, int value) throws
        XmlException {
        // Only property 17 is stored; any other int property is dropped without error.
        switch (propertyName) {
            case 17:
                this.index = value;
                break;
            default:
                break;
        }
    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        switch (child.kind) {
            case 23:
                // A second child of kind 23 is rejected rather than replacing the first, so the
                // first one added is kept.
                if (this.first != null) {
                    throw new XmlException(2, "1",
                                           this.getPrefix() +
                                           " doesn't allow more than one " +
                                           child.getPrefix());
                }
                // If a child reporting kind 23 is not a ContentModelNode, this cast throws
                // ClassCastException.
                this.first = (ContentModelNode) child;
                break;

            case 13:
                if (this.element != null) {
                    throw new XmlException(2, "1",
                                           this.getPrefix() +
                                           " doesn't allow more than one " +
                                           child.getPrefix());
                }
                this.element = (SchemaElement) child;
                break;
            default:
                // Every kind other than 23 and 13 is refused with code "3", which is distinct from
                // the code "1" used for duplicates.
                throw new XmlException(2, "3",
                                       this.getPrefix() + " doesn't allow sub " +
                                       child.getPrefix());
        }
    }

    /**
     * Field order here must match readObject: flag, name, index, first, element.
     */
    private synchronized void writeObject(java.io.ObjectOutputStream out) throws
        IOException {
        out.writeBoolean(this.flag);
        XmlUtils.writeNullableString(out, this.name);
        out.writeInt(this.index);
        out.writeObject(this.first);
        out.writeObject(this.element);
    }

    private synchronized void readObject(java.io.ObjectInputStream in) throws
        IOException, ClassNotFoundException {
        // Reads the primitives and the string first and the two child objects last, mirroring
        // writeObject. Either child comes back null if it was never set.
        this.flag = in.readBoolean();
        this.name = XmlUtils.readNullableString(in);
        this.index = in.readInt();
        this.first = (ContentModelNode) in.readObject();
        this.element = (SchemaElement) in.readObject();

    }
}
