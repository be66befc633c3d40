/*
 * Declares offset reads, a two-size read, close and a timed lock attempt, each of which fails with
 * SQLException.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public interface FileIO {
	int read(long offset,byte[] buffer)throws SQLException;
	int readAt(long offset,byte[] data,int wantSize,int leastSize)throws SQLException;
	void close()throws SQLException;
	boolean tryLock(int timeout)throws SQLException;
}
