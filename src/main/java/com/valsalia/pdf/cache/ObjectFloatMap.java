package com.valsalia.pdf.cache;

import com.valsalia.global.CacheMap;
import com.valsalia.global.TypeConverter;

/**
 * Chained hash map from object keys to primitive float values; every public accessor is
 * synchronized, and a missing key is reported as Float.NEGATIVE_INFINITY, so that value cannot be
 * told apart from an absent entry.
 */
public class ObjectFloatMap {
  private transient ChainEntry[] table;
  private transient int count;
  private int threshold;
  private float loadFactor;
  private transient int capacity;
  private boolean strict;
  /**
   *
   * @param keys Object[]
   * @return ObjectFloatMap
   */
  public static ObjectFloatMap fromArray(Object[] keys) {
    return fromArray(keys, 0, keys == null ? 0 : keys.length, false);
  }

  /**
   *
   * @param keys Object[]
   * @param strict boolean
   * @return ObjectFloatMap
   */
  public static ObjectFloatMap fromArray(Object[] keys, boolean strict) {
    return fromArray(keys, 0, keys == null ? 0 : keys.length, strict);
  }

  /**
   *
   * @param keys Object[]
   * @param offset int
   * @param count int
   * @return ObjectFloatMap
   */
  public static ObjectFloatMap fromArray(Object[] keys, int offset, int count) {
    return fromArray(keys, offset, count, false);
  }

  /**
   *
   * @param keys Object[]
   * @param offset int
   * @param count int
   * @param strict boolean
   * @return ObjectFloatMap
   */
  public static ObjectFloatMap fromArray(Object[] keys, int offset, int count, boolean strict) {
    // Each key maps to its array index, so a key repeated in the slice keeps the index of its last
    // occurrence; the extra 16 slots leave room before the first rehash.
    ObjectFloatMap map = new ObjectFloatMap(count + 16, strict);
    // count becomes the exclusive end index, e.g. offset 2 and count 3 visit keys[2] through
    // keys[4].
    count += offset;
    for (int x = offset; x < count; ++x) {
      map.put(keys[x], x);
    }
    return map;
  }

  /**
   *
   * @return int
   */
  public synchronized int size() {
    return this.count;
  }

  /**
   *
   * @return boolean
   */
  public boolean isStrict() {
    return this.strict;
  }

  /**
   *
   * @param size int
   * @param factor float
   * @param b boolean
   */
  public ObjectFloatMap(int size, float factor, boolean b) {
    // A negative size falls back to 11 and zero becomes 1, so the table is never empty and the
    // modulo in the lookups never divides by zero.
    if (size < 0) {
      size = 11;
    }
    else if (size == 0) {
      size = 1;
    }
    this.capacity = size;
    // A non-positive or NaN load factor falls back to 0.75; e.g. size 11 gives threshold
    // (int)(11*0.75) = 8.
    if (factor <= 0 || Float.isNaN(factor)) {
      factor = 0.75f;
    }
    this.loadFactor = factor;
    this.table = new ChainEntry[size];
    this.threshold = (int) (size * factor);
    this.strict = b;
  }

  /**
   *
   * @param size int
   * @param strict boolean
   */
  public ObjectFloatMap(int size, boolean strict) {
    this(size, 0.75f, strict);
  }

  /**
   *
   * @param size int
   */
  public ObjectFloatMap(int size) {
    this(size, 0.75f, false);
  }

