/*
 * Keeps one page of a disk-backed B-tree index over fixed-length byte keys, and both reads and
 * changes it. A leaf page (flag bit 2) packs each entry as a small field holding a record number,
 * a prefix length and a trailing-fill count, placed from the front of its body. It stores only
 * each key's middle bytes, growing backward from the end, and takes the prefix from the previous
 * key. A branch page holds plain entries of key, 4-byte record number and child page, and bulkLoad
 * and the split code set each key to the child's last key. Reads (lookup, scan, fillRows,
 * fillEntries) descend through childNode, which reuses node objects from the tree's cache, and
 * decode leaf keys in sequence because each depends on the one before. Inserts run insertEntry,
 * insertKey, splitAndInsert and insertAt, which may widen entries, split pages into the parent and
 * rebuild the root in place; deletes run removeEntry, lookupRow, removeKey and removeAt, releasing
 * pages that become empty.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntSequence;
import com.valsalia.global.ObjectList;
import com.valsalia.global.DriverRegistry;
import com.valsalia.util.ArrayShifter;

import java.sql.SQLException;

/**
 * One object mirrors one page: flag bit 2 marks a compact leaf and flag bit 1 the root, and its
 * fields are decoded from headerBytes by loadHeader and written back into it at fixed offsets
 * whenever they change.
 */
public class IndexNode extends TreeNode {

	/**
	 * In-memory header: 24 bytes for a leaf, 12 for a branch, at offsets 0 flags, 2 entry count, 4
	 * left page, 8 right page, and for leaves 12 free space, 14 record-number mask, 18 to 23 the
	 * bit-field layout; each change is made both here and in the matching field so flush writes a
	 * consistent page.
	 */
	protected byte[] headerBytes;
	/**
	 * flush chooses one combined write or a single write from this flag and dataDirty.
	 */
	protected boolean headerDirty = false;

	/**
	 * Page body after the header: a leaf keeps fixed-size entries from offset 0 upward and stored
	 * key bytes from the end downward with freeSpace bytes between, and a branch keeps entries of
	 * keyLength + 4 + pointerSize bytes from offset 0.
	 */
	protected byte[] data;
	protected boolean dataDirty = false;

	protected int entryCount = 0;
	/**
	 * Bytes per leaf entry; in a branch, the width of each entry's child-page field.
	 */
	protected short pointerSize = 4;

	protected static final int MODE_NONE = 0;
	protected static final int MODE_ASC = 1;
	protected static final int MODE_DESC = 2;

	/**
	 * Width of the record-number field that follows the key in every branch entry; initRoot also
	 * gives a new root this pointerSize.
	 */
	private static final int CHILD_POINTER_SIZE = 4;
	/**
	 * Byte offset of this node's entry in the parent's data, given by the creator and corrected by
	 * findChildSlot when it no longer points here.
	 */
	private int slotIndex;
	private int flags = 0;
	/**
	 * Neighbouring pages on the same level, -1 when there is none; splits and removals relink them
	 * through freePage.
	 */
	private int leftPage = 0;
	private int rightPage = 0;
	/**
	 * Free bytes between the end of the leaf entry array and the lowest stored key byte; inserts
	 * and widening subtract from it and removals add to it.
	 */
	private int freeSpace = 0;
	/**
	 * ANDed with the record-number bytes read from an entry so the length bits sharing the top
	 * byte are dropped.
	 */
	private int keyMask = 0;
	/**
	 * One- or two-byte masks that select the prefix-length and trailing-count fields of an entry,
	 * starting at prefixByte or suffixByte and shifted right by prefixShift or suffixShift; two
	 * bytes are used when a field crosses a byte boundary.
	 */
	private byte[] prefixMask = null;
	private byte[] suffixMask = null;
	private int prefixByte;
	private int prefixShift;
	private int suffixByte;
	private int suffixShift;
	/**
	 * keyBits counts the record-number bits at the start of each leaf entry, and valueBits and
	 * tailBits are the widths of the prefix-length and trailing-count fields after it.
	 */
	private short keyBits = 0;
	private short valueBits = 0;
	private short tailBits = 0;
	/**
	 * Cursor over the leaf's keys used by a split: decodedKeys holds the last decoded key,
	 * cachedPos its entry offset and cachedLength the offset of its stored middle bytes.
	 */
	private transient byte[] decodedKeys = null;
	/**
	 * decodeKeys restarts from the first entry whenever the requested index is below cachedIndex,
	 * so this large reset value makes the next call decode from the start.
	 */
	private transient int cachedIndex = 88888;
	private transient int cachedLength, cachedPos;

	/**
	 * Compares one key with criteria for the operator in so and returns result bits: 1 is a match,
	 * 2 means no later key can match, 4 means skip. The search begins at the middle criterion, or
	 * at the first one for the forward-only operator 1078.
	 */
	protected final static int search(AbstractIndex ni, byte key[], int start, int length, byte criteria[][], BinaryOperation so, boolean hasChild)
			throws SQLException {
		// hasChild is true when the key is a branch separator rather than a leaf key; only
		// operator 1091 looks at it.
		return searchRange(ni, key, start, length, criteria, so, so.opcode == 1078 ? 0 : (criteria.length - 1) / 2, 0, criteria.length - 1, hasChild);
	}

	/**
	 * low is the criterion being compared, and left and right bound the criteria still in play for
	 * the 1081 bisection.
	 */
	private static final int searchRange(AbstractIndex ni, byte key[], int offset, int len, byte criteria[][], BinaryOperation so, int low,
			int left, int right, boolean hasChild) throws SQLException {
		// Operator 1093 accepts every key without comparing.
		if (so.opcode == 1093)
			return 1;
		// Operator 1091 passes a key only when it differs from the last one accepted, which
		// criteria[low] holds, so in an ordered leaf scan a run of equal keys gives 1 for its
		// first key and 0 afterwards; separators always pass so their children are visited.
		if (so.opcode == 1091) {
			if (hasChild)// fast return TRUE
				return 1;
			if (criteria[low] == null) {
				criteria[low] = ArrayUtil.copyOfRange(key, offset, len);
			} else {
				int c2 = ni.compare(key, offset, len, criteria[low]);
				if (c2 == 0)
					return 0;
				ArrayUtil.copy(key, offset, criteria[low], 0, len);
			}
			return 1;
		}
		// c is the comparison of the key with the current criterion; operators 1078 and 1081 treat
		// Integer.MAX_VALUE like equality.
		int c = ni.compare(key, offset, len, criteria[low]);
		int eqvCode;

		switch (so.opcode) {
		// Operator 1071: an equal full-length key matches at once, a key above the criterion
		// returns 2 to end the scan, and a key below it returns the skip bit 4.
		case 1071:
			if (c == 0 && len == ni.keyLength)
				return 1;
			if (c != 0 && c != Integer.MAX_VALUE) {
				if (c > 0) {
					eqvCode = 2;
				} else {
					eqvCode = 4;
				}
				return eqvCode;
			}
			// Otherwise the key, with trailing zero bytes trimmed, goes to
			// BinaryOperation.matchLike against the operand in so.right.
			Object o = BinaryOperation.matchLike(ArrayUtil.trimTrailing(ArrayUtil.copyOfRange(key, offset, len), (byte) 0),
					(Object[]) so.right, 96, null);
			if (o instanceof Boolean && ((Boolean) o).booleanValue())
				return 1;
			return 0;
		// Operator 1078 walks the criteria in order from the first. With criteria {A, B}, a key
		// below A returns 4, a key between A and B moves on to B and returns 1, a key equal to
		// either returns 1, and a key above B returns 2.
		case 1078:
			if (c == 0 || c == Integer.MAX_VALUE) {
				return 1;
			}
			if (low < right) {
				if (c >= 0)
					return searchRange(ni, key, offset, len, criteria, so, low + 1, left, right, hasChild);
				else
					return 4;
			}
			if (c <= 0)
				return 1;
			else
				return 2;
		// Operator 1081 bisects the sorted criteria looking for an equal one. With {10, 20, 30},
		// key 25 tries 20 then 30 and returns 0, key 35 ends past the last criterion and returns
		// 2, and key 5 ends before the first and returns 4.
		case 1081:
			if (c == 0 || c == Integer.MAX_VALUE) {
				return 1;
			}
			if (c > 0)
				left = low + 1;
			else
				right = low - 1;
			int next = (left + right) / 2;
			// Bisection stops when the bounds cross or the next index would repeat the current
			// one.
			if (left > right || next == low) { // EXIT SEARCH
			} else {
				return searchRange(ni, key, offset, len, criteria, so, next, left, right, hasChild);
			}
			if (c > 0) {
				if (low >= criteria.length - 1)
					return 2;

			} else {
				if (low <= 0)
					return 4;
			}
			return 0;
		}
		// Any other operator maps the comparison through FilterCondition.compareCode.
		return FilterCondition.compareCode(c, so.opcode);
	}

	/**
	 * Gathers the record numbers of every leaf below this node; when the index's first descending
	 * flag is set the set is normalized before it is returned.
	 */
	protected final FlagSet collectRows() throws SQLException {
		FlagSet set = new FlagSet();
		fillRows(set);
		if (tree.descending[0]) {
			set.normalize();
		}
		return set;
	}

	/**
	 * Writes only what changed: header and body together through writePair, or one of them alone,
	 * the body at position plus the header length. Returns true if this node wrote, otherwise the
	 * result of the index's flushPending.
	 */
	public boolean flush() throws SQLException {
		AbstractIndex ni = tree;
		boolean isFlushed = ni.flushPending();
		if (headerDirty && dataDirty) {
			ni.storage().writePair(position, headerBytes, data);
			headerDirty = dataDirty = false;
		} else if (headerDirty) {
			ni.storage().writeAt(position, headerBytes);
			headerDirty = false;
		} else if (dataDirty) {
			ni.storage().writeAt(position + headerBytes.length, data);
			dataDirty = false;
		} else {
			return isFlushed;
		}
		return true;
	}

