package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.BoundedCache;

/**
 * Read cache of fixed-size blocks keyed by block number; writes always go through to wrapped
 * storage.
 */
class BlockCachedFile extends CachedStreamBase {
	private BoundedCache blockCache;
	private int blockSize;
	private long position = -1;
	private byte[] writeBuffer; // grouping up multiple writes to one
	public BlockCachedFile( RandomAccessStorage fis, int blockSize ) throws SQLException {
		this( fis, blockSize, 350 );
	}
	public BlockCachedFile( RandomAccessStorage fis, int blockSize, int maxBlocksCached ) throws SQLException {
		super( fis );
		// Map capacity is a third above the block limit, e.g. 350 blocks gives 466.
		blockCache = new BoundedCache( maxBlocksCached * 4 / 3, maxBlocksCached );
		this.blockSize = blockSize;
		writeBuffer = new byte[ this.blockSize ];
	}
	@Override
	protected void doClose() throws SQLException {
		super.doClose( );
		blockCache.clear( );
	}
	@Override
	public void writePair( long dataPos, byte[] header, byte[] body ) throws SQLException {
		lock( );
		try{
            seek( dataPos );
			// One write when header and body fit in a block; otherwise two writes at consecutive
			// positions.
			if ( header.length + body.length <= blockSize ) { // combines only when possible
				System.arraycopy( header, 0, writeBuffer, 0, header.length );
				System.arraycopy( body, 0, writeBuffer, header.length, body.length );
				write( writeBuffer, 0, header.length + body.length );
			} else { // separate
				write( header, 0, header.length );
				write( body, 0, body.length );
			}

		}finally{
			unlock( );
		}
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
		// updates corresponding blocks in the cache where necessary
		int sourcePos = off;
		int counted = 0;
		long startBlock = ( position / blockSize ) * blockSize;
		// Unaligned start: only the rest of that first block is patched in the cache.
		if ( startBlock != position ) { // 写一个不是整数位置上的字节
			int count = blockSize - (int)( position - startBlock );
			if ( count > len ) {
				count = len;
			}
			byte[] memBuf;
			memBuf = ( byte[] )blockCache.get( (int)( startBlock / blockSize ) );
			if ( memBuf != null ) {
				System.arraycopy( buf, sourcePos, memBuf, (int)( position - startBlock ), count );
			}
			counted += count;
			sourcePos += count;
			startBlock += blockSize;
		}
		// boundary alignment done
		while ( counted < len ) { // 写整集合的块
			int count = blockSize;
			if ( count > ( len - counted ) ) {// tail
				count = len - counted;
			}
			byte[] memBuf;
			memBuf = ( byte[] )blockCache.get( (int)( startBlock / blockSize ) );
			if ( memBuf != null ) {
				System.arraycopy( buf, sourcePos, memBuf, 0, count );
			}else if ( count == blockSize && blockCache.size() < 50 ) {
				memBuf = new byte[ blockSize ];
				System.arraycopy( buf, sourcePos, memBuf, 0, count );
				blockCache.put( (int)( startBlock / blockSize ), memBuf );
			}
			counted += count;
			sourcePos += count;
			startBlock += blockSize;
		}
		// The cache is patched first, then the whole range is written to wrapped at the original
		// position.
		wrapped.seek( position );
		wrapped.write( buf, off, len );
		position += len;
	}

	@Override
	protected void setLength( long length ) throws SQLException {
		// Cached blocks may lie past the new end, so all are dropped.
		blockCache.clear( );
		super.setLength( length );
	}
	private int readCached( long position, byte[] buf, int pos, int len ) throws SQLException {
		byte[] memBuf;
		long startBlock = ( position / blockSize ) * blockSize;
		int key = (int)( startBlock / blockSize );
		int count;
		boolean wholeBlock = true;
		memBuf = ( byte[] )blockCache.get( key );

		if ( memBuf == null ) {
			memBuf = new byte[ blockSize ];
			wrapped.seek( startBlock );
			int counted = wrapped.read( memBuf, 0, blockSize );
			// Only full blocks are cached; a short block near end of file is read again next time.
			if ( counted == blockSize ) {
				count = counted;
				blockCache.put( key, memBuf );				
			} else if ( counted < 0 ) {
				return -1;
			} else {
				wholeBlock = false;
				count = counted;
			}
		} else {
			count = blockSize;
		}

		// Bytes available from position to the block end, e.g. blockSize 512, position 700:
		// 512+512-700 = 324.
		count = (int)( startBlock + count - position );
		if ( count <= 0 ) { // nothing left in a short final block: end of file
			return len == 0 ? 0 : -1;
		}
		if ( count >= len ) {
			count = len;
		}
		System.arraycopy( memBuf, (int)( position - startBlock ), buf, pos, count );
		// continues into the next block while this one was complete
		if ( count < len && wholeBlock ) {// or source file just doesn't have so many data
			int num = readCached( position + count, buf, pos + count, len - count );
			if ( num > 0 ) {
				count += num;
			}
		}
		return count;
	}
}
