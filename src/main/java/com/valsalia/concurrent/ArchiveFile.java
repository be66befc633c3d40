/*
 * Opens zip, jar, gzip, bzip2 and tar archives as a name list plus a cache keyed by entry name,
 * and resolves, lists and rewrites the entries. The open and openStream methods fill nameList and
 * cache and set the bit in openMode that picks how every later call reads the resource: 1 zip, 2
 * single gzip, 4 tar, 8 single bzip2. Every public operation first takes a CompressedFile handle
 * with CompressedFile.open, synchronizes on it, reads archive, and hands the handle back through
 * BaseRemoteFile.releaseWithDelay in a finally block. Only zip archives are rewritten; the other kinds
 * are read-only.
 */
package com.valsalia.concurrent;

import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArchiveFile extends ArchiveBase {
	protected AbstractFile source;

	private ArchiveFile(AbstractFile source) {
		this.source = source;
	}

	@Override
	protected void clearResource() throws SQLException {
		try {
			// Only a resource opened in one of the four modes is closed; resource is cleared in
			// every case, even when close fails.
			if (resource != null && (openMode & 0xf) != 0) {
				if (resource instanceof ZipFile) {
					((ZipFile) resource).close();
				} else if (resource instanceof InputStream) {
					((InputStream) resource).close();
				}
			}
		} catch (IOException e) {
			throw DriverRegistry.newSqlException(e.toString(), 393216);
		} finally {
			resource = null;
		}
	}

	/**
	 * The type bit or a .zip or .jar name selects zip handling; every other file is sent to
	 * openStream, which sorts it out by stream class and name.
	 */
	protected static ArchiveFile open(AbstractFile file) throws SQLException {
		String filename = file.getName();

		try {
			if ((file.getType() & 1) != 0
					|| filename.toLowerCase().endsWith(".zip")
					|| filename.toLowerCase().endsWith(".jar")) {
				// A local file is read as a random-access ZipFile, so the cache holds plain
				// ZipEntry objects that are read on demand rather than extracted now.
				if (file instanceof LocalFile) {
					// Fast load zip file from disk.
					ArchiveFile item = new ArchiveFile(file);
					item.openMode = 1;
					ZipFile zipFile = new ZipFile(((LocalFile) file).getFile());
					item.resource = zipFile;

					Enumeration files = zipFile.entries();

					while (files.hasMoreElements()) {
						ZipEntry ze = (ZipEntry) files.nextElement();
						String name = normalizeEntryName(ze.getName());
						item.nameList.add(name);
						item.cache.put(name, ze);
					}

					return item;
				} else {
					// A non-local zip can only be read in sequence, so its stream is wrapped as a
					// ZipInputStream unless it already is one, and openStream extracts each entry.
					InputStream is = file.openInputStream();

					if (!(is instanceof ZipInputStream)) {
						is = new ZipInputStream(is);
					}

					return openStream(file, is, true);
				}
			} else {
				return openStream(file, file.openInputStream(), true);
			}
		} catch (IOException e) {
			throw DriverRegistry.toSqlException(e, 393216);
		}
	}

	/**
	 * Turns backslashes into slashes and drops one trailing slash, so "dir\\sub\\" becomes
	 * "dir/sub" and directory entries match the names used in lookups.
	 */
	private static String normalizeEntryName(String name) {
		String result = name.replace('\\', '/');

		if (result.charAt(result.length() - 1) == '/') {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	/**
	 * Reads the entries of a zip, gzip, bzip2 or tar stream. When scanTar is set, a stream of another kind is first
	 * wrapped according to the file name extension of the source.
	 */
	private static ArchiveFile openStream(AbstractFile source,
			InputStream inputstream, boolean scanTar) throws SQLException {
		ArchiveFile item = new ArchiveFile(source);

		try {
			// A zip stream can be read only once, front to back, so every non-directory entry is
			// extracted while the stream stands on it; directory entries get a holder with no
			// file.
			if (inputstream instanceof ZipInputStream) {
				item.openMode = 1;
				item.resource = inputstream;

				ZipInputStream zis = (ZipInputStream) inputstream;
				ZipEntry entry;

				while ((entry = zis.getNextEntry()) != null) {
					String name = normalizeEntryName(entry.getName());
					StreamHolder fh = new StreamHolder(entry);
					item.nameList.add(name);
					item.cache.put(name, fh);

					if (!entry.isDirectory()) {
						fh.file = openZip(name, zis, source.getOptions());
					}
				}

				return item;
			} else if (inputstream instanceof GZIPInputStream) {
				GZIPInputStream giz = (GZIPInputStream) inputstream;

				// A lone ".gz" keeps the decompressing stream itself as the only entry, named by
				// dropping the last three characters: "t.dbf.gz" gives "t.dbf". A ".tar.gz" is
				// read as a tar instead.
				if (source.getName().toLowerCase().endsWith(".gz")
						&& !source.getName().toLowerCase().endsWith(".tar.gz")) {
					item.openMode = 2;
					item.resource = giz;
					String name = source.getName().substring(0,
							source.getName().length() - 3);
					item.nameList.add(name);
					item.cache.put(name, giz);
				} else {
					item.openMode = 4;
					item.resource = item.readTarStream(giz, source.getOptions());
				}

				return item;
			} else if (inputstream.getClass().getName().equals(
					"org.apache.tools.bzip2.CBZip2InputStream")) {
				if (source.getName().toLowerCase().endsWith(".bz2")
						&& !source.getName().toLowerCase().endsWith(".tar.bz2")) {
					item.openMode = 8;
					item.resource = inputstream;
					String name = source.getName()
							.substring(0, source.getName().length() - 4);
					item.nameList.add(name);
					item.cache.put(name, inputstream);
				} else {
					item.openMode = 4;
					item.resource = item.readTarStream(inputstream, source
							.getOptions());
				}

				return item;
			} else if (inputstream.getClass().getName().equals(
					"org.apache.tools.tar.TarInputStream")) {
				item.openMode = 4;
				item.resource = item.readTarStream(inputstream, source
						.getOptions());
				return item;
			} else if (!scanTar) {
				return null;
			} else if (source.getName().toLowerCase().endsWith(".zip")
					|| source.getName().toLowerCase().endsWith(".jar")) {
				// For example "a.tgz" does not end with ".gz", so it is wrapped by the branch
				// below and then, in the gzip branch, read as a tar.
				return openStream(source, new ZipInputStream(inputstream),
						false);
			} else if (source.getName().toLowerCase().endsWith(".gz")
					|| source.getName().toLowerCase().endsWith(".tgz")) {
				return openStream(source, new GZIPInputStream(inputstream),
						false);
			} else if (source.getName().toLowerCase().endsWith(".bz2")) {
				// Skip and verify the "BZ" header.
				char[] bytes = { 'B', 'Z' };

				// The two header bytes are consumed here, so the decompressor built next gets the
				// stream just past them; any other first bytes fail the load.
				for (int i = 0; i < bytes.length; i++) {
					if (inputstream.read() != bytes[i]) {
						throw new IOException("Invalid bz2 file "
								+ source.getName());
					}
				}

				InputStream is;

				// The bzip2 class is loaded by reflection, so the driver still loads without it;
				// if it is absent, only bzip2 files fail.
				try {
					Class clazz = Class
							.forName("org.apache.tools.bzip2.CBZip2InputStream");
					Constructor c = clazz
							.getConstructor(new Class[] { InputStream.class });
					is = (InputStream) c.newInstance(new Object[] { inputstream });
				} catch (Exception e) {
					throw DriverRegistry
							.newSqlException(
									"For BZ2 support, you should download http://downloads.example/test/tarbz2.jar package.",
									393216);
				}

				return openStream(source, is, false);
			} else {
				// Any other extension is read as an uncompressed tar.
				item.openMode = 4;
				item.resource = item.readTarStream(inputstream, source
						.getOptions());
				return item;
			}
		} catch (IOException e) {
			throw DriverRegistry.toSqlException(e, 393216);
		}
	}

	/**
	 * Uses the tar classes through reflection, registering each entry name in nameList and cache
	 * and extracting each file entry at once, as the stream is sequential. The tar stream is
	 * returned so the caller can store it as resource.
	 */
	private InputStream readTarStream(InputStream inputstream,
			StorageConfig options) throws SQLException {
		try {
			Class clazz = Class.forName("org.apache.tools.tar.TarInputStream");
			InputStream tis;

			// A stream that is already a tar stream is used as is, rather than wrapped a second
			// time.
			if (inputstream.getClass().getName().equals(
					"org.apache.tools.tar.TarInputStream")) {
				tis = inputstream;
			} else {
				Constructor c = clazz
						.getConstructor(new Class[] { InputStream.class });
				tis = (InputStream) c.newInstance(new Object[] { inputstream });
			}

			Method m1 = clazz.getMethod("getNextEntry", null);
			clazz = Class.forName("org.apache.tools.tar.TarEntry");

			Method m2 = clazz.getMethod("getName", null);
			Method m3 = clazz.getMethod("isDirectory", null);

			while (true) {
				Object entry = m1.invoke(tis, null);

				if (entry == null) {
					break;
				}

				String name = normalizeEntryName((String) m2.invoke(entry,
						null));
				nameList.add(name);

				StreamHolder fh = new StreamHolder(name);
				cache.put(name, fh);

				// Directory entries keep a holder whose file stays null.
				if (!((Boolean) m3.invoke(entry, null)).booleanValue()) {
					fh.file = openZip(name, tis, options);
				}
			}

			return tis;
		} catch (SQLException e) {
			throw e;
		} catch (InvocationTargetException e) {
			// Errors raised inside the reflected calls are unwrapped, so an SQLException from
			// extraction reaches the caller unchanged.
			Throwable t = e.getTargetException();

			if (t instanceof SQLException) {
				throw (SQLException) t;
			} else {
				throw DriverRegistry
						.toSqlException(t, 393216);
			}
		} catch (Exception e) {
			// Any other failure, such as a missing class or method, is reported as missing tar
			// support.
			throw DriverRegistry.createSqlException(
					"For TAR support, you should download http://downloads.example/test/tarbz2.jar package.",
					e, 393216);
		}
	}

	/**
	 * Open the specified entry from the compress file
	 */
	protected static AbstractFile openEntry(AbstractFile file, Object ze)
			throws SQLException {
		CompressedFile cf = null;
		AbstractFile result = null;
		try {
			// The handle stays held until the finally block, and the lock keeps other threads from
			// moving the shared stream while an entry is read.
			cf = CompressedFile.open(file);

			synchronized (cf) {
				try {
					// With a ZipFile the entry is streamed using its recorded size. A key that is
					// not a ZipEntry, i.e. an entry not yet in the archive, gets an empty
					// temporary file instead.
					if ((cf.archive.openMode & 1) != 0) {
						if (cf.archive.resource instanceof ZipFile) {
							if (ze instanceof ZipEntry) {
								InputStream is = ((ZipFile) cf.archive.resource)
										.getInputStream((ZipEntry) ze);

								result = openZipStream(((ZipEntry) ze)
										.getName(), file, is, file.getOptions(),
										((ZipEntry) ze).getSize());
							} else {
								result = DbFileOps.createTempFile("TMPF", file
										.getOptions());
							}
						} else if (cf.archive.resource instanceof ZipInputStream) {
							// A sequential zip stream was extracted at open time, so the entry's
							// extracted file is handed out.
							if (ze instanceof ZipEntry) {
								Object object = cf.archive.cache.get(normalizeEntryName(((ZipEntry) ze).getName()));

								if (object instanceof CompressFile) {
									object = ((CompressFile) object).entry;
								}

								result = ((StreamHolder) object).file;
							} else {
								result = DbFileOps.createTempFile("TMPF", file
										.getOptions());
							}
						}
					} else if ((cf.archive.openMode & 2) != 0
							|| (cf.archive.openMode & 8) != 0) {
						// Single-file gzip and bzip2 archives hand out their one decompressing
						// stream.
						result = openZip(file.getName(),
								(InputStream) cf.archive.resource, file
										.getOptions());
					} else if ((cf.archive.openMode & 4) != 0) {
						// Tar entries were extracted at open time, so the holder may be cached
						// directly or sit inside a CompressFile.
						Object object = cf.archive.cache.get(ze);
						StreamHolder fc = null;

						if ((object instanceof StreamHolder)) {
							fc = (StreamHolder) object;
						} else if (object instanceof CompressFile) {
							fc = ((CompressFile) object).entry;
						}

						// Reopen the archive when the entry is missing or its extracted file is gone.
						if (fc == null || fc.file instanceof LocalFile
								&& !fc.file.exists() || fc.file instanceof LargeFileStream
								&& !fc.file.exists()) {
							cf.archive.clearResource();
							cf.archive = open(cf.handle);
							fc = (StreamHolder) cf.archive.cache.get(ze);
						}

						// After any reopen, the entry must exist on disk, in a LargeFileStream, or
						// be a VirtualFile; otherwise lookup fails with the entry and archive
						// named.
						if (fc == null
								|| (!(fc.file instanceof LocalFile) || !fc.file.exists())
								&& (!(fc.file instanceof LargeFileStream) || !fc.file.exists())
								&& !(fc.file instanceof VirtualFile)) {
							throw DriverRegistry.newSqlException(
									"Failed to find " + ze + " in " + cf.handle,
									393216);
						}

						result = fc.file;
					} else {
						throw new SQLException("Inner error for compress file");
					}
				} catch (IOException e) {
					throw DriverRegistry.toSqlException(e,
							393216);
				}
			}
		} finally {
			// Returns the handle taken by CompressedFile.open, also when the lookup throws.
			BaseRemoteFile.releaseWithDelay(cf, file.getOptions());
		}

		return result;
	}

	/**
	 * Finds or creates the CompressFile for a name inside an archive and caches it, so repeated
	 * calls get the same object. With archiveMarker "dbf", "t" becomes "t.dbf" and "x.dbf" stays
	 * as it is; ".dbf" alone, being no longer than the suffix, becomes ".dbf.dbf".
	 */
	protected static AbstractFile resolveEntry(AbstractFile file,
			String filename, String archiveMarker) throws SQLException {
		if (archiveMarker != null && archiveMarker.length() != 0) {
			if (!filename.toLowerCase().endsWith("." + archiveMarker.toLowerCase())
					|| filename.length() <= archiveMarker.length() + 1) {
				filename += "." + archiveMarker;
			}
		}

		String key = filename;
		AbstractFile base = file;

		// A CompressFile without a base type is a folder inside an archive, so the key gets its
		// path as prefix and the lookup moves to the owning archive.
		if (!(base instanceof CompressFile) || base.hasBaseType()) {
			// Use the compress file itself.
		} else {
			key = ((CompressFile) file).path + '/' + filename;
			base = (AbstractFile) base.getOwner();
		}

		Object oe = null;
		CompressedFile cf = null;

		try {
			cf = CompressedFile.open(base);

			synchronized (cf) {
				// The cache may already hold a CompressFile from an earlier call, or a raw
				// ZipEntry, stream or StreamHolder stored when the archive was opened.
				Object result = cf.archive.cache.get(key);

				if (result instanceof CompressFile) {
					oe = (CompressFile) result;
				} else {
					StreamHolder h = null;

					// The key is taken from the stored entry: the normalized ZipEntry name for
					// zip, the tar name for tar, and the given key for single-file archives.
					if (result != null) {
						h = (result instanceof StreamHolder) ? (StreamHolder) result
								: new StreamHolder(result);

						if ((cf.archive.openMode & 1) != 0) {
							key = normalizeEntryName(((ZipEntry) h.source)
									.getName());
						} else if ((cf.archive.openMode & 2) != 0
								|| (cf.archive.openMode & 8) != 0) {
							;
						} else if ((cf.archive.openMode & 4) != 0) {
							key = (String) h.source;
						} else {
							throw new SQLException(
									"Inner error for compress file");
						}
					}

					// When nothing is found, h stays null and the CompressFile stands for an entry
					// not yet in the archive; it is cached all the same.
					oe = new CompressFile(base, h, key, archiveMarker);
					cf.archive.cache.put(key, (CompressFile) oe);
				}
			}
		} finally {
			BaseRemoteFile.releaseWithDelay(cf, file.getOptions());
		}

		// A missing name with a slash may be a full path that starts with the archive's own path,
		// such as "/d/a.zip/t.dbf" with base "/d/a.zip". The prefix is dropped and the lookup is
		// retried with "t.dbf"; a name no longer than the path plus a separator returns the
		// archive itself.
		if (((CompressFile) oe).entry == null && filename.indexOf('/') >= 0) {
			String ancestorName = base.getPath();

			if (filename.toLowerCase().startsWith(ancestorName.toLowerCase())) {
				if (filename.length() <= ancestorName.length() + 1) { // return the archive
					return base;
				} else { // use the relative name
					filename = filename.substring(ancestorName.length() + 1);
					return resolveEntry(file, filename, archiveMarker);
				}
			}
		}

		return (CompressFile) oe;
	}

	/**
	 * The name list is read while the handle is held, but filtering by path through listChildNames
	 * runs after the handle is returned.
	 */
	protected static String[] listEntries(AbstractFile file, String path)
			throws SQLException {
		CompressedFile cf = null;
		Object oe = null;
		ObjectList children;

		try {
			cf = CompressedFile.open(file);
			children = cf.archive.nameList;
		} finally {
			BaseRemoteFile.releaseWithDelay(cf, file.getOptions());
		}
		return listChildNames(children, path);
	}

	/**
	 * Add the specified entries to the zip file. Note that if the file already exists in the zip file, the old data will
	 * be overwritten.
	 */
	public static void updateArchive(AbstractFile file, AbstractFile bakFile,
			ObjectList list, ObjectList entryDataList, CacheMap pathMap)
			throws SQLException {
		CompressedFile cf = null;

		try {
			cf = CompressedFile.open(file);

			synchronized (cf) {
				try {
					// Both zip resource kinds are rewritten the same way by writeArchive.
					if ((cf.archive.openMode & 1) != 0) {
						if (cf.archive.resource instanceof ZipFile) {
							writeArchive(cf.archive, file, bakFile, list,
									entryDataList, pathMap);
						} else if (cf.archive.resource instanceof ZipInputStream) {
							writeArchive(cf.archive, file, bakFile, list,
									entryDataList, pathMap);
						}
					} else if ((cf.archive.openMode & 2) != 0
							|| (cf.archive.openMode & 8) != 0
							|| (cf.archive.openMode & 4) != 0) {
						// Gzip, bzip2 and tar archives are left unchanged, with no error.
						;
					} else {
						throw new SQLException("Inner error for compress file");
					}
				} catch (IOException e) {
					throw DriverRegistry.toSqlException(e,
							393216);
				}
			}
		} finally {
			BaseRemoteFile.releaseWithDelay(cf, file.getOptions());
		}
	}

	/**
	 * Writes a new zip into bakFile: old entries first, skipping names in newEntries or
	 * outerDropped, then the new entries. entryDataList must line up index by index with
	 * newEntries. When file and bakFile are the same, the output goes to a temporary file that
	 * then replaces the archive.
	 */
	private static void writeArchive(ArchiveBase entries,
			AbstractFile file, AbstractFile bakFile, ObjectList newEntries,
			ObjectList entryDataList, CacheMap outerDropped)
			throws IOException, SQLException {
		boolean update = file.equals(bakFile);

		if (update && file instanceof LocalFile) {
			// Write into a temporary file that later replaces the archive.
			bakFile = file.createTempFile();
		}

		// Only one 1024-byte buffer is used, for both the old-entry copy and the new-entry writes.
		ZipOutputStream zip = new ZipOutputStream(bakFile.openOutputStream());
		byte[] buf = new byte[1024];
		ObjectList oldNameList = new ObjectList(32);
		CacheMap newFiles = new CacheMap(32, true);
		int i;
		ZipEntry ze;
		InputStream is = null;

		try {
			// 1. Place the new entries.

			for (i = 0; i < newEntries.size(); i++) {
				// A placeholder ZipEntry is recorded for each new name, so step 2 can skip old entries
				// of the same name.
				CompressFile file2 = (CompressFile) newEntries.get(i);
				String newName = file2.path;
				oldNameList.add(newName);
				newFiles.put(newName, new ZipEntry(newName));
			}

			// 2. Place old entries.
			// In this step, some files may be dropped.

			Object oe;

			// The old entries kept are listed after the new names in oldNameList, although in the
			// written file the new entries come last.
			for (i = 0; i < entries.nameList.size(); i++) {
				String oldName = (String) entries.nameList.get(i);

				if (newFiles.containsKey(oldName)) {
				} else if (outerDropped != null && outerDropped.containsKey(oldName)) {
				} else {
					oe = entries.cache.get(oldName);
					is = null;

					if (oe instanceof CompressFile) {
						oe = ((CompressFile) oe).entry;
					}

					// An entry that was already extracted is read from its extracted file; otherwise
					// the ZipFile supplies the data.
					if (oe instanceof StreamHolder) {
						if (((StreamHolder) oe).file != null) {
							is = ((StreamHolder) oe).file.openInputStream();
						}

						oe = ((StreamHolder) oe).source;
					}

					ze = (ZipEntry) oe;

					if (is == null) {
						if (entries.resource instanceof ZipFile) {
							is = ((ZipFile) entries.resource).getInputStream(ze);
						}
					}

					// Only the name is copied to the new entry, so the stream computes size and
					// checksum again for the rewritten data.
					ze = new ZipEntry(ze.getName());
					zip.putNextEntry(ze);
					int length;

					if (is != null) {
						while ((length = is.read(buf)) > 0) {
							zip.write(buf, 0, length);
						}

						is.close();
					}

					oldNameList.add(oldName);
					// The cache is mapped to the old ZipEntry, which becomes a valid key again once
					// the archive is reopened.
					newFiles.put(oldName, oe);
				}
			}

			// 3. Write the data of the new entries.
			for (i = 0; i < newEntries.size(); i++) {
				CompressFile file2 = (CompressFile) newEntries.get(i);
				ZipEntry z = (ZipEntry) newFiles.get(file2.path);

				ze = new ZipEntry(z.getName());
				zip.putNextEntry(ze);
				// The new data is read by offset until read returns zero or less; offset advances by
				// each chunk, e.g. 1024, then 2048.
				RandomAccessStorage file3 = (RandomAccessStorage) entryDataList
						.get(i);
				int length;
				long offset = 0;

				while ((length = file3.read(offset, buf)) > 0) {
					zip.write(buf, 0, length);
					offset += length;
				}
			}

			// The last entry written is closed before the stream is closed.
			zip.closeEntry();
		} finally {
			if (is != null) {
				is.close();
			}
			zip.close();
		}

		// Replace the original archive with the new one.
		if (!update) {
			return;
		}

		// The old ZipFile must be closed before the archive can be deleted; if that fails, the
		// temporary file is removed and the original error is thrown.
		if (file instanceof LocalFile) {
			try {
				((ZipFile) entries.resource).close();
				file.delete();
			} catch (IOException e) {
				try {
					bakFile.delete();
				} catch (Throwable e1) {
					throw e;
				}
				throw e;
			}

			// The temporary file is moved into place, and the archive is reopened so resource,
			// nameList and cache describe the new content.
			bakFile.copyFrom(file);
			// The reopened ZipFile replaces the closed one, so later reads in zip mode go through
			// it.
			entries.resource = new ZipFile(((LocalFile) file).getFile());
			entries.nameList = oldNameList;
			entries.cache = newFiles;
		} else if (file instanceof UrlFile) {
			((UrlFile) bakFile).setWriteThrough(true);
			((UrlFile) bakFile).upload();
		} else if (file instanceof SftpFile) {
			((SftpFile) bakFile).setWriteThrough(true);
			((SftpFile) bakFile).upload();
		}
	}
}
