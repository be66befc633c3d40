package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * Command type 13; rebuilt as UNLOCK TABLE with the table name and suffix.
 */
class UnlockTableStatement extends SqlCommand {
  protected QualifiedName tableName;

  protected UnlockTableStatement(QualifiedName tableName) {
    this.commandType = 13;
    this.tableName = tableName;
  }

  @Override
  protected void buildSql(ObjectList parts) {
    parts.add(new Object[]{"UNLOCK TABLE", "TABLE", this.tableName, this.suffix});
    super.buildSql(parts);
  }
}
