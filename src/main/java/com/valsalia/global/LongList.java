package com.valsalia.global;

import java.io.Serializable;

/**
 * A growable list of longs.
 */
public class LongList implements Serializable {
   private long[] values;
   private int count;

   public LongList() {
      this(10);
   }

   public LongList(int capacity) {
      this.values = new long[capacity > 0 ? capacity : 1];
   }

   public LongList(LongList other) {
      this.values = other.toArray();
      if(this.values.length == 0) {
         this.values = new long[1];
      }
      this.count = other.count;
   }

   public LongList(long[] values, int count) {
      this.values = values;
      this.count = count;
   }

   private void ensureCapacity(int capacity) {
      if(capacity > this.values.length) {
         long[] grown = new long[Math.max(capacity, this.values.length * 2)];
         System.arraycopy(this.values, 0, grown, 0, this.count);
         this.values = grown;
      }
   }

   public int size() {
      return this.count;
   }

   public long get(int index) {
      if(index >= this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
      return this.values[index];
   }

   public void set(int index, long value) {
      if(index >= this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
      this.values[index] = value;
   }

   public void add(long value) {
      this.ensureCapacity(this.count + 1);
      this.values[this.count++] = value;
   }

   public void insertAt(int index, long value) {
      if(index > this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
      this.ensureCapacity(this.count + 1);
      System.arraycopy(this.values, index, this.values, index + 1, this.count - index);
      this.values[index] = value;
      ++this.count;
   }

   public long remove(int index) {
      long removed = this.get(index);
      System.arraycopy(this.values, index + 1, this.values, index, this.count - index - 1);
      --this.count;
      return removed;
   }

   public void clear() {
      this.count = 0;
   }

   /**
    * The backing array; only the first size() entries are live.
    */
   public long[] elements() {
      return this.values;
   }

   public long[] toArray() {
      long[] result = new long[this.count];
      System.arraycopy(this.values, 0, result, 0, this.count);
      return result;
   }

   /**
    * Merges two ascending lists into one ascending list.
    */
   public static LongList merge(LongList first, LongList second) {
      LongList result = new LongList(first.count + second.count);
      int i = 0;
      int j = 0;
      while(i < first.count && j < second.count) {
         result.add(first.values[i] <= second.values[j] ? first.values[i++] : second.values[j++]);
      }
      while(i < first.count) {
         result.add(first.values[i++]);
      }
      while(j < second.count) {
         result.add(second.values[j++]);
      }
      return result;
   }
}
