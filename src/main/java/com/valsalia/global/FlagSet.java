package com.valsalia.global;

import java.io.Serializable;

/**
 * A growable list of ints in the order they were added. Used as a list (add, get, insertAt,
 * removeAt), as a sorted list (sort, normalize, binarySearch) and as a set of flags (set, isSet,
 * clear, rankOf = the position a value was set at, nthSetBit = the value set at a position).
 */
public class FlagSet implements IntSequence, IntCollection, Serializable {
   private int[] values;
   private int count;

   public FlagSet() {
      this(10);
   }

   public FlagSet(int capacity) {
      this.values = new int[capacity > 0 ? capacity : 1];
   }

   public FlagSet(FlagSet other) {
      this.values = new int[Math.max(other.count, 1)];
      System.arraycopy(other.values, 0, this.values, 0, other.count);
      this.count = other.count;
   }

   public FlagSet(int[] values) {
      this.values = new int[Math.max(values.length, 1)];
      System.arraycopy(values, 0, this.values, 0, values.length);
      this.count = values.length;
   }

   private void ensureCapacity(int capacity) {
      if(capacity > this.values.length) {
         int[] grown = new int[Math.max(capacity, this.values.length * 2)];
         System.arraycopy(this.values, 0, grown, 0, this.count);
         this.values = grown;
      }
   }

   @Override
   public int size() {
      return this.count;
   }

   public int cardinality() {
      return this.count;
   }

   @Override
   public int get(int index) {
      if(index >= this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
      return this.values[index];
   }

   public int valueAt(int index) {
      return this.get(index);
   }

   public int nthSetBit(int index) {
      return this.get(index);
   }

   @Override
   public void add(int value) {
      this.ensureCapacity(this.count + 1);
      this.values[this.count++] = value;
   }

   public void addAll(int[] values) {
      this.ensureCapacity(this.count + values.length);
      System.arraycopy(values, 0, this.values, this.count, values.length);
      this.count += values.length;
   }

   public void addAll(FlagSet other) {
      this.ensureCapacity(this.count + other.count);
      System.arraycopy(other.values, 0, this.values, this.count, other.count);
      this.count += other.count;
   }

   public void set(int index, int value) {
      if(index >= this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
      this.values[index] = value;
   }

   /**
    * Adds value unless it is already there.
    */
   public void set(int value) {
      if(this.indexOf(value) < 0) {
         this.add(value);
      }
   }

   /**
    * Adds the values of other that this set does not hold yet.
    */
   public void merge(FlagSet other) {
      for(int i = 0; i < other.count; ++i) {
         this.set(other.values[i]);
      }
   }

   public void insertAt(int index, int value) {
      if(index > this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
      this.ensureCapacity(this.count + 1);
      System.arraycopy(this.values, index, this.values, index + 1, this.count - index);
      this.values[index] = value;
      ++this.count;
   }

   public int removeAt(int index) {
      int removed = this.get(index);
      System.arraycopy(this.values, index + 1, this.values, index, this.count - index - 1);
      --this.count;
      return removed;
   }

   /**
    * Removes the first occurrence of value; false when it is not there.
    */
   public boolean remove(int value) {
      int index = this.indexOf(value);
      if(index < 0) {
         return false;
      }
      this.removeAt(index);
      return true;
   }

   public void clear(int value) {
      this.remove(value);
   }

   public void clear() {
      this.count = 0;
   }

   public void setSize(int size) {
      this.ensureCapacity(size);
      if(size > this.count) {
         java.util.Arrays.fill(this.values, this.count, size, 0);
      }
      this.count = size;
   }

   public int indexOf(int value) {
      for(int i = 0; i < this.count; ++i) {
         if(this.values[i] == value) {
            return i;
         }
      }
      return -1;
   }

   public int findIndex(int value) {
      return this.indexOf(value);
   }

   public int rankOf(int value) {
      return this.indexOf(value);
   }

   public boolean contains(int value) {
      return this.indexOf(value) >= 0;
   }

   public boolean isSet(int value) {
      return this.indexOf(value) >= 0;
   }

   /**
    * Searches a sorted list: the index of value, or -(insertion point) - 1.
    */
   public int binarySearch(int value) {
      return java.util.Arrays.binarySearch(this.values, 0, this.count, value);
   }

   public int lookup(int value) {
      return this.binarySearch(value);
   }

   public void sort() {
      java.util.Arrays.sort(this.values, 0, this.count);
   }

   /**
    * Sorts the list and drops repeated values.
    */
   public void normalize() {
      this.sort();
      int kept = 0;
      for(int i = 0; i < this.count; ++i) {
         if(kept == 0 || this.values[kept - 1] != this.values[i]) {
            this.values[kept++] = this.values[i];
         }
      }
      this.count = kept;
   }

   public int[] toArray() {
      int[] result = new int[this.count];
      System.arraycopy(this.values, 0, result, 0, this.count);
      return result;
   }

   public int[] toIndexArray() {
      return this.toArray();
   }

   public int[] toIndexes() {
      return this.toArray();
   }

   /**
    * A map from each value to its position.
    */
   public IntMap toIntMap() {
      IntMap map = new IntMap(this.count);
      for(int i = 0; i < this.count; ++i) {
         map.put(this.values[i], i);
      }
      return map;
   }

   @Override
   public boolean equals(Object other) {
      if(!(other instanceof FlagSet)) {
         return false;
      }
      FlagSet set = (FlagSet)other;
      if(set.count != this.count) {
         return false;
      }
      for(int i = 0; i < this.count; ++i) {
         if(set.values[i] != this.values[i]) {
            return false;
         }
      }
      return true;
   }

   @Override
   public int hashCode() {
      int h = 1;
      for(int i = 0; i < this.count; ++i) {
         h = 31 * h + this.values[i];
      }
      return h;
   }

   @Override
   public String toString() {
      StringBuilder text = new StringBuilder("[");
      for(int i = 0; i < this.count; ++i) {
         if(i > 0) {
            text.append(", ");
         }
         text.append(this.values[i]);
      }
      return text.append(']').toString();
   }

   /** Inserts length values of src from srcOffset at index. */
   public void insert(int index, int[] src, int srcOffset, int length) {
      if(index > this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
      this.ensureCapacity(this.count + length);
      System.arraycopy(this.values, index, this.values, index + length, this.count - index);
      System.arraycopy(src, srcOffset, this.values, index, length);
      this.count += length;
   }

   /** Sorts the values and drops repeats (normalize). */
   public void compact() {
      this.normalize();
   }

   /** size new sets, each with room for capacity values. */
   public static FlagSet[] create(int size, int capacity) {
      FlagSet[] sets = new FlagSet[size];
      for(int i = 0; i < size; ++i) {
         sets[i] = new FlagSet(capacity);
      }
      return sets;
   }

   public static FlagSet[] newArray(int size, int capacity) {
      return create(size, capacity);
   }

   /** The values of each set (null for a null or empty set). */
   public static int[][] toArrays(FlagSet[] sets) {
      int[][] rows = new int[sets.length][];
      for(int i = 0; i < sets.length; ++i) {
         rows[i] = sets[i] == null || sets[i].size() == 0 ? null : sets[i].toArray();
      }
      return rows;
   }

   public static int[][] unionAll(FlagSet[] sets) {
      return toArrays(sets);
   }
}
