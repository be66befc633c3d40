/*
 * Wraps a QName and forwards every name getter and setter to it. The constructor keeps a QName
 * argument as is and wraps any other QualifiedName in a new QName. equals adds a String comparison
 * before the inherited namespace and local-name test.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DelegatingQualifiedName extends QualifiedName implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * When the constructor receives a QName, this is that same object, so changes made through
     * either reference show in both.
     */
    public QName delegate;    
    
    /**
     * The argument goes to the delegate's setNamespaceUri, not to setLocalName.
     */
    public void setLocalName(String uri)
    {
    	delegate.setNamespaceUri(uri);
    }
    public void setQualifiedName(String qualifiedName)
    {
    	delegate.setQualifiedName(qualifiedName);
    }
    /**
     * The argument goes to the delegate's setLocalName.
     */
    public void setPrefix(String prefix)
    {
    	delegate.setLocalName(prefix);
    }    
    
    protected DelegatingQualifiedName(QualifiedName qual)
    {
        delegate = (qual instanceof QName) ? (QName) qual : new QName(qual);
    }

    public String getLocalName()
    {
        return delegate.getLocalName();
    }

    public String getQualifiedName()
    {
        return delegate.getQualifiedName();
    }

    public String getNamespace()
    {
        return delegate.getNamespace();
    }

    public String getPrefix()
    {
        return delegate.getPrefix();
    }
    
    /**
     * A String is compared with getPrefix, so equals("a") is true when the prefix is "a". Any
     * other object goes to QualifiedName.equals.
     */
    public boolean equals(Object o)
    {
        boolean result = false;

        if (o instanceof String)
        {
            String prefix = (String) o;

            result = getPrefix().equals(prefix);
        }
        else
        {
            result = super.equals(o);
        }
        
        return result;
    }
    
    private void readState(
        ObjectInputStream inputStream)
        throws 
            IOException, ClassNotFoundException
    {
        delegate = (QName)inputStream.readObject();
    }
    
    private void writeState(
        ObjectOutputStream outputStream) throws IOException
    {
        outputStream.writeObject(delegate);
    }       
}
