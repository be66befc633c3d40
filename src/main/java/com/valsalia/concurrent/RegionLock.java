/*
 * Holds a lock on a byte range of a RandomAccessStorage for an owner. The constructor rejects
 * negative values and a range whose end overflows a long. release unlocks the range once, then
 * drops its storage reference.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class RegionLock extends Resource {
  protected RegionLock(Object owner, RandomAccessStorage file, long position, long size,
      boolean shared) {
    super(owner);
    if (position < 0L)
      throw new IllegalArgumentException("Negative position");
    if (size < 0L)
      throw new IllegalArgumentException("Negative size");
    // A sum past Long.MAX_VALUE wraps to a negative value, which this check catches.
    if (position + size < 0L)
      throw new IllegalArgumentException("Negative position + size");
    this.file = file;
    this.position = position;
    this.size = size;
    this.shared = shared;
    this.valid = true;
  }

  @Override
  public final long getPosition() {
    return position;
  }

  @Override
  public final long getSize() {
    return size;
  }

  @Override
  protected synchronized void release() throws SQLException {
    // The valid flag makes a second release do nothing.
    if (this.valid) {
      file.unlockRegion(position, getSize());
      this.valid = false;
      this.file = null;
    }
  }

  @Override
  public final String toString() {
    return position + ":" + size;
  }

  private final long position;
  private final long size;
  private final boolean shared;
  private RandomAccessStorage file;
  private boolean valid;
}
