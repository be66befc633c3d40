/*
 * Holds the flag, sequence name and option table of a CREATE SEQUENCE command under type code 6.
 * It adds its own fragment to the parts list before the superclass appends its output.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

class CreateSequenceStatement extends SqlCommand {
  protected QualifiedName sequenceName;
  protected Boolean ifExists;
  protected IntHashtable options;

  protected CreateSequenceStatement(Boolean ifExists, QualifiedName sequenceName, IntHashtable options) {
    type = 6;
    this.ifExists = ifExists;
    this.sequenceName = sequenceName;
    this.options = options;
  }

  @Override
  protected void writeSql(ObjectList parts) {
    parts.add(new Object[]{"CREATE SEQUENCE", "SEQUENCE", this.sequenceName, name});
    super.writeSql(parts);
  }
}
