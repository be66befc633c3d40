package com.valsalia.sql;

import java.sql.SQLWarning;

/**
 * <CODE>RowBuffer</CODE>用于管理内存中的记录数据。
 */
public abstract class AbstractRowBuffer
{
	/** 是否已关闭。*/
	public transient boolean closed=false;
	/**
	 * 行数。
	 */
	public int rowCount;
	/**
	 * 列数。
	 */
	public int columnCount;
	/**
	 * 当前记录位置。
	 */
	public int currentRow;
	/**
	 * 当前记录总数。
	 */
	public int flags;
	
	/**
	 * 各行的值。
	 */
	public Object[][]   values=null;

	/** Set when a query reads the _LockFlag_ pseudo-column of these rows. */
	public boolean lockFlagRequested;

	/** Set when a query reads character columns of these rows as text. */
	public boolean charRequested;
	
	/**
	 * 各行各列的标志。
	 */
	public boolean[][]  nulls=null;
	
	/**
	 * 监听器列表。行作废时均会通知。
	 */
	protected RowListener[] listeners;
	
	/**
	 * 本类的警告。
	 */
	private SQLWarning warnings=null;
	
	
	public AbstractRowBuffer(int rowCount,int columnCount)
	{
		this.rowCount=rowCount;
		this.columnCount=columnCount;
		nulls=new boolean[rowCount][columnCount];
		values=new Object[rowCount][columnCount];
	}
	/**
	 * 作废行集的标志。
	 * @param startRow 起始行。
	 * @param count 作废的行数。
	 */
	public void invalidateRows(int startRow,int count)
	{
		if(count==1)
		{
			// Clearing the null flags marks each column as not null; every listener hears of each
			// row that changed.
			for(int i=0;i<columnCount;i++) nulls[startRow][i]=false;
			if(listeners!=null) for(int i=0;i<listeners.length;i++) listeners[i].rowChanged(startRow);
		}
		else
		{
			int end=count+startRow;
			for(int i=startRow;i<end;i++)
				for(int j=0;j<columnCount;j++)
					nulls[i][j]=false;

			if(listeners!=null)
				for(int i=startRow;i<end;i++)for(int j=0;j<listeners.length;j++) listeners[j].rowChanged(i);
		}
	}
	
	/**
	 * 获取本对象的警告。
	 */
	protected SQLWarning getWarnings()
	{
		return warnings;
	}
	
	/**
	 * 添加一条警告。
	 * @param q 待添加的警告。
	 */
	public void addWarning(SQLWarning q)
	{
		// Later warnings are chained onto the first one.
		if(warnings==null) warnings=q;
		else warnings.setNextWarning(q);
	}
	
	/**
	 * 清空现有警告。
	 */
	protected void clearWarnings()
	{
		warnings=null;
	}
	
	/**
	 * 重置本实例。
	 */
	protected void reset()
	{
		// Reset also drops the listeners, so they must be registered again.
		warnings=null;
		listeners=null;
		flags=0;
		closed=false;
	}
}
