package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.FlagSet;

import java.sql.SQLException;

/**
 * Handling of data file header.
 */
class FileHeader extends AbstractIndex {
  /**
   * Reference to the file header.
   */
  public byte[] headerBytes;
  /**
   * Handle to the table file.
   */
  public int handle = 0;
  /**
   * Reference to the table index.
   */
  protected BTreePage storage = null;
  /**
   * Indicates an unused index entry.
   */
  final static int NONE = -1;
  /**
   * The size of a row including four extra bytes.
   */
  protected int recordSize = 0;
  /**
   * Holds capacity of the table index.
   */
  protected int slotCount = 0;
  /**
   * The features of a table data file interpreted as bit field.
   */
  protected int flags = 0;

  /**
   * The code page byte of the header.
   */
  protected int codePage = 0;
  /**
   * Indicates whether the file header is dirty.
   */
  private boolean dirty = false;
  /**
   * Handle of start of free block list.
   */
  private int freeListHead = 0;
  /**
   * Index of first free block in this tablespace.
   */
  private int firstFreePos = 0;

  /**
   * Removes the key built from a value for the given row number.
   *
   * @param value    The value to use.
   * @param snum     The associated row number.
   * @param operator Operator to be applied in comparisons.
   * @param collation The collation order for this table file.
   */
  @Override
  protected boolean matchesValue(Object value, int snum, int operator,
                                 String collation) throws SQLException {
    return storage.remove(computeKey(value, operator, collation), snum);
  }

  /**
   * Inserts the key built from a value for the given row number.
   *
   * @param value    The value to use.
   * @param snum     The associated row number.
   * @param operator Operator to be applied in comparisons.
   * @param collation The collation order for this table file.
   */
  @Override
  protected boolean matchesRange(Object value, int snum, int operator,
                                 String collation) throws SQLException {
    return storage.insert(computeKey(value, operator, collation), snum);
  }

  /**
   * Implement AbstractIndex using the b-tree index.
   */
  @Override
  public FlagSet search(BinaryOperation item, byte[][] values)
      throws SQLException {
    FlagSet array = new FlagSet(5);
    storage.collectMatches(array, item, values);

    return array;
  }

  /**
   * Look up the given key in the index.
   *
   * @param key The comparison key.
   */
  @Override
  public int compareKey(byte[] key) throws SQLException {
    return storage.lookup(key);
  }

  /**
   * Allocates a new data block at the end of the file.
   *
   * @param size The (fixed) size of a block to allocate in bytes.
   * @return The index of the allocated block by byte offsets.
   */
  protected synchronized int allocateBlock(int size)
      throws SQLException {
    // Round the current file length up to the block size.
    int offset = (int) indexFile.length();
    // Round the length up to the next multiple of size. Example: length 1000, size 512 gives
    // offset 1024.
    if (offset % size != 0) {
      offset += size - offset % size;
    }
    // Extend the index file by one block.
    indexFile.writeByteAt(offset + size - 1, 0);

    return offset;
  }

  /**
   * Return the start position of the next free block in fixed-size files.
   *
   * @return The first free position.
   */
  protected synchronized int allocatePage() throws SQLException {
    int idx;
    // NONE means the free list is empty, so a new block is added at the end of the file.
    if (freeListHead == NONE) {
      idx = allocateBlock(pageSize);
      firstFreePos = idx + pageSize; // Set free block pointer.

      // Header bytes 8..11 hold the first free position; they are written in little-endian order
      // to match parseExpression.
      ByteUtil.writeIntLE(firstFreePos, headerBytes, 8, 4);
      // Mark the file header as dirty now.
      dirty = true;
    } else {
      // Reuse the free block.
      idx = freeListHead;
      // Only one free block is tracked, so after reuse the list is empty.
      freeListHead = NONE; // No free block left.

      // This writes -1 into header bytes 4..7, while parseExpression reads 0 as "no free block"
      // there.
      ByteUtil.writeIntLE(freeListHead, headerBytes, 4, 4);
      // Mark the file header as dirty now.
      dirty = true;
    }
    return idx;
  }

