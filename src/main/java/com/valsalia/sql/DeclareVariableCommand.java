/*
 * Describes a DECLARE VARIABLE command (type 155). writeSql adds one row per declared variable,
 * and none when the list is null, before the parent appends its own rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class DeclareVariableCommand extends SqlCommand
{
  protected ObjectList variables;
  protected Object initialValue;

  protected DeclareVariableCommand(ObjectList variables, Object initialValue)
  {
    type = 155;
    this.variables = variables;
    this.initialValue = initialValue;
  }

  @Override
  protected void writeSql(ObjectList list) {
    // Each row holds the action, the object kind, the variable and the command name.
    if (this.variables != null) {
      for (int i = 0; i < this.variables.size(); i++) {
        list.addRow(new Object[] { "DECLARE", "VARIABLE", this.variables.get(i), name });
      }
    }
    super.writeSql(list);
  }
}
