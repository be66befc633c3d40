/*
 * Stores a component of kind XsdNodes.KEYREF with a name, a tag name, and normalized text and
 * encoding strings. It also holds one content-model child (kind 23), one selector child (kind 18)
 * and a growing group of kind-19 children. Input comes through setStringProperty and addChild.
 * writeObject and readObject persist the seven transient values in matching order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlProcessingNode extends SchemaComponent {
    transient protected String name;
    transient protected String tagName;
    transient protected String text;
    transient protected String encoding;
    transient ContentModelNode textChild;
    transient SelectorElement headerChild;
    /**
     * Left null until the first kind-19 child arrives, so a null here means no such child was
     * added.
     */
    transient ObjectList childList;

    protected XmlProcessingNode(SchemaDecl d) throws XmlException {
        super(d, XsdNodes.KEYREF);
    }

    @Override
    protected void setStringProperty(int k, String v) throws XmlException {
        switch (k) {
        case 2:
            this.name = v;
            break;
        case 6:
            this.text = normalize(v);
            break;
        case 24:
            // Both key 6 and key 24 pass through normalize before being stored, while name and
            // tagName keep the raw value.
            this.encoding = normalize(v);
            break;
        case 5:
            this.tagName = v;
            break;
        default:
            break;
        }
    }

    @Override
    protected void addChild(SchemaComponent c) throws XmlException {
        switch (c.kind) {
        case 23:
            if (this.textChild != null) {
                // The messages for a duplicate content-model child and for an unknown kind include
                // tagName; the message for a duplicate selector child does not.
                throw new XmlException(2, "1", this.getPrefix() + " " + this.tagName + " doesn't allow more than one " + c.getPrefix());
            }
            this.textChild = (ContentModelNode) c;
            break;
        case 18:
            if (this.headerChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.headerChild = (SelectorElement) c;
            break;
        case 19:
            if (childList == null) {
                childList = new ObjectList();
            }
            childList.add(c);
            break;
        default:
            throw new XmlException(2, "3", this.getPrefix() + " " + this.tagName + " doesn't allow sub " + c.getPrefix());
        }
    }

    /**
     * Order name, tagName, text, encoding, then the children must match readObject.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException { 
    	XmlUtils.writeNullableString(s, this.name); 
    	XmlUtils.writeNullableString(s, this.tagName); 
    	XmlUtils.writeNullableString(s, this.text); 
    	XmlUtils.writeNullableString(s, this.encoding); 
    	// The children follow the four strings, and the casts in readObject expect these same
    	// types in this position.
    	s.writeObject(this.textChild);
    	s.writeObject(this.headerChild);
    	s.writeObject(this.childList);
    }
 
    /**
     * Reads the same seven values in the order writeObject wrote them.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    	this.name = XmlUtils.readNullableString(s); 
    	this.tagName = XmlUtils.readNullableString(s); 
    	this.text = XmlUtils.readNullableString(s); 
    	this.encoding = XmlUtils.readNullableString(s); 
    	this.textChild = (ContentModelNode) s.readObject(); 
    	this.headerChild = (SelectorElement) s.readObject(); 
    	this.childList = (ObjectList) s.readObject();
    }


}
