/*
 * Wraps one name, set once by the constructor.
 */
package com.valsalia.xml;

public class NamedRef
{
	protected String name;

	public NamedRef(String name)
	{
		this.name = name;
	}
}
