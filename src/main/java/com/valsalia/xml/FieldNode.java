/*
 * Schema node of kind 33 holding a name, a type name and an ordered list of children of kinds 3,
 * 8, 9, 23 and 26. Other child kinds throw, and other string properties are ignored. writeObject
 * and readObject carry the transient fields in one order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class FieldNode extends SchemaComponent {
    protected transient String name;
    protected transient String typeName;
    protected transient ObjectList children;

    protected FieldNode(SchemaDecl owner) throws XmlException {
        super(owner, XsdNodes.REDEFINE);
    }

    @Override
    protected void setStringProperty(int property, String value) throws XmlException {
        switch (property) {
            // Case 2 has no break and falls into default, whose break ends the switch, so only
            // name changes.
            case 2:
                this.name = value;
            default:
                break;
            case 44:
                this.typeName = value;
        }

    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        switch (child.kind) {
            case 3:
            case 8:
            case 9:
            // Kind 23 joins the list here, so unlike ExtensionNode and ParamNode this node accepts any
            // number of them.
            case 23:
            case 26:
                if (this.children == null) {
                    this.children = new ObjectList();
                }

                this.children.add(child);
                break;
            default:
                throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
        }

    }

    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, this.name);
        XmlUtils.writeNullableString(s, this.typeName);
        s.writeObject(this.children);
    }

    /**
     * Reads name, typeName and children in the order writeObject wrote them.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        this.name = XmlUtils.readNullableString(s);
        this.typeName = XmlUtils.readNullableString(s);
        this.children = (ObjectList)s.readObject();
    }
}
