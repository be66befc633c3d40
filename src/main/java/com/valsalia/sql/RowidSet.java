/*
 * Stores a set of int rowids as inclusive [low, high] ranges in a PathSet plus a running count,
 * and gives positional access by walking the ranges in their stored order. ofRanges and intersect
 * build these sets, choosing a plain FlagSet when fewer than five rowids result. retainIn and
 * retainFrom filter between the two forms.
 */
package com.valsalia.sql;

import com.valsalia.global.BitSet;
import com.valsalia.global.BitUtil;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntCollection;
import com.valsalia.util.PathSet;

public class RowidSet implements IntCollection {
   /**
    * Each row of ranges is an int pair {low, high} with both ends included; count is the number of
    * rowids they cover.
    */
   private transient PathSet ranges;
   private transient int count;

   @Override
   public int size() {
      return this.count;
   }

   /**
    * Estimated as four bytes for each entry of the ranges' row array.
    */
   public int getByteSize() {
      return this.ranges.getRows().length << 2;
   }

   public RowidSet(PathSet ranges, int count) {
      this.ranges = ranges;
      this.count = count;
   }

   /**
    * Locks other while reading, so count and ranges are copied from the same state; ranges is
    * copied into a new PathSet.
    */
   public RowidSet(RowidSet other) {
      synchronized(other) {
         this.count = other.count;
         this.ranges = new PathSet(other.ranges);
      }

   }

   /**
    * A rowid that is already covered is ignored. Otherwise count grows and the first range the
    * rowid touches is widened: with [3,5], adding 6 gives [3,6], and adding 2 after that gives
    * [2,6]. A rowid touching no range, such as 9, becomes a new [9,9].
    */
   @Override
   public void add(int rowid) {
      if (!this.contains(rowid)) {
         ++this.count;
         int i = 0;

         // extend an adjacent range if there is one, else start a new one
         while(i < this.ranges.getColumnCount()) {
            if (rowid != this.ranges.getRow(i)[0] - 1 && rowid != this.ranges.getRow(i)[1] + 1) {
               ++i;
            } else {
               if (rowid == this.ranges.getRow(i)[0] - 1) {
                  this.ranges.getRow(i)[0]--;
               } else {
                  this.ranges.getRow(i)[1]++;
               }

               return;
            }
         }

         this.ranges.addPair(rowid, rowid);
      }

   }

   private boolean contains(int rowid) {
      for(int i = 0; i < this.ranges.getColumnCount(); ++i) {
         if (rowid >= this.ranges.getRow(i)[0] && rowid <= this.ranges.getRow(i)[1]) {
            return true;
         }
      }

      return false;
   }

   /**
    * Skips whole ranges until it reaches the one holding position, ignoring empty ranges. With
    * ranges [3,5] and [9,9], position 3 skips the three rowids of [3,5] and returns 9 + 3 - 3 = 9.
    */
   @Override
   public int get(int position) {
      int i = 0;

      int skipped;
      for(skipped = 0; i < this.ranges.getColumnCount(); ++i) {
         int length = this.ranges.getRow(i)[1] - this.ranges.getRow(i)[0] + 1;
         if (length > 0) {
            if (skipped + length > position) {
               break;
            }

            skipped += length;
         }
      }

      return this.ranges.getRow(i)[0] + position - skipped;
   }

   /**
    * Finds the rowid at position the same way get does, removes it from its range and returns it.
    */
   public int removeAt(int position) {
      int i = 0;

      int skipped;
      for(skipped = 0; i < this.ranges.getColumnCount(); ++i) {
         int length = this.ranges.getRow(i)[1] - this.ranges.getRow(i)[0] + 1;
         if (length > 0) {
            if (skipped + length > position) {
               break;
            }

            skipped += length;
         }
      }

      int[] range = this.ranges.getRow(i);
      int rowid = range[0] + position - skipped;
      // Removing 5 from [3,7] leaves [3,4] here and appends [6,7] after the other ranges, which
      // moves those rowids later in positional order.
      if (rowid != range[0] && rowid != range[1]) {
         // split the range around the removed rowid
         this.ranges.addPair(rowid + 1, range[1]);
         range[1] = rowid - 1;
      } else {
         if (rowid == range[0]) {
            ++range[0];
         } else {
            range[1]--;
         }

         // A range emptied by removing its last rowid, such as [4,4], is dropped.
         if (range[0] > range[1]) {
            this.ranges.removeRow(i);
         }
      }

      --this.count;
      return rowid;
   }

