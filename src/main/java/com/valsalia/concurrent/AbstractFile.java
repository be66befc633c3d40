/*
 * Abstract handle for a file, directory, archive entry or remote resource; subclasses supply the
 * streams, kind probing, path and child resolution. initialize splits a name into a base name and
 * an extension, and it retypes plain files whose extension is a known archive extension. The type
 * and kind bit tests then drive isFile, isDirectory and needsCopy. Handles are equal when
 * their paths are equal, and that path equality also keys a static cache of weak references, so an
 * object attached through one handle can be found through another. Static helpers classify path
 * strings by URL prefix or by an archive extension inside the path.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * 基类 Base Class, abstract file handle
 */
public abstract class AbstractFile {
  	public static final int TYPE_UNKNOWN = 0;
	protected static final int FLAG_EXISTS = 1;
	protected static final int FLAG_DIRECTORY = 2;
	protected static final int FLAG_REMOTE = 4;
	protected static final int FLAG_ARCHIVE = 8;

  	public static final String TEMP_TYPE = "TMP";
  	public static final String HXTT_TYPE = "HXTT";
  	public static final String UNZIP_TYPE = "UNZ";
  	public static final String TEMP_INDEX_TYPE = "TIDX";
  	public static final String MEMORY_TYPE = "MEM";

  	private String fileName;
  	private String baseName;
  	private String extension;

  	private StorageConfig options;

  	protected static final int KIND_FILE = 1;
	protected static final int KIND_DIRECTORY = 2;
	protected static final int KIND_LINK = 4;
	protected static final int KIND_SPECIAL = 8;
	protected static final int FLAG_ARCHIVE_ENTRY = 256;
	protected static final int MASK_LOW_NIBBLE = 15;
	public static final int FLAG_STREAMABLE = KIND_FILE | FLAG_ARCHIVE_ENTRY;

	/**
	 * Runs parallel to ARCHIVE_EXTENSIONS: the value at the same index is the type given to a file
	 * with that extension, so "tar" at index 3 maps to KIND_LINK.
	 */
	private static final int[] ARCHIVE_TYPES = {KIND_FILE, KIND_FILE, KIND_DIRECTORY, KIND_LINK, KIND_SPECIAL, KIND_DIRECTORY | KIND_LINK};
	private static final String[] ARCHIVE_EXTENSIONS = {"zip", "jar", "gz", "tar", "bz2", "tgz"};

    public static final int TYPE_NONE = -1;
	public static final int TYPE_FILE = 0;
	public static final int TYPE_MEMORY = 1;
	public static final int TYPE_SFTP = 2;
	public static final int TYPE_HTTP = 3;
	public static final int TYPE_HTTPS = 4;
	public static final int TYPE_FTP = 5;
	public static final int TYPE_SMB = 6;
	/**
	 * The index of each prefix equals the matching TYPE_* constant, so getProtocolIndex returns
	 * TYPE_FILE through TYPE_SMB directly, and -1 (TYPE_NONE) when no prefix matches.
	 */
	public static final String[] URL_PREFIXES = {
		"file:",
		"_memory_/",
		"sftp://",
		"http://",
		"https://",
		"ftp://",
		"smb://"
	};

  	private int type;
  	private int flags;
  	//path cache
  	String absolutePath;

  	//weak references to objects opened on a file, keyed by the file
	private transient static CacheMap refCache = new CacheMap(16, false);
  private Object owner;

	public boolean equals(Object obj) {
  	if(this == obj)
    	return true;
		// Equality depends on getPath alone, whatever the subclass, type or flags.
		if(obj instanceof AbstractFile)
    	return getPath().equals(((AbstractFile)obj).getPath());
		return false;
	}

	public int hashCode() {
		return getPath().hashCode();
	}

  public boolean contains(AbstractFile o) {
		if(o instanceof AbstractFile) {
    	// Plain string prefix test on the two paths; a handle counts as its own ancestor.
    	return o.getPath().startsWith(getPath());
  	}
  	return false;
  }

  protected abstract InputStream openInputStream() throws SQLException;
  protected abstract OutputStream openOutputStream() throws SQLException;

