/*
 * Holds the table named in an UNLOCK TABLE command under type code 13 and adds its fragment to the
 * parts list ahead of the superclass's output.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

class UnlockTableStatement extends SqlCommand {
  protected QualifiedName tableName;

  protected UnlockTableStatement(QualifiedName tableName) {
    type = 13;
    this.tableName = tableName;
  }

  @Override
  protected void writeSql(ObjectList parts) {
    parts.add(new Object[]{"UNLOCK TABLE", "TABLE", this.tableName, name});
    super.writeSql(parts);
  }
}
