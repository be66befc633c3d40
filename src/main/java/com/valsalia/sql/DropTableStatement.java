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
      this.commandType = 23;
      this.ifExists = ifExists;
      this.table = table;
   }

   @Override
   protected void appendSql(ObjectList sql) {
      sql.add(new Object[]{"DROP TABLE", "TABLE", table, option});
      super.appendSql(sql);
   }

}