	/**
	 * Returns the byte offset of this node's entry in its parent's data, found by matching the
	 * child-page field against position; no parent, or no such entry, raises an SQLException
	 * asking for a reindex.
	 */
	private final int findChildSlot() throws SQLException {
		if (null == parent)
			throw DriverRegistry.newSqlException("Please reindex index expression " + tree.expression
					+ ": Failed to find his parent node for a child index node at:" + position, 143360);
		IndexNode parent = (IndexNode) this.parent;
		// Fast path: the remembered slotIndex still holds an entry whose child-page field equals
		// this node's position.
		if (slotIndex < parent.entryCount && position == ByteUtil.readInt(parent.data, slotIndex + tree.keyLength + CHILD_POINTER_SIZE, parent.pointerSize)) {
			return slotIndex;
		}
		byte key[] = ByteUtil.toBytes(position);

		// Slow path: scans every parent entry and keeps the offset found in slotIndex for the next
		// call.
		slotIndex = 0;
		for (int i = 0; i < parent.entryCount; i++) {
			int c = ArrayUtil.compareRange(parent.data, slotIndex + tree.keyLength + CHILD_POINTER_SIZE, parent.pointerSize, key);
			if (c == 0) {
				return slotIndex;
			} else {
				slotIndex += tree.keyLength + CHILD_POINTER_SIZE + parent.pointerSize;
			}
		}

		throw DriverRegistry.newSqlException("Please reindex index expression " + tree.expression + ": Failed to find a child node at:" + position
				+ " in his parent node.", 143360);
	}

	/**
	 * Opens the index's root node at its root position.
	 */
	public IndexNode(AbstractIndex baseIndex) throws SQLException {
		super(baseIndex, null, baseIndex.rootPosition);
		loadHeader();
	}

	/**
	 * Reuses the object in the tree's cache so every path to a page shares one node and its dirty
	 * state; slot is the byte offset of the parent entry pointing to it.
	 */
	private static IndexNode childNode(IndexNode parent, int offset, int slot) throws SQLException {
		IndexNode child = (IndexNode) parent.tree.getCached(parent, offset);
		if (child == null) {
			child = new IndexNode(parent, offset, slot);
			parent.tree.putCached(child);
		}
		return child;
	}

	private IndexNode(IndexNode parent, int offset, int slot) throws SQLException {
		super(parent.tree, parent, offset);
		this.slotIndex = slot;
		loadHeader();
	}

	/**
	 * The flags are read first because they fix both buffer sizes: a leaf gets a 24-byte header
	 * and leafDataSize body, a branch a 12-byte header and branchDataSize body, and both buffers
	 * are then filled from the page.
	 */
	private void loadHeader() throws SQLException {
		byte buf[] = new byte[2];
		tree.storage().read(position, buf);
		int pos = 0;
		flags = ByteUtil.getInt(buf, pos, 2);
		boolean compactFormat = (flags & 2) != 0;
		if (compactFormat) {
			headerBytes = new byte[24];
			data = new byte[tree.leafDataSize];
		} else {
			headerBytes = new byte[12];
			data = new byte[tree.branchDataSize];
		}
		tree.storage().readPair(position, headerBytes, data);
		pos = 2;
		entryCount = ByteUtil.getInt(headerBytes, pos, 2);
		pos += 2;
		leftPage = ByteUtil.getInt(headerBytes, pos, 4);
		pos += 4;
		rightPage = ByteUtil.getInt(headerBytes, pos, 4);
		pos += 4;
		if (compactFormat) {
			freeSpace = ByteUtil.getInt(headerBytes, pos, 2);
			pos += 2;
			keyMask = ByteUtil.getInt(headerBytes, pos, 4);
			pos += 4;
			short prefixBits = ByteUtil.unsigned(headerBytes[pos++]);
			short suffixBits = ByteUtil.unsigned(headerBytes[pos++]);
			keyBits = ByteUtil.unsigned(headerBytes[pos++]);
			valueBits = ByteUtil.unsigned(headerBytes[pos++]);
			tailBits = ByteUtil.unsigned(headerBytes[pos++]);
			pointerSize = ByteUtil.unsigned(headerBytes[pos++]);
			// Example: keyBits 16, valueBits 4, tailBits 4 and both length masks 0x0F give
			// prefixByte 2, shift 0, mask {0x0F} and suffixByte 2, shift 4, mask {0xF0}, so byte 2
			// of a 3-byte entry holds the prefix length in its low nibble and the trailing count
			// in its high nibble.
			prefixByte = keyBits / 8;
			prefixShift = keyBits % 8;
			// A field starting at bit prefixShift and valueBits wide spills into the next byte
			// when the sum exceeds 8; the second mask byte holds the bits shifted out of the
			// first.
			if (prefixShift + valueBits > 8) {
				prefixMask = new byte[2];
			} else {
				prefixMask = new byte[1];
			}
			prefixMask[0] = (byte) (prefixBits << prefixShift);
			if (prefixMask.length == 2) {
				prefixMask[1] = (byte) (prefixBits >>> (8 - prefixShift));
			}
			suffixByte = (keyBits + valueBits) / 8;
			suffixShift = (keyBits + valueBits) % 8;
			if (suffixShift + tailBits > 8) {
				suffixMask = new byte[2];
			} else {
				suffixMask = new byte[1];
			}
			suffixMask[0] = (byte) (suffixBits << suffixShift);
			if (suffixMask.length == 2) {
				suffixMask[1] = (byte) (suffixBits >>> (8 - suffixShift));
			}
		}
	}

	/**
	 * Extracts a bit field spanning the mask's bytes, treating data[pos] as the low byte. Example:
	 * mask {0xF0} over byte 0x3A with shift 4 gives 0x30 >>> 4 = 3.
	 */
	private static final int readBits(byte bitmasks[], byte data[], int pos, int shift) {
		int v = 0;
		for (int i = bitmasks.length - 1; i >= 0; i--) {
			// mask to avoid sign extension of bytes
			v = (v << 8) | (((int) bitmasks[i] & (int) data[pos + i]) & 0xFF);
		}
		return v >>> shift;
	}

	/**
	 * Adds the record number of every leaf entry below this node to set, visiting branch children
	 * in entry order.
	 */
	protected final void fillRows(FlagSet set) throws SQLException {
		int pos = 0;
		if ((flags & 2) != 0) {
			// Record-number bytes to read: keyBits rounded up to whole bytes, at most 4; 16 bits
			// read 2 bytes, 20 bits 3 and 40 bits 4.
			int ksize = keyBits / 8 + ((keyBits % 8) == 0 ? 0 : 1);
			if (ksize > 4) {
				ksize = 4;
			}
			for (int i = 0; i < entryCount; i++) {
				int key = ByteUtil.getInt(data, pos, ksize) & keyMask;
				// Only positive record numbers are added.
				if (key > 0) {
					set.add(key);
				}
				pos += pointerSize;
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				// The child page follows the key and the 4-byte record number in a branch entry,
				// and pos becomes the child's slot.
				IndexNode node = childNode(this, ByteUtil.readInt(data, pos + tree.keyLength + CHILD_POINTER_SIZE, pointerSize), pos);
				node.fillRows(set);
				pos += tree.keyLength + CHILD_POINTER_SIZE + pointerSize;
			}
		}
	}

	protected ColumnNameList collectEntries() throws SQLException {
		ColumnNameList list = new ObjectList();
		fillEntries(list);
		return list;
	}

	/**
	 * Rebuilds every full key below this node in order and appends a copy of each to list.
	 */
	private final void fillEntries(ColumnNameList list) throws SQLException {
		AbstractIndex ni = tree;
		int pos = 0;
		// The key buffer keeps the previous key, so its first pLen bytes are already the shared
		// prefix; the next prevSize bytes come from just below the previous key's stored bytes and
		// the rest are padded with the fill byte.
		if ((flags & 2) != 0) {
			byte[] key = new byte[ni.keyLength];
			int prevSize = 0;
			// Starts one entry before offset 0 so the loop's first step lands on entry 0.
			pos = -pointerSize;
			int dataPos = data.length;
			int pLen = 0, vLen = 0;
			int kLen = ni.keyLength;
			int ksize = keyBits / 8 + ((keyBits % 8) == 0 ? 0 : 1);
			if (ksize > 4) {
				ksize = 4;
			}
			for (int i = 0; i < entryCount; i++) {
				pos += pointerSize;
				pLen = readBits(prefixMask, data, pos + prefixByte, prefixShift);
				vLen = readBits(suffixMask, data, pos + suffixByte, suffixShift);
				prevSize = kLen - pLen - vLen;
				// A prefix plus trailing count longer than the key means the page is inconsistent
				// and is reported as a reindex request.
				if (prevSize < 0) {
					throw DriverRegistry.newSqlException("Please reindex index expression " + ni.expression + ": Found some corrupted information at:"
							+ position, 143360);
				}
				dataPos -= prevSize;
				for (int k = 0; k < prevSize; k++) {
					key[pLen + k] = data[dataPos + k];
				}
				for (int j = pLen + prevSize; j < key.length; j++) {
					key[j] = ni.fillByte;
				}
				list.add(ArrayUtil.copyOf(key));
			}
		} else {
			for (int i = 0; i < entryCount; i++) {
				IndexNode node = childNode(this, ByteUtil.readInt(data, pos + tree.keyLength + CHILD_POINTER_SIZE, pointerSize), pos);
				node.fillEntries(list);
				pos += tree.keyLength + CHILD_POINTER_SIZE + pointerSize;
			}
		}
	}

