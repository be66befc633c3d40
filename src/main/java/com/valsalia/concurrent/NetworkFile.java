/*
 * Random-access stream over a DataBuffer that keeps its own read/write position and holds region
 * locks in a private LockTable. A write marks the remote source as write-through, and doClose then
 * uploads that source. doClose drops every reference in all cases, after which the region methods
 * report the file as closed.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

/**
 * Storage stream backed by a DataBuffer
 */
public class NetworkFile extends StorageBase {

  /**
   * Null for memory files, as opened by DbFileOps.openStream; the instanceof tests below are false
   * for null, so no upload is attempted.
   */
  private ManagedHandle source;
  private DataBuffer channel = null;
  private long position = 0;
  private LockTable lockManager = null;

  public NetworkFile(String name, ManagedHandle source, DataBuffer ds, int mode, int timeout) throws SQLException {
    super(name, mode, timeout);
    this.source = source;
    channel = ds;
    lockManager = new LockTable();
  }

  protected void doClose() throws SQLException {
    try {
      synchronized(lock) {
        if(source instanceof ManagedHandle && source.isWriteThrough()) {
          if(source instanceof UrlFile)
            ((UrlFile)source).upload();
          else if(source instanceof SftpFile)
            ((SftpFile)source).upload();
        }
      }
    } finally {
      // The fields are cleared in finally, so even a failed upload leaves the stream closed;
      // channel == null is the closed marker tested by the region methods.
      semaphore = null;
      lockManager = null;
      channel = null;
      source = null;
    }
  }

  public void changeMode(int mode) throws SQLException {
    if(getMode() != mode) {
      lock();
      setMode(mode);
      unlock();
    }
  }

  public void seek(long position) throws SQLException {
    this.position = position;
  }

  public int read(byte[] buf, int offset, int length) throws SQLException {
    final int r = channel.readAt(position, buf, offset, length);
    // The position advances only on a positive count, so a read that returns zero or a negative
    // value leaves it unchanged.
    if(r > 0)
      position += r;
    return r;
  }

  public void write(byte[] buf, int offset, int length) throws SQLException {
    channel.writeAt(position, buf, offset, length);
    // The position advances by the whole requested length.
    position += length;
    // Setting write-through here is what later makes doClose upload the source.
    if(source instanceof ManagedHandle)
      source.setWriteThrough(true);
  }

  protected void setLength(long i) throws SQLException {
    channel.setLength(i);
  }

  protected long physicalLength() throws SQLException {
    return channel.length();
  }

  public Resource openRegion(Object owner, long position, long length, boolean shared, int secs) throws SQLException {
    synchronized(lock) {
      if(channel == null) 
        throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
    }
    try {
      // The lock table is keyed by the start position only; length and shared are recorded in the
      // returned RegionLock.
      if(!lockManager.tryAcquire(position, secs))
        throw DriverRegistry.newSqlException("Failed to lock the data region[" + position + "," + (position + length) + "] of " + name, 721152);

      return new RegionLock(owner, this, position, length, shared);
    } catch(NullPointerException ex) {
      throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
    }
  }

  protected void unlockRegion(long position, long length) throws SQLException {
    synchronized(lock) {
      if(channel == null) 
        throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
      lockManager.unlock(position);
    }
  }

  public boolean isLocked(long position, long length, boolean shared) throws SQLException {
    synchronized(lock) {
      if(channel == null) 
        throw DriverRegistry.newSqlException("Failed to access file " + name + " for it has been closed.", 393216);
      return lockManager.isLocked(position);
    }
  }
}
