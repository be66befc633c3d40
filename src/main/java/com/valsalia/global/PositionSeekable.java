package com.valsalia.global;

/**
 * Interface for objects that work on a single active position.
 */
public interface PositionSeekable {
  /**
   * Makes position the active position for later reads and writes.
   */
  public abstract void seek(final int position);
  
  /**
   * Tells whether len bytes can be read at the active position.
   */
  public abstract boolean isReadable(final int len);
  
  public abstract boolean isWritable(final int len);
}
