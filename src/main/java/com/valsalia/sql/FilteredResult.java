/*
 * Cursor that overlays a FetchBuffer's changes on its base rows while the buffer is attached and
 * not idle. Row ids above the buffer's fetch limit are left out as deleted. Ids found in rowIndex
 * take the buffered key values. Pending rows not yet in the table are kept when they pass the
 * filter condition. onOpen and onClose hand the cursor to the buffer, detach it and flush records.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.FlagSet;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.msg.QualifiedName;

import java.sql.SQLException;

public class FilteredResult extends TempRecordCursor
{
	private FetchBuffer filter;
	public FilteredResult(Transaction owner,String mainTableName,QualifiedName columnNames,
	    int cursorType,StorageConfig cfg)
	{
		super(owner,mainTableName,columnNames,cursorType,cfg);
	}
	@Override
	public void setSession(BaseStatement owner)
	{
		super.setSession(owner);
		((AbstractCachedTable)owner).removeListener(this);
	}
	protected void setFilter(FetchBuffer filter)
	{
		this.filter=filter;
	}
	@Override
	protected int countBaseRows(boolean onlyDeleted)throws SQLException
	{
		if(filter==null)
		{
			return super.countBaseRows(onlyDeleted);
		}
		else
		{
			return filter.getFetchLimit();
		}
	}
	@Override
	protected boolean isEmpty()
	{
		// The cursor counts as empty only when the base is empty and no active buffer could still
		// supply rows.
		return super.isEmpty()&&(filter==null||filter.isIdle());
	}
	
	/**
	 * The parameter filter is the WHERE condition and this.filter is the buffer. hasNewRow stays
	 * true only if every base id is kept and no pending row is added; otherwise the kept ids
	 * become a new ListRowSource. Example: ids 1,2,3 with fetch limit 2 drop id 3, giving {1,2}.
	 */
	@Override
	protected RowSource filterRecordSet(RowSource row,IntArrayStorage selected,
	    FilterCondition filter,int limit,String mainTableName)throws SQLException
	{
		if(this.filter!=null&&!this.filter.isIdle())
		{
			FlagSet newFlags=new FlagSet(row.size());
			ColumnKey r;
			boolean hasNewRow=true;
			row.reset();
			while(row.hasNext())
			{
				int newRowIdentifier=row.currentInt();
				if(newRowIdentifier>this.filter.getFetchLimit())
				{
					hasNewRow=false;
					continue;
				}
				//如果包含已更改过的记录，将其略过
				r=(ColumnKey)this.filter.rowIndex.lookup(newRowIdentifier);
				if(r!=null)
				{
					hasNewRow=false;
					continue;
				}
				newFlags.set(newRowIdentifier);
			}
			//再追加在内存中的数据
			for(int i=0;i<this.filter.pendingRows.size();i++)
			{
				r=(ColumnKey)this.filter.pendingRows.get(i);
				// Pending rows already in the table are skipped; each new one is loaded into
				// selected so the condition can be tested on it.
				if(!this.getTableImpl().contains(r.keyValues))
				{
					//在本地计算表达式值
					copyRecordToBuffer(selected,r);
					if(SqlOps.asBoolean(filter,96,mainTableName))
					{
						hasNewRow=false;
						newFlags.set(r.key);
					}
				}
			}
			//有变化时才重新构建数据集
			if(!hasNewRow)row=new ListRowSource(row.name,newFlags,row.type);
		}
		return super.filterRecordSet(row,selected,filter,limit,mainTableName);
	}
	@Override
	protected void fillCursorRows(IntArrayStorage selected)throws SQLException
	{
		if(filter!=null&&!filter.isIdle())
		{
			ColumnKey r;
			boolean[] deleted=null;
			// selected.flags is the live id count. Example: ids [1,5,2] with limit 3 mark id 5,
			// move 2 into slot 1 and set flags to 2.
			for(int i=0;i<selected.flags;i++)
			{
				r=(ColumnKey)this.filter.rowIndex.lookup(selected.values[i]);
				if(r!=null)
				{
					selected.setRecord(i,r.keyValues);//新数据行
				}
				//将已删除的记录标志起来
				if(selected.values[i]>this.filter.getFetchLimit())
				{
					if(deleted==null)deleted=new boolean[selected.flags];
					deleted[i]=true;//已删除记录
				}
			}
			if(deleted!=null)
			{
				int c=0;
				for(int i=0;i<selected.flags;i++)
				{
					if(!deleted[i])
					{
						if(c!=i)selected.setSlot(c,selected.values[i]);
						c++;
					}
				}
				selected.flags=c;
			}
		}
		super.fillCursorRows(selected);
	}
	@Override
	public Object[] getRecordValues(int selectedItems,Object[] columns)throws SQLException
	{
		if(filter!=null&&!filter.isIdle())
		{
			ColumnKey r=(ColumnKey)filter.rowIndex.lookup(selectedItems);
			if(r!=null)
			{
				columns=ArrayUtil.copyArray(r.keyValues);
			}
		}
		return super.getRecordValues(selectedItems,columns);
	}
	@Override
	public void onClose()
	{
		super.onClose();
		// Detaching first makes a second call do nothing; a flush error is dropped here, while
		// onOpen rethrows it as IllegalStateException.
		if(filter!=null)
		{
			filter.enqueueSend(this);
			filter=null;
			try{getTableImpl().flushRecords(this);}catch(SQLException e){}
		}
	}
	@Override
	public void onOpen()
	{
		super.onOpen();
		if(filter!=null)
		{
			filter.enqueueSend(this);
			filter=null;
			try{getTableImpl().flushRecords(this);}catch(SQLException e){throw new IllegalStateException(e);}
		}
	}
}
