/*
 * Adds an optional request scheduler to a row-buffered table as a filter, so that queries see rows
 * the filter has changed or marked. Whenever a filter is set, the base row count comes from the
 * filter's getTimeout. While the filter is not idle, merged row sources drop keys the filter marks
 * or holds values for and add its active rows that pass the condition. Cursor rows take the
 * filter's values and lose marked slots, and records that are read take a copy of the filter's
 * value. Closing or reopening the table hands it back to the filter as a request, clears the field
 * and registers the table as a cursor again with the session.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.collection.ByteKeySet;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.msg.QualifiedName;

import java.sql.SQLException;

/**
能加过滤器的表
*/
public class FilterableTable extends RowBufferTable
{
	//一个活动的过滤器
	private RequestScheduler filter;
	
	public FilterableTable(Transaction conn, String name, QualifiedName fullName, int limit, StorageConfig storage)
	{
		super(conn, name, fullName, limit, storage);
	}
	
	/**
	 * The session must be a KeyedTable: the cast comes after the base session is already set, so a
	 * wrong type fails only after that.
	 */
	public void setSession(BaseStatement result)
	{
		super.setSession(result);
		((KeyedTable)result).addCursor(this);
	}
	
	/**
	设置过滤器
	*/
	protected void setFilter(RequestScheduler filter)
	{
		this.filter=filter;
	}
	
	/**
	获取记录数
	*/
	protected int getBaseRowCount(boolean irrelevant) throws SQLException 
	{
		if (filter==null)
		{
			return super.getBaseRowCount(irrelevant);
		}
		else
		{
			return filter.getTimeout();
		}
	}
	
	/**
	是否有缓冲
	*/
	protected boolean isBufferEmpty()
	{
		return super.isBufferEmpty() && (filter==null || filter.isIdle());
	}
	
	/**
	覆盖合并行缓冲方法。以使查询中能匹配过滤器中的记录
	*/
	protected RowSource mergeBufferedRows(RowSource rows, KeyedRowBuffer orToBuf,
    		FilterCondition condition, int limit, String columnAlias) throws SQLException
	{
		if (filter==null || filter.isIdle())
		{
			return super.mergeBufferedRows(rows,orToBuf, condition, limit, columnAlias);
		}
		else
		{
			// Collects the incoming keys that are kept plus the matching filter rows; its size
			// comes from the incoming row count.
			ByteKeySet pair = new ByteKeySet(rows.size());
			boolean found;
			byte[] key;
			
			// found stays true only if no key was dropped and no filter row was added, and in that
			// case the original rows pass through unchanged.
			found=true;
			rows.reset();
			while (rows.hasNext())
			{
				key = rows.currentBytes();
				
				// Any key the filter marks, or holds an entry for in idMap, is left out of the
				// set.
				if (filter.isKeyMarked(key))
				{
					found=false;
					continue;
				}
				else
				if ((ByteKey)filter.idMap.get(key)!=null)
				{
					found=false;
					continue;
				}
				pair.add(key);	
			}
			
			ByteKey tax;
			// Each active filter row whose key the session has not locked is loaded into orToBuf
			// as the cursor row and tested against the condition; only rows that pass are added.
			for (int i=0;i<filter.activeSet.size();i++)
			{
				tax = (ByteKey)filter.activeSet.get(i);
				
				if (!((KeyedTable) getSession()).isLocked((byte[]) tax.valueA))
				{
					setCursorRow(orToBuf,tax);
								
					//如果不满足条件，继续	
					if (!SqlOps.asBoolean(condition,96,columnAlias))
					{
						continue;
					}
					
					found = false;
					pair.add(tax.bytes);
				}
			}
			
			// A FilteredRowSource with the same name and type replaces rows only when the key set
			// differs from the input.
			if (!found)
			{
				rows = new FilteredRowSource(rows.name,pair,rows.type);
			}
		}
		
		return super.mergeBufferedRows(rows,orToBuf, condition, limit, columnAlias);
	}
	
	/**
	重写刷新缓冲行的方法。从过滤器中获取修改后的值
	*/
	protected void refreshCursorRows(KeyedRowBuffer orToBuf) throws SQLException 
	{
		if (filter!=null && !filter.isIdle())
		{
			boolean[] deleted = null;
			ByteKey tax;
			
			// First pass: every slot the filter holds a value for takes that value, and marked
			// slots are flagged; the flag array is created only when the first marked slot is
			// found.
			for (int i=0;i<orToBuf.flags;i++)
			{
				tax = (ByteKey)filter.idMap.get(orToBuf.slots[i]);
			
				if (tax!=null)
				{
					orToBuf.setValue(i,tax.valueA);
				}
				
				if (filter.isKeyMarked(orToBuf.slots[i]))
				{
					if (deleted==null)
					{
						deleted = new boolean[orToBuf.flags]; 
					}
					deleted[i] = true;
				}

			}
			
			if (deleted!=null)
			{
				//移除被删除的ROW
				int x=0;
				// Second pass moves the unmarked slots to the front in order and then shrinks
				// flags. Example: with flags 4 and slot 1 marked, slots 2 and 3 move to 1 and 2,
				// and flags becomes 3.
				for (int i=0;i<orToBuf.flags;i++)
				{
					if (!deleted[i])
					{
						if (x!=i)
						{
							orToBuf.setValue(x,orToBuf.getValue(i));	
						}
						
						x++;	
					}
				}
				
				orToBuf.flags=x;
			}
		}
		
		super.refreshCursorRows(orToBuf);
	}
	
	/**
	根据修改值返回数据列表
	*/
	public Object readRecord(byte[] key, Object map) throws SQLException
	{
		if (filter!=null && !filter.isIdle())
		{
			// A value the filter holds for this key replaces the passed map with ByteKey.deepCopy
			// of that value before the base read.
			ByteKey mr = (ByteKey)filter.idMap.get(key);
		
			if (mr!=null)
			{
				map=ByteKey.deepCopy(mr.valueA);
			}
		}
		
		return super.readRecord(key, map);
	}
	
	/**
	关闭表
	*/
	public void onClose()
	{
		super.onClose();
		
		// The filter gets this table back as a request and is then cleared, so later calls take
		// the base paths; a failed cursor registration is ignored.
		if (filter!=null)
		{
			filter.addRequest(this);
			filter=null;
			
			try 
			{
				((KeyedTable) getSession()).registerCursor(this);
			} 
			catch(SQLException e1)
			{
			}
		}
	}
	
	/**
	重置表
	*/
	public void onOpen()
	{
		super.onOpen();
		
		// Does the same hand-back as onClose, after the base reopen.
		if (filter!=null)
		{
			filter.addRequest(this);
			filter = null;
			
			try 
			{
				((KeyedTable) getSession()).registerCursor(this);
			} 
			catch(SQLException e1)
			{
			}
		}
		
	}

}
