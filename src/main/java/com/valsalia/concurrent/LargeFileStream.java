/*
 * Fills a target file from an input stream on a daemon thread while callers may already use it,
 * e.g. while an archive entry is being extracted. The constructor starts the copy, and run writes
 * into writer, advancing current and closing writer and reader at the end. Callers use isComplete,
 * waitForPosition or waitForCompletion to see or await progress. Most other operations pass
 * through to target, but some say the file exists and cannot be deleted until the copy ends.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

/**
 * Equal to its target and hashing like it, so it can take its target's place in sets and maps.
 */
class LargeFileStream extends AbstractFile implements Runnable {
	protected AbstractFile target;
	/**
	 * Set to null when copying ends, whether it ended normally or failed; this is the completion
	 * flag.
	 */
	private transient volatile RandomAccessStorage writer;
	private transient InputStream reader;
	private long total;
	/**
	 * Number of bytes written so far; only the copying thread writes it.
	 */
	protected volatile long current;
	/**
	 * A handle on the owning archive, held so it stays open while the entry is read.
	 */
	private transient CompressedFile source;
	private transient AbstractFile owner;

	protected LargeFileStream(AbstractFile owner, AbstractFile file,
			RandomAccessStorage writer, InputStream reader, long total)
			throws SQLException {
		this.target = file;
		this.writer = writer;
		this.reader = reader;
		this.total = total;
		this.current = 0;
		this.owner = owner;

		// With no owner, no archive handle is taken and none is released in run.
		if (owner != null) {
			source = CompressedFile.open(owner);
		}

		// The thread is started last, once every field is set, so run never sees a half-built
		// object.
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	protected boolean isComplete() {
		return writer == null;
	}

	/**
	 * Implements Runnable
	 */
	@Override
	public void run() {
		// A zip stream reading zero bytes marks the end of its entry, so the loop stops at zero
		// there; other streams go on until -1.
		int maxMark = -1;

		if (reader instanceof ZipInputStream) {
			maxMark = 0;
		}

		byte[] buf = new byte[4096];
		int len;

		try {
			while ((len = reader.read(buf, 0, buf.length)) > maxMark) {
				writer.writeBlock(current, buf, 0, len);
				current += len;
			}
		} catch (SQLException e) {
			// Read and write errors are only printed; the finally block still marks the copy
			// complete, so waiters stop with a shorter file.
			System.err.print(e);
		} catch (IOException e) {
			System.err.print(e);
		} finally {
			// Release the archive handle taken in the constructor.
			if (source != null) {
				try {
					BaseRemoteFile.releaseWithDelay(source, owner.getOptions());
				} catch (Exception e1) {
				}

				source = null;
			}

			// The archive handle is returned first, then writer is closed and nulled, which
			// signals completion, and then the reader is closed.
			try {
				writer.close();
			} catch (Exception e1) {
			}

			writer = null;

			try {
				reader.close();
			} catch (Exception e1) {
			}

			reader = null;
		}
	}

	/**
	 * Polls every millisecond until at least pos bytes are written or the copy ends, so a caller
	 * may read a prefix before the rest arrives.
	 */
	protected void waitForPosition(long pos) {
		while ((!isComplete()) && pos > current) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void waitForCompletion() {
		while ((!isComplete())) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	protected boolean canDelete() throws SQLException {
		if (isComplete()) {
			return target.canDelete();
		} else {
			return false;
		}
	}

	@Override
	public long getLastModified() {
		return target.getLastModified();
	}

	@Override
	protected InputStream openInputStream() throws SQLException {
		// Blocks until the whole copy is done, so the stream returned covers the full file.
		while (writer != null) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}

		return target.openInputStream();
	}

	@Override
	protected OutputStream openOutputStream() throws SQLException {
		return target.openOutputStream();
	}

	@Override
	public int hashCode() {
		return target.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// A plain file compares equal to the stream that is filling it.
		if (this == obj) {
			return true;
		} else if (obj instanceof LargeFileStream) {
			return target.equals(((LargeFileStream) obj).target);
		} else {
			return target.equals(obj);
		}
	}

	@Override
	public boolean contains(AbstractFile obj) {
		if (this == obj) {
			return true;
		} else if (obj instanceof LargeFileStream) {
			return target.contains(((LargeFileStream) obj).target);
		} else {
			return target.contains(obj);
		}
	}

	@Override
	public boolean copyFrom(AbstractFile file) throws SQLException {
		if (file instanceof LargeFileStream) {
			file = ((LargeFileStream) file).target;
		}

		// Only a local target can take the file; others fail with an error.
		if (target instanceof LocalFile) {
			return target.copyFrom(file);
		} else {
			throw DriverRegistry.newSqlException("Failed to rename file " + this	+ " to " + file + ".", 393216);
		}
	}

	@Override
	public boolean exists() throws SQLException {
		// An unfinished copy counts as existing, so openEntry accepts it before its file is
		// written.
		if (isComplete()) {
			return target.exists();
		} else {
			return true;
		}
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public AbstractFile createTemp(String StringPrefix, String suffix)
			throws SQLException {
		return target.createTemp(StringPrefix, suffix);
	}

	@Override
	public String getPath() {
		return target.getPath();
	}

	@Override
	public AbstractFile resolveChild(String relPath, String defaultFileType)
			throws SQLException {
		return target.resolveChild(relPath, defaultFileType);
	}

	@Override
	public AbstractFile resolveEntry(String relPath, String archiveMarker)
			throws SQLException {
		return target.resolveEntry(relPath, archiveMarker);
	}

	@Override
	public AbstractFile getParentFile() throws SQLException {
		return target.getParentFile();
	}

	@Override
	protected int getFileKind() throws SQLException {
		if (isCached()) {
			return 1;
		} else {
			return target.getFileKind();
		}
	}

	@Override
	public long getLength() {
		return target.getLength();
	}

	@Override
	public String[] list() throws SQLException {
		return target.list();
	}

	@Override
	public boolean mkdirs() throws SQLException {
		return target.mkdirs();
	}
}