	/**
	 * Adds to seq the record numbers of keys below this node that so accepts against criteria: in
	 * a leaf bit 1 adds the entry and bit 2 stops the leaf, while in a branch bit 4 skips a child
	 * and bit 2 stops after visiting it.
	 */
	public void scan(IntSequence seq, BinaryOperation so, byte criteria[][]) throws SQLException {
		int pos = 0;
		int result = 0;
		AbstractIndex ni = tree;
		if ((flags & 2) != 0) {

			byte[] key = new byte[ni.keyLength];
			int prevSize = 0;
			pos = -pointerSize;
			int dataPos = data.length;
			int pLen = 0, vLen = 0, middle = 0, prevBufIndex = -1;
			int ksize = keyBits / 8 + ((keyBits % 8) == 0 ? 0 : 1);
			if (ksize > 4) {
				ksize = 4;
			}
			for (int i = 0; i < entryCount; i++) {

				pos += pointerSize;
				pLen = readBits(prefixMask, data, pos + prefixByte, prefixShift);
				vLen = readBits(suffixMask, data, pos + suffixByte, suffixShift);
				prevSize = ni.keyLength - pLen - vLen; // middle
				// An entry with no stored bytes and the same trailing count as the last compared
				// key decodes to that same key, so the earlier result is reused without calling
				// search.
				if (prevSize == 0) {
					if (prevBufIndex == vLen) {// prev key in key buffer is same as current key
						if ((result & 1) != 0) {
							int key1 = ByteUtil.getInt(data, pos, ksize) & keyMask;
							if (key1 > 0) {
								seq.add(key1);
							}
						}
						continue;
					}
				}

				dataPos -= prevSize;

				System.arraycopy(data, dataPos, key, pLen, prevSize);
				for (int j = pLen + prevSize; j < key.length; j++) {
					key[j] = ni.fillByte;
				}
				// The full key, padded to keyLength, is tested against the criteria.
				result = search(ni, key, 0, ni.keyLength, criteria, so, false);
				if ((result & 2) != 0)
					break;
				if ((result & 1) != 0) {
					int key1 = ByteUtil.getInt(data, pos, ksize) & keyMask;
					if (key1 > 0) {
						seq.add(key1);
					}
				}

				// Keeps the trailing count of the key just compared for the reuse test above.
				prevBufIndex = vLen;
			}
		} else {// parent node:
			int step = ni.keyLength + CHILD_POINTER_SIZE + pointerSize;
			int firstNode = 0, nodeCount = entryCount;
			// For operator 1036 the scan starts at the entry ArrayUtil.binarySearch finds for
			// criteria[0], a negative result being turned into -1 - result.
			if (so.opcode == 1036) {
				firstNode = ArrayUtil.binarySearch(data, 0, entryCount, step, criteria[0]);
				if (firstNode < 0) {
					firstNode = -1 - firstNode;
				}
				// In a unique index with a full-length criterion only that one child is visited.
				if (ni.isUnique()) {
					if (firstNode < entryCount) {
						if (ni.keyLength == criteria[0].length) {
							nodeCount = firstNode + 1;
						}
					}
				}
				pos = firstNode * step;
			}
			for (int i = firstNode; i < nodeCount; i++) {

				// Separators are tested with hasChild set, so operator 1091 never rejects a child.
				result = search(ni, data, pos, ni.keyLength, criteria, so, true);

				if ((result & 4) != 0) { // skip
					pos += step;
					continue;
				}
				IndexNode child = childNode(this, ByteUtil.readInt(data, pos + ni.keyLength + CHILD_POINTER_SIZE, pointerSize), pos);
				child.scan(seq, so, criteria);
				if ((result & 2) != 0)
					break;
				pos += step;
			}
		}
	}

	/**
	 * Looks up the record number stored for a key.
	 * 
	 * @param key the key to find
	 * @return the record number, or 0 if the key is not found
	 * @throws SQLException
	 */
	public int lookup(byte key[]) throws SQLException {
		int pos = 0, result;
		AbstractIndex ni = tree;

		if ((flags & 2) != 0) {

			byte[] tmpkey = new byte[ni.keyLength];
			int prevSize = 0;
			pos = -pointerSize;
			int dataPos = data.length;
			int pLen = 0, vLen = 0, middle = 0;
			int ksize = keyBits / 8 + ((keyBits % 8) == 0 ? 0 : 1);
			if (ksize > 4) {
				ksize = 4;
			}
			for (int i = 0; i < entryCount; i++) {

				pos += pointerSize;
				pLen = readBits(prefixMask, data, pos + prefixByte, prefixShift);
				vLen = readBits(suffixMask, data, pos + suffixByte, suffixShift);
				prevSize = ni.keyLength - pLen - vLen; // middle

				dataPos -= prevSize;
				for (int k = 0; k < prevSize; k++) {
					tmpkey[pLen + k] = data[dataPos + k];
				}
				for (int j = pLen + prevSize; j < tmpkey.length; j++) {
					tmpkey[j] = ni.fillByte;
				}
				// Leaf keys are in ascending order, so the first decoded key greater than key
				// proves it absent and the method returns 0.
				result = ni.compare(tmpkey, 0, ni.keyLength, key);
				if (result > 0) // key too big, complete search
					return 0;
				if (result == 0) {

					// On equality the entry's record bytes, masked by keyMask, are the answer.
					result = ByteUtil.getInt(data, pos, ksize) & keyMask; // record No
					return result;
				}
			}
			return 0;
		} else {// parent node:
			// The scan starts at the entry ArrayUtil.binarySearch finds for the key; a unique
			// index limits it to that single child.
			int step = ni.keyLength + CHILD_POINTER_SIZE + pointerSize;
			int nodeCount = entryCount;
			if ((pos = ArrayUtil.binarySearch(data, 0, entryCount, step, key)) < 0) {
				pos = -1 - pos;
			}
			if (ni.isUnique() && pos < entryCount) {
				nodeCount = pos + 1;
			}
			pos *= step;

			for (int i = pos / step; i < nodeCount; i++) {
				result = ni.compare(data, pos, ni.keyLength, key);
				// Each child whose separator is not below the key is searched in turn; with equal
				// separators more children can hold the key, so the loop stops only after a
				// strictly greater one.
				if (result >= 0) {
					IndexNode child = childNode(this, ByteUtil.readInt(data, pos + ni.keyLength + CHILD_POINTER_SIZE, pointerSize), pos);
					int ri = child.lookup(key);
					if (ri > 0) { // return recno:
						return ri;
					}
					if (result > 0)
						break;
				}
				pos += step;
			}
			return 0;
		}
	}

	/**
	 * Number of trailing bytes of the whole key equal to fill.
	 */
	private static final int countTrailing(byte key[], byte fill) {
		return countRun(key, key.length, fill);
	}

	/**
	 * Counts, from byte n - 1 backward, how many bytes equal fill. Example: {a, b, f, f} with fill
	 * f and n 4 gives 2; an all-fill key gives n.
	 */
	private static final int countRun(byte key[], int n, byte fill) {
		int j;
		for (j = n - 1; j >= 0; j--) {
			if (key[j] != fill)
				break;
		}
		return n - 1 - j;
	}

	/**
	 * Length of the common leading run, at most lim2. Example: ABC and ABD with lim2 3 give 2.
	 */
	private static final int commonPrefix(byte last[], byte prev[], int lim2) {
		int i = 0;
		for (; i < lim2; ++i) {
			if (last[i] != prev[i])
				break;
		}
		return i;
	}

	/**
	 * Writes a leaf entry at pos: the record number low byte first, zero bytes up to ptrSize, then
	 * both lengths ORed into their bit positions, which relies on the record number fitting its
	 * bits so the OR lands on zeros.
	 */
	private static void writeEntryFields(byte data[], int pos, int recno, int prefixLength, int suffixLength, int ptrSize, byte prefixMask[],
			int prefixByte, int prefixShift, byte suffixMask[], int suffixByte, int suffixShift) {
		int i = 0;
		// A record number of 0 or less writes no bytes here, leaving the entry all zero before the
		// lengths.
		while (recno > 0) {
			data[pos + i] = (byte) (recno & 0xff);
			recno >>>= 8;
			i++;
		}
		for (; i < ptrSize; i++) {
			data[pos + i] = (byte) 0;
		}
		// Each length's low part shares a byte with the field below it; a two-byte mask means the
		// field continues into the next byte.
		data[pos + prefixByte] |= (byte) ((prefixLength << prefixShift) & 0xff);
		if (prefixMask.length == 2) {
			data[pos + prefixByte + 1] |= (byte) (prefixLength >>> (8 - prefixShift));
		}
		data[pos + suffixByte] |= (byte) ((suffixLength << suffixShift) & 0xff);
		if (suffixMask.length == 2) {
			data[pos + suffixByte + 1] |= (byte) (suffixLength >>> (8 - suffixShift));
		}
	}

	/**
	 * Rewrites the lengths of an existing entry: clears the prefix-mask bits of byte prefixByte,
	 * zeroes the bytes after it up to pointerSize, then ORs the new values in; record-number bytes
	 * below prefixByte are kept.
	 */
	private void writeBitFields(byte data[], int pos, int prefixLength, int suffixLength) {
		data[pos + prefixByte] &= (byte) (0xff ^ (int) prefixMask[0]);
		for (int i = prefixByte + 1; i < pointerSize; i++) {
			data[pos + i] = (byte) 0;
		}
		data[pos + prefixByte] |= (byte) ((prefixLength << prefixShift) & 0xff);
		if (prefixMask.length == 2) {
			data[pos + prefixByte + 1] |= (byte) (prefixLength >>> (8 - prefixShift));
		}
		data[pos + suffixByte] |= (byte) ((suffixLength << suffixShift) & 0xff);
		if (suffixMask.length == 2) {
			data[pos + suffixByte + 1] |= (byte) (suffixLength >>> (8 - suffixShift));
		}
	}

	/**
	 * Widens the record number part of every entry by d bytes.
	 */
	private void expand(int d) {
		// Entries are widened in place from the last one backward so none is overwritten before
		// being copied, and m2 is the last byte of the widened array; 2 entries of 3 bytes widened
		// by 1 fill bytes 0 to 7. The caller checks that freeSpace covers entryCount * d.
		int m2 = (pointerSize + d) * entryCount - 1;
		// With the record number ending on a byte boundary, d zero bytes go between the record
		// bytes and the length bytes.
		if (prefixShift == 0) {
			for (int m1 = (entryCount - 1) * pointerSize; m1 >= 0; m1 -= pointerSize) {
				for (int j = pointerSize - 1; j >= prefixByte; --j) {
					data[m2--] = data[m1 + j];
				}
				for (int j = 0; j < d; ++j) {
					data[m2--] = (byte) 0;
				}
				for (int j = prefixByte - 1; j >= 0; --j) {
					data[m2--] = data[m1 + j];
				}
			}
		} else {
			// Otherwise byte prefixByte holds top record bits (mask) and low length bits (cmask):
			// the length bits move up with the other length bytes, the record bits stay, and d - 1
			// zero bytes fill the gap.
			byte mask = (byte) ((1 << prefixShift) - 1);
			byte cmask = (byte) (~mask);
			for (int m1 = (entryCount - 1) * pointerSize; m1 >= 0; m1 -= pointerSize) {
				for (int j = pointerSize - 1; j > prefixByte; --j) {
					data[m2--] = data[m1 + j];
				}
				data[m2--] = (byte) (data[m1 + prefixByte] & cmask);
				for (int j = 0; j < d - 1; ++j) {
					data[m2--] = (byte) 0;
				}
				data[m2--] = (byte) (data[m1 + prefixByte] & mask);
				for (int j = prefixByte - 1; j >= 0; --j) {
					data[m2--] = data[m1 + j];
				}
			}
		}
		// Header fields are rewritten one by one and the masks rebuilt as loadHeader does; 16
		// record bits widened by 1 become 24, with keyMask 0xFFFFFF and pointerSize 4.
		freeSpace -= entryCount * d;
		ByteUtil.putInt(freeSpace, headerBytes, 12, 2);
		keyBits += 8 * d;
		headerBytes[20] = (byte) keyBits;
		keyMask = -1 >>> (keyBits >= 32 ? 0 : 32 - keyBits);
		ByteUtil.putInt(keyMask, headerBytes, 14, 4);
		pointerSize += d;
		headerBytes[23] = (byte) pointerSize;
		short prefixBits = ByteUtil.unsigned(headerBytes[18]);
		short suffixBits = ByteUtil.unsigned(headerBytes[19]);
		prefixByte = keyBits / 8;
		prefixShift = keyBits % 8;
		if (prefixShift + valueBits > 8) {
			prefixMask = new byte[2];
		} else {
			prefixMask = new byte[1];
		}
		prefixMask[0] = (byte) (prefixBits << prefixShift);
		if (prefixMask.length == 2) {
			prefixMask[1] = (byte) (prefixBits >>> (8 - prefixShift));
		}
		suffixByte = (keyBits + valueBits) / 8;
		suffixShift = (keyBits + valueBits) % 8;
		if (suffixShift + tailBits > 8) {
			suffixMask = new byte[2];
		} else {
			suffixMask = new byte[1];
		}
		suffixMask[0] = (byte) (suffixBits << suffixShift);
		if (suffixMask.length == 2) {
			suffixMask[1] = (byte) (suffixBits >>> (8 - suffixShift));
		}
	}

