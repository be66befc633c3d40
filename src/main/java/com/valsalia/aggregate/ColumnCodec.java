/*
 * Encodes column values into a fixed position of a row byte array and decodes them back, keeping
 * large or non-byte values outside the row. In cached mode every value goes into the in-memory
 * IntHashtable under a fresh key, and the slot holds only that 4-byte key. In the other mode the
 * slot starts with a header byte: 0 for null, 1 to 19 for that many inline bytes, 20 for a
 * following 4-byte cache key, and anything else for an overflow reference. Once the cache holds
 * cacheThreshold entries, writers spill to the CachedRecordFile overflow instead. readValue
 * removes the entry it reads, while the other readers only look entries up.
 */
package com.valsalia.aggregate;

import com.valsalia.concurrent.CachedRecordFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.IntHashtable;

import java.sql.SQLException;

class ColumnCodec {
	boolean cached;
	private transient IntHashtable cache;
	private transient CachedRecordFile overflow;
	/**
	 * The entry count at which writers stop caching and switch to overflow; it is taken from
	 * config.maxCachePages.
	 */
	private transient int cacheThreshold;
	/**
	 * Shared decode target for overflow values in compareBytes; access is serialized by locking on
	 * this object.
	 */
	private transient ByteSerialBuffer scratch;
	private transient int counter = 0;

	/**
	 * Runs close when the codec is garbage-collected without an explicit close; a second close
	 * does nothing more because close nulls each field after releasing it.
	 */
	@Override
	protected void finalize() {
		close();
	}

	public void close() {
		if (cache != null) {
			cache = null;
		}
		if (overflow != null) {
			overflow.close();
			overflow = null;
		}
	}

	/**
	 * Creates the cache and the overflow file up front, so every write path can use them until
	 * close.
	 */
	public ColumnCodec(boolean cached, StorageConfig config) {
		cache = new IntHashtable();
		this.cached = cached;
		this.overflow = new CachedRecordFile(null, config, true,null);
		this.cacheThreshold = config.maxCachePages;
		this.scratch = new ByteSerialBuffer();
	}

	/** The next cache key; each caller keeps its own, so concurrent writers never share one. */
	private synchronized int nextKey() {
		// The pre-increment makes the first key 1, so a stored key is positive, which the
		// cached-mode readers test with ref > 0 to tell cache entries from overflow references.
		return ++counter;
	}

	/**
	 * The inline and cache-key forms take at most 20 bytes. For example, in uncached mode a 5-byte
	 * array becomes header 5 followed by the five bytes. A 25-byte array, or any non-array object,
	 * gets header 20 and a new key at bufPos+1 while the cache is below the threshold.
	 */
	public void writeValue(Object obj, byte[] buf, int bufPos)
			throws SQLException {
		if (cached) {
			if (cache.getCount() < cacheThreshold) {
				int key = nextKey();
				cache.put(key, obj);
				ByteUtil.writeInt(key, buf, bufPos, 4);
			} else {
				// When the cache is full, the overflow file writes its own reference into the
				// slot.
				overflow.writeObject(obj, buf, bufPos);
			}
		} else {
			if (obj == null) {
				buf[bufPos] = 0;
			} else if ((obj instanceof byte[])
					&& ((byte[]) obj).length < 20) {
				byte[] b = (byte[]) obj;
				// The length doubles as the header, so only lengths 1 to 19 are inlined; an empty
				// array gets header 0 and reads back through readValue as null.
				buf[bufPos] = (byte) b.length;
				ArrayUtil.arraycopy(b, 0, buf, bufPos + 1, b.length);
			} else if (cache.getCount() < cacheThreshold) {
				int key = nextKey();
				cache.put(key, obj);
				buf[bufPos] = 20;
				ByteUtil.writeInt(key, buf, bufPos + 1, 4);
			} else {
				overflow.writeObjectRef(obj, buf, bufPos);
			}
		}
	}

