/*
 * Schema node of kind 5 that keeps a label, a normalized text value, at most one kind-23 child and
 * an ordered list of other accepted children. A parser fills it through setStringProperty and
 * addChild. Its fields are transient, and writeObject and readObject move them in one fixed order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ExtensionNode extends SchemaComponent {
    protected transient String text;
    protected transient String label;
    protected transient ContentModelNode subElement;
    protected transient ObjectList children;

    protected ExtensionNode(SchemaDecl owner) throws XmlException {
        // Kind 5 is the kind ParamNode.addChild expects when it casts a child to ExtensionNode.
        super(owner, XsdNodes.EXTENSION);
    }

    @Override
    protected void setStringProperty(int property, String value) throws XmlException {
        switch (property) {
            case 2:
                this.label = value;
                break;
            case 16:
                // The text goes through normalize, which in SchemaComponent returns it unchanged
                // unless a subclass overrides it. Property numbers other than 2 and 16 are
                // ignored.
                this.text = this.normalize(value);
        }

    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        switch (child.kind) {
            case 1:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 21:
                // The list is created on the first accepted child, so children stays null for a
                // node without any.
                if (this.children == null) {
                    this.children = new ObjectList();
                }

                this.children.add(child);
                break;
            case 23:
                // A second kind-23 child is rejected with code "1", and the first one is kept.
                if (this.subElement != null) {
                    throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
                }

                this.subElement = (ContentModelNode)child;
                break;
            default:
                throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
        }

    }

    /**
     * readObject must read the same four values in this order (text, label, subElement, children)
     * or the stream gets out of step.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, this.text);
        XmlUtils.writeNullableString(s, this.label);
        s.writeObject(this.subElement);
        s.writeObject(this.children);
    }

    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        this.text = XmlUtils.readNullableString(s);
        this.label = XmlUtils.readNullableString(s);
        this.subElement = (ContentModelNode)s.readObject();
        this.children = (ObjectList)s.readObject();
    }
}
