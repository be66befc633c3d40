/*
 * Keeps nothing, one value, or a ColumnNameList of values in a single field, and switches between
 * those forms as items are added, inserted or removed. Lookups compare items by identity, not by
 * equals. process writes the value to a ByteSerialBuffer after the tag byte 0xa4 through
 * XmlTypeCodec, and the byte-array constructor reads a value with the same codec. render emits the
 * value through XmlUtils.emit.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.Handler;
import com.valsalia.global.ObjectList;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

public class XmlValueHolder
	implements Renderable, Handler
{
	// either a single value or a ColumnNameList of values
	private transient Object value;

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getItem(int i)
	{
		// Example: with one non-list value, getItem(0) returns it and getItem(1) returns null.
		// With a list of two items, index 2 or beyond returns null.
		if (value instanceof ColumnNameList)
		{
			ColumnNameList list = (ColumnNameList) value;
			if (list.size() > i)
			{
				return list.get(i);
			}
		}
		else
		{
			if (i == 0)
			{
				return value;
			}
		}
		return null;
	}

	public int size()
	{
		if (value instanceof ColumnNameList)
		{
			ColumnNameList list = (ColumnNameList) value;
			return list.size();
		}
		// Any non-list value, null included, counts as one item.
		return 1;
	}

	public XmlValueHolder(Object o)
	{
		this.value = o;
	}

	protected XmlValueHolder(byte[] src, int[] p_off)
		throws SQLException
	{
		value = ByteSerialBuffer.readValueWith(src, p_off, XmlTypeCodec.getInstance());
	}

	@Override
	public void process(ByteSerialBuffer w)
		throws SQLException
	{
		w.writeRawByte((byte) 0xa4);
		w.writeObjectWith(value, XmlTypeCodec.getInstance());
	}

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
		if (value != null)
		{
			XmlUtils.emit(conn, w, value, charsetName);
		}
	}

	private synchronized void writeValue(ObjectOutputStream out)
		throws IOException
	{
		out.writeObject(value);
	}

	private synchronized void readValue(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		value = in.readObject();
	}

	public void removeValue(Object o)
	{
		// Removing the only single value clears the holder. In a list, only the first identical
		// item is removed. A list left empty turns back into null, while a one-item list stays a
		// list.
		if (value == o)
		{
			value = null;
		}
		else
		{
			if (value instanceof ColumnNameList)
			{
				ColumnNameList list = (ColumnNameList) value;
				for (int i = 0; i < list.size(); i++)
				{
					if (list.get(i) == o)
					{
						list.remove(i);
						break;
					}
				}
				if (list.size() == 0)
				{
					value = null;
				}
			}
		}
	}

	public void addValue(Object o)
	{
		if (value == null)
		{
			value = o;
		}
		else
		{
			ColumnNameList list;
			if (value instanceof ColumnNameList)
			{
				list = (ColumnNameList) value;
			}
			else
			{
				// A second value turns the single value into a two-item list, with the old value
				// first.
				list = new ObjectList(2);
				list.add(value);
				value = list;
			}
			list.add(o);
		}
	}

	public void insertValue(int i, Object o)
	{
		// Only index 0 may fill an empty holder directly. Any other index starts a new list and
		// leaves the position to list.insert.
		if (value == null && i == 0)
		{
			value = o;
		}
		else
		{
			ColumnNameList list;
			if (value instanceof ColumnNameList)
			{
				list = (ColumnNameList) value;
			}
			else
			{
				list = new ObjectList();
				if (value != null)
				{
					list.add(value);
				}
				value = list;
			}
			list.insert(i, o);
		}
	}

	public void insertAfterValue(Object o, Object sel)
	{
		// If sel is not found, nothing is added, in the list case and the single-value case alike.
		if (value instanceof ColumnNameList)
		{
			ColumnNameList list = (ColumnNameList) value;
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i) == sel)
				{
					list.insert(i + 1, o);
					return;
				}
			}
		}
		else
		{
			if (value == sel)
			{
				ColumnNameList list = new ObjectList(2);
				list.add(value);
				list.add(o);
				value = list;
			}
		}
	}

	public void insertBeforeValue(XmlElement elem, XmlElement sel)
	{
		if (value == null)
		{
			value = elem;
		}
		else
		{
			ColumnNameList list;
			if (value instanceof ColumnNameList)
			{
				list = (ColumnNameList) value;
			}
			else
			{
				list = new ObjectList();
				list.add(value);
				value = list;
			}
			// If sel is absent, the loop ends at list.size() and elem is appended at the end. For
			// example, list [a, b] with sel c gives [a, b, elem].
			int i = 0;
			for (; i < list.size(); i++)
			{
				if (list.get(i) == sel)
				{
					break;
				}
			}
			list.insert(i, elem);
		}
	}
}
