package com.valsalia.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.font.PdfFont;
import com.valsalia.pdf.font.truetype.FontFace;
import com.valsalia.pdf.font.truetype.FontFile;
import com.valsalia.util.ArrayOps;

import java.io.File;
import java.sql.SQLException;

public class FontRegistry implements FontSource {

	private static final Integer FONT_LIST_KEY = new Integer(0x03);
	private AbstractFile configFile;
	protected CacheMap cache;

	private String fontDirs;

	private CacheMap primaryIndex = null;
	private CacheMap secondaryIndex = null;

	private boolean enabled = true;

	/**
	 * Create a new font registry, reading the configuration file if it exists.
	 * 
	 * @param configFileName
	 *            the file for storing the cached font information or null to use a file in the user's home directory
	 * @param fontDirectories
	 *            a comma-separated list of directories to examine for fonts. If specified, only these directories are
	 *            searched and no system font directories
	 * @throws SQLException
	 */
	public FontRegistry(String configFileName, String fontDirectories, StorageConfig storageConfig) throws SQLException {
		if (configFileName == null) {
			// Defaults to hxttpdf.ini in the user's home directory.
			configFileName = System.getProperty("user.home") + File.separator + "hxttpdf.ini";
		}
		this.configFile = DbFileOps.fromPath(configFileName, storageConfig);
		this.fontDirs = fontDirectories;

		// Read in the configuration file if one exists
		if (configFile.exists()) {
			try {
				RandomAccessStorage raf = DbFileOps.openWrapped(configFile, 5, 4096, storageConfig);
				try {
					byte[] serialized = new byte[(int) (raf.length())];
					raf.read(0, serialized);

					// If reading fails, an empty cache is used instead.
					cache = (CacheMap) ByteSerialBuffer.readValue(serialized, new int[3]);
				} finally {
					raf.close();
				}
			} catch (SQLException e) {
				// Report the error and continue
				System.err.println(e.getMessage());
				cache = new CacheMap();
			}
		} else {
			cache = new CacheMap();
		}
	}

	private volatile ObjectList fontList = null;

	public CacheMap getFontIndex(boolean boldIndex, StorageConfig storageConfig) throws SQLException {
		if (primaryIndex == null) {
			ObjectList faces = this.getFontList(storageConfig);
			// Both indexes are built together on first use. Faces without a uid are skipped, and
			// bold faces go to the primary index.
			primaryIndex = new CacheMap(32, true);
			secondaryIndex = new CacheMap(32, true);
			for (int i = 0; i < faces.size(); i++) {
				FontFace face = (FontFace) faces.get(i);
				if (face.uid != null) {
					(face.bold ? primaryIndex : secondaryIndex).put(face.uid, face);
				}
			}
		}
		return boldIndex ? primaryIndex : secondaryIndex;
	}

	private boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private static boolean addFontDirectory(ObjectList result, String directory, StorageConfig storageConfig) {
		try {
			AbstractFile dir = DbFileOps.fromPath(directory, storageConfig);
			if (!dir.exists()) {
				return false;
			}
			result.add(dir);
			return true;
		} catch (SecurityException se) {
			return false;
		} catch (SQLException e) {
			return false;
		}
	}

	private static AbstractFile[] resolveFontDirectories(String fontDirectories, StorageConfig storageConfig) {
		ObjectList result = new ObjectList();

		if (fontDirectories != null) {
			fontDirectories = fontDirectories.trim();
		}
		// When directories are given, only those are searched; blank entries between commas are
		// skipped.
		if (fontDirectories != null && fontDirectories.length() > 0) {
			String fonts[] = ArrayOps.split(fontDirectories, ',');
			for (int i = 0; i < fonts.length; i++) {
				if (fonts[i].length() > 0) {
					addFontDirectory(result, fonts[i], storageConfig);
				}
			}
		} else {
			String dir;
			switch (DriverRegistry.getOsType()) {
			case 1:
				try {
					dir = System.getenv("WINDIR");
					if (dir != null) {
						addFontDirectory(result, dir + "/Fonts", storageConfig);
					}
				} catch (SecurityException se) {
				} // We may not have access to the environment
				if (result.size() == 0) {
					// Used only when the WINDIR path could not be added.
					addFontDirectory(result, "C:/WINDOWS/Fonts", storageConfig);
				}
				break;

			case 6:
				addFontDirectory(result, "/Library/Fonts", storageConfig);
				addFontDirectory(result, "/System/Library/Fonts", storageConfig);
				addFontDirectory(result, "/Network/Library/Fonts", storageConfig);
				addFontDirectory(result, "/System Folder/Fonts", storageConfig);

				try {
					dir = System.getProperty("user.home");
					if (dir != null) {
						addFontDirectory(result, dir + "/Library/Fonts", storageConfig);
					}
				} catch (SecurityException se) {
				} // We may not have access to the system properties
				break;

			case 7:
				// Stop at the first directory that can be opened
				if (addFontDirectory(result, "/usr/share/fonts/truetype", storageConfig)
						|| addFontDirectory(result, "/usr/local/share/fonts", storageConfig)
						|| addFontDirectory(result, "/usr/share/fonts/truetype", storageConfig)
						|| addFontDirectory(result, "/usr/share/fonts", storageConfig)
						|| addFontDirectory(result, "/usr/X11R6/lib/X11/fonts/ttfonts", storageConfig)
						|| addFontDirectory(result, "/usr/X11R6/lib/X11/fonts", storageConfig)) {
					/* NOOP */}

				try {
					dir = System.getProperty("user.home");
					if (dir != null) {
						addFontDirectory(result, dir + "/.fonts", storageConfig);
					}
				} catch (SecurityException se) {
				} // We may not have access to the system properties
				break;

			default:
				// Stop at the first directory that can be opened
				if (addFontDirectory(result, "/usr/share/fonts", storageConfig)
						|| addFontDirectory(result, "/usr/local/share/fonts", storageConfig)) {
					/* NOOP */}

				try {
					dir = System.getProperty("user.home");
					if (dir != null) {
						addFontDirectory(result, dir + "/.fonts", storageConfig);
					}
				} catch (SecurityException se) {
				} // We may not have access to the system properties
			}
		}

		AbstractFile[] dirs = new AbstractFile[result.size()];
		result.toArray(dirs);
		return dirs;
	}

