package com.valsalia.xml;

import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.Handler;

/**
 * The concrete QualifiedName: the name as written ("p:name"), its part after the colon and its
 * namespace URI. getPrefix() and getQualifiedName() give the name as written, which is how
 * element and attribute names are compared.
 */
public class QName extends QualifiedName implements Serializable, Handler
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String localName;
    private String namespace;

    public QName(String name)
    {
        setQualifiedName(name);
        this.namespace = "";
    }

    public QName(String name, String namespace)
    {
        setQualifiedName(name);
        this.namespace = namespace == null ? "" : namespace;
    }

    public QName(QualifiedName qual)
    {
        this.name = qual.getPrefix();
        this.localName = qual.getLocalName();
        this.namespace = qual.getNamespace();
    }

    protected QName(byte[] b, int[] position) throws SQLException
    {
        this.name = (String) ByteSerialBuffer.readValueWith(b, position, XmlTypeCodec.getInstance());
        this.localName = (String) ByteSerialBuffer.readValueWith(b, position, XmlTypeCodec.getInstance());
        this.namespace = (String) ByteSerialBuffer.readValueWith(b, position, XmlTypeCodec.getInstance());
    }

    @Override
    public void process(ByteSerialBuffer buf) throws SQLException
    {
        // Tag byte of XmlTypeCodec.TAG_FIRST, then the three names in constructor order.
        buf.writeRawByte((byte) 0xa1);
        buf.writeObjectWith(name, XmlTypeCodec.getInstance());
        buf.writeObjectWith(localName, XmlTypeCodec.getInstance());
        buf.writeObjectWith(namespace, XmlTypeCodec.getInstance());
    }

    public String getLocalName()
    {
        return localName;
    }

    public String getQualifiedName()
    {
        return name;
    }

    public String getPrefix()
    {
        return name;
    }

    public String getNamespace()
    {
        return namespace;
    }

    /**
     * Sets the name as written; DelegatingQualifiedName.setPrefix comes here.
     */
    public void setLocalName(String name)
    {
        setQualifiedName(name);
    }

    public void setNamespaceUri(String uri)
    {
        this.namespace = uri == null ? "" : uri;
    }

    public void setQualifiedName(String name)
    {
        this.name = name;
        int colon = name == null ? -1 : name.indexOf(':');
        this.localName = colon < 0 ? name : name.substring(colon + 1);
    }

    public int hashCode()
    {
        // QualifiedName.equals compares namespace and local name
        return localName == null ? 0 : localName.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
