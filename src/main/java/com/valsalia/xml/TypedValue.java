/*
 * Pairs an int kind with a list of values, both set by the constructor.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

public class TypedValue
{
	protected int kind;
	protected ObjectList values;

	public TypedValue(int kind, ObjectList values)
	{
		this.kind = kind;
		this.values = values;
	}
}
