/*
 * Contract for a resource that is locked by mode, released, closed and queried for its remaining
 * locks and owner; it is also a Stringable.
 */
package com.valsalia.concurrent;

import com.valsalia.global.Stringable;

import java.sql.SQLException;

/**
 * 可上锁的资源 Lockable Entry
 */
public interface LockableResource extends Stringable {
	void acquire(int modes) throws SQLException;
  void release(int i, int l) throws SQLException;
  boolean isClosed();
  void closeResource() throws SQLException;

  void unlock();

  boolean hasLocks();
  Object getLockOwner();
}
