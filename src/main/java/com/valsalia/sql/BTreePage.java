package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.concurrent.RecordBuffer;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntSequence;
import com.valsalia.util.ArrayShifter;
import java.sql.SQLException;

class BTreePage extends TreeNode {
  protected byte[] header;
  protected boolean headerDirty = false;
  protected byte[] data;
  protected boolean dataDirty = false;

  protected int count = 0;
  protected short pointerSize = 4;

  protected static final int MODE_NONE = 0;
  protected static final int MODE_LEFT = 1;
  protected static final int MODE_RIGHT = 2;

  private int childIndex; // The offset of the entry by which the parent references this node.
  // Must be initialized each time we load a child from parent.
  private int flags = 0; // Bit 1 marks the root node, bit 2 a leaf node.
  private int leftSibling = 0; // Nodes on the same level are linked through their siblings.
  private int rightSibling = 0;

  /**
   * Writes this page back only if something changed. When both parts are dirty they go out in one
   * page write; otherwise only the dirty part is written. Returns true if the file header or this
   * page was written.
   */
  protected final boolean flush() throws java.sql.SQLException {
    final FileHeader fileHeader = (FileHeader) this.tree;
    boolean modified = fileHeader.flushPending();
    if (headerDirty && dataDirty) {
      fileHeader.storage().writePair(position, header, data);
      headerDirty = false;
      dataDirty = false;
      modified = true;
    }
    else if (headerDirty) {
      fileHeader.storage().writeAt(position, header);
      headerDirty = false;
      modified = true;
    }
    else if (dataDirty) {
      // The data area starts right after the 12-byte header, so it is written at position +
      // header.length.
      fileHeader.storage().writeAt(position + header.length, data);
      dataDirty = false;
      modified = true;
    }
    return modified;
  }

  /**
   * Returns the byte offset, within the parent's data, of the entry that points to this node. It
   * tries the cached childIndex first and falls back to a linear scan. It throws if there is no
   * parent or if no parent entry holds this position.
   */
  private final int locateInParent() throws SQLException {
    if (this.parent == null) {
      throw DriverRegistry.newSqlException(
                 "Please reindex index expression " + tree.expression +
                 ": Failed to find his parent node for a child index node at:" + position, 143360);
    }

    final BTreePage parent0 = (BTreePage)parent;
    // Fast path: the cached offset is used only if it is still inside the parent's entries and the
    // pointer stored there equals this node's position. An insert or split in the parent may have
    // shifted the entries since the offset was cached.
    if (this.childIndex < parent0.count &&
        this.position == ByteUtil.readUnsigned(parent0.data, this.childIndex + tree.keyLength, parent0.pointerSize)) {
      return this.childIndex;
    }

    // Failed to locate his parent by given index: scan the parent's entries.
    byte[] intAddressBytes = ByteUtil.intToBytes( this.position);
    // childIndex is reused as the running scan offset, so a successful scan also refreshes the
    // cache for the next call.
    childIndex = 0;
    for (int i = 0; i < parent0.count; i ++) {
      // The pointer is compared as the raw bytes of the int position, over pointerSize bytes.
      if (ArrayUtil.compareBytes( parent0.data, childIndex + tree.keyLength, parent0.pointerSize, intAddressBytes) == 0) {
        return childIndex;
      }
      // Step one entry, which is key plus pointer. For example, with a 10-byte key and a 4-byte
      // pointer the offsets are 0, 14, 28, and so on.
      childIndex += tree.keyLength + parent0.pointerSize;
    }
    throw DriverRegistry.newSqlException(
            "Please reindex index expression " + tree.expression + ": Failed to find a child node at:" + position + " in his parent node.",
            143360);
  }

  /**
   * Root constructor. The root lives at the position given by fileHeader.rootPosition and has no
   * parent.
   */
  protected BTreePage(FileHeader fileHeader) throws java.sql.SQLException {
    super(fileHeader, null, fileHeader.rootPosition);
    readHeader();
  }

  /**
   * Returns the node cached for addr if there is one, so that changes made through one instance
   * are seen by the others. Otherwise it reads the node from the file and caches it.
   */
  private static BTreePage loadChild(BTreePage parent, int addr, int childIndex) throws java.sql.SQLException {
    TreeNode child = parent.tree.getCached(parent, addr);
    if (child == null) {
      child = new BTreePage(parent, addr, childIndex);
      parent.tree.putCached(child);
    }
    return (BTreePage)child;
  }

  /**
   * Construct a child BTreePage of the specified parent.
   *
   * @param parent BTreePage
   * @param addr int
   * @param childIndex int
   * @throws SQLException
   */
  private BTreePage(BTreePage parent, int addr, int childIndex) throws java.sql.SQLException {
    super(parent.tree, parent, addr);

    // The offset of the referencing entry in the parent. It is used as the first guess by
    // locateInParent.
    this.childIndex = childIndex;
    readHeader();
  }

  /**
   * Reads the whole page at once. The header takes the first 12 bytes and the rest of pageSize
   * becomes the entry area.
   */
  protected void readHeader() throws java.sql.SQLException {
    // Header layout: flags(2), count(2), leftSibling(4), rightSibling(4)
    header = new byte[12];
    // Entries are fixed-size records of keyLength plus pointerSize bytes each, packed from offset
    // 0 of data.
    data = new byte[tree.pageSize - header.length];

    ( (FileHeader)tree).storage().readPair(position, header, data);
    // Header fields are little-endian: flags(2), count(2), leftSibling(4), rightSibling(4). Flag
    // bit 1 marks the root and bit 2 marks a leaf.
    flags = ByteUtil.readIntLE(header, 0, 2);
    count = ByteUtil.readIntLE(header, 2, 2);
    leftSibling = ByteUtil.readIntLE(header, 4, 4);
    rightSibling = ByteUtil.readIntLE(header, 8, 4);
  }

