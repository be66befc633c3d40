/*
 * Runs XQueryUpdateRunner.parseDocument on a storage reference and a RandomAccessStorage, then
 * returns that runner's parser field. execute borrows a runner from a shared pool and creates one
 * from the stored StorageConfig when none is idle; the static run builds a new runner on every
 * call and pools nothing.
 */
package com.valsalia.xml.xquery;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.XmlParseBase;

public class QueryExecutor{
	
	StorageConfig context;
	
	// idle runners kept for reuse, at most 30
	private LinkedObjectList pool = new LinkedObjectList();

	private void release(XQueryUpdateRunner c) {
		synchronized (pool) {
			// If 30 runners are already idle, the released runner is not added and is left to the
			// garbage collector.
			if (pool.size() < 30)
				pool.addLast(c);
		}
		return;
	}
	
	private XQueryUpdateRunner acquire() {
		synchronized (pool) {
			if (pool.size() > 0)
				return (XQueryUpdateRunner) pool.removeFirst();
		}
		return new XQueryUpdateRunner(context);
	}
	
	public QueryExecutor(StorageConfig con) {
		this.context = con;
	}
	
	
	protected XmlParseBase execute(AbstractFile storageRef, RandomAccessStorage xq) throws Exception {
		XQueryUpdateRunner con = null;
		try{
			con = acquire();
			con.parseDocument(storageRef, xq);
			return con.parser;
		} finally {
			// The runner goes back to the pool even when parsing throws; con is still null only if
			// acquire itself failed.
			if(con != null)release(con);
		}
	}
	
	public static com.valsalia.xml.parse.XmlParseBase run(AbstractFile storageRef, RandomAccessStorage xq,StorageConfig c) throws XmlException{
		XQueryUpdateRunner con = new XQueryUpdateRunner(c);
		con.parseDocument(storageRef, xq);
		return con.parser;
	}
	
}
