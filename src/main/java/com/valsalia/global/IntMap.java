package com.valsalia.global;

import java.io.Serializable;

/**
 * A hash map from int keys to int values; an absent key reads as -1.
 */
public class IntMap implements Serializable {
   private int[] keys;
   private int[] values;
   private boolean[] used;
   private int count;

   public IntMap() {
      this(16);
   }

   public IntMap(int capacity) {
      int size = 16;
      while(size < capacity * 2) {
         size <<= 1;
      }
      this.keys = new int[size];
      this.values = new int[size];
      this.used = new boolean[size];
   }

   private int slot(int key) {
      int mask = this.keys.length - 1;
      int i = (key * 0x9E3779B9 >>> 7) & mask;
      while(this.used[i] && this.keys[i] != key) {
         i = (i + 1) & mask;
      }
      return i;
   }

   public int size() {
      return this.count;
   }

   public boolean containsKey(int key) {
      return this.used[this.slot(key)];
   }

   public int get(int key) {
      int i = this.slot(key);
      return this.used[i] ? this.values[i] : -1;
   }

   /**
    * Maps key to value; returns the value it had before, or -1.
    */
   public int put(int key, int value) {
      int i = this.slot(key);
      if(this.used[i]) {
         int previous = this.values[i];
         this.values[i] = value;
         return previous;
      }
      if((this.count + 1) * 2 > this.keys.length) {
         this.grow();
         i = this.slot(key);
      }
      this.used[i] = true;
      this.keys[i] = key;
      this.values[i] = value;
      ++this.count;
      return -1;
   }

   private void grow() {
      int[] oldKeys = this.keys;
      int[] oldValues = this.values;
      boolean[] oldUsed = this.used;
      this.keys = new int[oldKeys.length * 2];
      this.values = new int[oldKeys.length * 2];
      this.used = new boolean[oldKeys.length * 2];
      this.count = 0;
      for(int i = 0; i < oldKeys.length; ++i) {
         if(oldUsed[i]) {
            this.put(oldKeys[i], oldValues[i]);
         }
      }
   }

   public int remove(int key) {
      int i = this.slot(key);
      if(!this.used[i]) {
         return -1;
      }
      int previous = this.values[i];
      this.used[i] = false;
      --this.count;
      // The entries after the freed slot are put again so that no probe chain is broken.
      int mask = this.keys.length - 1;
      for(int j = (i + 1) & mask; this.used[j]; j = (j + 1) & mask) {
         this.used[j] = false;
         --this.count;
         this.put(this.keys[j], this.values[j]);
      }
      return previous;
   }

   public void clear() {
      java.util.Arrays.fill(this.used, false);
      this.count = 0;
   }

   public int[] keys() {
      int[] result = new int[this.count];
      int k = 0;
      for(int i = 0; i < this.keys.length; ++i) {
         if(this.used[i]) {
            result[k++] = this.keys[i];
         }
      }
      return result;
   }

   /**
    * The values in the same order as keys().
    */
   public int[] values() {
      int[] result = new int[this.count];
      int k = 0;
      for(int i = 0; i < this.keys.length; ++i) {
         if(this.used[i]) {
            result[k++] = this.values[i];
         }
      }
      return result;
   }

   /**
    * A map from each value of values to its position.
    */
   public static IntMap fromArray(int[] values) {
      IntMap map = new IntMap(values.length);
      for(int i = 0; i < values.length; ++i) {
         map.put(values[i], i);
      }
      return map;
   }
}
