/*
 * Holds an entity declaration: a name, a value, an int flags word, two object lists and at most
 * one content-model child. String property 2 sets name and string property 20 sets value. Int
 * property 23 sets flags. Any other index is ignored. A child of kind 23 is accepted once, and any
 * other child kind throws. Every field is transient and goes through the private writeObject and
 * readObject.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectList;

class EntityDeclNode
    extends SchemaComponent
{
    protected transient String name;
    
    /**
     * Declared as Object, but setStringProperty only stores a String here; readObject accepts
     * whatever object was written.
     */
    protected transient Object value;
    
    protected transient ObjectList parts;
    
    protected transient ObjectList extraParts; 
    
    protected transient int flags;   
    
    protected transient ContentModelNode contentModel;
    
    protected EntityDeclNode(SchemaDecl attributes)
        throws 
            XmlException
    {
        super(attributes,14 );        
    }

    protected void setStringProperty(int index,String value)
        throws 
            XmlException
    {
        switch (index)
        {
            default:break;
            
            case 2:
                name = value;
            break;
            
            case 20:
                this.value = value;
            break;
        }
    }
    
    /**
     * Only index 23 is stored, in flags; other indexes are ignored.
     */
    protected void setIntProperty(int index,int value)
        throws 
            XmlException
    {
        switch (index)
        {
            default:break;
            
            case 23:
                flags = value;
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
                                
            // A second kind-23 child throws code "1" instead of replacing the first.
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
        // The stream order is name as a nullable string, value, parts, extraParts, the int flags,
        // and contentModel; readObject must follow it exactly.
        XmlUtils.writeNullableString(outputStream,name);
        outputStream.writeObject(value);
        outputStream.writeObject(parts);
        outputStream.writeObject(extraParts);
        outputStream.writeInt(flags);
        outputStream.writeObject(contentModel);
    }
    
    private synchronized void readObject(
        ObjectInputStream inputStream)
        throws 
            IOException, ClassNotFoundException
    {
        name = XmlUtils.readNullableString(inputStream);
        value = inputStream.readObject();
        parts = (ObjectList)inputStream.readObject();
        extraParts = (ObjectList)inputStream.readObject();
        
        // The int is read between the objects, in the same place writeObject wrote it.
        flags = inputStream.readInt();
        contentModel = (ContentModelNode)inputStream.readObject();
    }
}
