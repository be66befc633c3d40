/*
 * Handle on one entry of an archive (zip, jar, gz, bz2, tar). The owner is the archive handle, path
 * the entry name inside it and entry the holder that ArchiveFile found for it (null while the entry
 * is not yet in the archive). The data of the entry is read from an extracted file, the target,
 * which resolveTarget obtains through ArchiveFile.openEntry. setTarget puts new data for the entry
 * and writes it back into the archive through ArchiveFile.updateArchive.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**
 * Entry of a compressed file
 */
public class CompressFile extends AbstractFile {
	protected StreamHolder entry;
	protected String path;
	private AbstractFile target;
	private final AbstractFile archive;

	protected CompressFile(AbstractFile archive, StreamHolder entry, String path, String ext) {
		this.entry = entry;
		this.path = path;
		this.archive = archive;
		setOwner(archive);
		initialize(this, path.substring(path.lastIndexOf('/') + 1), ext, archive.getOptions());
		setType(getType() | FLAG_ARCHIVE_ENTRY);
	}

	public int hashCode() {
		return getPath().hashCode();
	}

	/**
	 * The extracted data of this entry; with create set, an entry not yet in the archive gets an
	 * empty temporary file.
	 */
	public AbstractFile resolveTarget(boolean create) throws SQLException {
		if(target == null) {
			if(entry != null && entry.file != null)
				target = entry.file;
			else if(entry != null || create)
				target = ArchiveFile.openEntry(archive, entry == null ? path : entry.source);
		}
		return target;
	}

	/**
	 * Replaces the data of this entry by the content of file and writes it into the archive.
	 */
	public void setTarget(AbstractFile file) throws SQLException {
		final ObjectList entries = new ObjectList();
		final ObjectList data = new ObjectList();
		entries.add(this);
		final RandomAccessStorage storage = DbFileOps.openWrapped(file, 3, 4096, getOptions());
		try {
			data.add(storage);
			ArchiveFile.updateArchive(archive, archive, entries, data, null);
		} finally {
			storage.close();
		}
		target = file;
	}

	protected InputStream openInputStream() throws SQLException {
		final AbstractFile f = resolveTarget(false);
		if(f == null)
			throw DriverRegistry.newSqlException("Failed to find " + path + " in " + archive, 212992);
		return f.openInputStream();
	}

	protected OutputStream openOutputStream() throws SQLException {
		return resolveTarget(true).openOutputStream();
	}

	public long getLength() {
		try {
			final AbstractFile f = resolveTarget(false);
			return f == null ? 0 : f.getLength();
		} catch(SQLException ex) {
			return 0;
		}
	}

	public long getLastModified() {
		if(entry != null && entry.source instanceof ZipEntry)
			return ((ZipEntry)entry.source).getTime();
		return archive.getLastModified();
	}

	protected int getFileKind() throws SQLException {
		if(target != null)
			return KIND_FILE;
		if(entry == null)
			return ArchiveFile.listEntries(archive, path) != null ? KIND_DIRECTORY : KIND_LINK;
		return entry.getKind();
	}

	public AbstractFile getParentFile() throws SQLException {
		final int p = path.lastIndexOf('/');
		return p > 0 ? archive.getChild(path.substring(0, p)) : archive;
	}

	public AbstractFile resolveEntry(String entry, String type) throws SQLException {
		return getParentFile().resolveChild(entry, type);
	}

	public AbstractFile resolveChild(String child, String type) throws SQLException {
		return ArchiveFile.resolveEntry(this, child, type);
	}

	public String getPath() {
		return archive.getPath() + '/' + path;
	}

	public String[] list() throws SQLException {
		if(hasBaseType())
			return ArchiveFile.listEntries(this, null);
		return ArchiveFile.listEntries(archive, path);
	}

	public AbstractFile createTemp(String postfix, String type) throws SQLException {
		return DbFileOps.createTempFile(postfix, getOptions());
	}

	public boolean mkdirs() throws SQLException {
		throw DriverRegistry.newSqlException("compress file is readonly except for zip format now", 40960);
	}
}
