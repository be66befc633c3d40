/*
 * Describes a DROP SEQUENCE command (type 22). writeSql adds one row with the action, the object
 * kind "TABLE", the qualified sequence name and the command name, and then calls the parent.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

class DropSequenceCommand extends SqlCommand
{
  protected QualifiedName qualifiedName;
  protected Boolean sequenceFlag;

  protected DropSequenceCommand(Boolean sequenceFlag, QualifiedName qualifiedName)
  {
    type = 22;
    this.sequenceFlag = sequenceFlag;
    this.qualifiedName = qualifiedName;
  }

  @Override
  protected void writeSql(ObjectList list) {
    list.addRow(new Object[] { "DROP SEQUENCE", "TABLE", this.qualifiedName, name });

    super.writeSql(list);
  }
}