  /**
   *
   * @param fileHeader FileHeader
   * @param intVal byte[]
   * @param index int
   * @param length int
   * @param values byte[][]
   * @param byteOperation BinaryOperation
   * @param matchOnly boolean
   * @return int
   */
  protected static final int search(FileHeader fileHeader, byte[] intVal, int index, int length,
                                    byte[][] values, BinaryOperation byteOperation,  boolean matchOnly) throws SQLException {
    // Starts at the middle of values. For example, 5 values start at index 2, and 4 values start
    // at index 1.
    final int mid = (values.length - 1) / 2;
    return search(fileHeader, intVal, index, length, values, byteOperation,
                  mid, 0, values.length - 1, matchOnly);
  }

  /**
   * Returns the comparing result between the real data and the search-screening conditions.
   * Returns :
   *        0: Unmatched
   *        1: Matched
   *        2: Exceeded
   *        4: Not Reached
   *
   * @param fileHeader FileHeader
   * @param intVal byte[]
   * @param index int
   * @param length int
   * @param values byte[][]
   * @param byteOperation BinaryOperation
   * @param mid int
   * @param low int
   * @param high int
   * @param matchOnly boolean
   *
   * @return int
   */
  private static final int search(FileHeader fileHeader, byte[] intVal, int index, int length,
                                  byte[][] values, BinaryOperation byteOperation,
                                  int mid, int low, int high, boolean matchOnly) throws SQLException {
    // Operator 1093 accepts every key.
    if (byteOperation.opcode == 1093) {
      return 1;
    }
    else if (byteOperation.opcode == 1091) {
      // Operator 1091 keeps the last key seen in values[mid]. A key equal to the previous one
      // returns 0, so each distinct key is reported once. When matchOnly is set (branch level) the
      // state is left untouched.
      if (matchOnly) {
        return 1;
      }
      if (values[mid] == null) {
        // The first key seen is copied, so it is not tied to the page buffer.
        values[mid] = ArrayUtil.subArray(intVal, index, length);
      }
      else {
        if (fileHeader.compare(intVal, index, length, values[mid]) == 0) { // Equals
          return 0;
        }
        // Overwrites the stored key in place. This assumes values[mid] is at least length bytes
        // long.
        ArrayUtil.copy(intVal, index, values[mid], 0, length);
      }
      return 1;
    }

    int compared = fileHeader.compare(intVal, index, length, values[mid]);

    switch (byteOperation.opcode) {
      default:
        // Every other operator is mapped from the comparison result by
        // FilterCondition.compareCode.
        return FilterCondition.compareCode(compared, byteOperation.opcode);
      case 1071: {
        // Operator 1071 matches directly only on an exact compare over the full key length.
        if (compared == 0 && length == fileHeader.keyLength) {
          return 1;
        }
        // Integer.MAX_VALUE from compareKey means the keys could not be ordered. For that case,
        // and for a partial-length equality, the operands are matched against the key with
        // trailing zero bytes stripped.
        if (compared != 0 && compared != Integer.MAX_VALUE) {
          if (compared > 0) {
            return 2;
          }
          return 4;
        }
        // Evaluate the operation against the stored value itself.
        Boolean matched = BinaryOperation.matchLike(
            ArrayUtil.stripTrailing(ArrayUtil.subArray(intVal, index, length), (byte) 0),
            (Object[]) byteOperation.right, 96, null);
        if (matched != null && matched.booleanValue()) {
          return 1;
        }
        return 0;
      }
      // Operator 1078 walks the values forward from mid. It matches when any value compares equal
      // or unordered. It reports 4 (not reached) if the key is below a value before the last one,
      // and 2 (exceeded) if it is above the last one.
      case 1078:
        if (compared == 0 || compared == Integer.MAX_VALUE) {
          return 1;
        }
        else if (mid < high) {
          if (compared >= 0) {
            return search(fileHeader, intVal, index, length, values, byteOperation, mid + 1, low, high, matchOnly);
          }
          return 4;
        }
        else {
          if (compared <= 0) {
            return 1;
          }
          return 2;
        }
      // Operator 1081 does a recursive binary search for the key among the sorted values.
      case 1081:
        if (compared == 0 || compared == Integer.MAX_VALUE) {
          return 1;
        }

        if (compared > 0) {
          low = mid + 1;
        }
        else {
          high = mid - 1;
        }
        int next = (low + high) / 2;
        // The search stops when the range is empty or the midpoint no longer moves. That second
        // check guards against recursing on the same index forever.
        if (low <= high && next != mid) {
          return search(fileHeader, intVal, index, length, values, byteOperation, next, low, high, matchOnly);
        }
        if (compared > 0) {
          // No match. The key is past the range only if it is above the last value; it is below
          // the range only if it is below the first value. Between two values it is a plain miss
          // (0).
          return mid < values.length - 1 ? 0 : 2;
        }
        return mid > 0 ? 0 : 4;
    }
  }

