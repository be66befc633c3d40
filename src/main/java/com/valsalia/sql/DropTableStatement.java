/*
 * Holds a parsed DROP TABLE command with its target table and if-exists flag. It adds the
 * command's parts to the SQL fragment list ahead of whatever the base class adds.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class DropTableStatement extends SqlCommand {
   protected com.valsalia.msg.QualifiedName table;

   protected Boolean ifExists;

   protected DropTableStatement(Boolean ifExists, com.valsalia.msg.QualifiedName table) {
      type = 15;
      this.ifExists = ifExists;
      this.table = table;
   }

   @Override
   protected void writeSql(ObjectList sql) {
      sql.add(new Object[]{"DROP TABLE", "TABLE", table, name});
      super.writeSql(sql);
   }

}
