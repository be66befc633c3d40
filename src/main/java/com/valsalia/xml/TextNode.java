package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class TextNode
    implements Serializable
{
    /**
     * The text may be null. It is saved by writeObject as a nullable string.
     */
    public transient String text;
    
    /**
     * get contained text.
     * 返回所含文本
     */
	public String toString()
    {
		// This may return null when the text is null.
		return text;
	}
    
    TextNode(
        String text)
    {
        this.text = text;
    }
    private synchronized void writeObject(
        ObjectOutputStream outputStream) throws IOException
    {
        XmlUtils.writeNullableString(outputStream,text);
    }

    private synchronized void readObject(
        ObjectInputStream inputStream) throws IOException, ClassNotFoundException
    {
        text = XmlUtils.readNullableString(inputStream);
    }
}