	/** {@inheritDoc} */
	public ObjectList getFontList(StorageConfig storageConfig) throws SQLException {
		if (fontList == null) {
			// Double-checked build: a second caller waits here and then reuses the list the first
			// caller built.
			synchronized (cache) { // make sure it is not getting built while being retrieved

				if (fontList == null) {
					// Try to fetch the list first, we may already have it cached
					ObjectList list = new ObjectList(256);

					byte[] fontBuffer = (byte[]) cache.get(FONT_LIST_KEY);
					// With no stored list the directories are scanned; when disabled, an empty
					// list is kept for this instance.
					if (fontBuffer == null) // Need to go hunting for fonts
					{
						if (isEnabled()) {
							AbstractFile[] dirs = resolveFontDirectories(fontDirs, storageConfig);
							for (int i = 0; i < dirs.length; i++) {
								try {
									scanFontDirectory(list, dirs[i], this, storageConfig);
								} catch (Throwable e) {
									e.printStackTrace(System.err);
								}
							}

							// Save the contents of cache
							BinaryStream stream = new ByteArrayStream(new ByteSerialBuffer());
							// The face count comes first, matching the read loop further down that
							// uses it.
							stream.writeInt(list.size());
							for (int i = 0; i < list.size(); i++) {
								FontFace ff = (FontFace) list.get(i);
								ff.write(stream);
							}

							cache.put(FONT_LIST_KEY, stream.readFullBytes());
							saveCache(storageConfig);
						}
					} else { // Use cached values
						BinaryStream stream = new ByteArrayStream(fontBuffer);
						int count = stream.readInt();
						for (int i = 0; i < count; i++) {
							list.add(new FontFace(stream));
						}
					}
					
				    // Assigned only after the list is complete, so the unsynchronized null check
				    // never sees a partial list.
				    fontList=list;
				}
			}
		}
		return fontList;

	}

	private static void scanFontDirectory(ObjectList result, AbstractFile dir, FontRegistry cache, StorageConfig storageConfig) throws SQLException {
		String[] files = dir.list();
		if (files != null) {
			for (int j = 0; j < files.length; j++) {
				String filename = files[j].toLowerCase();
				AbstractFile child = dir.getChild(files[j]);
				if (child.isDirectory()) {
					// font folders such as /usr/share/fonts/truetype keep their fonts in subfolders
					scanFontDirectory(result, child, cache, storageConfig);
				} else if (filename.endsWith(".ttf") || filename.endsWith(".dfont") || filename.endsWith(".ttc")
						|| filename.endsWith(".otf") || filename.endsWith(".otc")) {
					// Open each font file
					AbstractFile f = dir.getChild(files[j]);
					if (f.exists()) {
						try {
							FontFile helper = PdfFont.loadFontFile(f, cache, storageConfig);
							FontFace[] faces = helper.getFaces();
							for (int k = 0; k < faces.length; k++) {
								// Each face records the full path of its file.
								faces[k].name = f.getPath();
								result.add(faces[k]);
							}
						} catch (Exception e) {
							e.printStackTrace(System.err);
						}
					}
				}
			}
		}
	}

	protected void saveCache(StorageConfig storageConfig) throws SQLException {
		// Writes when the file exists or can be created, using storage mode 2.
		if (configFile.exists() || configFile.getParentFile().exists()) {
			ByteSerialBuffer buffer = new ByteSerialBuffer();
			buffer.writeObject(cache);
			RandomAccessStorage raf = DbFileOps.openWrapped(configFile, 2, 4096, storageConfig);
			try {
				raf.writeBlock(0, buffer.getBuffer(), 0, buffer.getSize());
			} finally {
				raf.close();
			}
		}
	}
}