  /**
   * Collects the record addresses of current node and his child nodes.
   *
   * @param keySet FlagSet
   * @throws SQLException
   */
  protected final void visitEntries(FlagSet keySet) throws java.sql.SQLException {
    BTreePage node;
    int recordLength = ( (FileHeader)tree).recordSize;
    int position = 0;
    if ( (flags & 2) != 0) { // Leaf node
      for (int i = 0; i < count; i++) {
        position = ByteUtil.readUnsigned(data, i * recordLength + tree.keyLength, pointerSize);
        // Addresses of 0 are skipped; zero is never set in keySet.
        if (position > 0) {
          keySet.set(position);
        }
      }
      return;
    }

    int parentIndex = 0;
    for (int i = 0; i < count; i++) {
      node = loadChild(this, ByteUtil.readUnsigned(data, i * recordLength + tree.keyLength, pointerSize), parentIndex);
      // Branch entries use the same record size as leaves, so the child's parent offset steps by
      // recordLength.
      parentIndex += recordLength;
      node.visitEntries(keySet);
    }
  }


  /**
   * Collects the record addresses of current node and his child nodes
   * which match the given operation.
   *
   * @param result IntSequence
   * @param byteOperation BinaryOperation
   * @param intValues byte[][]
   * @throws SQLException
   */
  protected void collectMatches(IntSequence result, final BinaryOperation byteOperation,
                             final byte[][] intValues) throws java.sql.SQLException {
    BTreePage node;
    int searchRet;
    FileHeader fheader = ( (FileHeader)tree);
    int recordLength = fheader.recordSize;
    int parentIndex = 0;
    int lowIndex = 0;
    int highExclusive = count;
    // In a leaf, the scan stops at the first entry that reports "exceeded", because entries are
    // sorted.
    if ( (flags & 2) != 0) { // Leaf node
      // For operator 1036 the scan starts at the binary-search position of the first value instead
      // of at 0. With a unique index and a full-length key, at most one entry can match.
      if (byteOperation.opcode == 1036) {
        lowIndex = ArrayUtil.binarySearch( data, 0, count, recordLength, intValues[0]);
        if (lowIndex < 0) {
          // A negative result encodes the insertion point as -1 - position. For example, -3 means
          // position 2.
          lowIndex = -1 - lowIndex;
        }
        if (fheader.isUnique() && lowIndex < count && fheader.keyLength == intValues[0].length) {
          highExclusive = lowIndex + 1;
        }
        parentIndex += lowIndex * recordLength;
      }

      for (int i = lowIndex; i < highExclusive; i++) {
        searchRet = search(fheader, data, parentIndex, fheader.keyLength, intValues, byteOperation, false);
        // parentIndex now points at the pointer, which is read before stepping past it below.
        parentIndex += fheader.keyLength;
        if ( (searchRet & 2) != 0) {
          return;
        }
        if ( (searchRet & 1) != 0) {
          int position = ByteUtil.readUnsigned(data, parentIndex, pointerSize);
          if (position > 0) {
            result.add(position);
          }
        }
        parentIndex += pointerSize;
      }
      return;
    }

    // Same narrowing as in the leaf case, applied to the branch entries.
    if (byteOperation.opcode == 1036) {
      lowIndex = ArrayUtil.binarySearch( data, 0, count, recordLength, intValues[0]);
      if (lowIndex < 0) {
        lowIndex = -1 - lowIndex;
      }
      if (fheader.isUnique() && lowIndex < count && fheader.keyLength == intValues[0].length) {
        highExclusive = lowIndex + 1;
      }
      parentIndex = lowIndex * recordLength;
    }

    for (int i = lowIndex; i < highExclusive; i++) {
      // Branch keys are the largest key of the child they point to. matchOnly is true so that
      // operator 1091 keeps its state for the leaf pass.
      searchRet = search(fheader, data, parentIndex,
                              fheader.keyLength, intValues, byteOperation, true);
      // A child whose largest key is still "not reached" holds nothing in range and is skipped.
      // The first child whose largest key is "exceeded" may still hold matches, so it is visited
      // and the scan stops after it.
      if ( (searchRet & 4) == 0) {
        node = loadChild(this, ByteUtil.readUnsigned(data, parentIndex + fheader.keyLength, pointerSize), parentIndex);
        node.collectMatches(result, byteOperation, intValues);
        if ((searchRet & 2) != 0) {
          break;
        }
      }

      parentIndex += recordLength;
    }
  }

