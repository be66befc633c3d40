/*
 * Keeps two maps from table paths to definitions. One is the registered set, used by create, drop
 * and pattern lookup under the object's lock. The other is a separate cache guarded by its own
 * lock. findTable treats each registered key as a wildcard pattern, where * and ? act as % and _,
 * and literal % and _ are escaped.
 */
package com.valsalia.sql;

import com.valsalia.global.CacheMap;

import java.sql.SQLException;

public class TableCatalog
{
	private CacheMap tables = new CacheMap(2,true);
	
	//缓存的表定义
	private CacheMap tableCache = new CacheMap(50,true);
	
	/**
	 * Returns 1 when the definition is stored, and 0 when ifNotExists is set and the path is
	 * present; without ifNotExists an existing entry is replaced.
	 */
	public synchronized int createTable(boolean ifNotExists, String dtbPath, Object tableDefine) throws SQLException
	{
		if(tables.get(dtbPath) == null || !ifNotExists)
		{
			tables.put(dtbPath, tableDefine);
			return 1;
		}
		return 0;
	}
	
	/**
	 * Returns 1 when the path is found and 0 when it is absent with ifExists; an absent path
	 * without ifExists raises an SQLException.
	 */
	public synchronized int dropTable(boolean ifExists, String dtbPath) throws SQLException
	{  
		if(tables.find(dtbPath) == null)
		{
			if (ifExists)
			{
				return 0;
			}	
		}
		else
		{
			return 1;
		}
		
		throw com.valsalia.global.DriverRegistry.newSqlException("Failed to drop table " + dtbPath + 
		" because it doesn't exist.",212992);
	}
	
	public synchronized Object findTable(String dtbPath) throws SQLException
	{
		Object tableObj=null;
		
		// Returns the first registered entry whose key, used as a pattern, matches the path, or
		// null; when several keys match, the order of keys() decides which one.
		if(tables.size() > 0)
		{
			Object[] names = tables.keys();
			for(int i = 0; i < names.length; i++)
			{
				if(matchesLike(dtbPath,(String)names[i]))
				{
					return tables.get(names[i]);
				}
			}
		}
		
		return tableObj;
	}
	
	/**
	 * Uses the same insert rule as createTable, on the cache and under the cache's lock.
	 */
	public int putCachedTable(boolean ifNotExists, String dtbPath,Object tableDefine) throws SQLException
	{
		synchronized (tableCache)
		{
			if(tableCache.get(dtbPath) == null || !ifNotExists)
			{
				tableCache.put(dtbPath, tableDefine);
				return 1;
			}	
			return 0;
		}
	}
	
	public Object getCachedTable(String dtbPath)
	{
		synchronized (tableCache)
		{
			return tableCache.get(dtbPath);	
		}
	}
	
	public Object removeCachedTable(String dtbPath)
	{
		synchronized (tableCache)
		{
			return tableCache.find(dtbPath);	
		}
	}
	
	/**
	 * True when the string holds * or ?, the characters that matchesLike turns into wildcards.
	 */
	public static final boolean hasWildcard(String s)
	{
		return ((s).indexOf('*')>=0 || (s).indexOf('?')>=0);
	}
	
	/**
	 * Escapes literal % and _ with a backslash before converting, so only * and ? act as
	 * wildcards. Example: t_* becomes t\_%, which matches t_1 but not tx1. The escape character is
	 * passed only when one was added.
	 */
	public static final boolean matchesLike(String tablePath, String likePattern) throws SQLException
	{
		Character lipCh = null;
		if(likePattern.indexOf('%') >=0)
		{
			lipCh = new Character('\\');
			likePattern = com.valsalia.global.ByteStringCodec.replace(likePattern, "%", "\\%");
		}
		
		if(likePattern.indexOf('_') >=0)
		{
			if (lipCh==null)
			{
				lipCh = new Character('\\');
			}
			likePattern = com.valsalia.global.ByteStringCodec.replace(likePattern, "_", "\\_");
		}		
		
		//*和?转换为LIKE的%和_
		if (likePattern.indexOf('*') >=0)
		{
			likePattern = com.valsalia.global.ByteStringCodec.replace(likePattern, "*", "%");
		}
		
		if (likePattern.indexOf('?') >=0)
		{
			likePattern = com.valsalia.global.ByteStringCodec.replace(likePattern, "?", "_");
		}
		
		return com.valsalia.aggregate.BinaryOperation.createLike(1072,tablePath,likePattern,lipCh,null).evaluate(96,null)==Boolean.TRUE;
	}
}
