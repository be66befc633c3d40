/*
 * Collects the children of a component created with kind XsdNodes.RESTRICTION. Each added
 * component is sorted by its kind into either a single-child slot or a list created when first
 * needed. A single slot rejects a second component with an XmlException, while a list group
 * accepts any number. The text and name strings come through setStringProperty. The private
 * serialization hooks write and read all ten transient fields in the same fixed order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlRootNode extends SchemaComponent {
    transient protected String text;
    transient protected String name;
    transient protected ContentModelNode textChild;
    transient protected SchemaComplexType piChild;
    transient protected ObjectList markupChildren;
    transient protected ObjectList elementChildren;
    transient protected EntityDeclNode dtdChild;
    transient protected ObjectList declChildren;
    transient protected XmlEntityNode entityChild;
    /**
     * Typed only as SchemaComponent because it can hold a child of kind 9, 10, 11 or 12.
     */
    transient protected SchemaComponent rootChild;

    protected XmlRootNode(SchemaDecl d) throws XmlException {
        super(d, XsdNodes.RESTRICTION);
    }

    @Override
    protected void setStringProperty(int k, String v) throws XmlException {
        switch (k) {
        case 16:
            // Key 16 is normalized before it is kept; key 2 is kept as given, and all other keys
            // are ignored.
            this.text = normalize(v);
            break;
        case 2:
            this.name = v;
            break;
        default:
            break;
        }
    }

    @Override
    protected void addChild(SchemaComponent c) throws XmlException {
        switch (c.kind) {
        // Kinds 1 and 8 share elementChildren, so a consumer can tell them apart only by each
        // child's own kind.
        case 1:
        case 8:
            if (this.elementChildren == null) {
                this.elementChildren = new ObjectList();
            }
            this.elementChildren.add(c);
            break;
        case 26:
            if (this.piChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            // The cast assumes a kind-26 component is a SchemaComplexType; a component of another
            // class with that kind fails here with ClassCastException.
            this.piChild = (SchemaComplexType) c;
            break;
        case 14:
            if (this.dtdChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.dtdChild = (EntityDeclNode) c;
            break;
        case 21:
            if (this.declChildren == null) {
                this.declChildren = new ObjectList();
            }
            this.declChildren.add(c);
            break;
        case 7:
            if (this.entityChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.entityChild = (XmlEntityNode) c;
            break;
        case 23:
            if (this.textChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.textChild = (ContentModelNode) c;
            break;
        // Sixteen kinds, 36 to 51 inclusive, share this branch and all land in markupChildren with
        // no limit; a new member of this group needs its own case label.
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
            if (markupChildren == null) {
                markupChildren = new ObjectList();
            }
            markupChildren.add(c);
            break;
        case 9:
        case 10:
        case 11:
        case 12:
            // The four kinds share one slot, so after a kind-9 child, a later kind-12 child is
            // still rejected as a duplicate.
            if (this.rootChild != null) {
                throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + c.getPrefix());
            }
            this.rootChild = c;
            break;
        // Any kind not listed, such as 2, throws with arguments 2 and "3" instead of being
        // dropped.
        default:
            throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + c.getPrefix());
        }
    }

    /**
     * Ten values in fixed order; readObject relies on this sequence and on each cast type.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
    	XmlUtils.writeNullableString(s, this.text); 
    	XmlUtils.writeNullableString(s, this.name); 
    	s.writeObject(this.textChild);
    	s.writeObject(this.piChild);
    	s.writeObject(this.markupChildren);
    	s.writeObject(this.elementChildren);
    	s.writeObject(this.dtdChild);
    	s.writeObject(this.declChildren);
    	s.writeObject(this.entityChild);
    	s.writeObject(this.rootChild);
    }

    /**
     * The casts must match the types writeObject wrote; a list field comes back null when no child
     * of its group was ever added.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    	this.text = XmlUtils.readNullableString(s); 
    	this.name = XmlUtils.readNullableString(s); 
    	this.textChild = (ContentModelNode) s.readObject(); 
    	this.piChild = (SchemaComplexType) s.readObject(); 
    	this.markupChildren = (ObjectList) s.readObject(); 
    	this.elementChildren = (ObjectList) s.readObject(); 
    	this.dtdChild = (EntityDeclNode) s.readObject(); 
    	this.declChildren = (ObjectList) s.readObject(); 
    	this.entityChild = (XmlEntityNode) s.readObject(); 
    	this.rootChild = (SchemaComponent) s.readObject(); 
    }
    
}
