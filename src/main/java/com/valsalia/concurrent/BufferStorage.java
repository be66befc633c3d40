/*
 * Backs a DataBuffer with an in-memory ByteSerialBuffer, created with 4096 when none is given, and
 * forwards length, resize, reads and writes to it, with long positions narrowed to int.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class BufferStorage extends DataBuffer {
	private com.valsalia.global.ByteSerialBuffer buffer=null;
    public BufferStorage(){
        this(new com.valsalia.global.ByteSerialBuffer(4096));
    }
    public BufferStorage(com.valsalia.global.ByteSerialBuffer buffer){
        this.buffer=buffer;
    }
	/**
	 * Only drops the buffer reference, so every later call throws NullPointerException.
	 */
	@Override
	public void close(){buffer=null;}
    @Override
    public long length()throws SQLException{
        return buffer.getSize();
    }
    @Override
    public synchronized void setLength(long length)throws SQLException{
        buffer.setSize((int)length);
    }
    @Override
    public synchronized void writeAt(long pos,byte[] data,int offset,int len)throws SQLException{
        buffer.writeAt((int)pos,data,offset,len);
    }
    @Override
    public synchronized int readAt(long pos,byte[] data,int offset,int len)throws SQLException{
        return buffer.readInto((int)pos,data,offset,len);
    }
}