   /**
    * Intersects every range of first with every range of second, so [1,10] with [5,20] keeps the
    * overlap [5,10]. No overlap gives an empty FlagSet, and a null argument gives a FlagSet built
    * from an empty one.
    */
   protected static final Object intersect(RowidSet first, RowidSet second) {
      if (first != null && second != null) {
         PathSet result = new PathSet(first.ranges.getColumnCount());

         for(int i = 0; i < first.ranges.getColumnCount(); ++i) {
            for(int j = 0; j < second.ranges.getColumnCount(); ++j) {
               int low = first.ranges.getRow(i)[0] >= second.ranges.getRow(j)[0] ? first.ranges.getRow(i)[0] : second.ranges.getRow(j)[0];
               int high = first.ranges.getRow(i)[1] <= second.ranges.getRow(j)[1] ? first.ranges.getRow(i)[1] : second.ranges.getRow(j)[1];
               if (low <= high) {
                  result.addPair(low, high);
               }
            }
         }

         if (result.getColumnCount() == 0) {
            return new FlagSet(0);
         } else {
            return ofRanges(result);
         }
      } else {
         return new FlagSet(new FlagSet(0));
      }
   }

   /**
    * Sorts ranges on their low bound and counts the rowids in non-empty ranges. Under five rowids
    * the result is a FlagSet listing them, so [2,3] and [7,7] give 2, 3 and 7. Five or more keep
    * the ranges in a RowidSet.
    */
   public static final Object ofRanges(PathSet ranges) {
      ranges.sort(new int[]{0}, new boolean[]{false});
      int total = 0;

      for(int i = 0; i < ranges.getColumnCount(); ++i) {
         if (ranges.getRow(i)[0] <= ranges.getRow(i)[1]) {
            total += ranges.getRow(i)[1] - ranges.getRow(i)[0] + 1;
         }
      }

      // small sets are kept as a plain list of rowids
      if (total < 5) {
         FlagSet list = new FlagSet(total);
         if (total > 0) {
            for(int i = 0; i < ranges.getColumnCount(); ++i) {
               for(int rowid = ranges.getRow(i)[0]; rowid <= ranges.getRow(i)[1]; ++rowid) {
                  list.add(rowid);
               }
            }
         }

         return new FlagSet(list);
      } else {
         return new RowidSet(ranges, total);
      }
   }

   /**
    * Keeps the members of list that set covers, in list order.
    */
   protected static final FlagSet retainIn(FlagSet list, RowidSet set) {
      FlagSet result = new FlagSet(list.size());

      for(int i = 0; i < list.size(); ++i) {
         if (set.contains(list.get(i))) {
            result.add(list.get(i));
         }
      }

      return result;
   }

   /**
    * Keeps the members of set that list contains, in set's positional order; each get call walks
    * the ranges again.
    */
   protected static final FlagSet retainFrom(RowidSet set, FlagSet list) {
      FlagSet result = new FlagSet(list.size());

      for(int i = 0; i < set.size(); ++i) {
         if (list.contains(set.get(i))) {
            result.add(set.get(i));
         }
      }

      return result;
   }

   /**
    * Removes rowid if the set covers it.
    */
   public void remove(int rowid) {
      for(int i = 0; i < this.count; ++i) {
         if (this.get(i) == rowid) {
            this.removeAt(i);
            return;
         }
      }
   }

   /**
    * Keeps the members of set whose bit is on in bits, in set's positional order.
    */
   protected static final FlagSet retainBits(RowidSet set, BitSet bits) {
      FlagSet result = new FlagSet();
      int[] words = bits.getWords();
      int length = bits.bitLength();

      for(int i = 0; i < set.size(); ++i) {
         int rowid = set.get(i);
         if (rowid >= 0 && rowid < length && BitUtil.getBit(words, rowid) == 1) {
            result.add(rowid);
         }
      }

      return result;
   }
}
