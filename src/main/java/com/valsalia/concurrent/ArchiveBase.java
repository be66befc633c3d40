/*
 * Holds shared helpers for archive-style storage: name matching that ignores case, listing the
 * direct children of a path among flat slash-separated entry names, an open-mode check, and
 * copying a stream into a temporary file. The cache, name list and resource fields are for
 * subclasses. openMode feeds checkMode, and clearResource runs from finalize to drop the held
 * resource.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

class ArchiveBase {
    protected com.valsalia.global.ObjectList nameList;
    protected com.valsalia.global.CacheMap cache;
    Object resource;
    protected int openMode;

    protected ArchiveBase() {
        super();
        cache = new com.valsalia.global.CacheMap(32, true);
        nameList = new com.valsalia.global.ObjectList(32);
    }

    // Returns the direct children of parent (top-level entries when parent is null), or null if there are none.
    protected static String[] listChildNames(com.valsalia.global.ObjectList entries, String parent) {
        String[] names = null;
        if (entries.size() > 0) {
            // Appending '/' makes the prefix match only whole path segments, so parent "a" does
            // not match entry "ab/c".
            if (parent != null) parent = parent + '/';
            com.valsalia.global.ObjectList children = new com.valsalia.global.ObjectList(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                String entry = (String) entries.get(i);
                if (parent == null) {
                    // Character 47 is '/': at the top level only entries without any slash count.
                    if (entry.indexOf(47) < 0)
                        children.add(entry);
                } else if (entry.toLowerCase().startsWith(parent.toLowerCase())) {
                    // Matching is case-insensitive, and the rest must be non-empty and slash-free.
                    // Example: entries "a/b", "a/c/d" and "e" with parent "A" give ["b"], since
                    // "c/d" is nested and "e" lies outside; parent null gives ["e"].
                    entry = entry.substring(parent.length());
                    if (entry.length() > 0 && entry.indexOf(47) < 0)
                        children.add(entry);
                }
            }
            // An empty entry list or no match yields null, not an empty array.
            if (children.size() > 0) {
                names = new String[children.size()];
                children.copyInto(names);
            }
        }
        return names;
    }

    protected static boolean equalsIgnoreCase(String first, String second) {
        // Identity also covers both being null.
        if (first == second) return true;
        if (first == null || second == null) return false;
        return first.toLowerCase().equals(second.toLowerCase());
    }

    protected static boolean startsWithIgnoreCase(String text, String prefix) {
        if (text == prefix) return true;
        if (text == null || prefix == null) return false;
        // A shorter text cannot start with the prefix, so the lowercase copies are skipped.
        if (text.length() < prefix.length()) return false;
        return text.toLowerCase().startsWith(prefix.toLowerCase());
    }

    protected void finalize() throws SQLException {
        clearResource();
    }

    protected void clearResource() throws SQLException {
        resource = null;
    }

    public void checkMode(int mode) throws SQLException {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Modes 0 to 3 fail when the low four bits of openMode are set but bit 0 is clear:
                // openMode 2 throws, while 0, 1 and 3 pass. Any other mode is not checked.
                if ((openMode & 0xf) != 0 && (openMode & 1) == 0)
                    throw com.valsalia.global.DriverRegistry.newSqlException("compress file is readonly except for zip format now", 40960);
                else
                    break;
        }
    }


    protected static AbstractFile openZip(String name, InputStream input, StorageConfig config) throws SQLException {
        // Passing size -1 skips the large-file path and leaves the input open for the caller.
        return openZipStream(name, null, input, config, -1);
    }


    protected static AbstractFile openZipStream(String name, AbstractFile parent, InputStream input, StorageConfig config, long size) throws SQLException {
        AbstractFile tempFile = DbFileOps.createTempFileBySize("UNZ", config, size);
        RandomAccessStorage storage = DbFileOps.openStream(name, tempFile, 3, 4096, config, 4096);
        // Above 131072 bytes with a local temp file, the temp file, storage and input go to a
        // LargeFileStream and no copy happens here.
        if (size > 131072L && tempFile instanceof LocalFile)
            return new LargeFileStream(parent, tempFile, storage, input, size);
        // A ZipInputStream stops at the end of its entry, so a zero-length read also ends the copy.
        int minRead = -1;
        if (input instanceof ZipInputStream) minRead = 0;
        byte[] buffer = new byte[4096];
        try {
            int read;
            long position = 0L;
            // Each chunk is written at the running position, so the temp file holds the input
            // bytes in order.
            while ((read = input.read(buffer, 0, 4096)) > minRead) {
                storage.writeBlock(position, buffer, 0, read);
                position += read;
            }
        } catch (IOException e) {
            throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
        } finally {
            storage.close();
            // The storage is closed after copying in every case, but the input is closed only when
            // a size was given.
            if (size >= 0) {
                try {
                    input.close();
                } catch (IOException e) {
                    throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
                }
            }
        }
        return tempFile;
    }

}
