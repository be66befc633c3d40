/*
 * Registry that maps type names to schema components and to sequential indexes, with side lists
 * for known names, names in declaration order and named groups. register rejects a second
 * definition of a name unless the name lies in the XML Schema namespace or was marked pending
 * first. markPending therefore has to run before the re-registration it should permit. External
 * indexes are the internal ones shifted left by 6 bits, and nameOfIndex and findTypeByIndex undo
 * that shift.
 */
package com.valsalia.xml;

import com.valsalia.global.CacheMap;
import com.valsalia.global.ObjectList;

class SchemaTypeRegistry
{
	public static final int KIND_SIMPLE = 0;
	public static final int KIND_COMPLEX = KIND_SIMPLE + 1;
	public static final int KIND_ELEMENT = KIND_COMPLEX + 1;
	public static final int KIND_ATTRIBUTE = KIND_ELEMENT + 1;
	public static final int KIND_GROUP = KIND_ATTRIBUTE + 1;

	protected SchemaTypeRegistry()
	{
		groups = new CacheMap();
		pendingNames = new ObjectList();
		order = new ObjectList();
	}

	synchronized void addName(String name)
	{
		names.add(name);
	}

	synchronized boolean hasName(String name)
	{
		return names.contains(name);
	}

	synchronized void register(String name, SchemaComponent component)
		throws XmlException
	{

		// A pending name skips the duplicate check and is then removed from the pending list, so
		// any later registration of that name is checked again.
		if (!pendingNames.contains(name))
		{
			//only XMLSchema allowed duplicated definition
			if (typesByName.get(name) != null && !name.startsWith("{http://www.w3.org/2001/XMLSchema}"))
			{
				throw new XmlException(2, "err:XQST0035", "Type " + name + " defined more than once");
			}
		}

		if (pendingNames.contains(name))
		{
			pendingNames.removeElement(name);
		}

		// The index is the number of indexes handed out before, so a redefined name gets a new
		// index while the old one still maps to it.
		Integer index = new Integer(namesByIndex.size());
		typesByName.put(name, component);
		namesByIndex.put(index, name);
		indexByName.put(name, index);
	}

	SchemaComponent findType(String name)
	{
		return (SchemaComponent) typesByName.get(name);
	}

	SchemaComponent findTypeByIndex(int index)
	{
		return (SchemaComponent) typesByName.get(nameOfIndex(index));
	}

	// indexes are handed out shifted left by 6 bits
	String nameOfIndex(int i)
	{
		// Example: indexOf turns internal index 2 into 2 << 6 = 128, and 128 >> 6 = 2 maps back.
		// The low 6 bits are dropped, so 130 resolves to the same name.
		return (String) namesByIndex.get(new Integer(i >> 6));
	}

	Integer indexOf(String name)
	{
		Integer i = (Integer) indexByName.get(name);
		if (i != null)
		{
			// Boxing through a decimal string gives the same value as the shifted int.
			return Integer.valueOf(String.valueOf(i.intValue() << 6));
		}
		return null;
	}

	synchronized String namesAsString()
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < order.size(); i++)
		{
			if (i > 0)
			{
				b.append(" ");
			}
			b.append(order.get(i));
		}
		return b.toString();
	}

	synchronized void addOrder(String name)
	{

		order.add(name);
	}

	static public int defaultKind(int key, SchemaTypeRegistry reg)
	{
		// Both arguments are ignored, and the result is always KIND_GROUP, which is 4.
		return KIND_GROUP;
	}

	synchronized void addGroup(String name, ObjectList ls)
	{
		groups.putValue(name, ls);
	}

	ObjectList getGroup(String qname)
	{
		Object ls = groups.get(qname);
		if (ls != null)
		{
			return (ObjectList) ls;
		}
		return null;
	}

	void markPending(String name)
	{
		pendingNames.add(name);
	}

	/**
	 * Initializers at the declaration run before the constructor body, so every map and list
	 * exists once construction ends.
	 */
	private CacheMap typesByName = new CacheMap();
	private CacheMap namesByIndex = new CacheMap();
	private CacheMap indexByName = new CacheMap();
	private CacheMap groups;

	private ObjectList names = new ObjectList();

	private ObjectList pendingNames;
	private ObjectList order;
}
