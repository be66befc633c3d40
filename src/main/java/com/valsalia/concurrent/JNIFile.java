/*
 * File access with byte-range locks, in plain Java over RandomAccessFile and its FileChannel (no
 * native library). Modes as JniFileAccess opens them: 0 and 2 write, 1 and 3 read and write, any
 * other mode reads only.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;

class JNIFile {
	private RandomAccessFile raf;
	private final boolean writable;
	// region start -> lock held on it
	private final HashMap locks = new HashMap();

	JNIFile(File file, int mode) throws IOException {
		switch(mode) {
		case 0: case 1: case 2: case 3:
			writable = true;
			raf = new RandomAccessFile(file, "rw");
			break;
		default:
			writable = false;
			raf = new RandomAccessFile(file, "r");
		}
	}

	void close() throws IOException {
		synchronized(locks) {
			locks.clear();
		}
		raf.close();
	}

	void seek(long position) throws IOException {
		raf.seek(position);
	}

	int read(byte[] data, int offset, int length) throws IOException {
		return raf.read(data, offset, length);
	}

	void write(byte[] data, int offset, int length) throws IOException {
		raf.write(data, offset, length);
	}

	void setLength(long length) throws IOException {
		raf.setLength(length);
	}

	long length() throws IOException {
		return raf.length();
	}

	/**
	 * Waits up to timeout milliseconds for the region.
	 */
	boolean lock(long position, long size, boolean exclusive, int timeout) throws IOException {
		final long end = System.currentTimeMillis() + timeout;
		while(!tryLock(position, size, exclusive)) {
			if(System.currentTimeMillis() >= end)
				return false;
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	boolean tryLock(long position, long size, boolean exclusive) throws IOException {
		synchronized(locks) {
			if(locks.containsKey(Long.valueOf(position)))
				return false;
			try {
				final FileLock l = raf.getChannel().tryLock(position, size, !exclusive || !writable);
				if(l == null)
					return false;
				locks.put(Long.valueOf(position), l);
				return true;
			} catch(OverlappingFileLockException e) {
				return false;
			}
		}
	}

	void unlock(long position, long size) throws IOException {
		synchronized(locks) {
			final FileLock l = (FileLock)locks.remove(Long.valueOf(position));
			if(l != null)
				l.release();
		}
	}
}
