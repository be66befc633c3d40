/*
 * Walks the set bits of a bitmap as a cursor over row numbers. rowNumber is the bit index of the
 * current row, and rowOffset counts the set bits passed so far, which makes it the current row's
 * 1-based rank. Bit 0 is never visited: a rowNumber of 0 or less means before the first row, and
 * bitLength() or more means after the last. The add, remove and set methods change the bitmap
 * under synchronization. Each first swaps in a new BitSet built from the bitmap when it is marked
 * shared, and resets the cached cardinality.
 */
package com.valsalia.sql;

import com.valsalia.global.BitSet;
import com.valsalia.global.BitUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntCollection;
import java.sql.SQLException;

public class BitmapCursor extends KeyEntry {
   protected transient BitSet bitmap;

   /**
    * Number of set bits passed so far; 0 before the first row.
    */
   private int rowOffset = 0;

   public BitmapCursor(BitSet bitmap, boolean ascending) {
      super(ascending, 0);
      this.bitmap = bitmap;
      rowNumber = 0;
   }

   @Override
   public int getSize() {
      return bitmap.wordCount();
   }

   @Override
   public void addBytes(byte row[]) {
      addRow(ByteUtil.readUnsignedArray(row));
   }

   @Override
   public synchronized void addRow(int row) {
      if (shared) {
         // The bitmap is shared, so a private BitSet is built from it before anything is changed.
         bitmap = new BitSet(bitmap);
         shared = false;
      }
      // The cached count is reset because the set of bits is about to change; moveStep stores a
      // fresh count after a forward pass reaches the end.
      bitmap.setCachedCardinality(-1);
      bitmap.set(row);
   }

   @Override
   public synchronized void removeRow(int row) {
      if (shared) {
         bitmap = new BitSet(bitmap);
         shared = false;
      }
      bitmap.setCachedCardinality(-1);
      bitmap.clear(row);
   }

   @Override
   public synchronized void setBytes(int rowid, byte key[]) {
      if (shared) {
         bitmap = new BitSet(bitmap);
         shared = false;
      }
      bitmap.setCachedCardinality(-1);
      // Clears the old bit of rowid and sets the bit read from key, moving one row to a new
      // number.
      bitmap.clear(rowid);
      bitmap.set(ByteUtil.readUnsignedArray(key));
   }

   @Override
   public int size() {
      return bitmap.cardinality();
   }

   @Override
   public void beforeFirst() throws SQLException {
      rowNumber = 0;
      rowOffset = 0;
   }

   @Override
   public void afterLast() {
      rowNumber = bitmap.bitLength();
      // rowOffset becomes the total number of set bits.
      rowOffset = bitmap.cardinality();
   }

   @Override
   public int getRow() throws SQLException {
      return rowOffset;
   }

   @Override
   public boolean advance(int delta) throws SQLException {
      if (delta == 0) {
         // A delta of 0 only checks whether the cursor is on a row; off a row, it re-normalizes to
         // before the first or after the last row and returns false.
         if (rowNumber > 0 && rowNumber < bitmap.bitLength()) {
            return true;
         }
         if (rowNumber <= 0) {
            beforeFirst();
         } else {
            afterLast();
         }
         return false;
      }
      int dir = 1;
      // A negative delta becomes that many single backward steps.
      if (delta < 0) {
         dir = -1;
         delta = -delta;
      }
      for (int i = 0; i < delta; i++) {
         // Stops at the first step that runs off either end, leaving the cursor clamped there.
         if (!moveStep(dir)) {
            return false;
         }
      }
      return true;
   }

   private boolean moveStep(int dir) throws SQLException {
      int words[] = bitmap.getWords();
      int length = bitmap.bitLength();
      // Example: bits {2,5} with bitLength 6, starting before the first row. One step scans bit 1,
      // finds bit 2 and sets rowOffset to 1. The next step scans bits 3, 4 and 5 and sets
      // rowOffset to 2. The next reaches 6 and ends after the last row.
      while (true) {
         rowNumber += dir;
         if (rowNumber <= 0 || rowNumber >= length) {
            break;
         }
         if (BitUtil.getBit(words, rowNumber) == 1) {
            rowOffset += dir;
            return true;
         }
      }
      if (rowNumber <= 0) {
         beforeFirst();
      } else {
         // A forward pass that reaches the end has counted every set bit in rowOffset, so that
         // count is cached before afterLast reads the cardinality.
         bitmap.setCachedCardinality(rowOffset);
         afterLast();
      }
      return false;
   }

   @Override
   public byte[] getRowBytes() {
      // Encodes the bit index, not the rank.
      return ByteUtil.intToBytes(rowNumber);
   }

   /**
    * The position-th set bit (0-based), or -1 past the last one.
    */
   @Override
   protected int getInt(int position) {
      int words[] = bitmap.getWords();
      int length = bitmap.bitLength();
      // The scan starts at bit 1, as the cursor does. Example: with bits {2,5}, getInt(0) is 2,
      // getInt(1) is 5 and getInt(2) is -1.
      for (int bit = 1; bit < length; bit++) {
         if (BitUtil.getBit(words, bit) == 1 && position-- == 0) {
            return bit;
         }
      }
      return -1;
   }

   @Override
   public int getRowNumber() {
      return rowNumber;
   }

   @Override
   protected int seekRow(int row) throws SQLException {
      // row is a rank: the cursor moves by its distance from rowOffset and returns the bit index
      // reached. Example: at rank 1 (bit 2) in {2,5}, seekRow(2) advances 1 and returns 5.
      advance(row - rowOffset);
      return getRowNumber();
   }

   protected final static KeyEntry intersect(BitmapCursor itemA, BitmapCursor itemB) {
      // The result is a new cursor over the bits set in both bitmaps.
      return new BitmapCursor(BitSet.and(itemA.bitmap, itemB.bitmap), false);
   }

   protected final static KeyEntry intersect(BitmapCursor item, IntCollection array) {
      return new BitmapCursor(BitSet.mapIndices(item.bitmap, array), false);
   }
}
