/*
 * Presents a JDBC ResultSet, supplied by a subclass through getResultSet, as a row source with
 * named columns and a movable row position. Columns are built from column metadata and looked up
 * by name through an index that is built on first use and dropped whenever the column array
 * changes. The position field starts at -1, before the first row, and is kept in step with the
 * underlying cursor: advance, beforeFirst and afterLast each update both together. Column values
 * are read straight from the result set at its current row.
 */
package com.valsalia.sql;

import com.valsalia.util.ParameterValue;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.DottedName;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnInfo;
import java.sql.ResultSet;
import java.sql.SQLException;

abstract class AbstractRowSet extends ArrayStatement {
   private Column columns[];

   /**
    * Built from columns on the first findColumn call and set back to null whenever columns
    * changes, so it is rebuilt on the next lookup.
    */
   private transient ChangeTracker columnIndex = null;

   /**
    * Zero-based current row: -1 is before the first row, and the row count is after the last.
    */
   private transient int position = -1;

   protected abstract ResultSet getResultSet() throws SQLException;

   protected AbstractRowSet(String name, StorageConfig cb) {
      super(name, cb);
      params = new ParameterBuffer();
      params.putIndex("RECNO()", -2);
      params.putIndex("_rowid_", -1);
   }

   @Override
   protected void releaseResources(int style) throws SQLException {
      // The cursor is closed and nulled, so a repeated release finds nothing left to close.
      if (cursor != null) {
         cursor.close();
         cursor = null;
      }
      params = null;
   }

   protected void addColumn(ColumnInfo meta) {
      // The ordinal is the current column count, or zero when no column array exists yet.
      Column rc = new Column(this, this, columns == null ? 0 : columns.length, meta.getName(), meta, meta.getSqlType());
      rc.setLabel(meta.getLabel());
      if (columns == null) {
         columns = new Column[] { rc };
      } else {
         columns = (Column[]) ArrayUtil.append(columns, rc);
      }
      // The lookup no longer matches the grown array, so it is discarded.
      columnIndex = null;
   }

   protected void setColumns(Object meta[], boolean aliasFirst, String inputII) {
      columnIndex = null;
      columns = new Column[meta.length];
      for (int i = 0; i < columns.length; i++) {
         ColumnInfo mi = Column.of(meta[i], inputII);
         String name = null;
         // With aliasFirst the label becomes the lookup name, falling back to the plain name when
         // the label is null; the label is kept on the column either way.
         if (aliasFirst) {
            name = mi.getLabel();
         }
         if (name == null) {
            name = mi.getName();
         }
         columns[i] = new Column(this, this, i, name, mi, mi.getSqlType());
         columns[i].setLabel(mi.getLabel());
      }
   }

   @Override
   protected Column findColumn(DottedName column) throws SQLException {
      if (columns == null) {
         return null;
      }
      if (columnIndex == null) {
         columnIndex = Column.buildLookup(columns);
      }
      int col = columnIndex.indexOf(column);
      Column rc = null;
      if (col < 0) {
         // A name that is not among the columns may still be the _rowid_ pseudo-column, which is
         // answered by a cursor column; any other unknown name gives null.
         if (column.equalsIgnoreCase("_rowid_")) {
            rc = createCursor();
         }
      } else {
         rc = getColumn(col);
      }
      return rc;
   }

   @Override
   protected Column getColumn(int columnIndex) {
      // There is no range check: an index outside 0 to getColumnCount()-1 throws
      // ArrayIndexOutOfBoundsException.
      return columns[columnIndex];
   }

   @Override
   protected int getColumnCount() {
      return columns.length;
   }

   @Override
   public int getRowCount() {
      // An error while counting is reported as an empty row set.
      try {
         return getCount(false);
      } catch (SQLException e) {
         return 0;
      }
   }

   @Override
   public int getCount(boolean update) throws SQLException {
      ResultSet rs = getResultSet();
      // With no result set, a fixed count of 10000000 is returned, so advance treats every
      // position below it as in range.
      if (rs == null) {
         return 10000000;
      }
      return ((AbstractResultSet) rs).getRowCount(update);
   }

   @Override
   public void beforeFirst() throws SQLException {
      // Only a cursor that has moved needs rewinding; a failure to rewind is ignored, and the
      // position is reset regardless.
      if (position >= 0) {
         try {
            getResultSet().beforeFirst();
         } catch (SQLException e) {
            // ignore
         }
      }
      position = -1;
   }

   @Override
   public void afterLast() throws SQLException {
      // The cursor is moved only when not already past the end; a failure is ignored, and the
      // position becomes the row count regardless.
      if (position < getRowCount()) {
         try {
            getResultSet().afterLast();
         } catch (SQLException e) {
            // ignore
         }
      }
      position = getRowCount();
   }

   @Override
   public int getIndex() throws SQLException {
      // One-based row number: position 2 gives row 3, and 0 means before the first row.
      return position + 1;
   }

   @Override
   public byte[] getPositionBytes() throws SQLException {
      return ByteUtil.intToBytes(getIndex());
   }

   @Override
   public boolean seekBytes(byte pos[]) throws SQLException {
      // Reads back the row number written by getPositionBytes and moves to it.
      return moveTo(ByteUtil.readUnsignedArray(pos));
   }

   @Override
   public boolean seekToRow(ParameterValue row) throws SQLException {
      return moveTo(row.getRowNumber());
   }

   private boolean moveTo(int row) throws SQLException {
      // Only forward moves are made, so a target behind the current row rewinds first. Example: at
      // row 4, seeking row 2 calls beforeFirst (row 0), then advance(2).
      if (row < getIndex()) {
         beforeFirst();
      }
      return advance(row - getIndex());
   }

   @Override
   public boolean advance(int delta) throws SQLException {
      // Stepping one past the last counted row asks getCount(true) for a fresh count, so a grown
      // count is picked up before the bounds check. Example: with 5 rows and the cursor at row 5,
      // advance(1) refreshes the count; if it is still 5, i = 5 is out of range, so the cursor
      // goes after the last row and false is returned.
      if (delta == 1 && getIndex() == getRowCount()) {
         getCount(true);
      }
      int i = position + delta;
      // In range, the position and the cursor move together through relative(delta), and its
      // result is returned.
      if (i >= 0 && i < getRowCount()) {
         position = i;
         return getResultSet().relative(delta);
      }
      // Out of range, the cursor is clamped to before the first row or after the last, and the
      // move fails.
      if (i < 0) {
         beforeFirst();
      } else {
         afterLast();
      }
      return false;
   }

   @Override
   public Object getColumnValue(Column rc, int dim, String inputII) throws SQLException {
      // Before the first row there is no value; otherwise the 0-based ordinal is shifted by one
      // because JDBC columns start at 1.
      if (position < 0) {
         return null;
      }
      return getResultSet().getObject(rc.getOrdinal() + 1);
   }
}
