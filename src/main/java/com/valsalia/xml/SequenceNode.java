/*
 * Holds a schema component of the XsdNodes.OVERRIDE kind with two string properties and an ordered
 * list of children. addChild takes eight child kinds into one shared list, keeps their arrival
 * order and rejects all others. The private writeObject and readObject serialise the transient
 * state.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SequenceNode
    extends SchemaComponent {
    protected transient String value;

    protected transient String label;

    protected transient ObjectList children;

    protected SequenceNode(SchemaDecl decl) throws XmlException {
        super(decl, XsdNodes.OVERRIDE);
    }

    @Override
    protected void setStringProperty(int propertyName, String value) throws
        XmlException {
        // Properties 2 and 44 fill value and label; other property numbers are ignored without
        // error.
        switch (propertyName) {
            case 2:
                this.value = value;
                break;
            case 44:
                this.label = value;
                break;
            default:
                break;
        }
    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        switch (child.kind) {
            // All accepted kinds go into the same list, so their relative order is kept but they
            // are not grouped by kind.
            case 1:
            case 2:
            case 3:
            case 8:
            case 9:
            case 22:
            case 23:
            case 26:
                // children stays null until the first accepted child arrives, so a node with no
                // children serialises a null list.
                if (this.children == null) {
                    this.children = new ObjectList();
                }
                this.children.add(child);
                return;
            default:
                throw new XmlException(2, "3",
                                       this.getPrefix() + " doesn't allow sub " +
                                       child.getPrefix());
        }
    }

    /**
     * value, label, then children; readObject reads them back in that order.
     */
    private synchronized void writeObject(java.io.ObjectOutputStream out) throws
        IOException {
        XmlUtils.writeNullableString(out, this.value);
        XmlUtils.writeNullableString(out, this.label);
        out.writeObject(this.children);
    }

    private synchronized void readObject(java.io.ObjectInputStream in) throws
        IOException, ClassNotFoundException {
        this.value = XmlUtils.readNullableString(in);
        this.label = XmlUtils.readNullableString(in);
        this.children = (ObjectList) in.readObject();
    }
}
