/*
 * Collects a string value and a list of child schema components, filled by setStringProperty and
 * addChild, and saves both through its own writeObject and readObject. ElementDeclNode and
 * EntityDeclNode accept a child of kind 23 and cast it to this class.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.valsalia.global.ObjectList;

class ContentModelNode
    extends SchemaComponent
{
    protected transient String value;

    transient ObjectList children;

    protected ContentModelNode(SchemaDecl attributes)
        throws 
            XmlException        
    {
        super(attributes,23 );
    }

    /**
     * Only index 2 is stored; any other index is ignored without error.
     */
    protected void setStringProperty(int index,String value)    
        throws 
            XmlException
    {
        switch (index)
        {
            default:break;
            
            case 2:
                this.value = value;
            break;
        }
    }
    
    protected void addChild(SchemaComponent child)
        throws 
            XmlException
    {
        // Kinds 24 and 25 are appended in arrival order, and repeats are kept. The list is created
        // on the first such child, so children stays null when none are added. Any other kind
        // throws code "3".
        switch (child.kind)
        {
            default:
                throw new XmlException(XmlException.LEVEL_ERROR,"3", 
                    getPrefix() + " doesn't allow sub " + child.getPrefix());
                   
            case 25:case 24:
                if (children == null)
                {
                    children = new ObjectList();
                }
                children.add(child);
            break;
        }
    }
    
    private synchronized void writeObject(
        ObjectOutputStream outputStream)
        throws 
            IOException
    {
        // The write order must match readObject.
        XmlUtils.writeNullableString(outputStream,value);
        outputStream.writeObject(children);
    }
    
    private synchronized void readObject(
        ObjectInputStream inputStream)
        throws 
            IOException, ClassNotFoundException
    {
        // Either field may come back null, as it was written.
        value = XmlUtils.readNullableString(inputStream);
        children = (ObjectList)inputStream.readObject();
    }    
}
