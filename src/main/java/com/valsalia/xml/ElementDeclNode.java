/*
 * Records an element declaration's name and a qualified name, the latter passed through normalize.
 * It accepts at most one complex-type child and at most one content-model child. A second child of
 * either kind throws code "1". A child of any other kind throws code "3". All four fields are
 * transient and are carried only by the private writeObject and readObject.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementDeclNode
    extends SchemaComponent
{
    protected transient String name;
    
    protected transient String qualifiedName;
    
    protected transient ContentModelNode contentModel;
    
    protected transient SchemaComplexType complexType;

    protected ElementDeclNode(SchemaDecl attributes) throws XmlException
    {
        super(attributes,28 );
    }

    protected void setStringProperty(
        int index,
        String value)
        throws 
            XmlException
    {
        // Index 2 sets name and index 32 sets qualifiedName. Any other index is ignored without
        // error.
        switch (index)
        {
            default:break;
            
            case 2:
                name = value;
            break;
            
            // Only the qualified name goes through normalize; name is stored exactly as given.
            case 32:
                qualifiedName = normalize(value);
            break;
        }
    }
    
    protected void addChild(SchemaComponent child)
        throws 
            XmlException
    {
        switch (child.kind)
        {
            default:
                throw new XmlException(XmlException.LEVEL_ERROR,"3", 
                    getPrefix() + " doesn't allow sub " + child.getPrefix());    
                    
            // A second kind-26 child is refused, not swapped in, so the first complexType stays.
            case 26:
                if (complexType != null)
                {
                    throw new XmlException(
                        XmlException.LEVEL_ERROR,"1", 
                        getPrefix() + " doesn't allow more than one " + child.getPrefix()
                    );
                }
                complexType = (SchemaComplexType) child;
            break;
                    
            // A second kind-23 child is refused in the same way, which keeps the first
            // contentModel.
            case 23:
                if (this.contentModel != null)
                {
                    throw new XmlException(XmlException.LEVEL_ERROR,"1", 
                        getPrefix() + " doesn't allow more than one " + child.getPrefix());
                }                
                contentModel = (ContentModelNode)child;
            break;
        }           
    }
    
    private synchronized void writeObject(
        ObjectOutputStream outputStream)
        throws 
            IOException
    {
        // readObject must read these fields in the same order.
        XmlUtils.writeNullableString(outputStream,name);
        XmlUtils.writeNullableString(outputStream,qualifiedName);
        outputStream.writeObject(contentModel);
        outputStream.writeObject(complexType);
    }
    
    private synchronized void readObject(
        ObjectInputStream inputStream)
        throws 
            IOException, ClassNotFoundException
    {
        // The order is two nullable strings, then the content model, then the complex type; either
        // object may be null.
        name = XmlUtils.readNullableString(inputStream);
        qualifiedName = XmlUtils.readNullableString(inputStream);
        contentModel = (ContentModelNode)inputStream.readObject();
        complexType  = (SchemaComplexType)inputStream.readObject();        
    }
}
