package com.valsalia.aggregate;

import com.valsalia.global.DottedName;

/**
 * The slot of a named statement parameter: its 0-based parameter number and its name.
 */
public class ParamSlot
{
	private int index;
	private DottedName name;

	public ParamSlot(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public DottedName getName()
	{
		return name;
	}

	public void setName(DottedName name)
	{
		this.name = name;
	}
}
