/*
 * Pooled handle on a compressed file. Instances are shared through a static ObjectCache keyed by
 * the source's canonical prefix, and each wraps the inherited handle in an archive opened by
 * ArchiveFile.open. validateMode and closeResource act on that archive, and clearPool empties the
 * shared pool.
 */
package com.valsalia.concurrent;

import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

/**
 * Pooled handle of a compressed file
 */
public class CompressedFile extends BaseRemoteFile {

  private static transient ObjectCache pool = new ObjectCache(new HandleFactory());

  protected String getTypeName() {
	return "compress file";
  }

  protected ArchiveBase archive;

  protected CompressedFile(String dbId, AbstractFile src, int mode, int timeout, StorageConfig options) throws SQLException {
		super(dbId, src, mode, timeout, options, options.delayedCloseMillis);
		initialize(mode, options);
  }

  protected ObjectCache getCache() {
		return pool;
  }

  protected final static void clearPool() {
		pool.clearAll();
  }

  /**
   *
   * @param source AbstractFile
   * @throws SQLException
   * @return CompressedFile
   */
  public final static CompressedFile open(AbstractFile source) throws SQLException {
		final int timeout = 4096;
		final int type = typeId;
		// The key is the canonical prefix followed by the timeout as a single char, for example
		// "/db/a.zip/" plus char 4096.
		final String key = source.getCanonicalPrefix() + (char)timeout;
		final Object o = pool.load(key, timeout, source, type, source.getOptions());
		// The pool returns TIMEOUT_MARKER instead of throwing when it cannot hand the object out
		// in time.
		if(o == Constants.UNAVAILABLE)
	  	throw DriverRegistry.newSqlException("Timeout Interrupted Exception: beyond " +
			source.getOptions().lockTimeout + " msecs to open a database of " + source.getBaseName() + ".", 721152);
		return (CompressedFile)o;
  }

  protected void doInitialize(int mode, StorageConfig options) throws SQLException {
		archive = ArchiveFile.open(handle);
  }

  public synchronized void prepare(int mode) throws SQLException {
		checkNotClosed();
		if(archive != null)
	  	archive.checkMode(mode);
  }

  public void closeResource() throws SQLException {
		try {
	  	// closeState is 4 while the archive is cleared and always ends at 1, even if clearResource
	  	// throws; archive is dropped either way.
	  	state = 4;
	  	if(archive != null)
				try {
					archive.clearResource();
				} finally {
					archive = null;
				}
		} finally {
	  	state = 1;
		}
  }

}
