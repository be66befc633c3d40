package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.aggregate.ValueCodec;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.Resource;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.FlagSet;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An index file: a B-tree of fixed-length keys, each followed by the row number it points at.
 * The two file formats (FileHeader with BTreePage pages, TablePage with IndexNode pages) read
 * their header into these fields; this class builds keys from values, caches the pages
 * (BlockCache) and knows the page geometry. keyLength is the key width in bytes, pageSize the page
 * width, rootPosition where the root page lies; leaf pages keep leafDataSize bytes of entries
 * after a 24-byte header, branch pages branchDataSize bytes after a 12-byte header. fillByte pads
 * short keys.
 */
public abstract class AbstractIndex extends BlockCache {
	/** Type of a key made of several columns. */
	protected static final int COMPOSITE = 2003;

	protected RandomAccessStorage indexFile;
	public int rootPosition;
	public int pageSize = 512;
	public int leafDataSize;
	public int branchDataSize;
	public byte fillByte = 0;
	/** SQL type of each key column. */
	protected int[] keyTypes;
	/** Where each key column starts in a key. */
	public int[] offsets;

	protected AbstractIndex(RandomAccessStorage indexFile, boolean cache) {
		super(cache);
		this.indexFile = indexFile;
	}

	/** Removes the key of value for row; false if it was not there. */
	protected abstract boolean matchesValue(Object value, int row, int flags, String charset) throws SQLException;

	/** Inserts the key of value for row; false if a unique index holds it already. */
	protected abstract boolean matchesRange(Object value, int row, int flags, String charset) throws SQLException;

	/** Row numbers of the keys that meet condition against the key values. */
	public abstract FlagSet search(BinaryOperation condition, byte[][] keys) throws SQLException;

	/** Row number of key, or a negative value when it is absent. */
	public abstract int compareKey(byte[] key) throws SQLException;

	/** Loads the sorted keys (key bytes followed by a 4-byte row number) into the tree. */
	public abstract void scan(SortedRowStore store) throws SQLException;

	/** Reads the header of the index file. */
	protected abstract void parseExpression(String charset) throws SQLException;

	/** Position of a free page. */
	protected abstract int allocatePage() throws SQLException;

	/** Gives a page back to the free list. */
	protected abstract void releasePage(int position) throws SQLException;

	/** Writes a changed header; true if something was written. */
	protected abstract boolean flushPending() throws SQLException;

	public RandomAccessStorage storage() {
		return indexFile;
	}

	/** Locks the index file (its first byte) while a row's keys change in it. */
	public Resource openIndex(boolean exclusive, int lockMode) throws SQLException {
		return indexFile.openRegion(this, 0L, 1L, exclusive, lockMode);
	}

	protected int blockSize() {
		return pageSize;
	}

	public byte[] loadBlock(Object owner, int blockIndex, String encoding) throws SQLException {
		byte[] block = new byte[pageSize];
		indexFile.read((long) blockIndex * pageSize, block);
		return block;
	}

	/** Takes the index name from the name bytes a directory of indexes keeps for it. */
	protected void loadKey(byte[] key) throws SQLException {
		if (key != null)
			setExpression(ByteStringCodec.decode(key, 0, key.length, null));
	}

	/** The key columns take their types from a sample key value (an Object[] for several). */
	protected void setKeyValue(Object value) {
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			keyTypes = new int[values.length];
			for (int i = 0; i < values.length; i++)
				keyTypes[i] = IndexListener.typeOf(values[i]);
		} else {
			keyTypes = new int[] { IndexListener.typeOf(value) };
		}
	}

	/** Key columns of an index read from a file are compared as text. */
	protected void parseExpressions(String charset) throws SQLException {
		if (keyTypes == null)
			initKeyTypes(charset);
		initialize();
	}

	protected void initKeyTypes(String charset) {
		keyTypes = new int[] { Types.VARCHAR };
		if (keyTypes.length == 1 || keyLengths == null)
			keyLengths = new int[] { keyLength };
	}

	/** Derives the page geometry and the column widths once the fields are set. */
	protected void initialize() {
		if (keyTypes == null)
			keyTypes = new int[] { Types.VARCHAR };
		if (keyLengths == null || keyLengths.length != keyTypes.length)
			keyLengths = new int[] { keyLength };
		if (descending == null || descending.length == 0)
			descending = new boolean[] { false };
		offsets = new int[keyLengths.length];
		for (int i = 1; i < offsets.length; i++)
			offsets[i] = offsets[i - 1] + keyLengths[i - 1];
		branchDataSize = pageSize - 12;
		leafDataSize = pageSize - 24;
	}

	public int getKeyType() {
		return keyTypes.length > 1 ? COMPOSITE : keyTypes[0];
	}

	public int[] getKeyTypes() {
		return keyTypes;
	}

	/** The mode the sort store keeps duplicate keys in: one per key for a unique index. */
	public int getKeyBuffer() {
		return isUnique() ? 1091 : 0;
	}

	/** Drops the cached pages before the tree is loaded anew. */
	public void clearIndex() {
		clearCache();
	}

	/** The fixed-length sortable key of value. */
	protected byte[] computeKey(Object value, int flags, String charset) throws SQLException {
		byte[] key = new byte[keyLength];
		if (getKeyType() == COMPOSITE) {
			Object[] values = (Object[]) value;
			int offset = 0;
			for (int i = 0; i < values.length; i++) {
				ValueCodec.writeValue(keyTypes[i], values[i], key, offset, keyLengths[i], fillByte, charset);
				offset += keyLengths[i];
			}
		} else {
			ValueCodec.writeValue(keyTypes[0], value, key, 0, keyLength, fillByte, charset);
		}
		return key;
	}
}
