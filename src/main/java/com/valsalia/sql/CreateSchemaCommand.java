/*
 * Describes a CREATE SCHEMA command (type 7). When written, it adds one row giving the action, the
 * object kind, the schema name and the command name, and then lets the parent append its rows.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

class CreateSchemaCommand extends SqlCommand
{
  protected String schemaName;
  protected Boolean schemaFlag;

  protected CreateSchemaCommand(Boolean schemaFlag, String schemaName)
  {
    type = 7;
    this.schemaFlag = schemaFlag;
    this.schemaName = schemaName;
  }

  @Override
  protected void writeSql(ObjectList list) {
    list.addRow(new Object[] { "CREATE SCHEMA", "SCHEMA", this.schemaName, name });

    super.writeSql(list);
  }
}
