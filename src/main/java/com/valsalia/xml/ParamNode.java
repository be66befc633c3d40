/*
 * Schema node of kind 6 with a name, a boolean flag and up to three single children. It holds one
 * kind-23 ContentModelNode plus either one ExtensionNode (kind 5) or one XmlRootNode (kind 27), never
 * both. addChild enforces these limits as children arrive and throws XmlException for anything
 * else. writeObject and readObject move the transient fields in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ParamNode extends SchemaComponent {
    protected transient String name;
    protected transient boolean flag;
    protected transient ContentModelNode subElement;
    protected transient XmlRootNode sibling;
    protected transient ExtensionNode textNode;

    protected ParamNode(SchemaDecl owner) throws XmlException {
        super(owner, XsdNodes.COMPLEX_CONTENT);
    }

    @Override
    protected void setStringProperty(int property, String value) throws XmlException {
        // Case 2 falls through to default's break, so it sets only name. Case 14 goes through
        // XmlValues.parseBoolean, and other properties are ignored.
        switch (property) {
            case 2:
                this.name = value;
            default:
                break;
            case 14:
                this.flag = XmlValues.parseBoolean(value);
        }

    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        switch (child.kind) {
            case 5:
                // A repeated kind 5 fails first with the "more than one" message; only when none
                // is held is the kind-27 sibling checked.
                if (this.textNode != null) {
                    throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
                }

                // The text node and the sibling exclude each other: whichever arrives second is
                // refused, and the first stays.
                if (this.sibling != null) {
                    throw new XmlException(2, "1", this.getPrefix() + " doesn't allow coexistence of " + child.getPrefix() + " and " + this.sibling.getPrefix());
                }

                this.textNode = (ExtensionNode)child;
                break;
            case 23:
                if (this.subElement != null) {
                    throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
                }

                this.subElement = (ContentModelNode)child;
                break;
            case 27:
                // Mirrors the kind-5 case: first the duplicate check, then the check for
                // coexistence with the text node.
                if (this.sibling != null) {
                    throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
                }

                if (this.textNode != null) {
                    throw new XmlException(2, "1", this.getPrefix() + " doesn't allow coexistence of " + child.getPrefix() + " and " + this.textNode.getPrefix());
                }

                this.sibling = (XmlRootNode)child;
                break;
            default:
                // Any other kind is refused with code "3", including FieldNode's 33.
                throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
        }

    }

    /**
     * The boolean is written between name and the three children, and readObject relies on exactly
     * this order.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, this.name);
        s.writeBoolean(this.flag);
        s.writeObject(this.subElement);
        s.writeObject(this.sibling);
        s.writeObject(this.textNode);
    }

    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        this.name = XmlUtils.readNullableString(s);
        this.flag = s.readBoolean();
        this.subElement = (ContentModelNode)s.readObject();
        this.sibling = (XmlRootNode)s.readObject();
        this.textNode = (ExtensionNode)s.readObject();
    }
}
