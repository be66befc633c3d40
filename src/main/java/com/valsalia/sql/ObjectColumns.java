/*
 * Row buffer with one extra object slot per row, written by setValue, read by getValue, and filled
 * from row 0 of another ObjectColumns by copyFrom.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class ObjectColumns extends KeyedRowBuffer
{
	public Object[] objects=null;
	public ObjectColumns(int rowCount,int columnCount)
	{
		super(rowCount,columnCount);
		objects=new Object[rowCount];
	}
	@Override
	protected void setValue(int columnIndex,Object value)
	{
		// columnIndex picks a row slot in objects. An array the same length as the current one is
		// copied into it in place; otherwise the slot gets ArrayUtil.copyArray of it.
		// invalidateRows then resets that row's null flags and notifies listeners.
		if(value instanceof Object[])
		{
			if(objects[columnIndex]!=null&&((Object[])value).length ==((Object[])objects[columnIndex]).length)
			{
				System.arraycopy(value, 0, objects[columnIndex], 0, ((Object[])objects[columnIndex]).length);
			}
			else
			{
				objects[columnIndex]=ArrayUtil.copyArray((Object[])value);
			}
		}
		else
		{
			objects[columnIndex]=ByteKey.deepCopy(value);//只能用深拷贝
		}
		invalidateRows(columnIndex,1);
	}
	@Override
	protected void copyFrom(KeyedRowBuffer right)
	{
		// Copies only row 0 and makes it the single current row; the nulls and values copies use
		// this buffer's lengths.
		ObjectColumns source = (ObjectColumns) right;
		currentRow=0;
		flags=1;
		slots[0]=source.slots[0];
		if(source.objects[0] instanceof Object[])
		{
			if(objects[0]==null||((Object[])objects[0]).length!=((Object[])source.objects[0]).length)
			{
				objects[0]=new Object[((Object[])source.objects[0]).length];
			}
			System.arraycopy(source.objects[0], 0, objects[0], 0, ((Object[])objects[0]).length);
		}
		else
		{
			objects[0]=ByteKey.deepCopy(source.objects[0]);
		}
		System.arraycopy(source.nulls[0],0,nulls[0],0,nulls[0].length);
		System.arraycopy(source.values[0],0,values[0],0,values[0].length);
		if(listeners!=null)
		{
			for(int i=0;i<listeners.length;i++)
			{
				listeners[i].rowChanged(currentRow);
			}
		}
	}
	@Override
	protected Object getValue(int columnIndex)
	{
		return objects[columnIndex];
	}
}