	public abstract long getLength();
  public abstract long getLastModified();
  public boolean exists() throws SQLException {
    return (getFileKind() & (KIND_FILE | KIND_DIRECTORY)) != 0;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString(){
    return getPath();
  }

  /**
   * Checks that the file exists and can be deleted
   * @return true if can delete
   * @throws SQLException
   */
  public boolean delete() throws SQLException {
  	try {
	  // Bit 1 of the kind value must be set; a kind of KIND_DIRECTORY (2) alone has it clear and
	  // is rejected.
	  if((getFileKind() & FLAG_EXISTS) == 0)
	  	throw DriverRegistry.newSqlException("Failed to delete file " + this
            + " because it doesn't exist or isn't a file.", 212992);
	  if(!canDelete())
	  	throw DriverRegistry.newSqlException("Failed to delete file " + this
            + " because it maybe be opened by other objects such as a CONCUR_UPDATABLE resultSet.", 393216);
  	} catch(SecurityException ex) {
  		throw DriverRegistry.newSqlException(ex.toString(), 393216);
  	}
  	// Nothing is removed here; reaching this line only means the file exists and canDelete agreed.
  	return true;
  }
  protected boolean canDelete() throws SQLException {
    return true;
  }

  // common methods
  public String getName(){
    return fileName;
  }
  public String getBaseName(){
    return baseName;
  }
  public String getExtension(){
    return extension;
  }

  public StorageConfig getOptions(){
    return options;
  }

  /**
   * The options are stored even when fname is null, but the name fields are left untouched in that
   * case.
   */
  protected final static void initialize(AbstractFile file, String fname, String ext, StorageConfig options) {
    file.options = options;

    if(fname != null) {
      if(ext != null)
        ext = ext.toLowerCase();
      file.fileName = fname;
      // With a known extension the code searches the lower-cased name for "." plus ext, so
      // "a.b.DBF" with ext "dbf" gives p = 3; without one it uses the last dot.
      final int p = (ext == null || ext.length() == 0) ? fname.lastIndexOf('.') : fname.toLowerCase().lastIndexOf('.' + ext);
      if(p < 0) {
        file.baseName = fname;
        file.extension = null;
      } else {
        // p == 0, as in ".zip", leaves no base name; a trailing dot leaves no extension.
        file.baseName = p == 0 ? null : fname.substring(0, p);
        file.extension = p == fname.length() - 1 ? null : fname.substring(p + 1);
        // Only a handle still at TYPE_FILE (0) is retyped. For example, "Data.ZIP" yields
        // extension "ZIP", found case-insensitively at index 0, so the type becomes
        // ARCHIVE_TYPES[0], which is KIND_FILE.
        if(file.getType() == TYPE_FILE && file.extension != null) {
    	  final int index = ArrayUtil.indexOfIgnoreCase(ARCHIVE_EXTENSIONS, file.extension);
    	  if(index >= 0)
    	    file.setType(ARCHIVE_TYPES[index]);
        }
      }
    }
  }

  public static final boolean hasCompressedSuffix(String fname) {
    return hasExtension(ARCHIVE_EXTENSIONS, fname);
  }

  public static final boolean hasExtension(String[] endings, String fname) {
  	return indexOfSuffix(endings, fname) >= 0;
  }

  /**
   * Lower-cases the name and returns the index of the first ending preceded by a dot, so "X.TGZ"
   * gives 5, and "tgz" with no dot gives -1.
   */
  private final static int indexOfSuffix(String[] endings, String fname) {
    fname = fname.toLowerCase();
    for(int i = 0; i < endings.length; i++)
      if(fname.endsWith('.' + endings[i]))
        return i;
    return -1;
  }

  /**
   * Returns the position of the '/' after the earliest archive extension in the path. In
   * "c:/x/a.zip/b.tar/t", ".zip/" ends at 10 and ".tar/" ends at 16, so the result is 10. It
   * returns -1 when no extension is followed by '/'.
   */
  protected final static int findArchiveEnd(String path) {
  	path = path.toLowerCase();
    int end = -1;

    for(int i = 0; i < ARCHIVE_EXTENSIONS.length; i++) {
      final String s = '.' + ARCHIVE_EXTENSIONS[i] + '/';
      int p;
      if((p = path.indexOf(s)) >= 0) {
      	p += s.length() - 1;
        if(end < 0 || end > p)
          end = p;
      }
    }
    return end;
  }

  /**
   * Where the root of an absolute path or URL ends (the length of a URL prefix, 0 for another
   * absolute path); -1 for a relative path.
   */
  public static int rootIndex(String path) {
    final int type = getProtocolIndex(path);
    if(type >= 0)
      return URL_PREFIXES[type].length();
    return new java.io.File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\") ? 0 : -1;
  }

  /**
   * Java style URL index
   * @param path File path
   * @return TYPE_* fixed numbers
   */
  public static int getProtocolIndex(String path) {
    // null yields -1; prefix matching ignores case.
    if(path != null) {
      path = path.toLowerCase();
      for(int i = 0; i < URL_PREFIXES.length; i++)
        if(path.startsWith(URL_PREFIXES[i]))
          return i;
    }
    return -1;
  }

  protected int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

	/**
	 * True when any of the low four bits of the type is set, which holds for every value taken
	 * from ARCHIVE_TYPES.
	 */
	protected boolean hasBaseType() {
		return (type & MASK_LOW_NIBBLE) != 0;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getCanonicalPrefix() throws SQLException {
    // Built once from the parent path and the lower-cased name, each followed by '/'. Parent "/db"
    // and name "A.DBF" give "/db/a.dbf/". The memo is returned from then on, even if the name
    // fields change afterwards.
    if(absolutePath == null) {
      final StringBuffer sb = new StringBuffer();
      String s = getParentPath();
      if(s != null) {
        sb.append(s);
        sb.append('/');
      }
      sb.append(fileName.toLowerCase());
      sb.append('/');
      absolutePath = sb.toString();
    }
    return absolutePath;
  }

	/**
   * Removes this file from the reference cache
   */
  public void removeFromCache() {
  	// The unsynchronised size test skips locking when nothing has been cached at all.
  	if(refCache.size() > 0)
	  	synchronized(refCache) {
	  		refCache.remove(this);
	  	}
	}

  /**
   * check if contained
   * @return true if a live object is cached
   */
  public boolean isCached() {
    if(refCache.size() > 0)
      synchronized(refCache) {
        return getCached() != null;
      }
    return false;
  }

  /**
   * @return object cached
   */
  public Object getCached() {
  	if(refCache.size() > 0)
	    synchronized(refCache) {
	    	final WeakReference ref = (WeakReference)refCache.get(this);
	    	if(ref != null) {
	    		final Object o = ref.get();
	    		if(o != null)
	    			return o;
	    		// The referent has been collected, so the stale entry is dropped before null is
	    		// returned.
	    		refCache.remove(this);
	    	}
	    	return null;
	    }
  	return null;
  }

	/**
   * Caches a weak reference to the given object, or to this file if it is null
   * @param o object to cache
   */
  public void cacheWith(Object o) {
    synchronized(refCache) {
    	// A null argument makes the handle itself the referent, so isCached reports true while the
    	// handle lives.
    	final WeakReference ref = new WeakReference(o == null ? this : o);
      refCache.put(this, ref);
    }
  }

  public boolean isLocal() throws SQLException {
    // Counts as local unless the FLAG_REMOTE bit (4) of the kind is set.
    return (getFileKind() & FLAG_REMOTE) == 0;
  }

	public boolean needsCopy() throws SQLException {
		// A copy is needed for plain files and for anything whose kind is exactly KIND_SPECIAL.
		return isFile() || !isNotSymlink();
	}

	public boolean isFile() throws SQLException {
		switch(getFileKind()) {
		case KIND_FILE:
			// A file kind is plain when its type has no base kind bits, or when its type carries
			// the archive-entry bit (256).
			return !hasBaseType() || (type & AbstractFile.FLAG_ARCHIVE_ENTRY) != 0;
		default:
			return false;
		}
	}

	public boolean isDirectory() throws SQLException {
		switch(getFileKind()) {
		case KIND_FILE:
			// The complement of isFile for file kinds: a file typed as an archive, but not as an
			// entry, is treated like a directory.
			return hasBaseType() && (type & AbstractFile.FLAG_ARCHIVE_ENTRY) == 0;
		case KIND_DIRECTORY:
			return true;
		default:
			return false;
		}
	}

	public boolean isNotSymlink() throws SQLException {
		return getFileKind() != KIND_SPECIAL;
	}
	protected abstract int getFileKind() throws SQLException;

	public abstract AbstractFile getParentFile() throws SQLException;
  public abstract AbstractFile resolveEntry(String entry, String type) throws SQLException;
  public abstract AbstractFile resolveChild(String child, String type) throws SQLException;

  public AbstractFile getChild(String child) throws SQLException {
    return resolveChild(child, null);
	}
  public AbstractFile getEntry(String entry) throws SQLException {
    return resolveEntry(entry, null);
	}

	public AbstractFile withExtension(String type) throws SQLException {
    return resolveEntry(getBaseName(), type);
	}

	public abstract String getPath();
  public String getParentPath() throws SQLException {
    // Null when there is no parent file, which makes getCanonicalPrefix start directly with the
    // name.
    final AbstractFile of = getParentFile();
    return of == null ? null : of.getPath();
  }

  public boolean copyFrom(AbstractFile f) throws SQLException {
  	// Copies only the naming fields and the cached prefix; type, flags, options and owner keep
  	// their current values.
  	absolutePath = f.absolutePath;
    fileName = f.fileName;
    baseName = f.baseName;
    extension = f.extension;
    return true;
  }

  public abstract String[] list() throws SQLException;

  public AbstractFile createTempFile() throws SQLException {
		return createTemp(HXTT_TYPE, TEMP_TYPE);
  }

  public abstract AbstractFile createTemp(String postfix, String type) throws SQLException;

  private static final java.util.concurrent.atomic.AtomicLong tempSeq = new java.util.concurrent.atomic.AtomicLong();

  /**
   * A temporary name: the prefix, the millisecond clock and a sequence number, so two calls in the
   * same millisecond still give different names.
   */
  protected static String uniqueName(String prefix) {
    return prefix + System.currentTimeMillis() + "_" + tempSeq.incrementAndGet();
  }
  public abstract boolean mkdirs() throws SQLException;

  public Object getOwner() {
    return owner;
  }

  public void setOwner(Object owner) {
    this.owner = owner;
  }

}