	public Object readValue(byte[] buf, int bufPos) throws SQLException {
		if (cached) {
			// A positive key is a cache entry; otherwise the negated number is passed to overflow
			// as its record reference.
			int ref = ByteUtil.readUnsigned(buf, bufPos, 4);
			if (ref > 0)
				return cache.remove(ref);
			else
				return overflow.readObject(-ref);
		} else {
			if (buf[bufPos] > 0 && buf[bufPos] < 20) {
				return ArrayUtil.copyBytesRange(buf, bufPos + 1, buf[bufPos]);
			} else if (buf[bufPos] == 0)
				return null;
			else if (buf[bufPos] == 20) {
				return cache.remove(ByteUtil.readUnsigned(buf, bufPos + 1, 4));
			} else if (buf[bufPos] < 0) {
				return overflow.readObjectRef(buf, bufPos);
			} else if (buf[bufPos] > 0) {
				return ArrayUtil.copyBytesRange(buf, bufPos + 1, buf[bufPos]);
			} else
				return null;
		}
	}

	/**
	 * Decodes like readValue but uses cache.get instead of remove, so cached values stay available
	 * to later reads; any header outside 0 to 20 goes to overflow.readObjectRefAndCache.
	 */
	public Object decodeValue(byte[] buf, int bufPos) throws SQLException {
		if (cached) {
			int ref = ByteUtil.readUnsigned(buf, bufPos, 4);
			if (ref > 0) {
				return cache.get(ref);
			} else {
				return overflow.readObjectAt(-ref);
			}
		} else {
			if (buf[bufPos] > 0 && buf[bufPos] < 20) {
				return ArrayUtil.copyBytesRange(buf, bufPos + 1, buf[bufPos]);
			} else if (buf[bufPos] == 0)
				return null;
			else if (buf[bufPos] == 20) {
				return cache.get(ByteUtil.readUnsigned(buf, bufPos + 1, 4));
			} else {
				return overflow.readObjectRefAndCache(buf, bufPos);
			}
		}
	}

	/**
	 * The byte-array counterpart of writeValue, with the same slot layouts; in uncached mode a
	 * null array takes header 0.
	 */
	public void writeBytes(byte[] b, byte[] buf, int bufPos) throws SQLException {
		if (cached) {
			if (cache.getCount() < cacheThreshold) {
				int key = nextKey();
				cache.put(key, b);
				ByteUtil.writeInt(key, buf, bufPos, 4);
			} else {
				overflow.writeBytes(b, buf, bufPos);
			}
		} else {
			if (b == null) {
				buf[bufPos] = 0;
			} else if (b.length < 20) {
				buf[bufPos] = (byte) b.length;
				System.arraycopy(b, 0, buf, bufPos + 1, b.length);
			} else if (cache.getCount() < cacheThreshold) {
				int key = nextKey();
				cache.put(key, b);
				buf[bufPos] = 20;
				ByteUtil.writeInt(key, buf, bufPos + 1, 4);
			} else {
				overflow.writeBytesRef(b, buf, bufPos);
			}
		}
	}
	/**
	 * Reads without removing from the cache. Header 0 yields Constants.EMPTY_BYTES rather than
	 * null, so a null written by writeBytes comes back as an empty array.
	 */
	public byte[] readBytes(byte[] buf, int bufPos) throws SQLException {
		if (cached) {
			int ref = ByteUtil.readUnsigned(buf, bufPos, 4);
			if (ref > 0) {
				return (byte[])cache.get(ref);
			} else {
				return overflow.readBytes(-ref);
			}
		} else {
			if (buf[bufPos] > 0 && buf[bufPos] < 20) {
				return ArrayUtil.copyBytesRange(buf, bufPos + 1, buf[bufPos]);
			} else if (buf[bufPos] == 0)
				return Constants.EMPTY_BYTES;
			else if (buf[bufPos] == 20) {
				return (byte[])cache.get(ByteUtil.readUnsigned(buf, bufPos + 1, 4));
			} else {
				return overflow.readBytesRef(buf, bufPos);
			}
		}
	}

