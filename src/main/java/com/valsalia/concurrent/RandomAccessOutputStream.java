/*
 * Sequential OutputStream over a DataBuffer that empties the buffer on construction and writes
 * each chunk at its own running position. SQLException is rethrown as IOException carrying only
 * the message.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

class RandomAccessOutputStream extends OutputStream {
	protected RandomAccessOutputStream( DataBuffer target ) throws SQLException {
		target.setLength( 0L );
		this.target = target;
	}

	@Override
	public void write( int b ) throws IOException {
		singleByte[ 0 ] = ( byte )b;
		try {
			target.writeAt( position, singleByte, 0, 1 );
		} catch ( SQLException e ) {
			throw new IOException( e.getMessage( ) );
		}
		position++;
	}

	@Override
	public void write( byte b[], int off, int len ) throws IOException {
		if ( b == null ) {
			throw new NullPointerException( );
		} else if ( ( off < 0 ) || ( off > b.length ) || ( len < 0 ) || ( ( off + len ) > b.length )
				|| ( ( off + len ) < 0 ) ) {
			// Same argument checks as OutputStream.write; a zero-length write returns before
			// touching the buffer.
			throw new IndexOutOfBoundsException( );
		} else if ( len == 0 ) {
			return;
		}

		try {
			target.writeAt( position, b, off, len );
		} catch ( SQLException e ) {
			throw new IOException( e.getMessage( ) );
		}
		// position advances only after writeAt succeeds, so a failed write leaves the offset
		// unchanged.
		position += len;
	}
	private DataBuffer target;
	protected byte[] singleByte = new byte[ 1 ];
	protected int position;
}
