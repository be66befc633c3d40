package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * Command type 6; the statement text is rebuilt from the sequence name and suffix.
 */
class DropSequenceStatement extends SqlCommand {
  protected QualifiedName sequenceName;
  protected Boolean ifExists;
  protected IntHashtable options;

  protected DropSequenceStatement(Boolean ifExists, QualifiedName sequenceName, IntHashtable options) {
    this.commandType = 6;
    this.ifExists = ifExists;
    this.sequenceName = sequenceName;
    this.options = options;
  }

  @Override
  protected void buildSql(ObjectList parts) {
    parts.add(new Object[]{"DROP SEQUENCE", "SEQUENCE", this.sequenceName, this.suffix});
    super.buildSql(parts);
  }
}
