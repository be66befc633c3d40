/*
 * Base for cache-managed objects guarded by a ShareLock. The constructor takes the lock in the
 * requested mode, and release gives it back. Once the lock could be acquired again, release
 * removes the object from its cache through scheduleTimeout. Subclasses supply the cache and may
 * override scheduleTimeout or getTypeName.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

/**
 * 可上锁的资源基类 Base Class of Lockable Entry
 */
public abstract class LockedObject implements LockableResource {
	private String description = null;
  protected String key = null;
  protected ShareLock lock = null;
  protected abstract ObjectCache getCache();

/**
 * 识别标识 Identity
 */
  public String getDescription(){
    return description;
  }
  public StringBuffer appendTo(StringBuffer sb){
    return sb.append(key);
  }

  protected String getTypeName(){
    return "object";
  }

  /**
   * The object holds the lock in the given mode before the constructor returns; a closed lock or
   * an interrupt makes construction throw.
   */
  public LockedObject(String objKey, String desc, int mode, int lockTime) throws SQLException {
    key = objKey;
    description = desc;
    lock = new ShareLock(lockTime);
    acquire(mode);
  }

  protected void finalize() throws SQLException {
    // An object collected while still open is handed back to its cache with store(this, false).
    if(!isClosed())
      getCache().store(this, false);
  }

  public void checkNotClosed() throws SQLException {
    if(lock.isClosed())
      throw DriverRegistry.newSqlException("Failed to access " + getTypeName() + " " + description + " for it has been closed.", 393216);
  }

  /**
   * lock modes
   * @throws SQLException
   * @param mode int
   */
  public void acquire(int mode) throws SQLException {
    checkNotClosed();
    try {
      lock.lock(mode);
    } catch(InterruptedException ex) {
      // An interrupted wait becomes an SQLException that wraps the InterruptedException.
      throw DriverRegistry.createSqlException("Failed to acquire " + getTypeName() + " " + description, ex, 721152);
    }
  }

  public synchronized void release(int mode, int opt) throws SQLException {
    if(lock != null) {
      lock.unlock(mode);
      // When nothing blocks a new acquisition, the object counts as unused and leaves the cache.
      if(lock.canAcquire())
        scheduleTimeout(opt);
    }
  }

  protected void scheduleTimeout(int opt) throws SQLException {
    removeFromCache();
  }

  protected void removeFromCache() throws SQLException {
    // The cache entry is released under this object's key, with the object itself passed along.
    getCache().unlock(key, this);
  }

  public boolean isClosed(){
    return lock.isClosed();
  }

  public void unlock(){
    lock.close();
  }

  public boolean hasLocks(){
    return lock.canAcquire();
  }

  public void changeLockLevel(int mode, int lockTime) throws SQLException {
    checkNotClosed();
    try {
      lock.relock(mode, lockTime);
    } catch(InterruptedException ex) {
      throw DriverRegistry.createSqlException("Failed to change lock level", ex, 721152);
    }
  }

	public Object getLockOwner() {
		return null;
	}
}
