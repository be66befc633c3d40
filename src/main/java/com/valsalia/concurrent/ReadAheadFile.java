/*
 * Caches one window of wrapped storage, aligned to a multiple of bufferSize, to serve reads at the
 * position set by seek. Writes go straight to wrapped, then patch the window when they land inside
 * it or just after it, and empty it otherwise. setLength trims the window so it never holds bytes
 * past the new length.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class ReadAheadFile extends CachedStreamBase {
	private byte[] buffer;
	private int bufferSize;
	private long bufferStart = 0;
	private int bufferLength = 0;
	private long position = 0;
	public ReadAheadFile( RandomAccessStorage fis, int bufferSize ) throws SQLException {
		super( fis );
		this.bufferSize = bufferSize;
		buffer = new byte[ this.bufferSize ];
	}
	@Override
	public void seek( long position ) throws SQLException {
		this.position = position;
	}
	@Override
	public int read( byte[] buf, int off, int len ) throws SQLException {
		int num = readCached( position, buf, off, len );
		if ( num > 0 ) {
			position += num;
		}
		return num;
	}
	@Override
	public void write( byte[] buf, int off, int len ) throws SQLException {
		writeCached( position, buf, off, len );
		position += len;
	}
	@Override
	protected void setLength( long length ) throws SQLException {
		if ( this.bufferStart >= length ) {
			bufferStart = 0;
			bufferLength = 0;
		} else if ( this.bufferStart + this.bufferLength > length ) {
			bufferLength = ( int )( length - bufferStart );
		}
		super.setLength( length );
	}
	private int readCached( long position, byte[] buf, int pos, int len ) throws SQLException {
		int targetOffset;
		targetOffset = ( int )( position - bufferStart );
		// Reads longer than the buffer, and reads at position 0 while the window starts later,
		// bypass the window and leave it unchanged.
		if ( ( position == 0 && targetOffset < 0 ) || len > bufferSize ) {
			wrapped.seek( position );
			return wrapped.read( buf, pos, len );
		}
		boolean wholeBlock = true;
		if ( ( 0 > targetOffset || targetOffset >= this.bufferLength ) ) {
			// Refills from the aligned block that holds position: with bufferSize 4096 and
			// position 5000, it loads from 4096 with targetOffset 904. A position at or past the
			// end of the data returns -1.
			long startBlock = ( position / bufferSize ) * bufferSize;
			wrapped.seek( startBlock );
			this.bufferLength = wrapped.read( this.buffer, 0, this.bufferSize );
			this.bufferStart = startBlock;
			targetOffset = ( int )( position - bufferStart );
			if ( bufferLength < 0 || targetOffset >= bufferLength ) {
				return -1;
			}
			if ( bufferLength < this.bufferSize ) {
				wholeBlock = false;
			}
		}
		int count = bufferLength - targetOffset;
		if ( count >= len ) {
			count = len;
		}
		System.arraycopy( buffer, targetOffset, buf, pos, count );
		// continues after the buffer while the buffer was filled completely
		if ( count < len && wholeBlock ) {// or source file just doesn't have so many data
			// The recursive call starts exactly at bufferLength, so it always refills the next
			// aligned block.
			int num = readCached( bufferStart + bufferLength, buf, pos + count, len - count );
			if ( num > 0 ) {
				count += num;
			}
		}
		return count;
	}
	private void writeCached( long position, byte[] buf, int pos, int len ) throws SQLException {
		wrapped.seek( position );// always before update of bufferStart and bufferLength
		wrapped.write( buf, pos, len );

		int targetOffset = ( int )( position - bufferStart );
		// A write that starts past the window's end, or runs beyond bufferSize, empties the window
		// instead of patching it.
		if ( targetOffset < 0 || targetOffset > bufferLength || bufferSize < targetOffset + len ) {
			bufferStart = 0;
			bufferLength = 0;
			return;
		}
		System.arraycopy( buf, pos, buffer, targetOffset, len );
		if ( targetOffset + len > bufferLength ) {
			bufferLength = targetOffset + len;
		}
	}

}