  /**
   * Grows the table to 2n+1 slots, e.g. 11 to 23, and relinks the existing entries into their new
   * buckets rather than copying them.
   */
  private void rehash() {
    int oldCapacity = this.table.length;
    ChainEntry[] oldMap = this.table;

    int newCapacity = oldCapacity * 2 + 1;
    ChainEntry[] newMap = new ChainEntry[newCapacity];

    this.threshold = (int) (newCapacity * this.loadFactor);
    this.table = newMap;

    for (int i = oldCapacity; i-- > 0; ) {
      for (ChainEntry old = oldMap[i]; old != null; ) {
        ChainEntry e = old;
        old = old.next;

        // The sign bit is masked off so a negative hash still yields a non-negative bucket index.
        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  /**
   *
   * @param key Object
   * @param value float
   * @return float
   */
  public synchronized float put(Object key, float value) {
    // Makes sure the key is not already in the map.
    int hash = hash(key);
    // Equality is decided by TypeConverter.valuesEqual under the strict flag, which must stay
    // consistent with CacheMap.hash for the same flag, or equal keys would land in different
    // buckets.
    int index = (hash & 0x7FFFFFFF) % this.table.length;
    for (ChainEntry e = this.table[index]; e != null; e = e.next) {
      if ( (e.hash == hash) && TypeConverter.valuesEqual(e.key, key, this.strict)) {
        float old = e.value;
        e.value = value;
        return old;
      }
    }

    // The map grows only when a new key is about to be added, never when an existing value is
    // replaced, and the bucket index has to be recomputed against the new table length.
    if (this.count >= this.threshold) {
      // Rehash the map if the threshold is exceeded
      rehash();
      index = (hash & 0x7FFFFFFF) % this.table.length;
    }

    // Creates the new entry.
    ChainEntry e = new ChainEntry(hash, key, value, this.table[index]);
    this.table[index] = e;
    ++this.count;
    // Returns the previous value, or NEGATIVE_INFINITY when the key was new.
    return Float.NEGATIVE_INFINITY;
  }

  /**
   *
   * @param key Object
   * @param value float
   * @return float
   *
   */
  public synchronized float putIfAbsent(Object key, float value){
    // Makes sure the key is not already in the map.
    int hash = hash(key);
    // Unlike put, an existing value is left unchanged and returned.
    int index = (hash & 0x7FFFFFFF) % this.table.length;
    for (ChainEntry e = this.table[index]; e != null; e = e.next) {
      if ( (e.hash == hash) && TypeConverter.valuesEqual(e.key, key, this.strict)) {
        float old = e.value;
        return(old);
      }
    }

    if (this.count >= this.threshold) {
      // Rehash the map if the threshold is exceeded
      rehash();
      index = (hash & 0x7FFFFFFF) % this.table.length;
    }
    // Creates the new entry.
    ChainEntry e = new ChainEntry(hash, key, value, this.table[index]);
    this.table[index] = e;
    ++this.count;
    return Float.NEGATIVE_INFINITY;

  }

  /**
   *
   * @param t ObjectFloatMap
   *
   */
  public synchronized void putAll(ObjectFloatMap t) {
    // Entries are copied one by one through put, so keys from t overwrite matching keys here and
    // are compared under this map's strict flag, not t's.
    for (int i = 0; i < t.table.length; ++i) {
      ChainEntry e = t.table[i];
      while (e != null) {
        this.put(e.key, e.value);
        e = e.next;
      }
    }
  }

  /**
   * Empties the buckets but keeps the current capacity and threshold.
   */
  public synchronized void clear() {
    int count = this.count;
    if (count > 0) {
      int length = this.table.length;
      while (--length >= 0) {
        this.table[length] = null;
      }
      this.count = 0;
    }
  }

  private int hash(Object key) {
    return CacheMap.hash(key, this.strict);
  }

  /**
   *
   * @param key Object
   * @return float
   *
   */
  public synchronized float get(Object key) {
    // An empty map returns the miss value without hashing the key.
    if (this.count > 0) {
      int hash = hash(key);
      int index = (hash & 0x7FFFFFFF) % this.table.length;
      for (ChainEntry e = this.table[index]; e != null; e = e.next) {
        if ( (e.hash == hash) && TypeConverter.valuesEqual(e.key, key, this.strict)) {
          // In strict mode a matching String key is replaced by the caller's instance, so later
          // identity checks succeed; the entry's hash and bucket do not change.
          if (this.strict && e.key != key && e.key instanceof String) {
            e.key = key;
          }
          return e.value;
        }
      }
    }
    return Float.NEGATIVE_INFINITY;
  }

  /**
   *
   * @param value int
   * @return Object
   *
   */
  public synchronized Object keyOf(int value) {
    // Linear scan over all buckets that returns the first match in bucket order; the int argument
    // is widened to float before comparison.
    if (this.count > 0) {
      for (int x = 0; x < this.table.length; ++x) {
        for (ChainEntry e = this.table[x]; e != null; e = e.next) {
          if (e.value == value) {
            return e.key;
          }
        }
      }
    }
    return null;
  }

  /**
   *
   * @param key Object
   * @return float
   *
   */
  public synchronized float remove(Object key) {
    int hash = hash(key);
    int index = (hash & 0x7FFFFFFF) % this.table.length;
    for (ChainEntry e = this.table[index], prev = null; e != null; prev = e, e = e.next) {
      if ( (e.hash == hash) && TypeConverter.valuesEqual(e.key, key, this.strict)) {
        if (prev != null) {
          prev.next = e.next;
        }
        else {
          this.table[index] = e.next;
        }
        --this.count;
        return e.value;
      }
    }
    return Float.NEGATIVE_INFINITY;
  }

  /**
   *
   * @return Object[]
   */
  public synchronized Object[] keys() {
    // The result length equals count, so count must always match the number of chained entries, or
    // the writes below will overflow or leave nulls.
    Object[] keys = new Object[this.count];
    if (this.count > 0) {
      int i = 0;
      for (int m = 0; m < this.table.length; ++m) {
        for (ChainEntry e = this.table[m]; e != null; e = e.next) {
          keys[i++] = e.key;
        }
      }
    }
    return keys;
  }

  /**
   *
   * @return float[]
   */
  public synchronized float[] values() {
    float[] valArray = new float[this.count];
    if (this.count > 0) {
      int i = 0;
      for (int m = 0; m < this.table.length; ++m) {
        for (ChainEntry e = this.table[m]; e != null; e = e.next) {
          valArray[i++] = e.value;
        }
      }
    }
    return valArray;
  }

}
