/*
 * Holds a schema component of the XsdNodes.UNION kind. It keeps a name, a list of normalised
 * values gathered from repeated property 33, at most one child of kind 23 and any number of
 * children of kind 26. Both lists are created lazily, so each stays null until its first entry
 * arrives, and serialisation carries that null through.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class FunctionDeclNode
    extends SchemaComponent {
    protected transient String name;
    protected transient ObjectList parameters;
    protected transient ContentModelNode body;
    protected transient ObjectList contents;

    protected FunctionDeclNode(SchemaDecl decl) throws XmlException {
        super(decl, XsdNodes.UNION);
    }

    @Override
    protected void setStringProperty(int propertyName, String value) throws
        XmlException {
        switch (propertyName) {
            case 2:
                this.name = value;
                break;
            case 33:
                // A node that never received property 33 keeps parameters as null, not as an empty
                // list.
                if (this.parameters == null) {
                    this.parameters = new ObjectList();
                }
                // Each occurrence of property 33 appends its normalised value, so repeated values
                // pile up in arrival order.
                this.parameters.add(this.normalize(value));
                break;
            default:
                break;
        }
    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        switch (child.kind) {
            case 23:
                if (this.body != null) {
                    throw new XmlException(2, "1",
                                           this.getPrefix() +
                                           " doesn't allow more than one " +
                                           child.getPrefix());
                }
                this.body = (ContentModelNode) child;
                break;
            case 26:
                // Children of kind 26 are unlimited and kept in the order addChild receives them.
                if (this.contents == null) {
                    this.contents = new ObjectList();
                }
                this.contents.add(child);
                break;
            default:
                // Any kind other than 23 and 26 is refused, so the parser cannot attach unexpected
                // components here.
                throw new XmlException(2, "3",
                                       this.getPrefix() + " doesn't allow sub " +
                                       child.getPrefix());
        }
    }

    /**
     * The read order in readObject must match this write order exactly.
     */
    private synchronized void writeObject(java.io.ObjectOutputStream out) throws
        IOException {
        XmlUtils.writeNullableString(out, this.name);
        out.writeObject(this.parameters);
        out.writeObject(this.body);
        out.writeObject(this.contents);
    }

    private synchronized void readObject(java.io.ObjectInputStream in) throws
        IOException, ClassNotFoundException {
        this.name = XmlUtils.readNullableString(in);
        this.parameters = (ObjectList) in.readObject();
        this.body = (ContentModelNode) in.readObject();
        this.contents = (ObjectList) in.readObject();
    }
}