	/**
	 * Makes the next decodeKeys call start from the first entry.
	 */
	private void invalidateCache() {
		cachedIndex = 88888;
	}

	/**
	 * Returns the offset of the stored bytes of the entry decodeKeys(index) reaches, decoding
	 * first if the cursor is elsewhere.
	 */
	private int cachedOffset(int index) {
		if (cachedIndex != index)
			decodeKeys(index);
		return cachedLength;
	}

	/**
	 * Decodes leaf keys in sequence and returns a copy of the key reached after index steps, that
	 * is entry index - 1 from 0, so decodeKeys(entryCount) gives the last key; a larger index
	 * continues from the cached entry, a smaller one restarts because each key depends on the
	 * previous one.
	 */
	private byte[] decodeKeys(int index) {
		if (cachedIndex != index) {
			int linearSteps;
			if (index < cachedIndex) {
				linearSteps = index;
				cachedPos = -pointerSize;
				cachedLength = data.length;
				if (decodedKeys == null)
					decodedKeys = new byte[tree.keyLength];

			} else {
				linearSteps = index - cachedIndex;
				cachedPos = (cachedIndex - 1) * pointerSize;
			}
			int prefixSize, valSize, middle;
			for (int i = 0; i < linearSteps; ++i) {
				cachedPos += pointerSize;
				prefixSize = readBits(prefixMask, data, cachedPos + prefixByte, prefixShift);
				valSize = readBits(suffixMask, data, cachedPos + suffixByte, suffixShift);
				middle = tree.keyLength - prefixSize - valSize;
				cachedLength -= middle;
				for (int j = 0; j < middle; j++) {
					decodedKeys[prefixSize + j] = data[cachedLength + j];
				}
				for (int j = prefixSize + middle; j < decodedKeys.length; ++j) {
					decodedKeys[j] = tree.fillByte;
				}
			}
			cachedIndex = index;
		}
		// A copy is returned so callers keep it while the cursor moves on.
		byte copyOfRange[] = new byte[decodedKeys.length];
		for (int i = 0; i < decodedKeys.length; i++) {
			copyOfRange[i] = decodedKeys[i];
		}
		return copyOfRange;
	}

	/**
	 * Record number of the entry decodeKeys(index) reaches, read with the same byte count and mask
	 * as the other readers.
	 */
	private int cachedValue(int index) {
		if (cachedIndex != index) {
			decodeKeys(index);
		}
		int key = 0;
		int ksize = keyBits / 8 + ((keyBits % 8) == 0 ? 0 : 1);
		if (ksize > 4) {
			ksize = 4;
		}
		key = ByteUtil.getInt(data, cachedPos, ksize) & keyMask;
		return key;
	}

	/**
	 * Finds where key goes in this leaf, tracking the previous key in prevKeyBuf and the key at
	 * the insertion point in tmpkey with its layout, and passes them to splitAndInsert; keys
	 * longer than keyLength raise an SQLException.
	 */
	private boolean insertKey(byte key[], int recordNo) throws SQLException {
		AbstractIndex ni = tree;
		if (key.length > ni.keyLength) {
			throw DriverRegistry.newSqlException("An unknown error when insert: keyLength is " + ni.keyLength + " but the value length is "
					+ key.length, 139264);
		}
		int i, pos;

		int relation;
		int allowedResult;
		// The relation given to FilterCondition.compareCode decides where the new key stops
		// relative to existing keys, and differs for unique indexes.
		if (ni.isUnique()) {
			relation = 1033;
		} else {
			relation = 1031;
		}

		int prevPLen = -1;
		byte[] prevKeyBuf = new byte[ni.keyLength];
		int prevSize = 0;
		byte[] tmpkey = new byte[ni.keyLength];
		pos = -pointerSize;
		int dataPos = data.length;
		int pLen = 0, vLen = 0, middle = 0;

		for (i = 0; i < entryCount; i++) {

			pos += pointerSize;
			pLen = readBits(prefixMask, data, pos + prefixByte, prefixShift);
			vLen = readBits(suffixMask, data, pos + suffixByte, suffixShift);
			middle = ni.keyLength - pLen - vLen;
			if (middle < 0) {
				throw DriverRegistry.newSqlException("Please reindex index expression " + ni.expression + ": Found some corrupted information at:"
						+ position, 143360);
			}
			dataPos -= middle;

			for (int k = 0; k < middle; k++) {
				tmpkey[pLen + k] = data[dataPos + k];
			}
			for (int j = pLen + middle; j < tmpkey.length; j++) {
				tmpkey[j] = ni.fillByte;
			}
			int c = ni.compare(tmpkey, key);
			allowedResult = FilterCondition.compareCode(c, relation);
			if ((allowedResult & 1) != 0) {
				// In a unique index, stopping on an equal key, or on a comparison of
				// Integer.MAX_VALUE or MIN_VALUE, raises a duplicate-key SQLException.
				if ((c == 0 || c == Integer.MAX_VALUE || c == Integer.MIN_VALUE) && ni.isUnique())
					throw DriverRegistry.newSqlException("Failed to insert a duplicate key of Record " + recordNo, 143360);
				break;
			}
			// Each entry passed over is copied into prevKeyBuf, so at the end it holds the key
			// before the insertion point.
			for (int k = 0; k < middle; k++) {
				prevKeyBuf[pLen + k] = tmpkey[pLen + k];
			}
			for (int j = 0; j < vLen - prevSize; j++) {
				prevKeyBuf[pLen + middle + j] = ni.fillByte;
			}
			prevSize = vLen;
		}
		// Appending after the last entry: pos moves to the free slot and the following-key fields
		// are zeroed so nothing is rewritten for a following key.
		if (i == entryCount) { // set the last pos
			pos += pointerSize;
			pLen = vLen = 0;
			middle = 0;
		}
		splitAndInsert(i, key, recordNo, prevKeyBuf, tmpkey, dataPos, pos, middle, pLen, vLen);

		headerDirty = dataDirty = true; // force writing...
		return true;
	}