  /**
   * Set the start of the free list for fixed-size files.
   *
   * @param head The head of the free list.
   */
  protected synchronized void releasePage(int head) {
    // The header is marked dirty only when the value really changes, which avoids needless header
    // writes.
    if (freeListHead != head) {
      freeListHead = head;

      ByteUtil.writeIntLE(freeListHead, headerBytes, 4, 4);
      // Mark the file header as dirty now.
      dirty = true;
    }
  }

  /**
   * Stores the file header if changed.
   *
   */
  protected synchronized boolean flushPending()
      throws SQLException {
    if (dirty) {
      // Write the header back.
      indexFile.writeAt(this.handle, headerBytes);
      dirty = false;
      return true;
    }
    return false;
  }

  /**
   * Loads the sorted source into the index file.
   *
   * @param store sorted source to load.
   */
  @Override
  public void scan(SortedRowStore store) throws SQLException {
    // The header is flushed after the bulk load, because block allocation may have changed it.
    BTreePage.bulkLoad(storage, store, keyLength);
    // Write the header if it changed.
    flushPending();
  }

  /**
   * Instantiate a new <code>FileHeader</code> object.
   *
   * @param access Object for random storage file access.
   * @param file   The table file handle.
   * @param key    The file header as a byte array.
   * @param collation The collation order for this table file.
   */
  protected FileHeader(RandomAccessStorage access, int file, byte[] key, String collation)
      throws SQLException {
    super(access, true);

    this.handle = file;
    loadKey(key);

    // Parse the file header, assign to context.
    parseExpression(collation);
    // With no header bytes given, the name read from the file header is applied.
    if (key == null) {
      setExpression(expression);
    }
  }

  /**
   * Load and interpret the file header contents.
   */
  @Override
  protected void parseExpression(String collation)
      throws SQLException {
    // The header is a fixed block of 0x200 bytes.
    headerBytes = new byte[0x200]; // Allocate the buffer.
    indexFile.read(this.handle, headerBytes);

    rootPosition = ByteUtil.readIntLE(headerBytes, 0x00, 4);
    // Read the start of the free list.
    freeListHead = ByteUtil.readIntLE(headerBytes, 0x04, 4);
    // Get the first free block in index file.
    firstFreePos = ByteUtil.readIntLE(headerBytes, 0x08, 4);

    // Store length of a data row.
    keyLengths = new int[]{keyLength = ByteUtil.readIntLE(headerBytes,
        0x0C, 2)};
    // Each record takes four bytes more than the data length stored in the header.
    recordSize = keyLength + 4;

    // Retrieve the features.
    flags = headerBytes[0x0e];
    // Bit 0x04 takes priority over bit 0x01 when both are set.
    if ((flags & 0x04) != 0) {
      kind = 4;
    } else if ((flags & 0x01) != 0) {
      kind = 2;
    } else {
      kind = 1;
    }
    // In the file, 0 means the free list is empty; in memory NONE (-1) is used for this.
    if (freeListHead == 0) {
      freeListHead = NONE; // Currently no free block.
    }
    codePage = headerBytes[0x0F];

    descending = new boolean[]{false};

    int idx;
    // Find the end of the zero-terminated name.
    for (idx = 0x10; idx < 0xEC && headerBytes[idx] != 0x00; idx++) {
      ;
    }
    if (idx > 0x10) { // Decode the name.
      expression = ByteStringCodec.decode(headerBytes, 0x10, idx - 0x10, collation);
    }
    // The memo name in 0xEC..0x1C7 is read only when flag 0x08 is set.
    if ((flags & 0x08) != 0) {
      // Find the end of the zero-terminated memo name.
      for (idx = 0xEC; idx < 0x1C8 && headerBytes[idx] != 0x00; idx++) {
        ;
      }
      if (idx > 0xEC) { // Decode the memo name.
        conditionExpr = ByteStringCodec.decode(headerBytes, 0xEC, idx - 0xEC, collation);
      }
    }
    pageSize = ByteUtil.readIntLE(headerBytes, 0x1C9, 2);
    // Set the capacity of the table index.
    slotCount = (pageSize - 12) / recordSize;

    int file_len = (int) indexFile.length();
    // Get the index of the first free block for new data.
    if (firstFreePos == 0 || firstFreePos > (file_len + pageSize)) {
      // Get first free block after file length.
      firstFreePos = file_len;
    }
    parseExpressions(collation);

    // Prepare the index file.
    storage = new BTreePage(this);
  }

}
