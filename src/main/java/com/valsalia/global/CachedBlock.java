/*
 * Holds a byte-array region passed to ByteBlockBase, with its owning ByteSerialBuffer and a
 * last-access value.
 */
package com.valsalia.global;

public class CachedBlock extends ByteBlockBase {
  public ByteSerialBuffer owner;
  
  public long lastAccess;
  
  public CachedBlock(final byte[] buf, final int off, final int len,
      final ByteSerialBuffer owner) {
    super(buf, off, len);
    this.owner = owner;
  }
}