  /**
   * Returns the record position stored for intval, or 0 if the key is not present.
   */
  protected int lookup(final byte[] intval) throws java.sql.SQLException {
    int position = 0;
    if ( (flags & 2) != 0) {
      // Leaf node: compare the entries one by one from the searched position.
      int recordLength = ( (FileHeader)tree).recordSize;
      int highExclusive = count;
      int lowIndex = ArrayUtil.binarySearch( data, 0, count, recordLength, intval);
      if (lowIndex < 0) {
        lowIndex = -1 - lowIndex;
      }
      // With a unique index only the entry at the binary-search position can be equal.
      if (tree.isUnique() && lowIndex < count) {
        highExclusive = lowIndex + 1;
      }
      int parentIndex = recordLength * lowIndex;

      for (int i = lowIndex; i < highExclusive; i++) {
        int compared = tree.compare(data, parentIndex, tree.keyLength, intval);
        parentIndex += tree.keyLength;
        // Entries are sorted, so a larger key means intval is not in this leaf.
        if (compared > 0) {
          return 0;
        }
        if (compared == 0) {
          return ByteUtil.readUnsigned(data, parentIndex, pointerSize);
        }
        parentIndex += pointerSize;
      }
      return 0;
    }

    int recordLength = ( (FileHeader)tree).recordSize;
    int highExclusive = count;

    int lowIndex = ArrayUtil.binarySearch( data, 0, count, recordLength, intval);
    if (lowIndex < 0) {
      lowIndex = -1 - lowIndex;
    }
    if (tree.isUnique() && lowIndex < count) {
      highExclusive = lowIndex + 1;
    }
    int parentIndex = recordLength * lowIndex;

    for (int i = lowIndex; i < highExclusive; i++) {
      int compared = tree.compare(data, parentIndex, tree.keyLength, intval);
      // A branch key is the largest key in its child, so a child is searched only if its key is at
      // least intval. Non-unique duplicates may continue into the next child; the loop stops after
      // the first child whose key is strictly greater.
      if (compared >= 0) {
        position = loadChild(this, ByteUtil.readUnsigned(data, parentIndex + tree.keyLength, pointerSize), parentIndex)
            .lookup(intval);
        if (position > 0) {
          return position;
        }
        if (compared > 0) {
          break;
        }
      }
      parentIndex += recordLength;
    }
    return 0;
  }

  /**
   * Insert a new key-position pair at the given position of the node.
   *
   * @param parentIndex int
   * @param intValueBytes byte[]
   * @param position int
   * @throws SQLException
   */
  private void insertAt(int parentIndex, byte[] intValueBytes, int position) throws
      SQLException {
    int recordLength = ( (FileHeader)tree).recordSize;
    // Room left: shift the entries at and after parentIndex one record to the right and write the
    // new one into the gap. For example, with recordLength 14, count 3 and parentIndex 14, 28
    // bytes move from 14 to 28.
    if ( ( (FileHeader)tree).slotCount > count) { // Insert to the data[] buffer
      ArrayShifter.move( data,
                               parentIndex, // src
                               parentIndex + recordLength, // dst
                               (count * recordLength - parentIndex));
      ArrayUtil.copyInto( intValueBytes,
                                data, parentIndex, tree.keyLength);
      ByteUtil.writeInt(position, data, parentIndex + tree.keyLength, pointerSize);
      count++;
      // The header copy of count is kept in step with the field so that flush writes the new
      // value.
      ByteUtil.writeIntLE(count, header, 2, 2);
      headerDirty = true;
      dataDirty = true;
      flush();
    }
    else {
      // Full: split first, then restart the insert from the parent (or from this node if it is the
      // root), because the target entry may now be in either half.
      split(parentIndex);
      (this.parent == null ? this : (BTreePage) this.parent).insert(intValueBytes, position);
    }
  }

  /**
   * Splits this full node into two nodes. The root node keeps its position and
   * gets the two halves as its children; otherwise the middle key moves up into the parent.
   *
   * @param parentIndex int
   * @throws SQLException
   */
  private void split(int parentIndex) throws SQLException {
    FileHeader fileHeader = (FileHeader)this.tree;

    int recordLength = fileHeader.recordSize;
    int parentNewCount = fileHeader.slotCount;
    // The split point depends on where the insert was aimed, so that the new entry's half keeps
    // room.
    int mid = TreeNode.splitPoint(parentIndex / recordLength, count);
    int rightCount = this.count - mid;
    // Allocate temporary buffer
    byte[] newer = new byte[data.length];
    // 1. Copy entries to the newer from the positon of middle;
    ArrayUtil.copy( data, mid * recordLength,
                            newer, 0, rightCount * recordLength);
    // 2. Clear old node entries;
    ArrayUtil.clearRange( data, mid * recordLength,
                              rightCount * recordLength);

    // Clear the root bit.
    if ((flags & 1) != 0) {
      // Both halves written from this header must not carry the root bit; initRootNode sets it
      // again for the new root.
      flags &= 0xfffe;
      ByteUtil.writeIntLE(flags, header, 0, 2);
    }

    int allocatedNode0 = fileHeader.allocatePage();
    int allocatedNode1;
    if (this.parent == null) {
      allocatedNode1 = fileHeader.allocatePage();
    }
    else {
      // A non-root node keeps its position for the left half. The cached node is evicted because
      // its content is about to be replaced.
      allocatedNode1 = this.position;
      fileHeader.removeCachedAt(this.position);
    }

    // Write the right half into allocatedNode0, linked to allocatedNode1 on its left.
    ByteUtil.writeIntLE(rightCount, header, 2, 2);
    // The right node's left link is the left half, and its right link is taken over unchanged from
    // this header. updateLink then repoints the old right sibling back to it.
    ByteUtil.writeIntLE(allocatedNode1, header, 4, 4);

    fileHeader.storage().writePair(allocatedNode0, header, newer);
    updateLink(this.rightSibling, allocatedNode0, true);

    this.count = mid;
    ByteUtil.writeIntLE(count, header, 2, 2);
    ByteUtil.writeIntLE(this.leftSibling, header, 4, 4);

    this.rightSibling = allocatedNode0;
    ByteUtil.writeIntLE(this.rightSibling, header, 8, 4);
    if (allocatedNode1 != this.position) {
      updateLink(this.leftSibling, allocatedNode1, false);
    }

    // If the parent is full it is rebalanced first, so that the insertAt below has room. The
    // returned offset refreshes the cached childIndex.
    if (this.parent != null && parentNewCount == ( (BTreePage)this.parent).count) {
      // Rebalance his full parent node
      this.childIndex = ( (BTreePage)this.parent).rebalance(locateInParent());
    }

    if (this.parent == null) {
      // The left half moves to allocatedNode1, and this node becomes the new root.
      fileHeader.storage().writePair(allocatedNode1, header, data);
      // The last key of each half becomes the root entry that points to that half.
      initRootNode(this,
                       1,
                       data, (mid - 1) * recordLength,
                       allocatedNode1, newer, (rightCount - 1) * recordLength,
                       allocatedNode0);
    }

    dataDirty = true;
    headerDirty = true;
    flush();

    // Put the middle entry to the location of his Parent node.
    if (this.parent != null) {
      parentIndex = locateInParent();
      // The parent entry that pointed to this node now points to its left half, so its key is
      // lowered to the left half's last key. The right half's last key is inserted after it with
      // the new node's position.
      ArrayUtil.copy( data,
                                (mid - 1) * recordLength, ( (BTreePage)this.parent).data, parentIndex, tree.keyLength);
      byte[] midEntry = ArrayUtil.subArray(newer, (rightCount - 1) * recordLength, tree.keyLength);

      ( (BTreePage)this.parent).insertAt(parentIndex + recordLength, midEntry, allocatedNode0);
    }
  }

