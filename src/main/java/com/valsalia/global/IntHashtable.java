package com.valsalia.global;

import java.io.Serializable;

/**
 * A hashtable with int keys, chained in buckets of CacheNode.
 */
public class IntHashtable implements Serializable {
   protected transient CacheNode[] table;
   protected transient int count;
   protected int threshold;
   protected float loadFactor;

   public IntHashtable() {
      this(11);
   }

   public IntHashtable(int initialCapacity) {
      if(initialCapacity <= 0) {
         initialCapacity = 1;
      }
      this.loadFactor = 0.75F;
      this.table = new CacheNode[initialCapacity];
      this.threshold = (int)(initialCapacity * this.loadFactor);
   }

   public int getCount() {
      return this.count;
   }

   public int size() {
      return this.count;
   }

   public boolean isEmpty() {
      return this.count == 0;
   }

   public synchronized boolean containsKey(int key) {
      int index = (key & 0x7FFFFFFF) % this.table.length;
      for(CacheNode node = this.table[index]; node != null; node = node.next) {
         if(node.key == key) {
            return true;
         }
      }
      return false;
   }

   public synchronized Object get(int key) {
      int index = (key & 0x7FFFFFFF) % this.table.length;
      for(CacheNode node = this.table[index]; node != null; node = node.next) {
         if(node.key == key) {
            return node.value;
         }
      }
      return null;
   }

   protected void rehash() {
      CacheNode[] old = this.table;
      int capacity = old.length * 2 + 1;
      CacheNode[] grown = new CacheNode[capacity];
      this.threshold = (int)(capacity * this.loadFactor);
      this.table = grown;
      for(int i = old.length; i-- > 0; ) {
         for(CacheNode node = old[i]; node != null; ) {
            CacheNode next = node.next;
            int index = (node.key & 0x7FFFFFFF) % capacity;
            node.next = grown[index];
            grown[index] = node;
            node = next;
         }
      }
   }

   public synchronized Object put(int key, Object value) {
      int index = (key & 0x7FFFFFFF) % this.table.length;
      for(CacheNode node = this.table[index]; node != null; node = node.next) {
         if(node.key == key) {
            Object previous = node.value;
            node.value = value;
            return previous;
         }
      }
      if(this.count >= this.threshold) {
         this.rehash();
         index = (key & 0x7FFFFFFF) % this.table.length;
      }
      this.table[index] = new CacheNode(key, value, this.table[index]);
      ++this.count;
      return null;
   }

   public synchronized Object remove(int key) {
      int index = (key & 0x7FFFFFFF) % this.table.length;
      for(CacheNode prev = null, node = this.table[index]; node != null; prev = node, node = node.next) {
         if(node.key == key) {
            if(prev != null) {
               prev.next = node.next;
            } else {
               this.table[index] = node.next;
            }
            --this.count;
            Object previous = node.value;
            node.value = null;
            return previous;
         }
      }
      return null;
   }

   public synchronized void clear() {
      for(int i = this.table.length; --i >= 0; ) {
         this.table[i] = null;
      }
      this.count = 0;
   }

   public synchronized int[] keys() {
      int[] keys = new int[this.count];
      int k = 0;
      for(int i = 0; i < this.table.length; ++i) {
         for(CacheNode node = this.table[i]; node != null; node = node.next) {
            keys[k++] = node.key;
         }
      }
      return keys;
   }

   /**
    * The values in the same order as keys().
    */
   public synchronized Object[] values() {
      Object[] values = new Object[this.count];
      int k = 0;
      for(int i = 0; i < this.table.length; ++i) {
         for(CacheNode node = this.table[i]; node != null; node = node.next) {
            values[k++] = node.value;
         }
      }
      return values;
   }

   private synchronized void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
      out.defaultWriteObject();
      int[] keys = this.keys();
      Object[] values = this.values();
      out.writeInt(keys.length);
      for(int i = 0; i < keys.length; ++i) {
         out.writeInt(keys[i]);
         out.writeObject(values[i]);
      }
   }

   private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
      in.defaultReadObject();
      int n = in.readInt();
      this.table = new CacheNode[Math.max(11, n * 2)];
      for(int i = 0; i < n; ++i) {
         this.put(in.readInt(), in.readObject());
      }
   }

   public int count() {
      return this.count;
   }

   public Object lookup(int key) {
      return this.get(key);
   }

   /**
    * The key of the first entry whose value equals value, or Integer.MIN_VALUE.
    */
   public synchronized int keyOf(Object value) {
      for(int i = 0; i < this.table.length; ++i) {
         for(CacheNode node = this.table[i]; node != null; node = node.next) {
            if(value == null ? node.value == null : value.equals(node.value)) {
               return node.key;
            }
         }
      }
      return Integer.MIN_VALUE;
   }
}
