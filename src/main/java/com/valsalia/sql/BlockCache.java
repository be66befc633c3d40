/*
 * Caches tree nodes by block number for an index structure, and compares key bytes for it. Cache
 * keys are offset / blockSize(), so every offset within one block shares an entry. With caching
 * turned off at construction, every cache method is a no-op and getCached always misses.
 * Subclasses supply the block size and how a block is loaded.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BoundedCache;

import java.sql.SQLException;

public abstract class BlockCache extends IndexSpec {
	private static final int DEFAULT_SIZE = 400;
	private BoundedCache cache;

	public abstract byte[] loadBlock(Object owner, int blockIndex,
			String encoding) throws SQLException;

	/**
	 * @param cache
	 *            whether to keep blocks in memory
	 */
	protected BlockCache(boolean cache) {
		if (cache) {
			// Caching is on only when requested, with an entry limit of DEFAULT_SIZE.
			this.cache = new BoundedCache(553, DEFAULT_SIZE);
		}
	}

	protected abstract int blockSize();

	public TreeNode getCached(TreeNode owner, long offset) {
		if (cache != null) {
			// Example: with blockSize() 512, offset 1536 maps to key 3.
			TreeNode result = (TreeNode) cache.get((int) (offset / blockSize()));
			// A cached node whose owner is another object is re-pointed at the caller's owner when
			// both owners sit at the same offset. Otherwise it is treated as a miss.
			if (result != null && result.parent != owner) {
				if (result.parent.position == owner.position)
					result.parent = owner;
				else
					result = null;
			}
			return result;
		}
		return null;
	}

	public void putCached(TreeNode node) {
		if (cache != null) {
			cache.put(node.position / blockSize(), node);
		}
	}

	public void removeCached(TreeNode node) {
		if (cache != null) {
			cache.remove(node.position / blockSize());
		}
	}

	public void removeCachedAt(long offset) {
		if (cache != null) {
			cache.remove((int) (offset / blockSize()));
		}
	}

	public void clearCache() {
		if (cache != null) {
			cache.clear();
		}
	}

	public int compare(byte[] lBytes, byte[] rBytes) {
		// The same reference, including two nulls, compares equal.
		if (lBytes == rBytes)
			return 0;
		// A null left key sorts below everything and a null right key sorts above everything,
		// using the extreme int values.
		if (lBytes == null)
			return Integer.MIN_VALUE;
		if (rBytes == null)
			return Integer.MAX_VALUE;
		return compare(lBytes, 0, lBytes.length, rBytes);
	}

	/**
	 * Compares r.length bytes of bytes starting at start against r.
	 */
	public int compare(byte[] bytes, int start, byte[] r) {
		return compare(bytes, start, r.length, r);
	}

	public int compare(byte[] bytes, int start, int len, byte[] r) {

		return ArrayUtil.compareBytes(bytes, start, len, r);
	}

}
