/*
 * Holds a component created with kind XsdNodes.FIELD that keeps three string properties and at
 * most one content-model child, and carries them through Java serialization by hand. Callers fill
 * the fields through setStringProperty and addChild. writeObject and readObject then move the same
 * transient fields, in a fixed order, through writeFields and readFields.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlCharDataNode extends SchemaComponent {
    transient protected String name;
    transient protected String systemId;
    transient protected String encoding;
    transient ContentModelNode textChild;

    protected XmlCharDataNode(SchemaDecl d) throws XmlException {
        super(d, XsdNodes.FIELD);
    }

    @Override
    protected void setStringProperty(int k, String v) throws XmlException {
        // Keys other than 25, 2 and 26 fall to default and are ignored without error, so an
        // unknown key leaves every field unchanged.
        switch (k) {
        case 25:
            this.systemId = v;
            break;
        case 2:
            this.name = v;
            break;
        case 26:
            this.encoding = v;
            break;
        default:
            break;
        }
    }

    @Override
    protected void addChild(SchemaComponent c) throws XmlException {
        switch (c.kind) {
        case 23:
            // A second kind-23 child throws instead of replacing the first, so textChild keeps the
            // earliest one.
            if (this.textChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.textChild = (ContentModelNode) c;
            break;
        default:
            throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + c.getPrefix());
        }
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        // Every field declared here is transient, so defaultWriteObject writes none of them;
        // writeFields appends them after the default data.
        s.defaultWriteObject();
        writeFields(s);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        readFields(s);
    }

    private synchronized void writeFields(ObjectOutputStream s) throws IOException { 
    	XmlUtils.writeNullableString(s, this.name); 
    	XmlUtils.writeNullableString(s, this.systemId); 
    	XmlUtils.writeNullableString(s, this.encoding); 
    	s.writeObject(this.textChild);
    }

    /**
     * Reads back in the order writeFields wrote: name, systemId, encoding, then the child.
     */
    private synchronized void readFields(ObjectInputStream s) throws IOException, ClassNotFoundException {
    	this.name = XmlUtils.readNullableString(s); 
    	this.systemId = XmlUtils.readNullableString(s); 
    	this.encoding = XmlUtils.readNullableString(s); 
    	this.textChild = (ContentModelNode) s.readObject(); 
    }

}
