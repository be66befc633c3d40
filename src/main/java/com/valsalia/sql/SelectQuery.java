/*
 * Holds the parts of a SELECT command and renders them as descriptive rows. One constructor takes
 * the source table and ordering, after which initSelect adds the columns, conditions and having
 * clauses. initSelect may hand the query to a pivot or sequence source, which returns a
 * replacement. The other constructor wraps a union. writeSql emits rows for the select columns,
 * group columns, output file and union part, then the base class rows.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

class SelectQuery extends SqlCommand {
   protected ObjectList selectColumns;

   protected Object table;

   protected Object alias;

   protected ObjectList groupBy;

   protected ObjectList orderBy;

   protected String outFile;

   protected ObjectList whereClause;

   protected Object[] values;

   protected ObjectList having;

   protected Boolean distinct;

   protected ObjectList havingValue;

   protected ObjectList limit;

   protected Object[] params;

   protected UnionQuery extra;

   protected SelectQuery(Object table, Object alias, ObjectList groupBy, Object order) {
      type = 63;
      this.table = table;
      this.alias = alias;
      this.groupBy = groupBy;
      // The fourth argument is either the ordering list or an output file name; any other type
      // leaves both null.
      if (order instanceof ObjectList) {
         orderBy = (ObjectList) order;
      } else if (order instanceof String) {
         outFile = (String) order;
      }
   }

   protected SelectQuery initSelect(ObjectList selectColumns, Object condition, Object[] values, ObjectList having, Boolean distinct, Object havingCondition) throws SQLException {
      this.selectColumns = selectColumns;
      // The where condition is stored as a list of separate conditions.
      this.whereClause = SqlOps.splitConditions(condition, 1042);
      this.values = values;
      this.having = having;
      // distinct and the having condition are kept only when a having list is given; otherwise
      // they are ignored.
      if (having != null) {
         this.distinct = distinct;
         this.havingValue = SqlOps.splitConditions(havingCondition, 1042);
      }
      // When the single select column is a pivot or sequence source, its result replaces this
      // query, so callers must use the returned object.
      if (selectColumns.size() == 1) {
         Object o = selectColumns.get(0);
         if (o instanceof PivotResultSet) {
            return ((PivotResultSet) o).applyPivot(this);
         }
         if (o instanceof SequenceResultSet) {
            return ((SequenceResultSet) o).prepareQuery(this);
         }
      }
      return this;
   }

   protected SelectQuery(UnionQuery extra) {
      type = 63;
      this.extra = extra;
   }

   protected static void addSourceRow(ObjectList list, SqlCommand command, String operation, Object table, String alias, String savePoint) {
      // Each row holds the operation, "TABLE", the source, the alias and a final slot.
      if (table instanceof ColumnCountExpr) {
         ColumnCountExpr tf = (ColumnCountExpr) table;
         SubqueryRef trs = command.refs[tf.tableIndex];
         // For a subquery without a table name, its SQL text takes the source slot and savePoint
         // the final slot; with a name, the SQL text moves to the final slot.
         if (tf.getTableName() == null) {
            list.add(new Object[] { operation, "TABLE", trs.subQuery.sqlText, alias, savePoint });
         } else {
            list.add(new Object[] { operation, "TABLE", tf.getTableName(), alias, trs.subQuery.sqlText });
         }
      } else if (table instanceof AbstractKeyIndex) {
         list.add(new Object[] { operation, "TABLE", ((AbstractKeyIndex) table).getTableName(), alias, savePoint });
      } else if (table instanceof JoinedTable) {
         ((JoinedTable) table).describeJoin(list, command, operation, alias);
      } else if (table instanceof PivotResultSet) {
         list.add(new Object[] { operation, "TABLE", ((PivotResultSet) table).getTableName(), alias, savePoint });
      } else if (table instanceof SequenceResultSet) {
         list.add(new Object[] { operation, "TABLE", ((SequenceResultSet) table).getTableName(), alias, savePoint });
      } else {
         // Sources of any type not handled above are listed as they are.
         list.add(new Object[] { operation, "TABLE", table, alias, savePoint });
      }
   }

   @Override
   protected void writeSql(ObjectList list) {
      if (selectColumns != null) {
         for (int i = 0; i < selectColumns.size(); i++) {
            // Each select column is described as a source under the query's name, one row per
            // column.
            addSourceRow(list, this, "SELECT", selectColumns.get(i), name, null);
         }
      }
      if (groupBy != null) {
         for (int i = 0; i < groupBy.size(); i++) {
            Object group = groupBy.get(i);
            // A String[] group entry is shown as "*".
            if (group instanceof String[]) {
               group = "*";
            }
            list.add(new Object[] { "SELECT", "COLUMN", group, name });
         }
      }
      if (outFile != null) {
         list.add(new Object[] { "SELECT", "OUTFILE", outFile, name });
      }
      if (extra != null) {
         // The union part appends its own rows under this query's name.
         extra.appendSql(list, name);
      }
      super.writeSql(list);
   }
}
