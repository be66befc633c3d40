/*
 * Holds a boolean flag, a name, a payload object and at most one kind-23 body child for a
 * component whose kind is chosen by the caller. String properties set the name and the flag, and
 * addChild takes the body. writeObject and readObject serialize the four transient fields by hand,
 * with the boolean first.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlFlagNode extends SchemaComponent {
    transient protected boolean enabled;
    transient protected String name;
    transient protected Object payload;
    transient protected ContentModelNode bodyChild;

    /**
     * The kind is passed in rather than fixed, so the same class can be created with any kind
     * value.
     */
    protected XmlFlagNode(SchemaDecl d,
                          int k) throws XmlException {
        super(d, k);
    }

    @Override
    protected void setStringProperty(int k, String v) throws XmlException {
        switch (k) {
        case 2:
            this.name = v;
            break;
        case 3:
            // Key 3 turns the text into the flag through XmlValues.parseBoolean; until then
            // enabled keeps Java's default of false.
            this.enabled = XmlValues.parseBoolean(v);
            break;
        case 41:
        	{
        		String valueName = v;
        		break;
        	}
        default:
            break;
        }
    }

    @Override
    protected void addChild(SchemaComponent c) throws XmlException {
        switch (c.kind) {
        case 23:
            if (this.bodyChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.bodyChild = (ContentModelNode) c;
            break;
        default:
            throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + c.getPrefix());
        }
    }

    /**
     * The boolean comes first, then name, payload and body; readObject depends on this exact
     * order.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException { 
    	s.writeBoolean(this.enabled); 
    	XmlUtils.writeNullableString(s, this.name); 
    	s.writeObject(this.payload);
    	s.writeObject(this.bodyChild);
    }

    /**
     * Must stay in step with writeObject field for field.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException { 
    	this.enabled = s.readBoolean(); 
    	this.name = XmlUtils.readNullableString(s); 
    	// payload is read back without a cast, so whatever object was written there returns with
    	// its own runtime type.
    	this.payload = s.readObject();
    	this.bodyChild = (ContentModelNode) s.readObject(); 
    }


}
