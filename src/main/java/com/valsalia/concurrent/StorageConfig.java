/*
 * Holds storage and cache settings for a connection. Fields start at their defaults and are
 * overridden from connection properties in the constructor. Some properties use coarser units and
 * are clamped: delayedClose and refreshInterval are given in seconds and maxCacheSize in
 * kilobytes, and the J2ME flag then forces small cache limits. A crypt type plus a non-empty key
 * produces a BufferHolder with the key bytes. getTmpDir resolves a temporary directory on first
 * use and caches it.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;
import java.util.Properties;

import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DriverRegistry;

public class StorageConfig extends ConnectionConfig {
    public int pageSize = 4096;
    public int cachePages = 96;
    public static final int MODE_NONE = 0;
    public static final int MODE_SHARED = 1;
    public static final int MODE_EXCLUSIVE = 2;
    public int openMode = MODE_NONE;
    public AbstractFile database2 = null;

public String tmpDir = null;
private File tmpDirFile = null;

public int delayedCloseMillis = 5000;
    public long maxFileSize;
    public int maxMemoryFileSize = 8388608;

    /**
     * Bits kept in flags. FLAG_MEMORY is set only by the constructor when tmpdir is "_memory_".
     */
    private static final int FLAG_J2ME = 0x01;
    private static final int FLAG_MEMORY = 0x02;
    private int flags = 0;

    public int maxCacheSize = 4096 * 1024;
    public int maxCachePages = 65000;
    public int cacheGrowth = 4800;


    public BufferHolder cryptConfig = null;
    public boolean exclusiveLock = false;
    public boolean deleteOnClose = false;
    public int lockRetries = 0;
    public int lockTimeout2;

    public volatile String cacheName = null;
    public boolean strictMode = false;
    public volatile int refreshIntervalMillis = 60000;
    public transient Object syncLock;
    /** Query options read by the SQL executor (0/false unless set): skip the open check of joined tables, force full scans, show deleted rows, count every row, join order, optimize level. */
    public boolean skipCheck, fullScan, showDeleted, includeAll;
    public int joinOrder, optimizeLevel;

public boolean isJ2me() {
    return (flags & FLAG_J2ME) != 0;
}

public void setJ2me(boolean enable) {
    if (enable) {
        flags |= FLAG_J2ME;
    } else {
        flags &= ~FLAG_J2ME;
    }
}

public boolean isMemory() {
    return (flags & FLAG_MEMORY) != 0;
}

public StorageConfig(int dbType, String user, Properties properties, String charset) throws SQLException {
    super(dbType, user, properties, charset);
    // With null properties every field keeps its default.
    if (properties == null) {
        return;
    }
    this.tmpDir = properties.getProperty("tmpdir");
    if ("_memory_".equalsIgnoreCase(this.tmpDir)) {
        this.flags |= FLAG_MEMORY;
    }
    // The value is in seconds, and a non-numeric value throws NumberFormatException out of the
    // constructor. 0 or less becomes -1; otherwise it is capped at 120 and converted, so "30"
    // gives 30000 and "500" gives 120000.
    String delay = properties.getProperty("delayedClose");
    if (delay != null) {
        this.delayedCloseMillis = Integer.parseInt(delay);
        if (this.delayedCloseMillis <= 0) {
            this.delayedCloseMillis = -1;
        } else {
            if (this.delayedCloseMillis > 120) {
                this.delayedCloseMillis = 120;
            }
            this.delayedCloseMillis *= 1000;
        }
    }
    String J2ME = properties.getProperty("J2ME");
    if (J2ME != null) {
        if (J2ME.equalsIgnoreCase("true")) {
            setJ2me(true);
        } else if (J2ME.equalsIgnoreCase("false")) {
            setJ2me(false);
        }
    }
    // A value of 15 or less switches to a fixed profile of 1 MB, 4000 pages and growth 600. Larger
    // values are capped at 65536 KB and converted to bytes, so "2048" gives 2097152.
    String slot = properties.getProperty("maxCacheSize");
    if (slot != null) {
        this.maxCacheSize = Integer.parseInt(slot);
        if (this.maxCacheSize <= 15) {
            this.maxCacheSize = 1048576;
            this.maxCachePages = 4000;
            this.cacheGrowth = 600;
        } else {
            if (this.maxCacheSize > 65536) {
                this.maxCacheSize = 65536;
            }
            this.maxCacheSize *= 1024;
        }
    }
    // Runs after maxCacheSize, so J2ME mode overrides any configured cache size.
    if (isJ2me()) {
        this.maxCacheSize = 32768;
        this.maxCachePages = 200;
        this.cacheGrowth = 40;
    }
    String max = properties.getProperty("maxFileSize");
    if (max != null) {
        this.maxFileSize = Long.parseLong(max);
    }
    max = properties.getProperty("maxFileSizeInMemory");
    if (max != null) {
        this.maxMemoryFileSize = Integer.parseInt(max);
    }
    // A result of 0 means no encryption, and no key is read. The key string is encoded to bytes as
    // ISO8859_1.
    int ct = DriverRegistry.parseCryptMethod(getNullableProperty(properties, "cryptType", null));
    if (ct != 0) {
        String key = properties.getProperty("cryptKey");
        if (key != null && key.length() > 0) {
            this.cryptConfig = new BufferHolder();
            this.cryptConfig.count = ct;
            this.cryptConfig.data = ByteStringCodec.toBytes(key, "ISO8859_1");
            this.cryptConfig.complete = getBooleanProperty(properties, "storeCryptKey", false);
        }
    }
    // The value is in seconds and is capped at one hour; 0 or less becomes 0. For example, "90"
    // gives 90000.
    String s = properties.getProperty("refreshInterval");
    if (s != null) {
        refreshIntervalMillis = Integer.parseInt(s);
        if (refreshIntervalMillis <= 0) {
            refreshIntervalMillis = 0;
        } else {
            if (refreshIntervalMillis > 3600) {
                refreshIntervalMillis = 3600; // One hour
            }
            refreshIntervalMillis *= 1000; // seconds to milliseconds
        }
    }
}

/**
 * First tries the tmpdir property if it names an existing directory, then the system
 * java.io.tmpdir, which overwrites the tmpDir field. Only when tmpDir is still null is database2's
 * file used (if it is a LocalFile) or else ".". A non-null result is cached.
 */
public File getTmpDir() {
    synchronized(this) {
        if (this.tmpDirFile == null) {
            if (this.tmpDir != null) {
                this.tmpDirFile = new File(this.tmpDir);
                if (!this.tmpDirFile.isDirectory()) {
                    this.tmpDirFile = null;
                }
            }
            if (this.tmpDirFile == null) {
                tmpDir = System.getProperties().getProperty("java.io.tmpdir");
                if (tmpDir != null) {
                    this.tmpDirFile = new File(tmpDir);
                    if (!this.tmpDirFile.isDirectory()) {
                        this.tmpDirFile = null;
                    }
                }
            }
            if (this.tmpDir == null) {
                if (database2 instanceof LocalFile) {
                    this.tmpDirFile = ((LocalFile)database2).getFile();
                }
                if (this.tmpDirFile == null || !this.tmpDirFile.isDirectory()) {
                    this.tmpDirFile = new File(".");
                }
            }
        }
        return this.tmpDirFile;
    }
}
}