  /**
   * Moves part of the entries of this full node into a newly allocated node.
   *
   * @param parentIndex int The offset of the entry that references the calling child
   * @throws SQLException
   * @return int The offset of that entry after rebalancing
   */
  private int rebalance(int parentIndex) throws SQLException {
    FileHeader fileHeader = (FileHeader)this.tree;
    int recordLength = fileHeader.recordSize;
    int parentNewCount = fileHeader.slotCount;
    int offset = parentIndex / recordLength;
    byte[] child = new byte[data.length];
    int allocatedNode1 = fileHeader.allocatePage();
    int parentIndex0 = -1;
    int parentIndex1 = -1;
    int newlySplitted;
    // If the referencing entry is in the lower half, the entries after it move out. Otherwise the
    // entries before it move out, so the caller's entry stays on this node.
    if (offset < this.count / 2) {
      offset++;
      int remaining = this.count - offset;
      // Copy entries from the position after the given one;
      ArrayUtil.copy( data, offset * recordLength,
                              child, 0, remaining * recordLength);
      // Clear old node entries;
      ArrayUtil.clearRange( data, offset * recordLength,
                                remaining * recordLength);
      newlySplitted = remaining;
      // If the grandparent has room, the new block gets its own entry there. Otherwise it is
      // referenced by an extra entry appended to this node.
      if (this.parent != null && parentNewCount != ( (BTreePage)this.parent).count) {
        // Put this[offset - 1] to the location of his Parent node.
        ArrayUtil.copy( data, (offset - 1) * recordLength, ( (BTreePage)this.parent).data, locateInParent(), tree.keyLength);
        byte[] midEntry = ArrayUtil.subArray(child, (remaining - 1) * recordLength, tree.keyLength);
        ( (BTreePage)this.parent).insertAt(locateInParent() + recordLength, midEntry, allocatedNode1);
        this.count = offset;
      }
      else {
        ArrayUtil.copy( child,
                                (remaining - 1) * recordLength,
                                data,
                                offset * recordLength, tree.keyLength);
        ByteUtil.writeInt(allocatedNode1, data,
                             offset * recordLength + tree.keyLength, pointerSize);
        this.count = offset + 1;
      }
    }
    else {
      int remaining = this.count - offset;
      // Copy the left offset entries;
      ArrayUtil.copy( data, 0,
                              child, 0, offset * recordLength);
      newlySplitted = offset;
      if (this.parent != null && parentNewCount != ( (BTreePage)this.parent).count) {
        // Shift the remaining entries to the front.
        ArrayShifter.move(data, offset * recordLength, 0, remaining * recordLength);
        ArrayUtil.clearRange( data, remaining * recordLength, offset * recordLength);
        this.count = remaining;
        parentIndex = 0;
        byte[] midEntry = ArrayUtil.subArray(child, (offset - 1) * recordLength, tree.keyLength);
        ( (BTreePage)this.parent).insertAt(locateInParent(), midEntry, allocatedNode1);
      }
      else {
        // One slot is kept in front of the remaining entries. Its pointer is then replaced with
        // the new node's position, so that the first entry references the moved-out left part.
        ArrayShifter.move(data,
                                   (offset - 1) * recordLength,
                                   0, (remaining + 1) * recordLength);
        ArrayUtil.clearRange( data, (remaining + 1) * recordLength, (offset - 1) * recordLength);
        // The first entry now references the new node.
        ByteUtil.writeInt(allocatedNode1, data, tree.keyLength, pointerSize);
        this.count = remaining + 1;
        parentIndex = recordLength;
      }
    }

    // Write the new node without flags and siblings.
    ByteUtil.writeIntLE(0, header, 0, 2);
    ByteUtil.writeIntLE(newlySplitted, header, 2, 2);
    // The new node is written with -1 sibling links and flag 0, marking it as a branch.
    ByteUtil.writeIntLE(parentIndex0, header, 4, 4);
    ByteUtil.writeIntLE(parentIndex1, header, 8, 4);
    fileHeader.storage().writePair(allocatedNode1, header, child);

    // Restore the header of this node.
    ByteUtil.writeIntLE(flags, header, 0, 2);
    ByteUtil.writeIntLE(count, header, 2, 2);
    ByteUtil.writeIntLE(leftSibling, header, 4, 4);
    ByteUtil.writeIntLE(rightSibling, header, 8, 4);
    dataDirty = true;
    headerDirty = true;
    flush();
    return parentIndex;
  }

