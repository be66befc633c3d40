package com.valsalia.global;

import java.io.Serializable;

/**
 * A hash map from object keys to values that keeps its entries in insertion order. Keys are
 * compared with TypeConverter.valuesEqual: byte, char and int arrays by content, and, when the map
 * is made with ignoreCase true, strings and dotted names without regard to case.
 */
public class CacheMap implements Copyable, Serializable {
   private transient Entry[] table;
   private transient Entry head;
   private transient Entry tail;
   private transient int count;
   private int threshold;
   private final boolean ignoreCase;

   private static final class Entry {
      final int hash;
      final Object key;
      Object value;
      Entry next;
      Entry before;
      Entry after;

      Entry(int hash, Object key, Object value, Entry next) {
         this.hash = hash;
         this.key = key;
         this.value = value;
         this.next = next;
      }
   }

   public CacheMap() {
      this(16, false);
   }

   public CacheMap(int capacity) {
      this(capacity, false);
   }

   public CacheMap(int capacity, boolean ignoreCase) {
      if(capacity <= 0) {
         capacity = 1;
      }
      this.table = new Entry[capacity];
      this.threshold = (int)(capacity * 0.75F);
      this.ignoreCase = ignoreCase;
   }

   /**
    * The hash of a key, consistent with TypeConverter.valuesEqual under the same ignoreCase flag.
    */
   public static int hash(Object key, boolean ignoreCase) {
      if(key == null) {
         return 0;
      } else if(key instanceof String || key instanceof DottedName) {
         String text = key.toString();
         return ignoreCase ? text.toLowerCase(java.util.Locale.ROOT).hashCode() : text.hashCode();
      } else if(key instanceof byte[]) {
         return java.util.Arrays.hashCode((byte[])key);
      } else if(key instanceof char[]) {
         return java.util.Arrays.hashCode((char[])key);
      } else if(key instanceof int[]) {
         return java.util.Arrays.hashCode((int[])key);
      } else if(key instanceof short[]) {
         return java.util.Arrays.hashCode((short[])key);
      } else if(key instanceof Object[]) {
         Object[] values = (Object[])key;
         int h = 1;
         for(int i = 0; i < values.length; ++i) {
            h = 31 * h + hash(values[i], ignoreCase);
         }
         return h;
      }
      return key.hashCode();
   }

   private Entry findEntry(Object key) {
      int h = hash(key, this.ignoreCase);
      for(Entry e = this.table[(h & 0x7FFFFFFF) % this.table.length]; e != null; e = e.next) {
         if(e.hash == h && (e.key == key || key != null && e.key != null && TypeConverter.valuesEqual(e.key, key, this.ignoreCase))) {
            return e;
         }
      }
      return null;
   }

   public boolean isOrdered() {
      return this.ignoreCase;
   }

   public int size() {
      return this.count;
   }

   public boolean isEmpty() {
      return this.count == 0;
   }

   /**
    * The average number of entries per bucket chain, at least 1.
    */
   public int averageSize() {
      int used = 0;
      for(int i = 0; i < this.table.length; ++i) {
         if(this.table[i] != null) {
            ++used;
         }
      }
      return used == 0 ? 1 : Math.max(1, this.count / used);
   }

   public synchronized boolean containsKey(Object key) {
      return this.findEntry(key) != null;
   }

   public synchronized Object get(Object key) {
      Entry e = this.findEntry(key);
      return e == null ? null : e.value;
   }

   public synchronized Object find(Object key) {
      return this.get(key);
   }

   /**
    * Reads the value of a key, waiting up to timeout ms while it is a PendingLock that has not
    * expired. An expired PendingLock is dropped and null returned.
    */
   public Object getWaiting(Object key, int timeout) {
      long end = System.currentTimeMillis() + timeout;
      synchronized(this) {
         while(true) {
            Object value = this.get(key);
            if(!(value instanceof PendingLock)) {
               return value;
            }
            if(((PendingLock)value).isExpired()) {
               this.remove(key);
               return null;
            }
            long left = end - System.currentTimeMillis();
            if(left <= 0L) {
               return value;
            }
            try {
               this.wait(Math.min(left, 5L));
            } catch (InterruptedException e) {
               return value;
            }
         }
      }
   }

   public Object getWithTimeout(Object key, int timeout) {
      return this.getWaiting(key, timeout);
   }

   public Object lookup(Object key, int timeout) {
      return this.getWaiting(key, timeout);
   }

   public synchronized Object put(Object key, Object value) {
      Entry e = this.findEntry(key);
      if(e != null) {
         Object previous = e.value;
         e.value = value;
         this.notifyAll();
         return previous;
      }
      if(this.count >= this.threshold) {
         this.rehash();
      }
      int h = hash(key, this.ignoreCase);
      int index = (h & 0x7FFFFFFF) % this.table.length;
      e = new Entry(h, key, value, this.table[index]);
      this.table[index] = e;
      e.before = this.tail;
      if(this.tail == null) {
         this.head = e;
      } else {
         this.tail.after = e;
      }
      this.tail = e;
      ++this.count;
      this.notifyAll();
      return null;
   }

   public Object putValue(Object key, Object value) {
      return this.put(key, value);
   }

