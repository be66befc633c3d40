/*
 * Describes a CREATE INDEX command and renders it as rows in a list. It writes one row for the
 * table, one for the index file when set and one for each index spec, each tagged with the
 * statement name, followed by the base class rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

class CreateIndexStatement extends SqlCommand {
   protected QualifiedName table;

   protected String indexFile;

   protected Boolean unique;

   protected Object condition;

   protected IndexSpec indexes[];

   protected CreateIndexStatement(Boolean unique, QualifiedName table, String indexFile, Object condition, IndexSpec indexes[]) {
      type = 10;
      this.unique = unique;
      this.table = table;
      this.indexFile = indexFile;
      this.condition = condition;
      this.indexes = indexes;
   }

   @Override
   protected void writeSql(ObjectList list) {
      list.add(new Object[] { "CREATE INDEX", "TABLE", table, name });
      if (indexFile != null) {
         list.add(new Object[] { "CREATE INDEX", "INDEX_FILE", indexFile, name });
      }
      // indexes must not be null; an empty array adds no INDEX rows.
      for (int i = 0; i < indexes.length; i++) {
         list.add(new Object[] { "CREATE INDEX", "INDEX", indexes[i], name });
      }
      super.writeSql(list);
   }
}
