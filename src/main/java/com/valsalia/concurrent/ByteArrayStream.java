/*
 * Reads and writes a ByteSerialBuffer as a seekable stream: readByte, readRange and writeRange
 * move a shared cursor, while readAt and writeAt take an explicit position and leave the cursor
 * where it is.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class ByteArrayStream extends BinaryStream {
	private com.valsalia.global.ByteSerialBuffer content;
	private int position;

	public ByteArrayStream(com.valsalia.global.ByteSerialBuffer content){
		this.content=content;
	}

	public ByteArrayStream(byte[] bytes){
		this(new com.valsalia.global.ByteSerialBuffer(bytes));
	}

	public ByteArrayStream(){
		this(new com.valsalia.global.ByteSerialBuffer());
	}

	@Override
	public long length()throws SQLException{
		return content.getSize();
	}

	@Override
	public long position()throws SQLException{
		return position;
	}

	@Override
	public int readByte()throws SQLException{
		// The byte is masked to 0..255, so a stored 0xFF byte isn't mistaken for the -1 end
		// marker.
		if(content.getSize()>position)
			return content.byteAt(position++)&0xFF;
		return -1;
	}

	@Override
	public int readRange(byte[] data,int offset,int len)throws SQLException{
		int ret=content.readInto(position,data,offset,len);
		// A count of zero or less becomes -1 and leaves the cursor unchanged.
		if(ret>0)
			position+=ret;
		else
			ret=-1;
		return ret;
	}

	@Override
	public void seek(long newPos)throws SQLException{
		position=(int)newPos;
	}

	@Override
	public void unreadByte()throws SQLException{
		// Steps back one byte; at position 0 there is nothing before the cursor, so it fails.
		if(position>0)
			position--;
		else
			throw com.valsalia.global.DriverRegistry.newSqlException("Met BOF but need to rollback more data",139264);
	}

	@Override
	public void writeRange(byte[] data,int offset,int len)throws SQLException{
		content.writeAt(position,data,offset,len);
		position+=len;
	}

	@Override
	public int readAt(long pos,byte[] data,int offset,int len)throws SQLException{
		return content.readInto((int)pos,data,offset,len);
	}

	@Override
	public void writeAt(long pos,byte[] data,int offset,int len)throws SQLException{
		content.writeAt((int)pos,data,offset,len);
	}

	@Override
	public Object clone(){
		// The clone shares content, so writes through either one show in both, but its cursor
		// starts at 0.
		return new ByteArrayStream(content);
	}

	@Override
	public void setLength(long len)throws SQLException{
		content.setSize((int)len);
	}
}
