/*
 * Holds a rollback to a named savepoint and adds the command's parts to the SQL fragment list
 * before the base class adds its own.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class RollbackSavepointStatement extends SqlCommand {
   String savepoint;

   protected RollbackSavepointStatement(String savepoint) {
      type = 146;
      this.savepoint = savepoint;
   }

   @Override
   protected void writeSql(ObjectList sql) {
      sql.add(new Object[]{"ROLLBACK", "SAVEPOINT", savepoint, name});
      super.writeSql(sql);
   }

}
