/*
 * A row set over a result set produced elsewhere. The source is either a live query result set
 * with an optional list of column names, or a clone of a cached table's payload. Columns are set
 * with aliasFirst, so labels become the lookup names. releaseResources runs the base release
 * first, then releases the cached table, closes the result set and closes the owning statement,
 * clearing each field even when its step fails.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ResultSetImpl;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SubqueryResultSet extends AbstractRowSet {
   private CachedTable wrapped;

   private ResultSet resultSet;

   private QueryStatement closeable;

   public SubqueryResultSet(QualifiedName table, ObjectList columns, AbstractResultSet source, QueryStatement closeable, StorageConfig cb, String inputII) throws SQLException {
      super(table.getTableName(), cb);
      setAlias(table.getAlias());
      Object columnInfos[] = source.getColumnInfos();
      // The i-th name relabels the i-th column, so the list must not be longer than the column
      // info array.
      if (columns != null) {
         for (int i = 0; i < columns.size(); i++) {
            ColumnInfo mi = Column.of(columnInfos[i], inputII);
            mi.setLabel((String) columns.get(i));
            columnInfos[i] = mi;
         }
      }
      super.setColumns(columnInfos, true, inputII);
      this.resultSet = source;
      this.closeable = closeable;
   }

   protected SubqueryResultSet(QualifiedName table, CachedTable wrapped, StorageConfig cb, String inputII) throws SQLException {
      super(table.getTableName(), cb);
      setAlias(table.getAlias());
      this.wrapped = wrapped;
      // A clone of the cached payload is used rather than the payload itself.
      ResultSetImpl rs = (ResultSetImpl) ((ResultSetImpl) wrapped.getPayload()).clone();
      super.setColumns(rs.getColumnInfos(), true, inputII);
      resultSet = rs;
   }

   @Override
   protected ResultSet getResultSet() throws SQLException {
      return resultSet;
   }

   @Override
   protected void releaseResources(int mode) throws SQLException {
      super.releaseResources(mode);
      if (wrapped != null) {
         try {
            wrapped.release(6, 0);
         } finally {
            wrapped = null;
         }
      }
      if (resultSet != null) {
         try {
            // A close error is ignored, and the field is cleared in either case.
            resultSet.close();
         } catch (SQLException e) {
            // ignore
         } finally {
            resultSet = null;
         }
      }
      if (closeable != null) {
         try {
            closeable.close();
         } catch (SQLException e) {
            // The return inside catch still runs finally, so closeable is cleared even when close
            // fails.
            return;
         } finally {
            closeable = null;
         }
      }
   }
}
