package com.valsalia.global;

import java.io.Serializable;

/**
 * A map from keys (names, dotted names, byte arrays ...) to int indexes; an absent key reads as -1.
 * Keys are compared as in CacheMap, optionally ignoring case.
 */
public class ChangeTracker implements Serializable {
   private final CacheMap map;
   private final boolean ignoreCase;

   public ChangeTracker(int capacity) {
      this(capacity, false);
   }

   public ChangeTracker(int capacity, boolean ignoreCase) {
      this.map = new CacheMap(capacity, ignoreCase);
      this.ignoreCase = ignoreCase;
   }

   /**
    * A lookup from each name to its position in names.
    */
   public static ChangeTracker newLookup(String[] names, boolean ignoreCase) {
      ChangeTracker tracker = new ChangeTracker(names.length * 2 + 1, ignoreCase);
      for(int i = 0; i < names.length; ++i) {
         tracker.put(names[i], i);
      }
      return tracker;
   }

   public static ChangeTracker fromNames(String[] names) {
      return newLookup(names, false);
   }

   /**
    * A lookup from each of count rows, starting at from, to its position.
    */
   public static ChangeTracker of(byte[][] rows, int from, int count) {
      ChangeTracker tracker = new ChangeTracker(count * 2 + 1, false);
      for(int i = 0; i < count; ++i) {
         tracker.put(rows[from + i], i);
      }
      return tracker;
   }

   public boolean isFlagged() {
      return this.ignoreCase;
   }

   public int size() {
      return this.map.size();
   }

   public void clear() {
      this.map.clear();
   }

   /**
    * Maps key to index; returns the index it had before, or -1.
    */
   public int put(Object key, int index) {
      Object previous = this.map.put(key, Integer.valueOf(index));
      return previous == null ? -1 : ((Integer)previous).intValue();
   }

   public int add(Object key, int index) {
      return this.put(key, index);
   }

   public int track(Object key, int index) {
      return this.put(key, index);
   }

   public int indexOf(Object key) {
      Object index = this.map.get(key);
      return index == null ? -1 : ((Integer)index).intValue();
   }

   public int get(Object key) {
      return this.indexOf(key);
   }

   /**
    * The index of key, or Integer.MIN_VALUE when key is absent: a parameter table keeps its
    * pseudo-columns at -1 and -2 (ParameterBuffer.putIndex), so -1 can't mean "absent" there.
    */
   public int getIndex(Object key) {
      Object index = this.map.get(key);
      return index == null ? Integer.MIN_VALUE : ((Integer)index).intValue();
   }

   public int getInt(Object key) {
      return this.indexOf(key);
   }

   public int find(Object key) {
      return this.indexOf(key);
   }

   public int lookup(Object key) {
      return this.indexOf(key);
   }

   public int remove(Object key) {
      Object previous = this.map.remove(key);
      return previous == null ? -1 : ((Integer)previous).intValue();
   }

   public Object[] getObjects() {
      return this.map.keys();
   }

   /**
    * The indexes in the same order as getObjects().
    */
   public int[] getInts() {
      Object[] values = this.map.values();
      int[] ints = new int[values.length];
      for(int i = 0; i < values.length; ++i) {
         ints[i] = ((Integer)values[i]).intValue();
      }
      return ints;
   }

   /**
    * Renumbers every index through adjust (index i becomes adjust[i]), after the tables it
    * counts were reordered.
    */
   public void remap(int[] adjust) {
      Object[] keys = this.map.keys();
      for(int i = 0; i < keys.length; ++i) {
         this.map.put(keys[i], Integer.valueOf(adjust[((Integer)this.map.get(keys[i])).intValue()]));
      }
   }
}