   /**
    * Puts the value only when the key is absent; returns the value already there, or null.
    */
   public synchronized Object putIfAbsent(Object key, Object value) {
      Entry e = this.findEntry(key);
      if(e != null) {
         return e.value;
      }
      this.put(key, value);
      return null;
   }

   public boolean putIfNew(Object key, Object value) {
      return this.putIfAbsent(key, value) == null;
   }

   /**
    * Puts an object under itself.
    */
   public Object add(Object value) {
      return this.put(value, value);
   }

   public Object register(Object value) {
      return this.put(value, value);
   }

   private void rehash() {
      Entry[] old = this.table;
      int capacity = old.length * 2 + 1;
      Entry[] grown = new Entry[capacity];
      for(int i = 0; i < old.length; ++i) {
         for(Entry e = old[i]; e != null; ) {
            Entry next = e.next;
            int index = (e.hash & 0x7FFFFFFF) % capacity;
            e.next = grown[index];
            grown[index] = e;
            e = next;
         }
      }
      this.table = grown;
      this.threshold = (int)(capacity * 0.75F);
   }

   public synchronized Object remove(Object key) {
      int h = hash(key, this.ignoreCase);
      int index = (h & 0x7FFFFFFF) % this.table.length;
      for(Entry prev = null, e = this.table[index]; e != null; prev = e, e = e.next) {
         if(e.hash == h && (e.key == key || key != null && e.key != null && TypeConverter.valuesEqual(e.key, key, this.ignoreCase))) {
            if(prev == null) {
               this.table[index] = e.next;
            } else {
               prev.next = e.next;
            }
            if(e.before == null) {
               this.head = e.after;
            } else {
               e.before.after = e.after;
            }
            if(e.after == null) {
               this.tail = e.before;
            } else {
               e.after.before = e.before;
            }
            --this.count;
            this.notifyAll();
            return e.value;
         }
      }
      return null;
   }

   public Object delete(Object key) {
      return this.remove(key);
   }

   public Object release(Object key) {
      return this.remove(key);
   }

   /**
    * Removes the oldest entry.
    */
   public synchronized Object evict() {
      return this.head == null ? null : this.remove(this.head.key);
   }

   public synchronized void clear() {
      for(int i = 0; i < this.table.length; ++i) {
         this.table[i] = null;
      }
      this.head = this.tail = null;
      this.count = 0;
      this.notifyAll();
   }

   public void releaseAll() {
      this.clear();
   }

   public synchronized Object[] keys() {
      Object[] keys = new Object[this.count];
      int i = 0;
      for(Entry e = this.head; e != null; e = e.after) {
         keys[i++] = e.key;
      }
      return keys;
   }

   public synchronized Object[] values() {
      Object[] values = new Object[this.count];
      int i = 0;
      for(Entry e = this.head; e != null; e = e.after) {
         values[i++] = e.value;
      }
      return values;
   }

   public Object[] keysArray() {
      return this.keys();
   }

   public Object[] snapshot() {
      return this.keys();
   }

   public Object[] entries() {
      return this.keys();
   }

   public Object[] valuesArray() {
      return this.values();
   }

   public Object[] toArray() {
      return this.values();
   }

   /**
    * The keys and the values in insertion order: [0] the keys, [1] the values.
    */
   public synchronized Object[][] getEntries() {
      return new Object[][]{this.keys(), this.values()};
   }

   public Object[][] toArrays() {
      return this.getEntries();
   }

   /**
    * The first key whose value equals value, or null.
    */
   public synchronized Object keyOf(Object value) {
      for(Entry e = this.head; e != null; e = e.after) {
         if(TypeConverter.valuesEqual(value, e.value, this.ignoreCase)) {
            return e.key;
         }
      }
      return null;
   }

   /**
    * Adds to list every key whose value equals value.
    */
   public synchronized void collectKeys(ObjectList list, Object value) {
      for(Entry e = this.head; e != null; e = e.after) {
         if(e.value != null && TypeConverter.valuesEqual(e.value, value, this.ignoreCase)) {
            list.add(e.key);
         }
      }
   }

   @Override
   public synchronized Object clone() {
      CacheMap copy = new CacheMap(Math.max(this.table.length, 1), this.ignoreCase);
      for(Entry e = this.head; e != null; e = e.after) {
         copy.put(e.key, e.value);
      }
      return copy;
   }

   @Override
   public synchronized Object deepCopy() {
      CacheMap copy = new CacheMap(Math.max(this.table.length, 1), this.ignoreCase);
      for(Entry e = this.head; e != null; e = e.after) {
         copy.put(e.key, TypeConverter.copyValueDeep(e.value));
      }
      return copy;
   }

   private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
      out.defaultWriteObject();
      Object[][] entries = this.getEntries();
      out.writeInt(entries[0].length);
      for(int i = 0; i < entries[0].length; ++i) {
         out.writeObject(entries[0][i]);
         out.writeObject(entries[1][i]);
      }
   }

   private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
      in.defaultReadObject();
      int n = in.readInt();
      this.table = new Entry[Math.max(16, n * 2)];
      this.threshold = (int)(this.table.length * 0.75F);
      for(int i = 0; i < n; ++i) {
         this.put(in.readObject(), in.readObject());
      }
   }
}