  // leftOrRight: true rewrites the sibling's left link, false its right link.
  private boolean updateLink(final long siblingAddr, final int link, final boolean leftOrRight) throws SQLException{
    // -1 marks "no sibling". Otherwise only the 4-byte link field of the sibling's header is
    // rewritten, at offset 4 for left and 8 for right, and its cached copy is evicted.
    if (siblingAddr != -1) {
      ( (FileHeader)tree).storage().writeIntAt(siblingAddr + (leftOrRight ? 4 : 8), link);
      tree.removeCachedAt(siblingAddr);
      return true;
    }
    return false;
  }

  /**
   * Initialize the root node with two entries.
   *
   * @param root BTreePage
   * @param flagValue int
   * @param left byte[]
   * @param intValueOffset0 int
   * @param address0 long
   * @param right byte[]
   * @param intValueOffset1 int
   * @param address1 long
   */
  private static final void initRootNode(BTreePage root, final int flagValue,
                                           byte[] left, final int intValueOffset0, final long address0,
                                           byte[] right, final int intValueOffset1, final long address1) {
    // flagValue 1 marks a branch root. The root has no siblings, hence the -1 links.
    root.flags = flagValue;
    ByteUtil.writeIntLE(root.flags, root.header, 0, 2);
    // Append two entries to the root node
    root.count = 2;
    ByteUtil.writeIntLE(root.count, root.header, 2, 2);

    // The root node has no left/right sibling.
    root.leftSibling = -1;
    ByteUtil.writeIntLE(root.leftSibling, root.header, 4, 4);
    root.rightSibling = -1;
    ByteUtil.writeIntLE(root.rightSibling, root.header, 8, 4);

    int parentIndex = 0;
    ArrayUtil.copy( left, intValueOffset0, root.data, parentIndex, root.tree.keyLength);
    parentIndex += root.tree.keyLength;
    ByteUtil.writeLong(address0, root.data, parentIndex, root.pointerSize);
    parentIndex += root.pointerSize;
    ArrayUtil.copy( right, intValueOffset1, root.data, parentIndex, root.tree.keyLength);
    parentIndex += root.tree.keyLength;
    ByteUtil.writeLong(address1, root.data, parentIndex, root.pointerSize);
  }

  protected static final void writeHeader(final byte[] header, int flags, int count, int leftSibling, int rightSibling) {
    ByteUtil.writeIntLE(flags, header, 0, 2);
    ByteUtil.writeIntLE(count, header, 2, 2);
    ByteUtil.writeIntLE(leftSibling, header, 4, 4);
    ByteUtil.writeIntLE(rightSibling, header, 8, 4);
  }

