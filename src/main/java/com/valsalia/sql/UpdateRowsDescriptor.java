/*
 * Describes an UPDATE on one table for SQL output. writeSql appends an UPDATE/TABLE entry and one
 * UPDATE/COLUMN entry for every column in each column group, all tagged with this command's name.
 * The base class then adds its own operands. The key value is flattened once, at construction.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.aggregate.SqlOps;

class UpdateRowsDescriptor extends SqlCommand {

    protected QualifiedName tableName;
    protected ObjectList columnGroups;
    protected ObjectList keyValue;

    protected UpdateRowsDescriptor(QualifiedName tableName,ObjectList columnGroups, Object keyValue) {
        super();
        type = 65;
        this.tableName = tableName;
        this.columnGroups = columnGroups;
        this.keyValue = SqlOps.flattenOperand(keyValue,1042);
    }

    @Override
    protected void writeSql(ObjectList operands) {
        operands.add(new Object[]{"UPDATE","TABLE",tableName,name});
        for(int i=0;i<columnGroups.size();i++) {
            // Each group is an Object[] whose first element holds its column list.
            ObjectList columnList = (ObjectList) ((Object[])columnGroups.get(i))[0];
            for(int j=0;j<columnList.size();j++)
                operands.add(new Object[]{"UPDATE","COLUMN",columnList.get(j),name});
        }
        super.writeSql(operands);
    }
}
