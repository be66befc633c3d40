/*
 * Plan node that holds either leaf data (columns, keys, partitions, row location, parameters and
 * offsets) or, through the second constructor, child nodes with their indexes. release clears
 * references down the whole tree.
 */
package com.valsalia.sql;

/**
 * <CODE>QueryNode</CODE>是查询的结点信息。
 */
class QueryNode extends BaseNode
{
	protected transient ColumnValue[] columns=null;
	protected transient String name;
	protected transient FilterPlan owner=null;
	protected transient int[] keyIndexes=null;
	protected transient int[][] partitions=null;
	protected transient RowArrays location=null;
	protected transient ConnectByClause source;
	transient boolean detached;
	transient boolean active;
	transient boolean dirty;
	transient int startOffset;
	transient int endOffset;
	transient Object[] params;
	transient short priority;
	transient boolean cacheable;
	//////////////////////////////////////////////
	// 容器节点使用
	protected QueryNode[] children;           // 子节点
	protected int[]       childIndexes;       // 子节点索引
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	protected QueryNode(StatementData statementData,ColumnValue[] columns,String name,FilterPlan owner,
		ConnectByClause source,int[] keyIndexes,int[][] partitions,RowArrays location,boolean detached,
		boolean active,int startIndex,int endIndex,Object[] params,short priority,boolean cacheable)
	{
		this.statementData=statementData;
		this.columns=columns;
		this.name=name;
		this.owner=owner;
		this.source=source;
		this.keyIndexes=keyIndexes;
		this.partitions=partitions;
		this.location=location;
		this.detached=detached;
		// A detached node is never active, whatever active is passed.
		this.active=!detached&&active;
		this.startOffset=startIndex;
		this.endOffset=endIndex;
		this.params=params;
		this.priority=priority;
		this.cacheable=cacheable;
	}
	protected QueryNode(StatementData statementData,QueryNode[] children,int[] childIndexes)
	{
		this.statementData=statementData;
		// Container nodes are detached and so stay inactive, are not cacheable, cover offsets up
		// to Integer.MAX_VALUE and get priority 100.
		detached=true;
		cacheable=false;
		this.children=children;
		this.childIndexes=childIndexes;
		endOffset=Integer.MAX_VALUE;
		priority=100;
	}
	@Override
	protected void release(int releaseInstance)
	{
		// Clears the leaf references but leaves name, source, params and statementData set;
		// children are released with the same argument, then dropped.
		super.release(releaseInstance);
		columns=null;
		owner=null;
		keyIndexes=null;
		partitions=null;
		location=null;
		if(children!=null)
		{
			for(int i=0;i<children.length;i++)
			{
				if(children[i]!=null)
				{
					children[i].release(releaseInstance);
					children[i]=null;
				}
			}
			children=null;
		}
		childIndexes=null;
	}
}
