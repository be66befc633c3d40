package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
提取缓冲.
*/
public class FetchBuffer
{
	//上级
	private BaseStatement connection;
	
	//一次请求的大小
	protected int fetchLimit;
	
	//--------------------------------------------------------
	//请求队列
	private LinkedObjectList sendQueue = new LinkedObjectList();
	//未提取的操作
	protected ObjectList pendingRows = new ObjectList();
	
	//通过键值查找已添加的记录
	protected IntHashtable rowIndex = new IntHashtable();
		
	public FetchBuffer(BaseStatement connection) throws SQLException 
	{
		this.connection=connection;
		// The fetch limit comes from the connection, with 3000 passed as the default.
		this.fetchLimit = connection.getSize(true,3000);
	}
	
	/**
	获取缓冲区大小
	*/
	protected int getFetchLimit()
	{
		return fetchLimit;
	}
	
	/**
	入列
	*/
	protected void enqueueSend(FilteredResult r)
	{
		sendQueue.addLast(r);
	}
	
	/**
	移出队列,队列变空时通知上级
	*/
	protected void removeSend(FilteredResult r)
	{
		// The lock makes the removal and the empty check one step. The observer is removed from
		// the table once the queue drains.
		synchronized (sendQueue)
		{
			sendQueue.remove(r);
			
			if (sendQueue.size()==0)
			{
				((AbstractCachedTable) connection).removeObserver(this);
			}
		}
	}
	
	/**
	是否没有待提取的记录
	*/
	protected boolean isIdle()
	{
		synchronized (pendingRows)
		{
			return pendingRows.size()==0;
		}
	}
	
	/**
	添加记录
	*/
	protected void addRow(ColumnKey c)
	{
		synchronized (pendingRows)
		{
			// Keys outside 1..fetchLimit are ignored. A repeated key is also ignored, so the first
			// row added for a key is kept.
			if (c.key<=fetchLimit && c.key>0 && rowIndex.get(c.key)==null)
			{
				pendingRows.add(c);
				rowIndex.put(c.key,c);	
			}
		}
	}
}
