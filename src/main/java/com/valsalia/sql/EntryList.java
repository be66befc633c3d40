/*
 * Keeps entries under integer keys. Each key's slot holds either one AbstractCounter or an
 * ObjectList of entries that share the key. An IntMap maps each key to its slot position. A key is
 * an entry's count(), and a group uses its first member's count(). findIndex rebuilds the index
 * lazily when the indexed flag is false, and removing any slot except the last clears that flag
 * because later positions shift.
 */
package com.valsalia.sql;

import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * <CODE>EntryList</CODE>是以数字为关键字的列表，并用IntMap建立索引。
 */
class EntryList
{
	private ObjectList entries=new ObjectList();//元素可以是AbstractCounter或ObjectList<AbstractCounter>
	//为加速访问进行索引
	private IntMap index=new IntMap(16);
	//索引是否有效
	private boolean indexed;
	protected int size()
	{
		return entries.size();
	}
	protected synchronized void clear()
	{
		entries.clear();
		index.clear();
	}
	protected synchronized int findIndex(int key)
	{
		if(!indexed)
		{
			indexed=true;
			index.clear();
			for(int i=0;i<entries.size();i++)
			{
				int k;
				Object obj=entries.get(i);
				if(obj instanceof AbstractCounter)
				{
					k=((AbstractCounter)obj).count();
				}
				else
				{
					k=((AbstractCounter)((ObjectList)obj).get(0)).count();
				}
				index.put(k,i);
			}
		}
		return index.get(key);
	}
	protected synchronized void add(AbstractCounter newEntry,int key)throws SQLException
	{
		// Example on an empty list: add(a,5) finds no slot, so a goes to position 0 with index
		// 5→0; add(b,5) then finds position 0, wraps a into [a] and appends b, leaving one slot
		// [a,b].
		int i=findIndex(key);
		Object obj;
		if(i>=0)
		{
			obj=entries.get(i);
			if(obj instanceof ObjectList)
			{
			}
			else
			{
				ObjectList list=new ObjectList();
				list.add(obj);//原来的值
				obj=list;
				entries.set(i,obj);
			}
			((ObjectList)obj).add(newEntry);
		}
		else
		{
			// findIndex has just set indexed, so the new slot's position is the current size; the
			// index key is newEntry.count(), not the key argument.
			if(indexed)index.put(newEntry.count(),entries.size());
			entries.add(newEntry);
		}
	}
	//如果本列表中无符合条件的值则返回null
	protected synchronized AbstractCounter remove(int key)throws SQLException
	{
		// A group gives up its last member, so entries sharing a key leave in reverse order of
		// adding; the slot itself goes only when it becomes empty.
		if(indexed)
		{
			int i=index.get(key);
			if(i>=0)
			{
				Object obj=entries.get(i);
				AbstractCounter e;
				if(obj instanceof AbstractCounter)
				{
					e=(AbstractCounter)obj;
					entries.removeAt(i);
					// Dropping the final slot shifts nothing, so only its key leaves the index;
					// otherwise later positions moved down and the index must be rebuilt.
					if(entries.size()==i)
					{
						index.remove(key);
					}
					else
					{
						indexed=false;
					}
				}
				else
				{
					ObjectList list=(ObjectList)obj;
					e=(AbstractCounter)list.removeAt(list.size()-1);
					if(list.size()==0)
					{
						entries.removeAt(i);
						if(entries.size()==i)
						{
							index.remove(key);
						}
						else
						{
							indexed=false;
						}
					}
				}
				return e;
			}
		}
		else
		{
			AbstractCounter entry;
			Object obj;
			// With no index the slots are scanned in order, and a group is matched by its last
			// member's count.
			for(int i=0;i<entries.size();i++)
			{
				ObjectList list=null;
				obj=entries.get(i);
				if(obj instanceof AbstractCounter)
				{
					entry=(AbstractCounter)obj;
				}
				else
				{
					list=(ObjectList)obj;
					entry=(AbstractCounter)list.get(list.size()-1);//取最后的
				}
				if(entry.count()==key)
				{
					if(list!=null&&list.size()>1)
					{
						list.removeAt(list.size()-1);
					}
					else
					{
						entries.removeAt(i);
					}
					return entry;
				}
			}
		}
		return null;
	}
	protected synchronized AbstractCounter removeById(int key)throws SQLException
	{
		if(indexed)
		{
			int i=index.get(key);
			if(i>=0)
			{
				Object obj=entries.get(i);
				AbstractCounter e;
				if(obj instanceof AbstractCounter)
				{
					e=(AbstractCounter)obj;
					entries.removeAt(i);
					if(entries.size()==i)
					{
						index.remove(key);
					}
					else
					{
						indexed=false;
					}
				}
				else
				{
					// Unlike remove, the whole group slot is dropped once its last member is
					// taken, so the other members leave the list with it.
					ObjectList list=(ObjectList)obj;
					e=(AbstractCounter)list.removeAt(list.size()-1);
					entries.removeAt(i);
					if(entries.size()==i)
					{
						index.remove(key);
					}
					else
					{
						indexed=false;
					}
				}
				return e;
			}
		}
		else
		{
			AbstractCounter e=null;
			Object obj;
			for(int i=0;i<entries.size();i++)
			{
				obj=entries.get(i);
				if(obj instanceof AbstractCounter)
				{
					e=(AbstractCounter)obj;
				}
				else
				{
					ObjectList list=(ObjectList)obj;
					e=(AbstractCounter)list.get(list.size()-1);
				}
				if(e.count()==key)
				{
					//直接删除，意味着和本列表脱离关系
					entries.removeAt(i);
					return e;
				}
			}
		}
		return null;
	}
	/**
	 * 直接访问对应的索引，比较快速。
	 */
	protected synchronized AbstractCounter peek(int i)
	{
		// A negative position means no slot and gives null; for a group the last member is
		// returned.
		if(i>=0)
		{
			Object obj=entries.get(i);
			AbstractCounter e;
			if(obj instanceof AbstractCounter)
			{
				e=(AbstractCounter)obj;
			}
			else
			{
				ObjectList list=(ObjectList)obj;
				e=(AbstractCounter)list.get(list.size()-1);
			}
			return e;
		}
		return null;
	}
	protected synchronized AbstractCounter getById(int key)
	{
		return peek(findIndex(key));
	}
}
