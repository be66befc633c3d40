/*
 * Wraps a RandomAccessStorage with a 1024-byte read buffer and exposes positions relative to a
 * base offset fixed at construction. bufferStart is the position of readBuffer[0], bufferPos is
 * the next index to read, and bufferLength is the count of valid bytes, so the current position is
 * bufferStart + bufferPos. Reads refill the buffer from the storage. Writes go straight through
 * and empty the buffer wherever it could hold stale bytes.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 *	BufferedFile provides better performance by buffering read data.
 */
public class BufferedFile extends BinaryStream
{
	/**
	 *	wrap another RandomAccessStorage to improve the performance
	 */
	public BufferedFile( RandomAccessStorage file )
	{
		this( file, 0 );
	}

	public BufferedFile( RandomAccessStorage file, long startPos )
	{
		this.file = file;
		this.baseOffset = startPos;
		readBuffer = new byte[ BUFFER_SIZE ];
	}

	@Override
	public long length() throws SQLException
	{
		return file.length() - baseOffset;
	}

	@Override
	public long position() throws SQLException
	{
		return bufferStart + bufferPos;
	}

	@Override
	public void seek( long pos )
		throws SQLException
	{
		// Inside the loaded bytes only the index moves; anywhere else the buffer is emptied so the
		// next read refills from pos.
		if ( bufferStart <= pos && pos < bufferStart + bufferLength )
		{
			bufferPos = (int)( pos - bufferStart );
		}
		else
		{
			bufferStart = pos;
			bufferPos = 0;
			bufferLength = 0;
		}
	}
	
	@Override
	public int readByte() throws SQLException
	{
		int buffered = 0;
		// A used-up buffer is refilled after bufferStart moves past it: start 0 with pos 1024
		// becomes start 1024, and the read happens at baseOffset + 1024.
		while ( bufferPos >= bufferLength )
		{
			bufferStart += bufferPos;
			bufferPos = 0;
			bufferLength = 0;

			buffered = file.readAt( baseOffset + bufferStart, 
				readBuffer, 0, BUFFER_SIZE );
			// an empty read is retried, a negative one ends the data
			if ( buffered <= 0 )
			{
				if ( buffered == 0 )
					continue;
				break;
			}

			bufferLength = buffered;
			break;
		}

		// Masking gives 0..255, which leaves -1 free to mean end of data.
		return bufferPos < bufferLength? readBuffer[ bufferPos++ ] & 0xFF : -1;
	}
	
	@Override
	public void unreadByte() throws SQLException
	{
		if ( bufferPos > 0 && bufferLength > 0 )
		{
			bufferPos --;
		}
		else if ( bufferStart > 0 )
		{
			// That position lies before the buffer's first byte, so seek empties the buffer and
			// the next read refills from there.
			seek( bufferStart - 1 );
		}
		else
		{
			throw com.valsalia.global.DriverRegistry.newSqlException(
				"Met BOF but need to rollback more data",
				139264 );
		}
	}
	
	/**
	 *	read from the current position, first from the buffer, then from the file
	 *	@return number of bytes read
	 */
	@Override
	public int readRange( byte[] b, int off, int len ) throws SQLException
	{
		int readed = 0;
		if ( bufferPos < bufferLength )
		{
			readed = bufferLength - bufferPos;
			if ( readed > len )
				readed = len;

			System.arraycopy( readBuffer, bufferPos, b, off, readed );
			bufferPos += readed;
			off += readed;
			len -= readed;
		}

		// The remaining bytes bypass the buffer and go straight into the caller's array, so the
		// result can be shorter than the len asked for.
		if ( len > 0 )
		{
			bufferStart += bufferPos;
			bufferPos = 0;
			bufferLength = 0;

			int fetched = file.readAt( baseOffset + bufferStart, b, off, len );
			if ( fetched > 0 )
			{
				readed += fetched;
				bufferStart += fetched;
			}
		}
		
		return readed;
	}
	
	/**
	 *	write data to specified position
	 */
	@Override
	public void writeAt( long offset, byte[] b, int off, int len )
		throws SQLException
	{
		file.writeBlock( baseOffset + offset, b, off, len );
		// The two half-open ranges overlap here; for example, 100 bytes written at 2000 overlap a
		// buffer of 1024 bytes starting at 1024. The position is kept while the buffer is dropped.
		if ( offset < bufferStart + bufferLength && offset + len > bufferStart )
		{
			bufferStart += bufferPos;
			bufferPos = 0;
			bufferLength = 0;
		}
	}

	/**
	 *	read data from this file specified position
	 *	@return number of bytes read
	 */
	@Override
	public int readAt( long offset, byte[] b, int off, int len )
		throws SQLException
	{
		return file.readAt( baseOffset + offset, b, off, len );
	}
	
	/**
	 *	write data to this file current position
	 */
	@Override
	public void writeRange( byte[] b, int off, int len ) throws SQLException
	{
		bufferStart += bufferPos;
		bufferPos = 0;
		bufferLength = 0;
		
		file.writeBlock( baseOffset + bufferStart, b, off, len );
		bufferStart += len;
	}
	
	@Override
	public void setLength( long newLen ) throws SQLException
	{
		file.truncate( baseOffset + newLen );
	}
	
	@Override
	public Object clone()
	{
		// The copy shares the storage and base offset but gets its own buffer and restarts at
		// position 0.
		return new BufferedFile( file, baseOffset );
	}

	private static final int BUFFER_SIZE = 0x400;

	private RandomAccessStorage file;
	private byte[] readBuffer;
	private int bufferLength;
	private long baseOffset;
	private transient long bufferStart;
	private transient int bufferPos;
}
