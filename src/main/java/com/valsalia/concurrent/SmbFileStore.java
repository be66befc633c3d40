/*
 * Byte storage on an SMB share through jcifs, wrapping an SmbRandomAccessFile that is already open
 * and rethrowing its IOExceptions via closeOnIOError. Region locks are kept in an in-process
 * LockTable keyed only by a region's start position, so size and the shared flag reach RegionLock
 * but not the table. The lock monitor guards the file reference, and a null reference is reported
 * as a closed file with code 393216.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

class SmbFileStore extends StorageBase {
	// maps an open mode to the access mode of SmbRandomAccessFile
	protected static String modeFor( int mode ) {
		// Modes 0 to 3 open read-write; any other mode opens read-only.
		switch ( mode ) {
		case 0:
		case 1:
		case 2:
		case 3:
			return "rw";
		}
		return "r";
	}

	// maps an open mode to a lock type
	protected static int lockTypeFor( int mode ) {
		switch ( mode ) {
		case 0:
			return 1;
		case 1:
			return 0;
		case 4:
			return 6;
		}
		return 7;
	}

	public SmbFileStore( SmbFile file, SmbRandomAccessFile randomAccessFile, int mode, int timeout ) throws SQLException {
		// The store's name is the SMB file name, and the lock table starts empty.
		super( file.getName(), mode, timeout );
		this.smbFile = file;
		this.randomAccessFile = randomAccessFile;
		this.lockTable = new LockTable();
	}

	@Override
	protected void doClose() throws SQLException {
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
			// The file reference is nulled even if close throws, and the SMB file, semaphore and
			// lock table are dropped regardless.
			smbFile = null;
			semaphore = null;
			lockTable = null;
		}
	}

	@Override
	public void changeMode( int newMode ) throws SQLException {
		// The same mode is a no-op. Otherwise the file is reopened through smbFile with the access
		// string from modeFor, under lock() and the monitor, and setMode follows a successful
		// reopen.
		if ( getMode() == newMode ) {
			return;
		}
		lock();
		try {
			synchronized ( lock ) {
				randomAccessFile.close();
				randomAccessFile = null;
				randomAccessFile = new SmbRandomAccessFile( smbFile, modeFor( newMode ) );
			}
			setMode( newMode );
		} catch ( IOException e ) {
			throw closeOnIOError( e );
		}
		unlock();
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
	protected void setLength( long newLength ) throws SQLException {
		try {
			randomAccessFile.setLength( newLength );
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
	public Resource openRegion( Object owner, long position, long size, boolean isShared, int secondsTimeout )
			throws SQLException {
		synchronized ( lock ) {
			if ( randomAccessFile == null ) {
				throw DriverRegistry.newSqlException(
						"Failed to access file " + name + " for it has been closed.", 393216 );
			}
		}
		try {
			// Waits on the lock table for the start position for up to secondsTimeout, and fails
			// with code 721152 when the lock is not granted.
			if ( !lockTable.tryAcquire( position, secondsTimeout ) ) {
				throw DriverRegistry.newSqlException( "Failed to lock the data region[" + position + ","
						+ ( position + size ) + "] of " + name, 721152 );
			}
			return new RegionLock( owner, this, position, size, isShared );
		} catch ( NullPointerException e ) {
			throw DriverRegistry.newSqlException( "Failed to access file " + name + " for it has been closed.",
					393216 );
		}
	}

	@Override
	protected void unlockRegion( long position, long size ) throws SQLException {
		synchronized ( lock ) {
			if ( randomAccessFile == null ) {
				throw DriverRegistry.newSqlException( "Failed to access file " + name + " for it has been closed.",
						393216 );
			}
			// Releases the table entry for the start position; size is not consulted.
			lockTable.unlock( position );
		}
	}

	@Override
	public boolean isLocked( long position, long size, boolean isShared ) throws SQLException {
		synchronized ( lock ) {
			if ( randomAccessFile == null ) {
				throw DriverRegistry.newSqlException( "Failed to access file " + name + " for it has been closed.",
						393216 );
			}
			// Only the start position is looked up, so any region with that start counts as
			// locked.
			return lockTable.isLocked( position );
		}
	}

	private SmbFile smbFile = null;
	private SmbRandomAccessFile randomAccessFile = null;
	private LockTable lockTable = null;
}