	/**
	 * Inserts a key at a leaf entry position. Afterwards this node is either<br>
	 * 1: the same leaf with one more entry, or<br>
	 * 2: split into left and right pages, with the separating key added to the parent.<br>
	 */
	private void splitAndInsert(int middle, byte nodeKey[], int recordNo, byte preLow[], byte preHigh[], int dataPos, int pos, int middle2,
			int pLen2, int vLen2) throws SQLException {

		AbstractIndex ni = tree;
		// The new key is stored as a prefix shared with the previous key, dLen middle bytes and
		// vLen fill bytes. Example: keyLength 6, fill '_', previous ABC___ and new ABX___ give
		// vLen 3, pLen 2, dLen 1.
		int vLen = countTrailing(nodeKey, ni.fillByte);
		int pLen = (middle == 0 ? 0 : commonPrefix(preLow, nodeKey, nodeKey.length - vLen));
		int dLen = nodeKey.length - pLen - vLen;
		if (dLen < 0) {
			throw DriverRegistry.newSqlException("Please reindex index expression " + ni.expression + ": Found some corrupted information at:" + position,
					143360);
		}
		int newEntryLength = pointerSize + dLen;
		// Each extra record-number byte widens every entry, the new one included. Example: keyBits
		// 16 and recordNo 70000 (17 bits) give ptrInc 1, adding entryCount + 1 bytes to the space
		// needed.
		int n = bitLength(recordNo);
		int ptrInc = 0; // bytes to add to every entry for a wider record number
		while (n > keyBits) {
			n -= 8;
			++ptrInc;
			newEntryLength += entryCount + 1;
		}
		int delta = 0;
		// The following key now shares its prefix with the new key instead of the old previous
		// one; delta is how many more prefix bytes it gets, and its stored middle shrinks by the
		// same amount.
		if (middle < entryCount) {
			delta = commonPrefix(nodeKey, preHigh, preHigh.length - vLen2) - pLen2;
			if (delta != 0) {
				pLen2 += delta;
				middle2 -= delta;
				newEntryLength -= delta;
			}
		}
		if (freeSpace >= newEntryLength) {
			if (ptrInc > 0) {

				expand(ptrInc);
				// expand already took entryCount * ptrInc from freeSpace and widened the entries
				// before the insertion point, so pos moves by middle * ptrInc and that share
				// leaves newEntryLength.
				pos += middle * ptrInc;
				newEntryLength -= entryCount * ptrInc;
			}
			if (middle < entryCount) {
				if (delta != 0) {
					writeBitFields(data, pos, pLen2, vLen2);
				}
				// Entries from pos move one slot up, then the key area below the following key
				// moves down by dLen - delta; the following key's middle is rewritten there and
				// the new key's bytes go just above it, since later keys sit lower in the page.
				ArrayShifter.move(data, pos, pos + pointerSize, entryCount * pointerSize - pos);
				int off = freeSpace + entryCount * pointerSize;
				ArrayShifter.move(data, off, off + delta - dLen, dataPos - off);
				ArrayUtil.copy(preHigh, pLen2, data, dataPos + delta - dLen, middle2);
			}
			writeEntryFields(data, pos, recordNo, pLen, vLen, pointerSize, prefixMask, prefixByte, prefixShift, suffixMask, suffixByte,
					suffixShift);
			ArrayUtil.copy(nodeKey, pLen, data, dataPos + delta - dLen + middle2, dLen);
			// Count and free space go straight into the header; insertKey sets the dirty flags.
			++entryCount;
			ByteUtil.putInt(entryCount, headerBytes, 2, 2);
			freeSpace -= newEntryLength;
			ByteUtil.putInt(freeSpace, headerBytes, 12, 2);
		} else {// not space left:
			// No room, so choose the split point: inserting at the front keeps one entry on the
			// left, at the end one on the right, otherwise it follows the insertion point. With 30
			// entries, middle 25 gives 20, 12 gives 15, 5 gives 10.
			int center = middle;
			if (center == 0)
				center += 1;
			else if (center == entryCount)
				center = middle - 1;
			else if (middle > 2 * entryCount / 3) {
				center = 2 * entryCount / 3;
			} else if (middle > entryCount / 3) {
				center = entryCount / 2;
			} else {
				center = entryCount / 3;
			}
			int rightCount = entryCount - center;
			// The half that receives the new key stays in this object; the other half goes to a
			// newly allocated page.
			boolean insertOnLeft = (middle < center) ? true : false;
			// pageData becomes the page for entries from center on: their entries at the front,
			// the first rewritten as a full key with prefix 0, and the stored bytes of the rest
			// below it.
			byte[] pageData = new byte[data.length];
			// Per decodeKeys' counting, boundaryKey is the last key before center, upperBound the
			// first key from center and lastKey the last key, while startIndex and posEnd are
			// stored-byte offsets that size each half.
			byte[] boundaryKey = decodeKeys(center);
			int boundaryRecno = cachedValue(center);
			int startIndex = cachedOffset(center);
			byte[] upperBound = decodeKeys(center + 1);
			int upperIndex = cachedOffset(center + 1);
			int upperTrailing = countTrailing(upperBound, ni.fillByte);
			byte lastKey[] = decodeKeys(entryCount);
			int posEnd = cachedOffset(entryCount);
			int tailPtr = cachedValue(entryCount);
			invalidateCache();
			int upperLen = upperBound.length - upperTrailing;
			ArrayUtil.copy(upperBound, 0, pageData, pageData.length - upperLen, upperLen);
			ArrayUtil.copy(data, center * pointerSize, pageData, 0, rightCount * pointerSize);
			writeBitFields(pageData, 0, 0, upperTrailing);
			ArrayUtil.copy(data, posEnd, pageData, pageData.length - upperLen - (upperIndex - posEnd), upperIndex - posEnd);
			// leftFree is pageData's free space and rightFree that of the first center entries
			// still in data; which page gets each depends on the side chosen below.
			int leftFree = pageData.length - rightCount * pointerSize - upperLen - (upperIndex - posEnd);
			int rightFree = startIndex - center * pointerSize;
			int currentRightPageNo, currentLeftPageNo;
			currentRightPageNo = ni.allocatePage();

			// A non-root node keeps its own page for the half held here; a splitting root needs a
			// second new page because its page becomes the new branch root.
			if (parent == null) {
				currentLeftPageNo = ni.allocatePage();
			} else {
				currentLeftPageNo = position;
				ni.removeCachedAt(position);
			}
			// Neither half is a root, so flag bit 1 is cleared before the header is copied to the
			// new page.
			boolean isChangingToRoot = (flags & 1) != 0;
			if (isChangingToRoot) {
				flags &= 0xFFFE;
				ByteUtil.putInt(flags, headerBytes, 0, 2); // WARNING: changed the root 'flags'
			}

			// New key on the left: pageData goes to the new page with its left link to this node's
			// page, and this node keeps the first center entries with its right link to the new
			// page; the old right neighbour's left link is redirected first.
			if (insertOnLeft) {
				freePage(rightPage, currentRightPageNo, true);
				ByteUtil.putInt(rightCount, headerBytes, 2, 2);
				ByteUtil.putInt(currentLeftPageNo, headerBytes, 4, 4);
				ByteUtil.putInt(leftFree, headerBytes, 12, 2);
				ni.storage().writePair(currentRightPageNo, headerBytes, pageData);
				{
					// this node keeps the left half
					entryCount = center;
					ByteUtil.putInt(entryCount, headerBytes, 2, 2);
					ByteUtil.putInt(leftPage, headerBytes, 4, 4);
					rightPage = currentRightPageNo;
					ByteUtil.putInt(rightPage, headerBytes, 8, 4);
					freeSpace = rightFree;
					ByteUtil.putInt(freeSpace, headerBytes, 12, 2);
				}
			} else {
				// New key on the right: the first center entries go to the new page as the left
				// neighbour, this node takes pageData, and the old left neighbour's right link is
				// redirected to the new page.
				freePage(leftPage, currentRightPageNo, false);
				ByteUtil.putInt(center, headerBytes, 2, 2);
				ByteUtil.putInt(currentLeftPageNo, headerBytes, 8, 4);
				ByteUtil.putInt(rightFree, headerBytes, 12, 2);
				ni.storage().writePair(currentRightPageNo, headerBytes, data);
				{
					// this node keeps the right half
					entryCount = rightCount;
					ByteUtil.putInt(entryCount, headerBytes, 2, 2);
					leftPage = currentRightPageNo;
					ByteUtil.putInt(leftPage, headerBytes, 4, 4);
					ByteUtil.putInt(rightPage, headerBytes, 8, 4);
					freeSpace = leftFree;
					ByteUtil.putInt(freeSpace, headerBytes, 12, 2);
					data = pageData;
				}

			}

			// Root split: the key goes into the half held here, which now has room, before that
			// half is written to its page; this object then becomes a two-entry branch root over
			// both pages, lower first, and a new last key of a half replaces its separator.
			if (parent == null) { // Case A:create root node
				insertKey(nodeKey, recordNo);

				ni.storage().writePair(currentLeftPageNo, headerBytes, data);
				if (!insertOnLeft) {
					int np = currentRightPageNo;
					currentRightPageNo = currentLeftPageNo;
					currentLeftPageNo = np;
				}
				if (middle == center) {
					boundaryKey = nodeKey;
					boundaryRecno = recordNo;
				} else if (middle == center + rightCount) {
					lastKey = nodeKey;
					tailPtr = recordNo;
				}
				initRoot(this, boundaryKey, 0, boundaryRecno, currentLeftPageNo, lastKey, 0, tailPtr, currentRightPageNo);
			} else { // Case B: parent exists
				// Non-root split: on the left side the parent entry takes the left half's last key
				// and a new entry for the right page follows it; on the right side the existing
				// entry still ends with lastKey, so an entry for the left page is inserted before
				// it. The parent is flushed first.
				int slot = findChildSlot();
				if (insertOnLeft) {
					if (middle == center) {
						boundaryKey = nodeKey;
						boundaryRecno = recordNo;
					}
					ArrayUtil.copyInto(boundaryKey, ((IndexNode) parent).data, slot, ni.keyLength);
					ByteUtil.writeInt(boundaryRecno, ((IndexNode) parent).data, slot + ni.keyLength, CHILD_POINTER_SIZE);
					((IndexNode) parent).insertAt(slot + ni.keyLength + CHILD_POINTER_SIZE + ((IndexNode) parent).pointerSize, lastKey, tailPtr,
							currentRightPageNo);

				} else {

					((IndexNode) parent).insertAt(slot, boundaryKey, boundaryRecno, currentRightPageNo);
				}
				((IndexNode) parent).flush();
				// Retries the insert in this node, which now holds fewer entries and may split
				// again.
				insertKey(nodeKey, recordNo);
			}

		}

		return;
	}

	/**
	 * Inserts a branch entry of key, record number and child page at byte offset pos, splitting a
	 * full branch and pushing the split into the parent like splitAndInsert.
	 */
	private void insertAt(int pos, byte nodeKey[], int recordNo, int childPage) throws SQLException {

		AbstractIndex ni = tree;
		int step = ni.keyLength + CHILD_POINTER_SIZE + pointerSize;
		// There is room while the body holds more than entryCount entries of step bytes.
		if ((data.length / step) > entryCount) {
			ArrayShifter.move(data, pos, pos + step, (entryCount) * step - pos);
			ArrayUtil.copyInto(nodeKey, data, pos, ni.keyLength);
			ByteUtil.writeInt(recordNo, data, pos + ni.keyLength, CHILD_POINTER_SIZE);
			ByteUtil.writeInt(childPage, data, pos + ni.keyLength + CHILD_POINTER_SIZE, pointerSize);
			++entryCount;
			ByteUtil.putInt(entryCount, headerBytes, 2, 2);
		} else { // node full: split the node

			byte[] pageData = new byte[data.length];
			// leftPageSize entries stay left and the rest, new one included, go right, so the two
			// sizes sum to entryCount + 1.
			int middlenode = TreeNode.splitPoint((pos / step), entryCount); // entry index, not byte position
			int leftPageSize = middlenode;
			int rightPageSize = entryCount + 1 - leftPageSize;
			// New entry on the left: entries from leftPageSize - 1 on go to pageData, then the
			// left range opens a gap at pos.
			if (pos < (middlenode * step)) { // adding left:
				int maxHalf = (leftPageSize - 1) * step;
				ArrayUtil.copy(data, maxHalf, pageData, 0, rightPageSize * step);
				ArrayShifter.move(data, pos, pos + step, maxHalf - pos);
				ArrayUtil.copyInto(nodeKey, data, pos, ni.keyLength);
				ByteUtil.writeInt(recordNo, data, pos + ni.keyLength, CHILD_POINTER_SIZE);
				ByteUtil.writeInt(childPage, data, pos + ni.keyLength + CHILD_POINTER_SIZE, pointerSize);

			} else { // insert right

				// New entry on the right: pageData gets entries from middlenode to pos, the new
				// entry, then the rest.
				int maxHalf = middlenode * step;
				ArrayUtil.copy(data, maxHalf, pageData, 0, pos - maxHalf);
				ArrayUtil.copyInto(nodeKey, pageData, pos - maxHalf, ni.keyLength);
				ByteUtil.writeInt(recordNo, pageData, pos - maxHalf + ni.keyLength, CHILD_POINTER_SIZE);
				ByteUtil.writeInt(childPage, pageData, pos - maxHalf + ni.keyLength + CHILD_POINTER_SIZE, pointerSize);
				ArrayUtil.copy(data, pos, pageData, pos - maxHalf + step, entryCount * step - pos);

			}
			boolean isChangingToRoot = (flags & 1) != 0;
			if (isChangingToRoot) {
				flags &= 0xFFFE;
				ByteUtil.putInt(flags, headerBytes, 0, 2); // WARNING: changed the root flag manually
			}
			// The right half always gets a new page; the left half keeps this node's page unless
			// this is the root, which moves to a second new page.
			int ntempLeftPage = ni.allocatePage();
			int tempLeftPage;
			if (parent == null) {
				tempLeftPage = ni.allocatePage();
			} else {
				tempLeftPage = position;
				ni.removeCachedAt(position);
			}

			// The right page's header is this header with the right count and a left link to the
			// left half; its right link keeps this node's current right neighbour.
			ByteUtil.putInt(rightPageSize, headerBytes, 2, 2);
			ByteUtil.putInt(tempLeftPage, headerBytes, 4, 4);

			ni.storage().writePair(ntempLeftPage, headerBytes, pageData);

			// rightPage still names the old neighbour here; its left link is redirected to the new
			// right page before rightPage changes.
			freePage(rightPage, ntempLeftPage, true);
			entryCount = leftPageSize;
			ByteUtil.putInt(entryCount, headerBytes, 2, 2);
			ByteUtil.putInt(leftPage, headerBytes, 4, 4);
			rightPage = ntempLeftPage;
			ByteUtil.putInt(rightPage, headerBytes, 8, 4);

			freePage(leftPage, tempLeftPage, false);

			// Root split: write the left half to its page and rebuild the root from the last entry
			// of each half.
			if (this.parent == null) { // Case A:
				ni.storage().writePair(tempLeftPage, headerBytes, data);
				int leftHalf = (leftPageSize - 1) * step;
				int leftLastRecno = ByteUtil.readInt(data, leftHalf + ni.keyLength, CHILD_POINTER_SIZE);
				int rightHalf = (rightPageSize - 1) * step;
				int rightLastRecno = ByteUtil.readInt(pageData, rightHalf + ni.keyLength, CHILD_POINTER_SIZE);
				initRoot(this, data, leftHalf, leftLastRecno, tempLeftPage, pageData, rightHalf, rightLastRecno, ntempLeftPage);

			} else { // Case B: parent exists
				// Non-root split: the parent entry at slot takes the left half's last key and
				// record number, and a new entry after it points at the right page with the right
				// half's last key.
				int leftHalf = (leftPageSize - 1) * step;
				int rightRecno = ByteUtil.readInt(data, leftHalf + ni.keyLength, CHILD_POINTER_SIZE);

				int slot = findChildSlot();

				// the parent entry now points at the left half
				ArrayUtil.copy(data, leftHalf, ((IndexNode) parent).data, slot, ni.keyLength);
				ByteUtil.writeInt(rightRecno, ((IndexNode) parent).data, slot + ni.keyLength, CHILD_POINTER_SIZE);

				int rightHalf = (rightPageSize - 1) * step;
				int leftRecno = ByteUtil.readInt(pageData, rightHalf + ni.keyLength, CHILD_POINTER_SIZE);
				// add the right half to the parent
				((IndexNode) parent).insertAt(slot + ni.keyLength + CHILD_POINTER_SIZE + ((IndexNode) parent).pointerSize,
						ArrayUtil.copyOfRange(pageData, rightHalf, ni.keyLength), leftRecno, ntempLeftPage);

				((IndexNode) parent).flush();

			}
		}

		headerDirty = dataDirty = true; // force writing...
	}

