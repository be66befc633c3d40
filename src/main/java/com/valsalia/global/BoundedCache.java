/*
 * An int-keyed hash table that counts hits per entry and limits how many entries it keeps. Each
 * successful get raises the entry's level and the running usedBytes total, and remove and eviction
 * subtract from it, so usedBytes tracks the sum of levels. When put finds more than maxEntries
 * entries, it either clears the table or lowers every level by the average hit count, dropping
 * entries that reach zero or below. The public get, put, remove and clear are synchronized on the
 * cache.
 */
package com.valsalia.global;

public class BoundedCache extends IntHashtable {
  /**
   * The capacity of this cache, in number of entries.
   */
  int maxEntries;

  private int usedBytes = 0;// total of the entries' hit counts

  public BoundedCache(final int initCapacity, int maxEntries) {
    super(initCapacity);
    // Smaller values are raised, so new BoundedCache(16, 10) still holds up to 100 entries before
    // evicting.
    if (maxEntries < 100) {
      maxEntries = 100; // At least 100 entries.
    }
    this.maxEntries = maxEntries;
  }

  @Override
  public synchronized Object get(final int w) {
    // Masking the sign bit keeps the bucket index non-negative for negative keys, because Java's %
    // keeps the dividend's sign.
    int index = (w & 0x7FFFFFFF) % table.length;
    for (CacheNode node = table[index]; node != null; node = node.next) {
      if (node.key == w) {
        ((IndexedNode) node).level++;
        ++usedBytes;
        return node.value;
      }
    }
    return null;
  }

  @Override
  public synchronized Object put(final int key, final Object value) {
    // The size check runs before the key lookup, so even replacing an existing key can trigger
    // eviction. With fewer hits than allowed entries everything is dropped; otherwise each level
    // is cut by usedBytes / maxEntries, e.g. 350 hits and 100 entries gives 3, removing levels up
    // to 3 and turning a level of 7 into 4.
    if (getCount() > maxEntries) {
      if (usedBytes < maxEntries) {
        clear();
      } else {
        // reduce each level to arrive at average.
        evictBytes(usedBytes / maxEntries);
      }
    }
    int index = (key & 0x7FFFFFFF) % table.length;

    // Look for existing entry with specified key.
    for (CacheNode node = table[index]; node != null; node = node.next) {
      // Replacing keeps the node's level, so its hit count carries over to the new value.
      if (node.key == key) { // Existing entry found, replace.
        final Object ret = node.value;
        node.value = value;
        return ret;
      }
    }

    // If we need to rehash...
    if (count >= threshold) {
      // Rehashing changes table.length, so the index must be recomputed before the new node is
      // linked in.
      rehash();
      index = (key & 0x7FFFFFFF) % table.length;
    }
    final IndexedNode e = new IndexedNode(key, value, table[index]); // new
                                                                      // entry
    table[index] = e;
    ++count;
    return null;
  }

  @Override
  public synchronized Object remove(final int key) {
    if (count > 0) {
      final int index = (key & 0x7FFFFFFF) % table.length;
      for (CacheNode prev = null, node = table[index]; node != null; 
                                                        prev = node, node = node.next) {
        if (node.key == key) {
          if (prev != null) {
            prev.next = node.next;
          } else {
            table[index] = node.next;
          }
          count--;

          final Object ret = node.value;
          node.value = null;
          // Subtracting the removed entry's level keeps usedBytes equal to the sum of the
          // remaining levels.
          usedBytes -= ((IndexedNode) node).level;
          return ret;
        }
      }
    }
    return null;
  }

  /**
   * Clears this hashtable so that it contains no keys.
   */
  @Override
  public synchronized void clear() {
    super.clear();
    // No entries remain to carry hits, so the total restarts at zero.
    usedBytes = 0;
  }

  /**
   * prev tracks the last kept node in the bucket so removed nodes are spliced out of the chain;
   * usedBytes drops by each removed level or by the amount taken off each kept node.
   */
  private void evictBytes(final int decreaseBytes) {
    for (int i = 0; i < table.length; ++i) {
      for (IndexedNode node = (IndexedNode) table[i], prev = null; node != null; ) {
        if (node.level <= decreaseBytes) { // removing this one
          if (prev == null) {
            table[i] = node.next;
          } else {
            prev.next = node.next;
          }
          --count;
          usedBytes -= node.level;
        } else {
          node.level -= decreaseBytes;
          usedBytes -= decreaseBytes;
          if (prev == null) {
            prev = node;
            table[i] = prev;
          } else {
            prev.next = node;
            prev = node;
          }
        }
        node = (IndexedNode) node.next;
      }
    }
  }
}
