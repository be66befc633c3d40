/*
 * Command of type 73 that writes one SET VARIABLE entry per variable, and then the parent's
 * commands after them.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class SetVariables extends SqlCommand
{
  protected ObjectList variables;

  protected SetVariables(ObjectList variables)
  {
    type = 73;
    this.variables = variables;
  }

  @Override
  protected void writeSql(ObjectList commands) {
    for (int i = 0; i < this.variables.size(); i++) {
      // Each variable is an Object array, and only its first element is used; every entry also
      // carries the inherited name field.
      Object[] variable = (Object[])this.variables.get(i);
      commands.add(new Object[] { "SET", "VARIABLE", variable[0], name });
    }

    super.writeSql(commands);
  }
}
