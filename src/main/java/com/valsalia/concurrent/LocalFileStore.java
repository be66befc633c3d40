/*
 * Byte storage backed by a RemoteFile opened over a FileSource, with every IOException passed
 * through closeOnIOError and rethrown. The shared lock monitor guards the RemoteFile reference,
 * which doClose nulls and changeMode replaces. Region operations take that monitor and report a
 * closed file with code 393216 when the reference is null.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;

class LocalFileStore extends StorageBase {

	private static String accessModeFor( int mode ) {
		switch ( mode ) {
		case 0:
		case 2:
			return "w";
		case 1:
		case 3:
			return "rw";
		}
		return "r";
	}

	public LocalFileStore( String name, FileSource file, int mode, int timeout ) throws SQLException{
		super( name, mode, timeout );
		this.file = file;
		try {
			randomAccessFile = new RemoteFile( file, mode );
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	@Override
	protected void doClose() throws SQLException {
		// The reference is nulled in finally, so later calls see the file as closed even when
		// close throws. file and semaphore are cleared whatever happens.
		try {
			synchronized ( lock ) {
				if ( randomAccessFile != null ) {
					try {
						randomAccessFile.close();
					} finally {
						randomAccessFile = null;
					}
				}
			}
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		} finally {
			file = null;
			semaphore = null;
		}
	}

	@Override
	public void changeMode( int newMode ) throws SQLException {
		// The same mode is a no-op. Otherwise the file is closed and reopened in the new mode
		// under both lock() and the monitor, and setMode runs only after the reopen succeeds.
		if ( getMode() == newMode ) {
			return;
		}
		lock();
		try {
			synchronized ( lock ) {
				randomAccessFile.close();
				randomAccessFile = null;
				randomAccessFile = new RemoteFile( file, newMode );
			}
			setMode( newMode );
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		} finally {
			// Released even when reopening throws.
			unlock();
		}
	}

	@Override
	public void seek( long position ) throws SQLException {
		try {
			randomAccessFile.seek( position );
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	@Override
	public int read( byte[] buf, int pos, int len ) throws SQLException {
		try {
			return randomAccessFile.read( buf, pos, len );
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	@Override
	public void write( byte[] buf, int pos, int len ) throws SQLException {
		try {
			randomAccessFile.write( buf, pos, len );
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	@Override
	protected void setLength( long len ) throws SQLException {
		try {
			randomAccessFile.setLength( len );
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	@Override
	protected long physicalLength() throws SQLException {
		try {
			return randomAccessFile.length();
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	@Override
	public Resource openRegion( Object owner, long offset, long len, boolean strict, int timeout )
			throws SQLException {
		try {		
			// Only the reference is read under the monitor, so tryLockWithWait, which may wait up
			// to timeout, does not hold it. A NullPointerException from that call is reported as a
			// closed file.
			RemoteFile current;
			synchronized ( lock ) {
				current = randomAccessFile;
				if ( current == null ) {
					throw DriverRegistry.newSqlException(
							"Failed to access file " + name + " for it has been closed.", 393216 );
				}
			}
			try {
				if ( !current.tryLockWithWait( offset, len, strict, timeout ) ) {
					throw DriverRegistry.newSqlException( "Failed to lock the data region[" + offset + ","
							+ ( offset + len ) + "] of " + name, 721152 );
				}
				return new RegionLock( owner, this, offset, len, strict );
			} catch ( NullPointerException e ) {
				throw DriverRegistry.newSqlException( "Failed to access file " + name + " for it has been closed.",
						393216 );
			}
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	@Override
	protected void unlockRegion( long offset, long len ) throws SQLException {
		try {		
			synchronized ( lock ) {
				if ( randomAccessFile == null ) {
					throw DriverRegistry.newSqlException( "Failed to access file " + name + " for it has been closed.",
							393216 );
				}
				// Calls RemoteFile.lock on the same range, the same call isLocked makes after a
				// successful tryLock.
				randomAccessFile.lock( offset, len );
			}
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	// a region counts as locked when it cannot be locked right now
	@Override
	public boolean isLocked( long start, long len, boolean strict ) throws SQLException {
		try {
			synchronized ( lock ) {
				if ( randomAccessFile == null ) {
					throw DriverRegistry.newSqlException( "Failed to access file " + name + " for it has been closed.",
							393216 );
				}
				// When tryLock succeeds, lock is called at once on the same range, as unlockRegion
				// does, and false is returned. A failed tryLock returns true.
				if ( randomAccessFile.tryLock( start, len, strict ) ) {
					randomAccessFile.lock( start, len );
					return false;
				}
			}
			return true;
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
	}

	private FileSource file = null;
	private RemoteFile randomAccessFile = null;
}