  /**
   * Builds the tree level by level from the sorted rows of the source.
   *
   * @param root BTreePage
   * @param source SortedRowStore
   * @param contentLength int
   * @throws java.sql.SQLException
   */
  protected static final void bulkLoad(BTreePage root, final SortedRowStore source, final int contentLength) throws java.sql.SQLException {
    // Builds the index bottom up from rows that are already sorted. Each stored record is the key
    // (contentLength bytes) followed by a 4-byte position.
    final FileHeader fheader = (FileHeader) root.tree;
    byte[] content = new byte[contentLength + 4];
    final RecordBuffer reactorStore = new RecordBuffer(content.length, source.getSettings(),
                                                        500);
    try {
    int nodeFlags = 2;
    int pos = 0;
    // For example, a 512-byte page with a 20-byte key holds (512 - 12) / 24 = 20 entries per node.
    final int maxKeyCount = (fheader.pageSize - 12) / content.length;
    // root0 and middle are the left and right links written into each node's header. middle is
    // allocated before the node is written, so its right link is known in advance.
    int root0 = -1; // Address of the previous node on this level
    int middle = -1; // Address reserved for the next node on this level

    byte[] firstEntry = new byte[512];
    byte[] buffer = new byte[fheader.pageSize];

    writeHeader(buffer, nodeFlags, pos, root0, middle);

    // Leaf level. The last key of every full node is kept with its position for the upper level.
    for (int i = 0; i < source.getRowCount(); i++) {
      int fieldOffset = source.readRowFields(i, firstEntry);
      // Keys longer than contentLength are cut off; shorter ones are padded with sqlTypeCode
      // bytes.
      if (fieldOffset > contentLength) {
        fieldOffset = contentLength;
      }
      else if (fieldOffset < contentLength) {
        ArrayUtil.fill(content, fieldOffset
                                     , contentLength - fieldOffset, fheader.fillByte);
      }
      System.arraycopy(firstEntry, 0, content, 0, fieldOffset);
      source.readValueAt(i, content, contentLength);
      if (maxKeyCount > pos) {
        ArrayUtil.copy(content, 0, buffer, 12 + pos * content.length, content.length);
        pos++;
      }
      else {
        int firstAddress;
        // The first full node gets a new block; later ones use the block reserved as the previous
        // node's right sibling.
        if (middle == -1) {
          firstAddress = fheader.allocatePage();
        }
        else {
          firstAddress = middle;
          fheader.removeCachedAt(firstAddress);
        }
        middle = fheader.allocatePage();
        writeHeader(buffer, nodeFlags, pos, root0, middle);
        fheader.storage().writeAt(firstAddress, buffer);
        root0 = firstAddress;
        ArrayUtil.clearRange(buffer, 12, buffer.length - 12);
        // The last row of the full node gives the upper-level key, paired with the node's position.
        int lastOffset = source.readRowFields(i - 1, firstEntry);
        if (lastOffset > contentLength) {
          lastOffset = contentLength;
        }
        else if (lastOffset < contentLength) {
          ArrayUtil.fill(content, lastOffset, contentLength - lastOffset, fheader
                                  .fillByte);
        }
        System.arraycopy(firstEntry, 0, content, 0, lastOffset);
        ByteUtil.writeInt(firstAddress, content, contentLength, 4);
        reactorStore.append( content);
        pos = 0;
        // Rewinding re-reads the current row so that it becomes the first entry of the next, now
        // empty, node.
        i--; // Rewind so that this row is written into the next node.
      }
    }

    int lastAddress;
    // If no node ever filled up, the single leaf is written at the root position and gets the root
    // flag.
    if (middle == -1) {
      // A single node on this level is the root.
      lastAddress = root.position;
      nodeFlags |= 1;
    }
    else {
      lastAddress = middle;
      middle = -1;
      // content still holds the final row, so the last node's largest key goes up with its
      // position.
      ByteUtil.writeInt(lastAddress, content, contentLength, 4);
      reactorStore.append( content);
    }
    writeHeader(buffer, nodeFlags, pos, root0, middle);
    fheader.storage().writeAt(lastAddress, buffer);

    // Branch levels, built from the keys collected on the level below.
    if (reactorStore.getWrittenCount() > 0) {
      int branchFlags = 0;
      // Each pass builds one level from the records appended by the level below, from u to r, and
      // appends the keys for the next level. When one level fits into a single node nothing is
      // appended, r stays equal to u, and that node was written as the root.
      for (int u = 0, r; (r = reactorStore.getWrittenCount()) > u; u = r) {
        root0 = -1;
        middle = -1;
        pos = 0;
        ArrayUtil.clearRange( buffer, 12, buffer.length - 12);
        for (int i = u; i < r; i++) {
          reactorStore.readRecord(i, content);
          if (maxKeyCount > pos) {
            ArrayUtil.copy(content, 0, buffer, 12 + pos * content.length,
                                    content.length);
            pos++;
          }
          else {
            int position;
            if (middle == -1) {
              position = fheader.allocatePage();
            }
            else {
              position = middle;
              fheader.removeCachedAt(position);
            }
            middle = fheader.allocatePage();
            writeHeader(buffer, branchFlags, pos, root0, middle);
            fheader.storage().writeAt(position, buffer);
            root0 = position;
            ArrayUtil.clearRange( buffer, 12, buffer.length - 12);
            reactorStore.readRecord(i - 1, content);
            ByteUtil.writeInt(position, content, contentLength, 4);
            reactorStore.append(content);
            pos = 0;
            i--; // Rewind so that this record is written into the next node.
          }
        }
        if (middle == -1) {
          lastAddress = root.position;
          branchFlags |= 1;
        }
        else {
          lastAddress = middle;
          middle = -1;
          ByteUtil.writeInt(lastAddress, content, contentLength, 4);
          reactorStore.append(content);
        }
        writeHeader(buffer, branchFlags, pos, root0, middle);
        fheader.storage().writeAt(lastAddress, buffer);
      }
    }
    } finally {
      reactorStore.close();
    }
  }

  /**
   * Writes a new page holding at most one entry and returns its block position.
   */
  private int allocateNode(int flagValue, byte[] key, int position, int leftNode, int rightNode) throws SQLException{
    FileHeader fheader = (FileHeader)tree;
    byte[] page = new byte[fheader.pageSize];
    writeHeader(page, flagValue, key == null ? 0 : 1, leftNode, rightNode);
    if (key != null) {
      ArrayUtil.copyInto(key, page, 12, tree.keyLength);
      ByteUtil.writeInt(position, page, 12 + tree.keyLength, pointerSize);
    }
    int blockAddress = fheader.allocatePage();
    fheader.storage().writeAt(blockAddress, page);
    return blockAddress;
  }

