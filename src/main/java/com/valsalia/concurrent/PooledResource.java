/*
 * Base for pooled, lockable resources that decide how they are released after their timeout. A
 * timeout of 0 uses the default, a negative one stores the object in the cache at once, and a
 * positive one hands the object to a TimeoutMonitor. The shared and private monitors are static
 * and created lazily under a static monitor object, so all subclasses use the same two. The
 * readable and writable checks ask the inherited lock whether it can be acquired or is busy.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.PositionSeekable;
import com.valsalia.global.TimeoutMonitor;

public abstract class PooledResource extends LockedObject implements PositionSeekable{
	protected final static int MODE_READ = 1;
	protected final static int MODE_WRITE = 2;
	protected final static int MODE_APPEND = 3;
	protected final static int MODE_EXCLUSIVE = 4;
	/**
	 * Guards creation of the two static monitors; it is separate from the inherited lock field
	 * used below.
	 */
	private static transient Object lock = new Object();
	final protected static int MODE_DEFAULT = MODE_READ;
	private int defaultTimeout;
	protected boolean useSharedPool = true;
	private static transient TimeoutMonitor sharedPool = null;
	private static transient TimeoutMonitor privatePool = null;
	protected PooledResource(String osid,String originalFileName,int openMode,int timeout,int defaultTimeout) throws SQLException{
		super(osid,originalFileName,openMode,timeout);
		this.defaultTimeout = defaultTimeout;
	}

	@Override
	protected void scheduleTimeout(int milliseconds) throws SQLException{
		if(milliseconds == 0){
			milliseconds = defaultTimeout;
		}
		// For example, with a default of -1 a call with 0 becomes -1, so the object goes straight
		// to the cache.
		if(milliseconds < 0)getCache().store(this,true);
		else{
			TimeoutMonitor pool;
			synchronized(lock){
				if(useSharedPool){
					if(sharedPool == null){
						sharedPool = new TimeoutMonitor();
					}
					pool = sharedPool;
				}else{
					if(privatePool == null){
						privatePool = new TimeoutMonitor();
					}
					pool = privatePool;
				}
			}
			// The flag chooses the monitor and is also passed along to it.
			pool.schedule(this,MODE_READ,milliseconds,useSharedPool);
		}
	}
	@Override
	synchronized public void seek(int mode){
		// The object is stored in the cache only for a READ request that finds it not readable;
		// store errors are ignored.
		if(!isReadable(mode)){
			if(mode == MODE_READ){
				try{
					getCache().store(this,true);
				}catch(SQLException ex){
				}
			}
		}
	}
	@Override
	public boolean isReadable(int mode){
		// super.lock is the inherited lock field, not this class's static monitor; READ counts as
		// readable when that lock cannot be acquired or the resource is closed.
		if(mode == MODE_READ)return !super.lock.canAcquire() || isClosed();
		return true;
	}
	@Override
	public boolean isWritable(int mode){
		if(mode == MODE_READ)return super.lock.isBusy();
		return false;
	}
}
