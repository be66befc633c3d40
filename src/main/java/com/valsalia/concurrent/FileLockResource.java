package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * A wrapper for FileLocks whose {@link #release()} method throws an SQLException.
 *
 */
public class FileLockResource extends Resource {
	private FileLock  lock;

	protected FileLockResource(Object handle, FileLock lock){
		super( handle );
		this.lock = lock;
	}

	/**
	 * Returns the position of the lock in the file.
	 */
	@Override
	public final long getPosition(){
		return lock.position();
	}

	/**
	 * Returns the size of the lock (in bytes).
	 */
	@Override
	public final long getSize(){
		return lock.size();
	}

	/**
	 * A lock on a channel that is already closed is ignored; other I/O failures become
	 * SQLException.
	 */
	@Override
	protected synchronized void release() throws SQLException {
		try {
			lock.release();
		} catch (ClosedChannelException e) {
		} catch (IOException e) {
			throw DriverRegistry.newSqlException( e.toString(),393216);
		}
	}

	/**
	 * Returns a String representation of this lock in the form
	 * <I><B>position:size</B></I>
	 */
	@Override
	public final String toString(){
		return this.lock.position()+":"+this.lock.size();
	}
}