	/**
	 * Writes pageToReplace into a neighbour's link, offset 4 of the page to the right when
	 * isRightPage or offset 8 of the page to the left, and drops that page from the cache so it is
	 * reread; pageNo -1 means no neighbour and returns false.
	 */
	private boolean freePage(int pageNo, int pageToReplace, boolean isRightPage) throws SQLException {
		if (pageNo == -1)
			return false;

		// relink the neighbour page's left or right pointer
		tree.storage().writeIntAt(pageNo + ((isRightPage) ? 4 : 8), pageToReplace);
		tree.removeCachedAt(pageNo);
		return true;
	}

	/**
	 * Bits needed for n; 0 or less gives 0, 5 gives 3 and 256 gives 9.
	 */
	protected final static int bitLength(int n) {
		int bits = 0;
		while (n > 0) {
			++bits;
			n /= 2;
		}
		return bits;
	}

	/**
	 * An int with the low count bits set; 4 gives 0x0F.
	 */
	private static final int allOnes(int count) {
		int i = 0;
		for (int bit = 0; bit < count; bit++) {
			i <<= 1;
			i++;
		}
		return i;
	}

	/**
	 * Fills a leaf header where keyBits is each length field's width and ptrBits the bytes per
	 * entry, the record number taking the rest. Example: keyBits 4 and ptrBits 3 give 24 - 8 = 16
	 * record bits, mask 0xFFFF and length masks 0x0F.
	 */
	protected final static void writeHeader(byte header[], int flags, int nodes, int free, int left, int right, int keyBits, int ptrBits) {
		writeHeaderFields(header, flags, nodes, left, right);
		ByteUtil.putInt(free, header, 12, 2);
		// compact data state:
		header[20] = (byte) (ptrBits * 8 - keyBits * 2); // bits for the record number
		header[21] = (byte) keyBits; // bits for the prefix length
		header[22] = header[21]; // bits for the suffix length
		header[23] = (byte) ptrBits; // bytes per entry
		ByteUtil.putInt(-1 >>> (header[20] >= 32 ? 0 : 32 - header[20]), header, 14, 4); // recno mask;

		header[18] = (byte) allOnes(keyBits); // prefix bit mask
		header[19] = header[18]; // suffix bit mask
	}

	/**
	 * Rewrites idx in place as a branch root with two entries, each keyLength bytes from lefter or
	 * righter at its offset, then the record number and child page.
	 */
	private static final void initRoot(IndexNode idx, byte lefter[], int offLe, int recnoLe, int child1, byte righter[], int offRi, int recnoRi,
			int child2) {

		AbstractIndex ni = idx.tree;
		// A 24-byte header means idx was a leaf, so it gets branch-sized buffers and cleared leaf
		// layout fields.
		if (idx.headerBytes.length == 24) {
			// turn a compact leaf root into a branch root:
			idx.headerBytes = new byte[12];
			idx.data = new byte[ni.branchDataSize];
			idx.freeSpace = 0;
			idx.keyMask = 0;
			idx.keyBits = 0;
			idx.valueBits = 0;
			idx.tailBits = 0;
			idx.prefixByte = 0;
			idx.prefixShift = 0;
			idx.suffixByte = 0;
			idx.suffixShift = 0;
			idx.prefixMask = null;
			idx.suffixMask = null;
			idx.pointerSize = CHILD_POINTER_SIZE;
		}
		// Flag value 1 alone marks a branch root, and its neighbour links are -1.
		idx.flags = 1;
		ByteUtil.putInt(idx.flags, idx.headerBytes, 0, 2);
		idx.entryCount = 2;
		ByteUtil.putInt(idx.entryCount, idx.headerBytes, 2, 2);
		idx.leftPage = -1;
		ByteUtil.putInt(idx.leftPage, idx.headerBytes, 4, 4);
		idx.rightPage = -1;
		ByteUtil.putInt(idx.rightPage, idx.headerBytes, 8, 4);
		int pos = 0;
		ArrayUtil.copy(lefter, offLe, idx.data, pos, ni.keyLength);
		pos += ni.keyLength;
		ByteUtil.writeInt(recnoLe, idx.data, pos, CHILD_POINTER_SIZE);
		pos += CHILD_POINTER_SIZE;
		ByteUtil.writeInt(child1, idx.data, pos, idx.pointerSize);
		pos += idx.pointerSize;
		ArrayUtil.copy(righter, offRi, idx.data, pos, ni.keyLength);
		pos += ni.keyLength;
		ByteUtil.writeInt(recnoRi, idx.data, pos, CHILD_POINTER_SIZE);
		pos += CHILD_POINTER_SIZE;
		ByteUtil.writeInt(child2, idx.data, pos, idx.pointerSize);

	}

	/**
	 * Writes the four fields shared by both header kinds into the first 12 bytes.
	 */
	protected final static void writeHeaderFields(byte header[], int flags, int nodes, int left, int right) {
		ByteUtil.putInt(flags, header, 0, 2);
		ByteUtil.putInt(nodes, header, 2, 2);
		ByteUtil.putInt(left, header, 4, 4);
		ByteUtil.putInt(right, header, 8, 4);

	}

	/**
	 * Creates an empty leaf with 3-byte entries on a newly allocated page and returns its node
	 * through the cache; keyLength 10 gives 4-bit length fields and 16 record bits.
	 */
	private IndexNode createChild(int pos) throws SQLException {

		AbstractIndex ni = tree;
		byte header[] = new byte[ni.pageSize];
		int keyBits = bitLength(ni.keyLength);
		writeHeader(header, 2, 0, ni.leafDataSize, -1, -1, keyBits, 3);
		int childPage = ni.allocatePage();
		ni.storage().writeAt(childPage, header);

		return childNode(this, childPage, pos);
	}

