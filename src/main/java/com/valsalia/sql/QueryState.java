/*
 * Holds per-query resources tied to a statement state: open tables, a change-tracker cache and
 * subquery values. release frees each one and clears its field, so a second call finds nothing
 * left to free. finalize calls release(-1).
 */
package com.valsalia.sql;

import com.valsalia.global.ChangeTracker;

class QueryState {
   protected AbstractMetaData[] tables;

   protected ConnectByClause schema;

   protected ChangeTracker cache;

   protected StatementState owner;

   protected SubqueryValue indexes[];

   protected QueryState(StatementState owner) {
      this.owner = owner;
      cache = new ChangeTracker(10, true);
   }

   @Override
   protected void finalize() {
      release(-1);
   }

   protected void release(int style) {
      if (tables != null) {
         CursorUtil.closeAll(tables, style);
         tables = null;
      }
      if (cache != null) {
         cache.clear();
         cache = null;
      }
      if (indexes != null) {
         // Null entries are skipped; each other entry is released and then cleared.
         for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] != null) {
               indexes[i].release(style);
               indexes[i] = null;
            }
         }
         indexes = null;
      }
      owner = null;
   }
}
