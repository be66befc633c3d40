/*
 * Presents a DataBuffer as an InputStream through a cursor, position, that reads and skips
 * advance; each read calls source.readAt at the cursor, and SQLExceptions become IOExceptions with
 * the same message. mark and reset save and restore the cursor, ignoring the read-ahead limit.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

class RecordInputStream extends java.io.InputStream {
	private DataBuffer source;
	protected byte[] singleByte = new byte[1];
	protected int position;
	protected int markPosition = 0;

	protected RecordInputStream(DataBuffer source) {
		this.source = source;
	}

	public int read() throws IOException {
		// Masking with 0xFF returns the byte as 0 to 255, so a stored 0xFF is not mistaken for the
		// -1 end-of-stream value.
		return (read(singleByte) == 1) ? (singleByte[0] & 0xFF) : -1;
	}

	public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte b[], int off, int len) throws IOException {
		try {
			int read = source.readAt(position, b, off, len);
			if (read > 0) {
				position += read;
			}
			return read;
		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}
	}

	public long skip(long n) throws IOException {
		try {
			// Clamps n to the bytes left; if the cursor is already past the end, n turns negative
			// and 0 is returned without moving.
			if (position + n > source.length()) {
				n = (int) (source.length() - position);
			}
			if (n < 0) {
				return 0;
			}
			position += n;
			return n;
		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}
	}

	public int available() throws IOException {
		try {
			return (int) (source.length() - position);
		} catch (SQLException sqle) {
			throw new IOException(sqle.getMessage());
		}
	}

	public void close() throws IOException {
		source = null;
	}

	public synchronized void mark(int readAheadLimit) {
		markPosition = position;
	}

	public synchronized void reset() throws IOException {
		position = markPosition;
	}

	public boolean markSupported() {
		return true;
	}
}