	/**
	 * Builds the tree bottom-up from source rows read in order: leaves are packed left to right
	 * with prefix compression, each page's last key, record number and page are buffered in
	 * tmpBuf, and those records are packed into branch levels until a level fits one page, written
	 * at idx.position as the root.
	 */
	protected final static void bulkLoad(IndexNode idx, SortedRowStore source, int keyLength) throws SQLException {

		AbstractIndex ni = idx.tree;

		// rowBuf holds a branch record (key, 4-byte record number, 4-byte page) and also receives
		// each source row, whose first 4 bytes are its record number.
		byte rowBuf[] = new byte[keyLength + 8];
		RecordBuffer tmpBuf = new RecordBuffer(rowBuf.length, source.getSettings(), 500);

		int flags = 2; // leaf pages
		int keyBits = bitLength(keyLength);
		int bmNum;
		// bmNum is the smallest entry size leaving at least 6 record bits; keyLength 10 gives
		// 4-bit lengths, 2 bytes leave 16 - 8 = 8 bits, so layouts of 2 to 6 bytes are prepared.
		for (bmNum = 2; (bmNum * 8 - keyBits * 2) < 6; bmNum++)
			;

		// one leaf layout per possible entry size, from the smallest upwards
		byte prevHeaders[][] = new byte[7 - bmNum][];
		byte prevPrefixMasks[][] = new byte[prevHeaders.length][];
		byte prevSuffixMasks[][] = new byte[prevHeaders.length][];
		int entrySizes[] = new int[prevHeaders.length];
		int recnoBits[] = new int[prevHeaders.length];
		int prefixBytes[] = new int[prevHeaders.length];
		int prefixShifts[] = new int[prevHeaders.length];
		int suffixBytes[] = new int[prevHeaders.length];
		int suffixShifts[] = new int[prevHeaders.length];
		// Each layout gets its own page buffer and masks, derived as loadHeader derives them from
		// a header.
		for (int i = 0; i < prevHeaders.length; i++) {
			prevHeaders[i] = new byte[ni.pageSize];
			writeHeader(prevHeaders[i], flags, 0, ni.leafDataSize, -1, -1, keyBits, bmNum + i);

			byte head[] = prevHeaders[i];
			ByteUtil.getInt(head, 14, 4);
			short prefixBits = ByteUtil.unsigned(head[18]);
			short suffixBits = ByteUtil.unsigned(head[19]);
			short recnoLength = ByteUtil.unsigned(head[20]);
			short valueLength = ByteUtil.unsigned(head[21]);
			short tailLength = ByteUtil.unsigned(head[22]);
			short ptrBytes = ByteUtil.unsigned(head[23]);

			int prefixByte = recnoLength / 8;
			int prefixShift = recnoLength % 8;
			byte prefixMask[];
			if (prefixShift + valueLength > 8) {
				prefixMask = new byte[2];
			} else {
				prefixMask = new byte[1];
			}
			prefixMask[0] = (byte) (prefixBits << prefixShift);
			if (prefixMask.length == 2) {
				prefixMask[1] = (byte) (prefixBits >>> (8 - prefixShift));
			}
			int suffixByte = (recnoLength + valueLength) / 8;
			int suffixShift = (recnoLength + valueLength) % 8;
			byte suffixMask[];
			if (suffixShift + tailLength > 8) {
				suffixMask = new byte[2];
			} else {
				suffixMask = new byte[1];
			}
			suffixMask[0] = (byte) (suffixBits << suffixShift);
			if (suffixMask.length == 2) {
				suffixMask[1] = (byte) (suffixBits >>> (8 - suffixShift));
			}

			prevPrefixMasks[i] = prefixMask;
			prevSuffixMasks[i] = suffixMask;
			entrySizes[i] = ptrBytes;
			recnoBits[i] = recnoLength;
			prefixBytes[i] = prefixByte;
			prefixShifts[i] = prefixShift;
			suffixBytes[i] = suffixByte;
			suffixShifts[i] = suffixShift;
		}
		// nextPage is allocated ahead so a page can record its right neighbour before that page is
		// written.
		int prevPage = -1;
		int nextPage = -1;
		byte keyBuf[] = new byte[512];
		byte prevKeyBuf[] = new byte[keyBuf.length];
		// keyBuf and prevKeyBuf are exchanged after each stored entry
		int prevKeyLen = 0;
		int prevRecno = 0;
		int nodeEntries = 0;
		int freesize = ni.leafDataSize;
		int level = 0;
		for (int row = 0; row < source.getRowCount(); row++) {
			int keyLen = source.readRowFields(row, keyBuf);
			source.readRow(row, rowBuf);
			int recno = ByteUtil.readInt(rowBuf, 0, 4);
			int bitsNeeded = bitLength(recno);
			// A record number too wide for the layout moves to the first wide enough one; if the
			// page already has entries, the new layout's buffer is cleared and row is set back so
			// the page restarts from its first row.
			if (bitsNeeded > recnoBits[level]) {
				// switch to a wider layout and restart the current page
				do {
					level++;
				} while (recnoBits[level] < bitsNeeded);
				freesize = ni.leafDataSize;
				if (nodeEntries > 0) {
					ArrayUtil.clear(prevHeaders[level], 24, ni.leafDataSize);
					row -= nodeEntries;
					row--;
					nodeEntries = 0;
					continue;
				}
			}
			// trailing counts fill bytes at the key's end, padding included when the row's key is
			// shorter than keyLength; longer keys are cut to keyLength.
			int trailing;
			if (keyLen > keyLength) {
				keyLen = keyLength;
				trailing = countRun(keyBuf, keyLen, ni.fillByte);
			} else {
				trailing = keyLength - keyLen + countRun(keyBuf, keyLen, ni.fillByte);
			}
			// The first entry of a page stores its whole key; later ones share a prefix with the
			// previous stored key.
			int prefixLen = (nodeEntries == 0 ? 0 : commonPrefix(prevKeyBuf, keyBuf, keyLen - trailing));
			int valSize = keyLength - prefixLen - trailing;
			// Entries go forward from offset 24 and key bytes backward from the end of the free
			// area, the layout loadHeader reads.
			if (freesize >= entrySizes[level] + valSize) {
				writeEntryFields(prevHeaders[level], 24 + nodeEntries * entrySizes[level], recno, prefixLen, trailing, entrySizes[level],
						prevPrefixMasks[level], prefixBytes[level], prefixShifts[level], prevSuffixMasks[level], suffixBytes[level],
						suffixShifts[level]);
				ArrayUtil.copy(keyBuf, prefixLen, prevHeaders[level], 24 + nodeEntries * entrySizes[level] + freesize - valSize, valSize);
				freesize -= entrySizes[level] + valSize;
				nodeEntries++;

				// swap the key buffers:
				byte temp[] = prevKeyBuf;
				// The stored key becomes the previous key for the next row.
				prevKeyBuf = keyBuf;
				keyBuf = temp;
				prevKeyLen = keyLen;
				prevRecno = recno;

			} else {
				// the page is full: write it and pass its last key up
				int page;
				// Page full: write it to its reserved page or a new one, reserve its right
				// neighbour, buffer its last key, record number and page, then step row back so
				// that row starts a fresh page at the smallest layout.
				if (nextPage == -1) {
					page = ni.allocatePage();
				} else {
					page = nextPage;
					ni.removeCachedAt(page);
				}
				nextPage = ni.allocatePage();

				writeHeader(prevHeaders[level], flags, nodeEntries, freesize, prevPage, nextPage, keyBits, entrySizes[level]);
				ni.storage().writeAt(page, prevHeaders[level]);
				prevPage = page;

				ArrayUtil.clear(prevHeaders[level], 24, ni.leafDataSize);
				System.arraycopy(prevKeyBuf, 0, rowBuf, 0, prevKeyLen);
				if (prevKeyLen < keyLength) {
					ArrayUtil.fill(rowBuf, prevKeyLen, keyLength - prevKeyLen, ni.fillByte);
				}
				ByteUtil.writeInt(prevRecno, rowBuf, keyLength, 4);
				ByteUtil.writeInt(page, rowBuf, keyLength + 4, 4);
				tmpBuf.append(rowBuf);

				nodeEntries = 0;
				freesize = ni.leafDataSize;
				level = 0;
				row--;
			}
		}
		int lastPage;
		// If no page filled, the lone leaf is the whole tree and goes at idx.position as root;
		// otherwise the last leaf takes the reserved page and its last key is buffered.
		if (nextPage == -1) {
			// a single leaf page becomes the root
			lastPage = idx.position;
			flags |= 1;
		} else {
			lastPage = nextPage;
			nextPage = -1;
			System.arraycopy(prevKeyBuf, 0, rowBuf, 0, prevKeyLen);
			if (prevKeyLen < keyLength) {
				ArrayUtil.fill(rowBuf, prevKeyLen, keyLength - prevKeyLen, ni.fillByte);
			}
			ByteUtil.writeInt(prevRecno, rowBuf, keyLength, 4);
			ByteUtil.writeInt(lastPage, rowBuf, keyLength + 4, 4);
			tmpBuf.append(rowBuf);
		}

		writeHeader(prevHeaders[level], flags, nodeEntries, freesize, prevPage, nextPage, keyBits, entrySizes[level]);
		ni.storage().writeAt(lastPage, prevHeaders[level]);

		// build the branch levels from the buffered page keys
		if (tmpBuf.getWrittenCount() > 0) {
			// Each pass packs the previous pass's records into one branch level of cs entries per
			// page; a full page is written, its last record re-appended with this page's number
			// for the level above, and j steps back to retry the current record.
			int branchFlags = 0;
			byte upHeadBuf[] = new byte[ni.pageSize];
			writeHeaderFields(upHeadBuf, branchFlags, 0, -1, -1);
			// Branch entries here are rowBuf.length bytes, a 4-byte child-page field.
			final int cs = ni.branchDataSize / rowBuf.length;
			int written;
			for (int current = 0; (written = tmpBuf.getWrittenCount()) > current; current = written) {
				int prevBranchPage = -1;
				int nextBranchPage = -1;
				int entryCount = 0;
				ArrayUtil.clear(upHeadBuf, 12, ni.branchDataSize);
				for (int j = current; j < written; j++) {
					tmpBuf.readRecord(j, rowBuf);
					if (cs > entryCount) {
						ArrayUtil.copy(rowBuf, 0, upHeadBuf, 12 + entryCount * rowBuf.length, rowBuf.length);
						entryCount++;
					} else {
						// the page is full: write it and pass its last key up
						int page;
						if (nextBranchPage == -1) {
							page = ni.allocatePage();
						} else {
							page = nextBranchPage;
							ni.removeCachedAt(page);
						}
						nextBranchPage = ni.allocatePage();
						writeHeaderFields(upHeadBuf, branchFlags, entryCount, prevBranchPage, nextBranchPage);
						ni.storage().writeAt(page, upHeadBuf);
						prevBranchPage = page;

						ArrayUtil.clear(upHeadBuf, 12, ni.branchDataSize);
						tmpBuf.readRecord(j - 1, rowBuf);
						ByteUtil.writeInt(page, rowBuf, keyLength + 4, 4);
						tmpBuf.append(rowBuf);
						entryCount = 0;
						j--;
					}
				}
				int targetPage;
				// A level that fit one page becomes the root; otherwise its last page takes the
				// reserved page and its last record, still in rowBuf, is buffered for the next
				// level.
				if (nextBranchPage == -1) {
					targetPage = idx.position;
					branchFlags |= 1;
				} else {
					targetPage = nextBranchPage;
					nextBranchPage = -1;
					ByteUtil.writeInt(targetPage, rowBuf, keyLength + 4, 4);
					tmpBuf.append(rowBuf);
				}
				writeHeaderFields(upHeadBuf, branchFlags, entryCount, prevBranchPage, nextBranchPage);
				ni.storage().writeAt(targetPage, upHeadBuf);
			}
		}
		tmpBuf.close();
	}

