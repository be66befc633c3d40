/*
 * Presents a file that is still being filled in the background as a positioned stream: reads and
 * writes first wait until the large-file stream reaches the end of the requested range, then seek
 * the wrapped storage to the stream's own cursor. The reported length comes from the large file,
 * and truncation waits for it to finish completely.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class CursorStream extends CachedStreamBase{
	private LargeFileStream file;
	/**
	 * Cursor kept here rather than in the wrapped storage, so every read and write re-seeks the
	 * wrapped storage before touching it.
	 */
	private long position = -1;

	protected CursorStream(RandomAccessStorage storage,LargeFileStream f) throws SQLException{
		super(storage);
		this.file = f;
	}
	/**
	 * get the file size
	 */
	@Override
	protected long physicalLength() throws SQLException{
		return file.getLength();
	}
	/**
	 * truncate and set file size
	 */
	@Override
	protected void setLength(long filesize) throws SQLException{
		file.waitForCompletion();
		wrapped.setLength(filesize);
	}
	@Override
	public void seek(long offset) throws SQLException{
		position = offset;
	};
	@Override
	public int read(byte[] buffer,int ofs,int len) throws SQLException{
		file.waitForPosition(position + len);
		wrapped.seek(position);
		int r = wrapped.read(buffer,ofs,len);
		// The cursor advances only by a positive count, so a zero or negative result leaves the
		// position where it was.
		if(r > 0)position += r;
		return r;
	}
	
	@Override
	public void write(byte[] buffer,int ofs,int len) throws SQLException{
		file.waitForPosition(position + len);
		wrapped.seek(position);
		wrapped.write(buffer,ofs,len);
		position += len;
	}

}
