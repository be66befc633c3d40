/*
 * Base for files reached through a remote handle: it keeps the handle and an int of flags, passes
 * the handle's path, the mode and two lock timeouts to LazyInitializer, and lets subclasses
 * release an instance under the shared typeId, either after the configured delay or at once.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public abstract class BaseRemoteFile extends LazyInitializer{
	private int flags;

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public AbstractFile getHandle() {
		return handle;
	}

	protected AbstractFile handle=null;
	public static int typeId=6;

	protected BaseRemoteFile(String tracer,AbstractFile handle,int mode,int flags,StorageConfig options,int lockTimeout)throws SQLException{
		// handle must be non-null, because its path is read before the field is set.
		super(tracer,handle.getPath(),mode,options.lockTimeout,lockTimeout);
		setFlags(flags);
		this.handle=handle;
	}

	/**
	 * Delayed close of zero in releaseNow closes at once; releaseWithDelay uses the configured
	 * delay.
	 */
	protected static final void releaseWithDelay(BaseRemoteFile rf,StorageConfig options)throws SQLException{
		if(null!=rf)
			rf.release(typeId,options.delayedCloseMillis);
	}

	protected static final void releaseNow(BaseRemoteFile rf)throws SQLException{
		if(null!=rf)
			rf.release(typeId,0);
	}
}
