/*
 * Base for schema nodes: stores the owning SchemaDecl and a numeric kind, and takes the
 * element name passed to XmlElement from XsdNodes.elementName(kind). Its property, child and
 * normalize hooks do nothing, so a subclass overrides only those it uses. writeObject and
 * readObject move the shared fields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class SchemaComponent extends XmlElement {
    protected transient SchemaDecl owner;
    /**
     * Subclasses switch on a child's kind in addChild, so this value decides where a child is
     * stored or whether it is refused.
     */
    protected transient int kind;
    protected transient boolean active = true;

    SchemaComponent(SchemaDecl owner, int kind) throws XmlException {
        super(XsdNodes.elementName(kind));
        this.owner = owner;
        this.kind = kind;
    }

    protected void setStringProperty(int property, String value) throws XmlException {
    }

    protected void setIntProperty(int property, int value) throws XmlException {
    }

    /**
     * The base version drops any child without error, whereas the subclasses shown throw for kinds
     * they do not list.
     */
    protected void addChild(SchemaComponent child) throws XmlException {
    }

    public String normalize(String text) throws XmlException {
        return text;
    }

    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // The order here is active, kind, owner, and readObject reads them back the same way.
        s.writeBoolean(this.active);
        s.writeInt(this.kind);
        s.writeObject(this.owner);
    }

    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        this.active = s.readBoolean();
        this.kind = s.readInt();
        this.owner = (SchemaDecl)s.readObject();
    }
}
