/*
 * Holds a schema component built with the XsdNodes.APPINFO kind. It stores the string given for
 * property 30 and refuses every child. Its fields are transient, so the private writeObject and
 * readObject carry them through Java serialisation.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class AppinfoNode
    extends SchemaComponent {

    protected transient String value;
    transient ObjectList items;

    protected AppinfoNode(SchemaDecl decl) throws XmlException {
        super(decl, XsdNodes.APPINFO);
    }

    @Override
    protected void setStringProperty(int propertyName, String value) throws
        XmlException {
        // Property numbers other than 30 are ignored without error, so a wrong number leaves value
        // unchanged.
        switch (propertyName) {
            case 30:
                this.value = value;
                break;
            default:
                break;
        }
    }

    @Override
    protected void addChild(SchemaComponent child) throws XmlException {
        // Any child is an error, so this component is always a leaf in the schema tree.
        throw new XmlException(2, "3",
                               this.getPrefix() + " doesn't allow sub " +
                               child.getPrefix());
    }

    /**
     * value is written before items, and readObject reads them in that order.
     */
    private synchronized void writeObject(java.io.ObjectOutputStream stream) throws
        IOException {
        XmlUtils.writeNullableString(stream, this.value);
        stream.writeObject(this.items);
    }

    private synchronized void readObject(java.io.ObjectInputStream stream) throws
        IOException, ClassNotFoundException {
        this.value = XmlUtils.readNullableString(stream);
        this.items = (ObjectList) stream.readObject();
    }

}
