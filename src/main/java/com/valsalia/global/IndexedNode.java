/*
 * Cache node that also carries an integer level beside key, value, next.
 */
package com.valsalia.global;

class IndexedNode extends CacheNode {
   int level;

   protected IndexedNode(int key, Object value, CacheNode next) {
      super(key, value, next);
   }
}
