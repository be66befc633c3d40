/*
 * Provides row sources over integer row ids. create turns sorted id ranges into a list of single
 * ids when fewer than five rows are covered, and into a range-backed RowidScope otherwise.
 * computeScope narrows a [lower, upper] range by a numeric code and its operands into a PathSet of
 * ranges. intersect combines two scopes, or a scope with a bitmap source.
 */
package com.valsalia.sql;

import com.valsalia.util.PathSet;
import com.valsalia.global.FlagSet;

import java.sql.SQLException;

/**
用范围来存放一个表里的数据行集合的RowSource.
*/
public class RowidScope extends RowSource
{
	/**
	值范围.
	*/
	protected RowidSet scope;
	
	/**
	 * These scratch arrays are shared by computeScope1 and computeScope2. Each one is locked while
	 * in use, so concurrent callers cannot overwrite each other's operands.
	 */
	private static final int[] singleScratch	= new int[1];
	private static final int[] pairScratch		= new int[2];
	
	/**
	根据键值范围来选取行.
	*/
	public static final RowSource create(String tableName,PathSet scope)
	{
		// The ranges are sorted by their start so ids are set in ascending order. Only ranges
		// whose start is at most their end count: {3,5} and {9,8} give 3 rows.
		scope.sort(new int[] {0},new boolean[]{false});
	
		int rowCount=0;
		for (int i=0;i<scope.getColumnCount();i++)
		{
			if (scope.getRow(i)[0] <= scope.getRow(i)[1])
			{
				rowCount += (scope.getRow(i)[1]-scope.getRow(i)[0]+1);
			}
		}
		
		// Below five rows each id is set separately in a FlagSet; a count of zero gives an empty
		// FlagSet.
		if (rowCount<5)
		{
			//行数较少时逐个存放
			FlagSet idList = new FlagSet(rowCount);
			
			if(rowCount>0)
			{
				for (int i=0;i<scope.getColumnCount();i++)
				{
					for (int v=scope.getRow(i)[0];v<=scope.getRow(i)[1];v++)
					{
						idList.set(v);
					}	
				}
			}
			
			return new ListRowSource(tableName,idList,0);
		}
		
		return new RowidScope(tableName,new RowidSet(scope,rowCount),78);
	}
	
	/**
	对计算出来的整数范围.
	*/
	protected static final PathSet computeScope1(int lower,int upper,int op,int operand0) throws SQLException 
	{
		PathSet reply;
		synchronized(singleScratch)
		{
			singleScratch[0] = operand0;
			reply=computeScope(lower,upper,op,singleScratch);
		}
		return reply;
	}
	
	protected static final PathSet computeScope2(int lower,int upper,int op,int operand0,int operand1) throws SQLException 
	{
		PathSet reply;
		synchronized(pairScratch)
		{
			pairScratch[0] = operand0;
			pairScratch[1] = operand1;
			reply=computeScope(lower,upper,op,pairScratch);
		}
		return reply;
	}
	
	/**
	 * Each code sets one or both bounds from the operands and returns a single range. The two
	 * exceptions are 1035 with a value strictly inside the range, which splits it in two, and
	 * 1081, which returns one single-id range per operand. Example: [1,10] with code 1031 and
	 * operand 4 gives [5,10].
	 */
	protected static final PathSet computeScope(int lower,int upper,int op,int[] operand) throws SQLException 
	{
		PathSet reply = new PathSet(5);
		
		switch(op)
		{
		case 1031:
		{
			lower = operand[0]+1;
		}
		break;
		
		case 1032:
		{
			upper = operand[0]-1;
		}
		break;
		
		// Codes 1036 and 1037 fall through into 1034, so both bounds become the operand, giving
		// the range [v, v].
		case 1036:
		case 1037:
		{
			lower = operand[0];
		}
		//NOBREAK!!!
		
		case 1034:
		{
			upper = operand[0];
		}
		break;
		
		case 1033:
		{
			lower = operand[0];
		}
		break;
		
		// A value at the lower end moves lower past it, a value at the upper end moves upper below
		// it, and a value strictly inside returns two ranges. Example: [1,10] with 5 gives [1,4]
		// and [6,10]; with 1 it gives [2,10]; with 20 it stays [1,10].
		case 1035:
		{
			int prevRow = operand[0]-1;
			int nextRow = operand[0]+1;
			
			if (nextRow>lower && prevRow<upper)
			{
				if (prevRow<lower)
				{
					if (nextRow>lower)
					{
						lower = nextRow;
					}
					break;
				}
				else
				if (nextRow>upper)
				{
					if (upper>prevRow)
					{
						upper = prevRow;
					}
					break;
				}
				else
				{
					reply.addPair(lower,prevRow);
					reply.addPair(nextRow,upper);
					return reply;
				}
			}
		}
		break;
		
		// Clips the range to [operand[0], operand[1]] and keeps the tighter bound on each side.
		case 1078:
		{
			if (operand[0]>lower)
			{
				lower = operand[0];
			}
			
			if (operand[1]<upper)
			{
				upper = operand[1];
			}
		}
		break;
		
		case 1081:
		{
			for (int j = 0; j < operand.length; j++)
			{
				reply.addPair(operand[j],operand[j]);
			}
			return reply;
		}
		
		default:
		{
			throw com.valsalia.global.DriverRegistry.newSqlException("IntScopeRowidList can't support calculate type "+op,270337);
		}
		}
		
		// A range whose lower bound ends above its upper bound is still added; create counts such
		// a range as zero rows.
		reply.addPair(lower,upper);
		return reply;
	}
	
	public RowidScope(String tableName,RowidSet scope, int type)
	{
		super(tableName,type,scope.getByteSize());
		this.scope=scope;
	}
	
    public int byteSize()
    {
    	return scope.getByteSize();
    }
    
    public int size()
    {
    	return scope.size();
    }
    
	/**
	 * The count of matches is capped by the base RowSource's limit.
	 */
	protected int countMatches() 
	{
		return Math.min(scope.size(), limit);
	}
	
	public KeyEntry finish(int recordCount)
	{
		return new LongListWrapper(this.scope,true,cursorFor(this,recordCount));
	}
	
	/**
	求两个范围的交集
	*/
	protected static final RowSource intersect(String tableName,RowidScope first, RowidScope second) 
	{
		// RowidSet.intersect can return a FlagSet or a RowidSet; each becomes the matching source
		// type, keeping first's type code.
		Object b = RowidSet.intersect(first.scope,second.scope);
		
		if (b instanceof FlagSet)
		{
			return new ListRowSource(tableName,(FlagSet)b,first.type);	
		}
		else
		{
			return new RowidScope(tableName,(RowidSet)b,first.type);	
		}
	}
	
	/**
	 * Intersecting with a bitmap source always gives a ListRowSource built from
	 * RowidSet.retainBits.
	 */
	protected static final RowSource intersectWith(String tableName,RowidScope first,BitmapRowSource source) 
	{
		return new ListRowSource(tableName,RowidSet.retainBits(first.scope,source.source),first.type);	
	}
}
