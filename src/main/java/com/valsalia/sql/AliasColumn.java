/*
 * A column of a joined table that stands for another column, keeping it as source and taking its
 * name and SQL type.
 */
package com.valsalia.sql;

import com.valsalia.msg.QualifiedName;

class AliasColumn extends Column {
   protected Column source;

   AliasColumn(JoinedTable jt, QualifiedName name, int index, Column rc) {
      super(jt, name, index, rc.getName(), rc, rc.getSqlType());
      source = rc;
      // The source's label is copied only when it differs from the source's name.
      if (!rc.getLabel().equals(rc.getName())) {
         setLabel(rc.getLabel());
      }
   }
}
