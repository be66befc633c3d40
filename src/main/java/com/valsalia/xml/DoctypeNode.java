/*
 * Writes a DOCTYPE declaration into a CharStringBuilder: the keyword, the name, optional ids, then
 * a bracketed externalSubset when one is set. After that it calls XmlUtils.emitIfPresent.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ObjectList;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

public class DoctypeNode implements Renderable, Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * All fields are transient, so they are carried only by writeObject and readObject, in order.
     */
    public transient String name;
    public transient String[] publicIds;
    public transient XmlDeclaration internalSubset;
    public transient ObjectList externalSubset;
    
	public void render(SqlVisitor sqlVisitor,CharStringBuilder cb,String encoding) throws SQLException
	{
		// 1. <!DOCTYPE
		cb.appendString("<!DOCTYPE");
		
		// A single space separates the keyword from the name.
		cb.append(' ');
		// 2. name
		cb.appendString(name);
		
		// 3. Public-id
		if (publicIds != null)
			XmlUtils.writeDoctypeId(cb,publicIds);
		
		// A non-null externalSubset is written between [ and ] by XmlUtils.emit, using the same
		// visitor and encoding. When it is null, no brackets are written.
		if (externalSubset != null)
		{
			cb.append('[');
            XmlUtils.emit(sqlVisitor,cb,externalSubset,encoding);
			cb.append(']');
		}
		// After the closing '>', the buffer goes to XmlUtils.emitIfPresent, as in the CDATA and
		// character-reference renderers.
		cb.append('>');		
        XmlUtils.emitIfPresent(sqlVisitor,cb, encoding);
	}
    
    private synchronized void writeObject(
        ObjectOutputStream outputStream
        ) throws 
            IOException
    {
        // The order written here must match the order readObject reads back.
        XmlUtils.writeNullableString(outputStream,name);
        outputStream.writeObject(publicIds);
        outputStream.writeObject(internalSubset);
        outputStream.writeObject(externalSubset);
    }
    
    private synchronized void readObject(
        ObjectInputStream inputStream) throws IOException, ClassNotFoundException
    {
        // Each object field may be read back as null if it was null when written.
        name = XmlUtils.readNullableString(inputStream);
        publicIds = (String [])inputStream.readObject();
        internalSubset = (XmlDeclaration)inputStream.readObject();
        externalSubset = (ObjectList)inputStream.readObject();
    }
}
