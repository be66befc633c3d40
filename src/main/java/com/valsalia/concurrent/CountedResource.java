package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A wrapper for reference counted locks.
 *
 */
public class CountedResource extends Resource {
	Resource inner;
	LockManager pool;
	int refCount=0;

	/**
	 * The creator holds the first reference, so refCount starts at 1.
	 */
	protected CountedResource(Resource pos, LockManager parent){
		super(pos.getHandle());
		this.inner = pos;
		this.pool = parent;
		acquire();
	}

	/**
	 * Returns the position of the wrapped lock.
	 */
	@Override
	public long getPosition(){
		return this.inner.getPosition();
	}

	/**
	 * Returns the size of the wrapped lock.
	 */
	@Override
	public long getSize(){
		return this.inner.getSize();
	}
	protected void acquire(){
		refCount++;
	}
	@Override
	protected void release() throws SQLException {
			refCount--;

		if( refCount<=0 ) {
				this.pool.remove(this);
				inner.release();
		}
	}
}
