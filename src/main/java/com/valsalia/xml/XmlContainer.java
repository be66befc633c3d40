/*
 * Holds the parts of an XML document and renders them in document order: declaration, doctype
 * list, root, header list, body element and footer list, then a final XmlUtils.emitIfPresent step.
 * toString renders without a visitor or charset and rethrows any SQLException as an Error.
 * writeFields and readFields handle the six fields in the same order.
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

public class XmlContainer
	implements Serializable, Renderable
{
	public XmlDeclaration declaration;
	public ObjectList doctype;
	public DoctypeNode root;
	public ObjectList header;
	public XmlElement body;
	public ObjectList footer;

	public String toString()
	{
		CharStringBuilder w = new CharStringBuilder();
		try
		{
			render(null, w, null);
		}
		catch (SQLException ex)
		{
			throw new Error(ex.getMessage());
		}
		return w.toString();
	}

	@Override
	public void render(SqlVisitor conn, CharStringBuilder w, String charsetName)
		throws SQLException
	{
		if (declaration != null)
		{
			// The declaration is always rendered with "ISO8859_1", whatever charsetName the caller
			// passed.
			declaration.render(conn, w, "ISO8859_1");
		}

		if (doctype != null)
		{
			XmlUtils.emit(conn, w, doctype, charsetName);
		}
		if (root != null)
		{
			root.render(conn, w, charsetName);
		}

		if (header != null)
		{
			XmlUtils.emit(conn, w, header, charsetName);
		}
		// Unlike the other parts, body has no null check, so it must be set before rendering.
		body.render(conn, w, charsetName);

		if (footer != null)
		{
			XmlUtils.emit(conn, w, footer, charsetName);
		}
		XmlUtils.emitIfPresent(conn, w, charsetName);
	}

	private synchronized void writeFields(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(declaration);
		out.writeObject(doctype);
		out.writeObject(root);
		out.writeObject(header);
		out.writeObject(body);
		out.writeObject(footer);
	}

	private synchronized void readFields(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		declaration = (XmlDeclaration) in.readObject();
		doctype = (ObjectList) in.readObject();
		root = (DoctypeNode) in.readObject();
		header = (ObjectList) in.readObject();
		body = (XmlElement) in.readObject();
		footer = (ObjectList) in.readObject();
	}

}