  /**
   * Add a new row record position to the tree file.
   *
   * @param intValueBytes byte[] Record key value
   * @param recordRow int Record row
   * @throws SQLException
   */
  protected boolean insert(final byte[] intValueBytes, final int recordRow) throws SQLException {
    final int recordLength = ( (FileHeader)tree).recordSize;
    final boolean is_a_leaf_node = (flags & 2) != 0;
    int slot;
    int cmp;
    // With a unique index, a key that is found leaves cmp at 0, so a duplicate can be detected. A
    // non-unique index always inserts after equal keys.
    if (tree.isUnique()) {
      slot = ArrayUtil.binarySearchUnique(data, 0, count,
                                        recordLength, intValueBytes);
      cmp = 0;
    }
    else {
      slot = ArrayUtil.binarySearchInsert(data, 0, count,
                                          recordLength, intValueBytes);
      cmp = 1;
    }
    if (slot < 0) {
      slot = -1 - slot;
      cmp = 1;
    }
    int parentIndex = recordLength * slot;
    int compared = -1;
    // At the end of the node, cmp becomes the comparison with the last key, so an equal last key
    // still counts as a duplicate.
    if (slot > 0 && tree.isUnique()) {
      compared = tree.compare(data, parentIndex - recordLength, tree.keyLength, intValueBytes);
      if (slot == count) {
        cmp = compared;
      }
    }
    if (is_a_leaf_node) {
      // Integer.MAX_VALUE and Integer.MIN_VALUE from compareKey are treated like equal and
      // rejected for unique indexes.
      if (cmp != 0 && cmp != Integer.MAX_VALUE && cmp != Integer.MIN_VALUE || !tree.isUnique()) {
        insertAt(parentIndex, intValueBytes, recordRow);
        return true;
      }
      if (tree.kind == 2) {
        return false;
      }
      throw DriverRegistry.newSqlException(
          "Failed to insert a duplicate key of Record " + recordRow,
          143360);
    }

    // An empty branch node gets a new leaf node holding this key.
    if (this.count == 0) {
      // An empty branch gets a new leaf holding the key, so the insert is complete.
      insertAt(parentIndex, intValueBytes, allocateNode(2, intValueBytes, recordRow, -1, -1));
      return true;
    }

    // An equal key at the last position descends into the last child instead of past the end.
    if (slot == count && cmp == 0) {
      slot--;
      parentIndex -= recordLength;
    }

    BTreePage node;
    // The key is larger than every branch key. The last key is raised on each level down the
    // rightmost path, so branch keys stay the largest key of their child, and the loop stops at
    // the leaf.
    if (slot >= count) {
      // The key is beyond the last key: replace the last key of every node down the rightmost path.
      node = this;
      do {
        int lastIndex = (node.count - 1) * (tree.keyLength + node.pointerSize);
        ArrayUtil.copyInto(intValueBytes, node.data, lastIndex, node.tree.keyLength);
        node.dataDirty = true;
        node.flush();
        node = loadChild(node, ByteUtil.readUnsigned(node.data, lastIndex + tree.keyLength, node.pointerSize), lastIndex);
      } while (node.count > 0 && (node.flags & 2) == 0);
    }
    else {
      node = loadChild(this, ByteUtil.readUnsigned(data, parentIndex + tree.keyLength, pointerSize), parentIndex);
      // When the previous entry's key equals the new key and the chosen child starts above it, the
      // key goes into the previous child instead.
      if (cmp > 0 && compared == 0 && tree.compare(node.data, 0, tree.keyLength, intValueBytes) > 0) {
        int previousIndex = parentIndex - recordLength;
        node = loadChild(this, ByteUtil.readUnsigned(data, previousIndex + tree.keyLength, pointerSize), previousIndex);
      }
    }

    return node.insert(intValueBytes, recordRow);
  }

  /**
   * Removes the entry at parentIndex by shifting the following entries left. A non-root node that
   * becomes empty is unlinked from its siblings, freed and removed from the parent, which may
   * cascade upward.
   */
  private void removeAt(int parentIndex) throws java.sql.SQLException {
    int recordLength = ( (FileHeader)tree).recordSize;
    ArrayShifter.move(data, parentIndex + recordLength,
                             parentIndex, (count - 1) * recordLength - parentIndex);
    count--;
    ByteUtil.writeIntLE(count, header, 2, 2);
    if (this.parent != null && count == 0) {
      // Link between nodes: A-(B)-C => A-C
      updateLink(this.leftSibling, this.rightSibling, false);
      updateLink(this.rightSibling, this.leftSibling, true);

      parentIndex = locateInParent();
      ((FileHeader)this.tree).releasePage( this.position);
      this.tree.removeCached(this);

      ((BTreePage)this.parent).removeAt(parentIndex);
      ((BTreePage)this.parent).flush();
    }
    dataDirty = true;
    headerDirty = true;
    flush();
  }

  protected boolean remove(final byte[] intval, final int record) throws java.sql.SQLException {
    return removeMatching(intval, ByteUtil.intToBytes(record), record);
  }

  private boolean removeMatching(final byte[] intval, final byte[] record,
                                             final int recordRow) throws java.sql.SQLException {
    FileHeader fheader = ( (FileHeader)tree);
    int lowIndex = 0;
    final boolean leafNode = (flags & 2) != 0;
    int recordLength = fheader.recordSize;

    int position = ArrayUtil.binarySearch(data, lowIndex, count, recordLength, intval);
    int highExclusive = count;
    if (position < 0) {
      position = -1 - position;
    }
    if (fheader.isUnique() && position < count) {
      highExclusive = position + 1;
    }
    int parentIndex = recordLength * position;

    for (int i = position; i < highExclusive; i++) {
      // compareKeyAt compares the stored key at parentIndex with intval.
      int compared = fheader.compare(data, parentIndex, intval);

      if (leafNode) {
        if (compared > 0) {
          return false;
        }
        // The same key can exist for several rows, so the stored position bytes must also match the
        // record.
        if (compared == 0 && ArrayUtil.compareRegion(data, parentIndex + fheader.keyLength, record) == 0) {
          removeAt(parentIndex);
          return true;
        }
      }
      else if (compared >= 0) {
        BTreePage node = loadChild(this, ByteUtil.readUnsigned(data, parentIndex + fheader.keyLength, pointerSize), parentIndex);
        if (node.removeMatching(intval, record, recordRow)) {
          return true;
        }
        if (compared > 0) {
          return false;
        }
      }

      parentIndex += recordLength;
    }
    return false;
  }


}
