/*
 * Bookkeeping for a cursor: a size, an item list and a mutex. isEmpty checks the list while
 * holding its lock, while getSize reads the field without locking.
 */
package com.valsalia.sql;

import com.valsalia.global.Mutex;
import com.valsalia.global.ObjectList;

class CursorState {
   protected int size;

   protected ObjectList items = new ObjectList();

   protected Mutex mutex = new Mutex();

   protected final int getSize() {
      return size;
   }

   protected final boolean isEmpty() {
      synchronized (items) {
         return items.size() == 0;
      }
   }
}
