/*
 * Random-access byte store addressed by absolute position, which storage streams read, write and
 * truncate.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Back implementation of Storage Stream
 */
public abstract class DataBuffer {
  public abstract long length() throws SQLException;

  public abstract int readAt(long position, byte abyte[], int offset, int length) throws SQLException;


  public abstract void close();

  public abstract void setLength(long position) throws SQLException;

  public abstract void writeAt(long position, byte buf[], int offset, int length) throws SQLException;

  /**
   * Memory options get a BufferStorage and bufferSize is ignored; otherwise a CachingFileBuffer
   * receives both the options and bufferSize.
   */
  public static DataBuffer create(StorageConfig options, int bufferSize){
    if(options.isMemory())
      return new BufferStorage();
    return new CachingFileBuffer(options, bufferSize);
  }

}
