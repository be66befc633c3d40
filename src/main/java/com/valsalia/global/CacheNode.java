package com.valsalia.global;

/**
 * One entry of an IntHashtable bucket chain.
 */
public class CacheNode {
   public int key;
   public Object value;
   public CacheNode next;

   protected CacheNode(int key, Object value, CacheNode next) {
      this.key = key;
      this.value = value;
      this.next = next;
   }
}
