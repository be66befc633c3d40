package com.valsalia.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.CompressFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

public abstract class FileBackedResource {

	protected AbstractFile file;
	protected transient RandomAccessStorage stream;

	/** Used by subclasses to know if there have been changes */
	private boolean modified = false;

	/** Whether the contents of this object have been read in yet */
	protected boolean opened = false;

	/**
	 * Query whether the backing file has been modified since it was opened.
	 * 
	 * @return if any changes have been made to the file
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * @param modified
	 *            The modified to set.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Marks a new document that has no file yet: it counts as open and modified, so the first
	 * save writes it.
	 */
	public void setCreated(boolean created) {
		if (created) {
			opened = true;
			modified = true;
		}
	}

	/**
	 * Changes the lock mode of the open file.
	 */
	public void setMode(int mode) throws SQLException {
		if (stream != null) {
			stream.changeMode(mode);
		}
	}

	/**
	 * Get the backing file.
	 * 
	 * @return a file descriptor
	 */
	public AbstractFile getFile() {
		return this.file;
	}

	/**
	 * Get the name of the file.
	 * 
	 * @return the file name
	 */
	public String getFileName() {
		return this.file.getName();
	}

	protected FileBackedResource(AbstractFile file) {
		this.file = file;
	}

	/**
	 * Close this file and release any resources held.
	 * 
	 * @throws SQLException
	 */
	public void close() throws SQLException {
		if (opened) {
			opened = false;
			if (stream != null) {
				stream.close();
				stream = null;
			}
		}
	}

	/**
	 * Open and load the file in the requested mode.
	 * 
	 * @param mode
	 *            the file opening mode
	 * @param buffer
	 *            the buffer size for the file
	 * @throws SQLException
	 */
	public void open(int mode, int buffer) throws SQLException {
		if (!opened) {
			if (stream == null) {
				if (file.exists()) {
					stream = DbFileOps.openWrappedWithBuffer(file, mode, buffer, getOptions(), 4096);
				}
				else
				{
					throw DriverRegistry.newSqlException(file + " is not a file.", 212992);
				}
			}

			boolean done = false;
			try {
				doOpen();
				done = true;
			} finally {
				if (!done && stream != null) {
					stream.close();
					stream = null;
				}
			}

			opened = true;
		}
	}

	protected abstract void doOpen() throws SQLException;

	/**
	 * Save this backing file to the given file. Nothing is written if the file is the same and there are no
	 * modifications.
	 * 
	 * @param file
	 *            the target file
	 * @param duplicateStream
	 *            if the open stream is to be closed after saving to the same file
	 * @param ctx
	 *            the save context
	 * @throws SQLException
	 */
	protected void saveAs(AbstractFile file, boolean duplicateStream, RenderContext ctx) throws SQLException {
		// rename means the target is the backing file itself.
		boolean rename = this.file.equals(file);

		// Only write out the data if there have been changes made or it's not the same file
		if (modified || !rename) {
			// Copying existing content needs an open stream, so copying is turned off without one.
			if (stream == null) { // without an open stream there is nothing to copy
				ctx.copyExisting = false;
			}
			// Writing over the same file without copying goes through a temporary file
			boolean delete = rename && !ctx.copyExisting && this.file.exists()
					&& this.file.isNotSymlink();

			AbstractFile t = delete ? file.createTempFile() : file;

			RandomAccessStorage channel;
			if (ctx.copyExisting && rename) {
				// Writes go straight into the existing stream in this case.
				channel = stream;
			} else {
				// Created first without reading it: a remote file is not downloaded, and an
				// encrypted storage gets its header.
				DbFileOps.writeBytes(t, null, 4096, getOptions());
				channel = DbFileOps.openWrapped(t, 1, 4096, getOptions());

				// Starting from a fresh file, clear off the contents first
				channel.truncate(0);

				if (ctx.copyExisting) {
					channel.copyFrom(0, stream, 0);
				}
			}

			// Send off writes
			boolean written = false;
			try {
				doWrite(channel, ctx);
				written = true;
			} finally {
				if (!written && channel != stream) {
					channel.close();
				}
			}

			if (rename) {
				modified = false;

				if (duplicateStream && stream != null) {
					stream.close();

					// Clear channel as well, so the closed stream is not used or closed again
					// below.
					if (stream == channel) {
						channel = null;
					}

					stream = null;
				}

				if (file instanceof CompressFile) {
					if (delete) {
						((CompressFile) file).setTarget(t);
					}
				} else // Replace the original file with the temporary one
				if (delete) {
					// The original is deleted and the channel closed before the rename, so the
					// temporary file can take the original's name.
					file.delete();
					channel.close();
					t.copyFrom(file);

					// Reopen the file if the stream is still in use
					if (stream != null) {
						channel = DbFileOps.openWrapped(file,
								1, 4096, getOptions());
					} else {
						channel = null;
					}
				}

				// Keep the channel as the stream if one was open, else close it
				if (stream != null) {
					// The stream is kept if it was still open, otherwise the channel is closed.
					if (stream != channel) {
						stream.close();
					}
					stream = channel;
				} else if (channel != null) {
					channel.close();
				}
			} else {
				// Saving to a different file leaves this file's stream and modified flag
				// unchanged.
				channel.close(); // Close off the stream
			}
		}
	}

	/**
	 * Tries to lock the open stream in the given mode.
	 * 
	 * @param mode
	 *            the lock mode
	 * @return the result of the lock attempt, or true if no stream is open
	 * @throws SQLException
	 */
	public synchronized boolean isAvailable(int mode) throws SQLException {
		if (stream != null) {
			return stream.tryLock(mode);
		}
		return true;
	}

	/**
	 * Write back the object by writing out the stream.
	 * 
	 * @param channel
	 * @throws SQLException
	 */
	protected abstract void doWrite(RandomAccessStorage channel, RenderContext ctx) throws SQLException;

	/**
	 * @return Returns the options.
	 */
	protected abstract StorageConfig getOptions();
}