	/**
	 * Copies the slot's bytes into target at targetPos and returns how many were copied; target
	 * needs room for the whole value. Header 0 copies nothing and returns 0, and header 7 copies
	 * buf[bufPos+1..bufPos+7] and returns 7.
	 */
	public int copyBytes(byte[] buf, int bufPos, byte[] target, int targetPos)
			throws SQLException {
		if (cached) {
			int ref = ByteUtil.readUnsigned(buf, bufPos, 4);
			byte[] bytes;
			if (ref > 0) {
				bytes = (byte[])cache.get(ref);
				System.arraycopy(bytes, 0, target, targetPos, bytes.length);
				return bytes.length;
			} else {
				return overflow.readInto(-ref, target, targetPos);
			}
		} 
		else {
			byte header = buf[bufPos];
			if(header >= 0 && header < 20) {
				if(header != 0) {
					System.arraycopy(buf, bufPos + 1, target, targetPos, header);
				}
				return (int)header;
			}
			else if(header == 20) {
				byte[] bytes = (byte[])cache.get(ByteUtil.readUnsigned(buf, bufPos + 1, 4));
				System.arraycopy(bytes, 0, target, targetPos, bytes.length);
				return bytes.length;
			}
			else {
				return overflow.readBytesRefInto(buf, bufPos, target, targetPos);
			}
		}
	}

	/**
	 * Compares two slots by their decoded bytes and returns the result of
	 * ArrayUtil.compareByteRanges. Cached mode decodes both values through readBytes, while the
	 * uncached path compares inline bytes in place without copying them.
	 */
	public int compareBytes(byte[] a, int aPos, byte[] b, int bPos)
			throws SQLException {
		if (cached) {
			byte[] aBuf = this.readBytes(a, aPos);
			byte[] bBuf = this.readBytes(b, bPos);
			return ArrayUtil.compareByteRanges(aBuf, 0, aBuf.length, bBuf, 0, bBuf.length);
		}
		else {
			// Both overflow values may be decoded into the one scratch buffer, so concurrent
			// comparisons must not interleave.
			synchronized (this.scratch) {
				int aLen, bLen;
				int aBufPos, bBufPos;
				byte[] aBuf, bBuf;

				// Header 0 gives length 0, so a null compares as an empty value.
				if (a[aPos] >= 0 && a[aPos] < 20) {
					aBuf = a;
					aBufPos = aPos + 1;
					aLen = a[aPos];
				} else if (a[aPos] == 20) {
					aBuf = (byte[]) cache.get(ByteUtil.readUnsigned(a, aPos + 1, 4));
					aBufPos = 0;
					aLen = aBuf.length;
				} else {
					// The overflow value is read into scratch starting at 0, and its length later
					// becomes the start of the second value.
					aLen = overflow.readBytesRefIntoBuffer(a, aPos, this.scratch, 0);
					aBuf = this.scratch.getBuffer();
					aBufPos = 0;
				}

				if (b[bPos] >= 0 && b[bPos] < 20) {
					bBuf = b;
					bBufPos = bPos + 1;
					bLen = b[bPos];
				} else if (b[bPos] == 20) {
					bBuf = (byte[]) cache.get(ByteUtil.readUnsigned(b, bPos + 1, 4));
					bBufPos = 0;
					bLen = bBuf.length;
				} else {
					// the second value is read into the scratch buffer after the first one
					bBufPos = aLen;
					bLen = overflow.readBytesRefIntoBuffer(b, bPos, this.scratch, aLen);
					bBuf = this.scratch.getBuffer();
				}

				return ArrayUtil.compareByteRanges(aBuf, aBufPos, aLen, bBuf, bBufPos,
						bLen);
			}
		}
	}
}
