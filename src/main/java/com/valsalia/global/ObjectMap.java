package com.valsalia.global;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A plain map from objects to objects (keys compared with equals).
 */
public class ObjectMap implements Serializable {
   /**
    * A marker object that stands for "no container" where a map or list is expected.
    */
   public static final Object SENTINEL = new Object();

   private final HashMap map;

   public ObjectMap() {
      this.map = new HashMap();
   }

   public ObjectMap(int capacity) {
      this.map = new HashMap(capacity);
   }

   public int size() {
      return this.map.size();
   }

   public Object get(Object key) {
      return this.map.get(key);
   }

   public Object put(Object key, Object value) {
      return this.map.put(key, value);
   }

   public Object remove(Object key) {
      return this.map.remove(key);
   }

   public void clear() {
      this.map.clear();
   }

   public Object[] keys() {
      return this.map.keySet().toArray();
   }

   /**
    * The values in the same order as keys().
    */
   public Object[] values() {
      Object[] keys = this.keys();
      Object[] values = new Object[keys.length];
      for(int i = 0; i < keys.length; ++i) {
         values[i] = this.map.get(keys[i]);
      }
      return values;
   }
}
