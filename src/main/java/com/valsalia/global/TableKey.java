/*
 * Key object tying a table to an index, with an offset carried alongside, for hash-based lookups.
 */
package com.valsalia.global;

class TableKey {
   protected PositionSeekable table;
   protected int index;
   protected int offset;

   protected TableKey(PositionSeekable table, int index, int offset) {
      this.table = table;
      this.index = index;
      this.offset = offset;
   }

   @Override
   public boolean equals(Object other) {
      if(other instanceof TableKey) {
         TableKey key = (TableKey)other;
         // Equality ignores offset and compares the table by reference; hashCode matches
         // this.
         return this.table == key.table && this.index == key.index;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // The identity hash times 31 plus index: an identity hash of 7 with index 2 gives 219.
      return System.identityHashCode(this.table) * 31 + this.index;
   }
}
