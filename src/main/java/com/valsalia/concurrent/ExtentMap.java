/*
 * Maps a logical byte range onto scattered runs of physical storage, kept as parallel lists of run
 * offsets and lengths whose order defines logical order. Runs are added with addRange or sliced
 * out of another map with copyRange. read converts a logical position into storage reads, run by
 * run. The read cursor is shared state, so readByte and read are synchronized.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class ExtentMap {
	public ExtentMap() {
	}
	public int size() {
		return size;
	}
	/**
	 * Appends a run, but merges it into the last run when it starts exactly where that run ends:
	 * last run (100,50) plus addRange(150,20) gives (100,70). Non-positive lengths are ignored,
	 * and size grows by length either way.
	 */
	public void addRange( long start, long length ) {
		if ( length > 0 ) {
			if ( lengths.size() > 0 ) {
				int last = offsets.size() - 1;
				long prevStart = offsets.get( last );
				long prevLength = lengths.get( last );
				if ( prevLength == ( start - prevStart ) ) {
					lengths.set( last, prevLength + length );
					size += length;
					return;
				}
			}
			this.offsets.add( start );
			this.lengths.add( length );
			size += length;
		}
	}
	public void copyRange( ExtentMap source, long start, long length ) {
		if ( length <= 0 ) {
			return;
		}
		// passed is the logical start of source run seg, and runs that end before start are
		// skipped. Example: with source runs (100,50),(300,40), start 40 and length 20, this
		// appends (140,10) and then (300,10).
		for ( int seg = 0, passed = 0; seg < source.lengths.size() && passed <= ( start + length );
				passed += source.lengths.get( seg ), seg++ ) {
			if ( ( passed + source.lengths.get( seg ) ) >= start ) {
				long offset = source.offsets.get( seg ) + start - passed;
				long alloc = source.lengths.get( seg ) - ( start - passed );
				if ( alloc > length ) {
					alloc = length;
				}
				addRange( offset, alloc );
				length -= alloc;
				if ( length <= 0 ) {
					break;
				}
				start += alloc;
			}
		}
	}
	// Returns -1 when no byte could be read.
	public synchronized int readByte( long position, RandomAccessStorage storage ) throws SQLException {
		return read( position, singleByteBuffer, 0, 1, storage ) <= 0 ? -1 : singleByteBuffer[ 0 ] & 0xff;
	}
	public synchronized int read( long position, byte[] buf, int offset, int length, RandomAccessStorage storage )
			throws SQLException {
		int totalNum = 0;
		if ( length > 0 ) {
			// lastIndex and cursor remember the logical start and index of the last run visited,
			// so sequential reads resume there. A position before that point restarts from the
			// first run.
			if ( lastIndex > position ) {
				lastIndex = 0;
				cursor = 0;
			}
			while ( cursor < this.lengths.size() && lastIndex <= ( position + length ) ) {
				if ( ( lastIndex + this.lengths.get( cursor ) ) >= position ) {
					long filePos = this.offsets.get( cursor ) + position - lastIndex;
					int num = ( int ) ( this.lengths.get( cursor ) - ( position - lastIndex ) );
					if ( num > length ) {
						num = length;
					}
					storage.readFully( filePos, buf, offset, num );
					totalNum += num;
					length -= num;
					if ( length <= 0 ) {
						break;
					}
					offset += num;
					position += num;
				}
				lastIndex += this.lengths.get( cursor );
				cursor++;
			}
		}
		return totalNum;
	}
	private com.valsalia.global.LongList offsets = new com.valsalia.global.LongList( 16 );
	private com.valsalia.global.LongList lengths = new com.valsalia.global.LongList( 16 );
	private int size;
	private byte[] singleByteBuffer = new byte[ 1 ];
	private int lastIndex = 0;
	private int cursor = 0;
}
