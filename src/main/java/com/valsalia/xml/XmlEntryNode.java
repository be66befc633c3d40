/*
 * Models a component of kind XsdNodes.UNIQUE with a name, a tag name and normalized text, plus
 * three groups of children: one kind-23 content-model child, one kind-18 selector child and any
 * number of kind-19 children. setStringProperty and addChild fill the transient fields. The custom
 * writeObject and readObject then carry all six values in one fixed sequence.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlEntryNode extends SchemaComponent {
    transient protected String name;
    transient protected String tagName;
    transient protected String text;
    transient ContentModelNode textChild;
    transient SelectorElement headerChild;
    /**
     * Created on the first kind-19 child, so null means no such child was added.
     */
    transient ObjectList childList;

    protected XmlEntryNode(SchemaDecl d) throws XmlException {
        super(d, XsdNodes.UNIQUE);
    }

    @Override
    protected void setStringProperty(int k, String v) throws XmlException {
        switch (k) {
        case 2:
            this.name = v;
            break;
        case 6:
            // Key 6 is stored after normalize, while name and tagName are kept exactly as given.
            this.text = normalize(v);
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
        case 18:
            // At most one selector child is allowed; a repeat throws with the same arguments 2 and
            // "1" that a duplicate content-model child gets.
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
        case 23:
            if (this.textChild != null) {
                // This message and the default one include tagName; string concatenation prints
                // "null" there if key 5 was not set before children arrive.
                throw new XmlException(2, "1", this.getPrefix() + " " + this.tagName + " doesn't allow more than one " + c.getPrefix());
            }
            this.textChild = (ContentModelNode) c;
            break;
        default:
            throw new XmlException(2, "3", this.getPrefix() + " " + this.tagName + " doesn't allow sub " + c.getPrefix());
        }
    }

    /**
     * Fields are written in a fixed order that readObject must mirror exactly; reordering either
     * side corrupts deserialization.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException { 
    	XmlUtils.writeNullableString(s, this.name); 
    	XmlUtils.writeNullableString(s, this.tagName); 
    	XmlUtils.writeNullableString(s, this.text); 
    	s.writeObject(this.textChild);
    	s.writeObject(this.headerChild);
    	s.writeObject(this.childList);
    }
 
    /**
     * Reads in the same order writeObject wrote; childList may come back null.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    	this.name = XmlUtils.readNullableString(s); 
    	this.tagName = XmlUtils.readNullableString(s); 
    	this.text = XmlUtils.readNullableString(s); 
    	this.textChild = (ContentModelNode) s.readObject(); 
    	this.headerChild = (SelectorElement) s.readObject(); 
    	this.childList = (ObjectList) s.readObject();
    }

}
