package com.valsalia.xml;

import java.sql.SQLException;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Handler;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

/**
 * An attribute of an element: its name, its type name (keyValue, the label, "CDATA" unless its
 * declaration gives another) and its text value.
 */
public class XmlAttribute extends DelegatingQualifiedName implements Renderable, Handler
{
    private static final long serialVersionUID = 1L;

    public String keyValue;
    public String textValue;

    public XmlAttribute(QualifiedName name, String value)
    {
        super(name);
        this.textValue = value;
    }

    public XmlAttribute(String qualified, String localName, String namespace, String keyValue, String textValue)
    {
        super(new QName(qualified, namespace));
        this.keyValue = keyValue;
        this.textValue = textValue;
    }

    public XmlAttribute(XmlAttribute attr)
    {
        super(new QName(attr.delegate));
        this.keyValue = attr.keyValue;
        this.textValue = attr.textValue;
    }

    protected XmlAttribute(byte[] b, int[] position) throws SQLException
    {
        super(new QName(b, position));
        this.keyValue = (String) ByteSerialBuffer.readValueWith(b, position, XmlTypeCodec.getInstance());
        this.textValue = (String) ByteSerialBuffer.readValueWith(b, position, XmlTypeCodec.getInstance());
    }

    @Override
    public void process(ByteSerialBuffer buf) throws SQLException
    {
        // Tag byte of XmlTypeCodec.TAG_THIRD, then the name and both values.
        buf.writeRawByte((byte) 0xa3);
        delegate.process(buf);
        buf.writeObjectWith(keyValue, XmlTypeCodec.getInstance());
        buf.writeObjectWith(textValue, XmlTypeCodec.getInstance());
    }

    public String getName()
    {
        return getPrefix();
    }

    public String getValue()
    {
        return textValue;
    }

    public void setValue(String value)
    {
        this.textValue = value;
    }

    public void setTextValue(String value)
    {
        this.textValue = value;
    }

    public void setLabel(String label)
    {
        this.keyValue = label;
    }

    @Override
    public void render(SqlVisitor filter, CharStringBuilder buf, String encoding) throws SQLException
    {
        buf.append(' ');
        buf.appendString(getPrefix());
        buf.appendString("=\"");
        if (textValue != null)
        {
            XmlUtils.escapeText(buf, textValue, true);
        }
        buf.append('"');
    }

    public String toString()
    {
        return getPrefix() + "=\"" + textValue + "\"";
    }
}
