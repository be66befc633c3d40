package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from long keys to objects.
 */
public class LongObjectMap {
   private final HashMap map = new HashMap();

   public LongObjectMap() {
   }

   public LongObjectMap(int capacity) {
   }

   public synchronized Object get(long key) {
      return this.map.get(Long.valueOf(key));
   }

   public Object lookup(long key) {
      return this.get(key);
   }

   public synchronized Object put(long key, Object value) {
      return this.map.put(Long.valueOf(key), value);
   }

   public synchronized Object remove(long key) {
      return this.map.remove(Long.valueOf(key));
   }

   public synchronized int size() {
      return this.map.size();
   }
}
