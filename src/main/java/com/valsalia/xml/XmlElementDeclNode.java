/*
 * Keeps name, publicId and systemId strings and at most one kind-23 child for a component created
 * with kind XsdNodes.ASSERT. Values arrive through setStringProperty and addChild, and the private
 * writeObject and readObject pair serializes all four transient fields itself.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlElementDeclNode extends SchemaComponent {
    transient protected String name;
    transient protected String publicId;
    transient protected String systemId;
    transient ContentModelNode textChild;

    protected XmlElementDeclNode(SchemaDecl d) throws XmlException {
        super(d, XsdNodes.ASSERT);
    }

    @Override
    protected void setStringProperty(int k, String v) throws XmlException {
        // Any key other than 2, 27 and 26 falls to default and is ignored, so no error reaches the
        // caller.
        switch (k) {
        case 2:
            this.name = v;
            break;
        case 27:
            this.publicId = v;
            break;
        case 26:
            this.systemId = v;
            break;
        default:
            break;
        }
    }

    @Override
    protected void addChild(SchemaComponent c) throws XmlException {
        switch (c.kind) {
        case 23:
            // Only one kind-23 child is allowed; a second one throws rather than overwriting
            // textChild.
            if (this.textChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.textChild = (ContentModelNode) c;
            break;
        default:
            throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + c.getPrefix());
        }
    }

    /**
     * Write order name, publicId, systemId, child must match readObject.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException { 
    	XmlUtils.writeNullableString(s, this.name); 
    	XmlUtils.writeNullableString(s, this.publicId); 
    	XmlUtils.writeNullableString(s, this.systemId); 
    	s.writeObject(this.textChild);
    }

    /**
     * Restores the transient fields that default serialization skips; the last cast fails with
     * ClassCastException if the stream holds another type in that position.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException { 
    	this.name = XmlUtils.readNullableString(s); 
    	this.publicId = XmlUtils.readNullableString(s); 
    	this.systemId = XmlUtils.readNullableString(s); 
    	this.textChild = (ContentModelNode) s.readObject(); 
    }


}