	/**
	 * Inserts a key with its record number below this node.
	 * 
	 * @param key
	 * @param recordNo
	 * @return
	 * @throws SQLException
	 */
	public boolean insertEntry(byte key[], int recordNo) throws SQLException {
		boolean inserted = false;
		if ((flags & 2) != 0) { // leaf page
			inserted = insertKey(key, recordNo);
			return inserted;
		}
		int step = this.tree.keyLength + CHILD_POINTER_SIZE + pointerSize;
		int slot;
		int notFound;
		// Finds the branch entry for key: a unique index looks for an exact match, notFound 0 when
		// found, otherwise the insertion point is used with notFound 1; negative results become -1
		// - result.
		if (this.tree.isUnique()) {
			slot = ArrayUtil.binarySearchExact(data, 0, entryCount, step, key);
			notFound = 0;
		} else {
			slot = ArrayUtil.binarySearchInsertPoint(data, 0, entryCount, step, key);
			notFound = 1;
		}
		if (slot < 0) {
			slot = -1 - slot;
			notFound = 1;
		}
		int pos = slot * step;
		int previous = -1;
		// previous compares the entry before slot with key; past the last entry it replaces
		// notFound, so 0 means the last separator equals the key.
		if (slot > 0 && this.tree.isUnique()) {
			previous = this.tree.compare(data, pos - step, this.tree.keyLength, key);
			if (slot == entryCount) {
				notFound = previous;
			}
		}
		IndexNode leaf, node;
		// An empty branch gets a first leaf holding only this key and an entry pointing at it.
		if (entryCount == 0) {
			// create first leaf node:
			leaf = createChild(0);
			leaf.insertEntry(key, recordNo);
			leaf.flush();
			insertAt(pos, key, recordNo, leaf.position);
			inserted = true;
			return inserted;
		}
		// Key equal to the last separator: step back onto that entry, update its record number and
		// descend into its child.
		if (slot == entryCount && notFound == 0) {
			slot--;
			pos -= step;
			ByteUtil.writeInt(recordNo, data, pos + this.tree.keyLength, CHILD_POINTER_SIZE);
			this.dataDirty = true;
			flush();
		}

		if (slot < entryCount) {
			node = childNode(this, ByteUtil.readInt(data, pos + this.tree.keyLength + CHILD_POINTER_SIZE, pointerSize), pos);
			// If the previous separator equals the key and the first keyLength bytes of the chosen
			// child's data compare greater, the preceding child is used.
			if (notFound > 0 && previous == 0 && this.tree.compare(node.data, 0, this.tree.keyLength, key) > 0) {
				node = childNode(this, ByteUtil.readInt(data, pos - step + this.tree.keyLength + CHILD_POINTER_SIZE, pointerSize), pos - step);
			}

		} else {
			// the key is beyond the last entry: update the last key on the way down to the rightmost leaf
			node = this;
			// Key beyond every separator: each node on the rightmost path takes it as its last
			// separator and is flushed, until a leaf or empty node is reached.
			while (true) {
				pos = (node.entryCount - 1) * (this.tree.keyLength + CHILD_POINTER_SIZE + node.pointerSize);
				ArrayUtil.copyInto(key, node.data, pos, node.tree.keyLength);
				ByteUtil.writeInt(recordNo, node.data, pos + this.tree.keyLength, CHILD_POINTER_SIZE);
				node.dataDirty = true;

				node.flush();
				node = childNode(node, ByteUtil.readInt(node.data, pos + this.tree.keyLength + CHILD_POINTER_SIZE, node.pointerSize), pos);
				if (node.entryCount <= 0) {
					break;
				}
				if ((node.flags & 2) != 0) {
					break;
				}
			}

		}
		// The chosen child inserts recursively and is flushed afterwards.
		inserted = node.insertEntry(key, recordNo);
		node.flush();
		return inserted;
	}

	/**
	 * Removes a key with the given record number from this leaf node.
	 * 
	 * @param key
	 * @param recordNo
	 * @return
	 * @throws SQLException
	 */
	private boolean removeKey(byte key[], int recordNo) throws SQLException {
		// Removes the leaf entry with this key and recordNo, returning false if none matches:
		// equal keys with other record numbers are passed over and a greater key ends the search.
		AbstractIndex ni = tree;
		int i, pos, result = 0;

		int relation;
		if (ni.isUnique()) {
			relation = 1033;
		} else {
			relation = 1031;
		}

		int prevPLen = -1;
		byte[] prevKey = new byte[ni.keyLength];
		int prevSize = 0;
		byte[] tmpkey = new byte[ni.keyLength];
		pos = -pointerSize;
		int dataPos = data.length;
		int pLen = 0, vLen = 0, middle = 0;
		int bi = 0;
		int ptrSize = keyBits / 8 + ((keyBits % 8) == 0 ? 0 : 1);
		if (ptrSize > 4) {
			ptrSize = 4;
		}
		for (i = 0; i < entryCount; i++) {

			pos += pointerSize;
			pLen = readBits(prefixMask, data, pos + prefixByte, prefixShift);
			vLen = readBits(suffixMask, data, pos + suffixByte, suffixShift);
			middle = ni.keyLength - pLen - vLen;
			dataPos -= middle;

			for (int k = 0; k < middle; k++) {
				tmpkey[pLen + k] = data[dataPos + k];
			}
			for (int j = pLen + middle; j < tmpkey.length; j++) {
				tmpkey[j] = ni.fillByte;
			}
			result = ni.compare(tmpkey, key);

			if (result > 0) {
				return false;
			}
			if (result == 0 && (ByteUtil.getInt(data, pos, ptrSize) & keyMask) == recordNo) {
				break;
			}
			for (int k = 0; k < middle; k++) {
				prevKey[pLen + k] = tmpkey[pLen + k];
			}
			for (int j = 0; j < vLen - prevSize; j++) {
				prevKey[pLen + middle + j] = ni.fillByte;
			}
			prevSize = vLen;

		}

		if (i == entryCount) {
			return false;
		}
		// bytes freed in the key area
		bi = middle;
		// A following entry may take its prefix from the removed key, so it is decoded with tmpkey
		// still holding that key and re-encoded against prevKey. Example: ABC, ABD, ABE stored as
		// ABC, D, E; removing ABD decodes ABE, its prefix against ABC stays 2, and bi is 1 + 1 - 1
		// = 1.
		if (i < entryCount - 1) {
			int removedMiddle = middle;
			int len = dataPos;
			// move remaining entries
			ArrayShifter.move(data, pos + pointerSize, pos, (entryCount - i - 1) * pointerSize);
			// rebuild the following key, whose prefix may have referred to the removed key
			pLen = readBits(prefixMask, data, pos + prefixByte, prefixShift);
			vLen = readBits(suffixMask, data, pos + suffixByte, suffixShift);
			int nextMiddle = ni.keyLength - pLen - vLen;
			int nextPos = dataPos - nextMiddle;
			for (int k = 0; k < nextMiddle; k++) {
				tmpkey[pLen + k] = data[nextPos + k];
			}
			for (int j = pLen + nextMiddle; j < tmpkey.length; j++) {
				tmpkey[j] = ni.fillByte;
			}
			// With no key before the removed one, the following key becomes a full key with prefix
			// 0.
			int newPrefix;
			if (i == 0) {
				newPrefix = 0;
			} else {
				newPrefix = commonPrefix(prevKey, tmpkey, tmpkey.length - vLen);
			}
			int oldTotal = bi + nextMiddle;
			int newMiddle = ni.keyLength - newPrefix - vLen;
			bi = oldTotal - newMiddle;
			ArrayShifter.move(data, entryCount * pointerSize, entryCount * pointerSize + bi, nextPos - entryCount * pointerSize);
			ArrayUtil.copy(tmpkey, newPrefix, data, len + removedMiddle - newMiddle, newMiddle);
			writeBitFields(data, pos, newPrefix, vLen);// update prefix and suffix bits:
		}

		// The freed key bytes plus one entry slot return to freeSpace.
		bi += pointerSize;
		entryCount--;
		ByteUtil.putInt(entryCount, headerBytes, 2, 2);
		freeSpace += bi;
		ByteUtil.putInt(freeSpace, headerBytes, 12, 2);
		// An emptied non-root leaf is unlinked from both neighbours, its parent slot found before
		// the page is released, and the parent removes that entry, which may empty it in turn.
		if (parent != null && entryCount == 0) {

			freePage(leftPage, rightPage, false);
			freePage(rightPage, leftPage, true);
			int slot = findChildSlot();

			// release this empty page and drop its parent entry
			ni.releasePage(position);
			ni.removeCached(this);
			((IndexNode) parent).removeAt(slot);
			((IndexNode) parent).flush();
		}
		headerDirty = dataDirty = true; // force writing...
		return true;
	}

	/**
	 * Deletes the branch entry at byte offset pos by moving later entries down a step; an emptied
	 * non-root branch is unlinked, released and removed from its parent like an empty leaf.
	 */
	private void removeAt(int pos) throws SQLException {
		int step = tree.keyLength + CHILD_POINTER_SIZE + pointerSize;
		ArrayShifter.move(data, pos + step, pos, (entryCount - 1) * step - pos);
		--entryCount;
		ByteUtil.putInt(entryCount, headerBytes, 2, 2);
		if (parent != null && entryCount == 0) {
			freePage(leftPage, rightPage, false);
			freePage(rightPage, leftPage, true);
			int slot = findChildSlot();

			// release this empty page and drop its parent entry
			tree.releasePage(position);
			tree.removeCached(this);
			((IndexNode) parent).removeAt(slot);
			((IndexNode) parent).flush();
		}
		headerDirty = dataDirty = true; // force writing...

	}

	/**
	 * Removes the leaf entry for key and recordNo, returning true if one was removed.
	 */
	protected boolean removeEntry(byte key[], int recordNo) throws SQLException {
		byte[] keyBuf = ByteUtil.toBytes(recordNo);
		return lookupRow(key, keyBuf, recordNo);
	}

	/**
	 * Finds the leaf holding the key with the given record number and removes it.
	 */
	private boolean lookupRow(byte key[], byte keyBuf[], int recordNo) throws SQLException {

		// Leaves remove directly; branches try each child whose separator is not below key until
		// one removes the entry, which is then flushed, stopping after the first strictly greater
		// separator.
		if ((flags & 2) != 0) {
			return removeKey(key, recordNo);
		} else {
			IndexNode child;
			int step = this.tree.keyLength + CHILD_POINTER_SIZE + pointerSize;
			int pos;
			int cmp;
			int nEntry = entryCount;
			pos = ArrayUtil.binarySearch(data, 0, entryCount, step, key);
			if (pos < 0) {
				pos = -1 - pos;
			}
			// A unique index searches only the child at the position ArrayUtil.binarySearch
			// returned.
			if (this.tree.isUnique() && pos < entryCount) {
				nEntry = pos + 1;
			}
			pos *= step;

			for (int i = pos / step; i < nEntry; i++) {
				cmp = this.tree.compare(data, pos, key);
				if (cmp >= 0) {
					child = childNode(this, ByteUtil.readInt(data, pos + this.tree.keyLength + CHILD_POINTER_SIZE, pointerSize), pos);
					if (child.lookupRow(key, keyBuf, recordNo)) {
						child.flush();
						return true;
					}

					if (cmp > 0) {
						break;
					}
				}
				pos += step;
			}
			return false;
		}
	}

}
