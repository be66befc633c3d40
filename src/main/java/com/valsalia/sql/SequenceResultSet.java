/*
 * Turns a set of listed columns into rows. For every source row, each non-null listed column
 * yields one output row with that column's value in the start column, its name in the end column,
 * and the other selected items copied through. prepareQuery splits the incoming query into an
 * inner query selecting the pass-through items plus the listed columns, and an outer query that
 * reads from this object. openCursor plans the inner query and builds the result metadata, then
 * getResultSet runs it once and caches the rows. The three must be called in that order, since
 * each uses state the one before sets.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.Cell;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DottedName;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ResultSetImpl;
import java.sql.ResultSet;
import java.sql.SQLException;

class SequenceResultSet extends AbstractRowSet {
  private Object owner;
  private DottedName startColumn;
  private DottedName endColumn;
  private String[] columnNames;
  private SelectQuery queryTemplate;
  private QueryNode cursor;
  private ColumnInfo[] resultColumns;
  private ResultSetImpl resultSet;
  private int[] extraIndexes;
  /**
   * Positions in the output row; they stay -1 until prepareQuery finds or appends the start and
   * end columns.
   */
  private int startColumnIndex = -1;
  private int endColumnIndex = -1;

  protected SequenceResultSet(Object owner, DottedName startColumn, DottedName endColumn, ObjectList columns, String name, StorageConfig config) throws SQLException {
    super(name, config);
    this.owner = owner;
    this.startColumn = startColumn;
    this.endColumn = endColumn;
    this.columnNames = new String[columns.size()];
    columns.toArray(this.columnNames);
  }

  /**
   * Walks the incoming groupBy list. A Cell matching the start or end column (compared
   * case-insensitively by components) records its output position and is removed from the inner
   * query. Other Cells and non-null items become pass-through columns. For example, items [id,
   * val] with start column val give outer columns [id, val, end]: extraIndexes {0},
   * startColumnIndex 1, endColumnIndex 2.
   */
  protected SelectQuery prepareQuery(SelectQuery query) throws SQLException {
    ObjectList outerColumns = new ObjectList(0);
    FlagSet extraPositions = new FlagSet();

    for (int i = 0; i < query.groupBy.size(); ++i) {
      Object item = query.groupBy.get(i);
      if (item instanceof Cell) {
        Cell cell = (Cell) item;
        Cell copy = new Cell(cell.getSource());
        copy.setName(cell.getName());
        outerColumns.add(copy);
        if (!this.startColumn.equalsIgnoreCaseComponents(cell.getSource()) && !this.endColumn.equalsIgnoreCaseComponents(cell.getSource())) {
          extraPositions.add(outerColumns.size() - 1);
        } else {
          if (this.startColumn.equalsIgnoreCaseComponents(cell.getSource())) {
            this.startColumnIndex = outerColumns.size() - 1;
          } else {
            this.endColumnIndex = outerColumns.size() - 1;
          }

          // Removing shifts later items down, so i is decremented to look at the same slot again.
          query.groupBy.removeAt(i);
          --i;
        }
      } else if (item != null) {
        outerColumns.add(new Cell(item.toString()));
        extraPositions.add(outerColumns.size() - 1);
      }
    }

    if (this.startColumnIndex < 0) {
      outerColumns.add(new Cell(this.startColumn));
      this.startColumnIndex = outerColumns.size() - 1;
    }

    if (this.endColumnIndex < 0) {
      outerColumns.add(new Cell(this.endColumn));
      this.endColumnIndex = outerColumns.size() - 1;
    }

    this.extraIndexes = extraPositions.toArray();

    // Listed columns go after the remaining pass-through items, so the cursor returns the extras
    // first and the listed columns last; getResultSet relies on that order.
    for (int i = 0; i < this.columnNames.length; ++i) {
      query.groupBy.add(new Cell(this.columnNames[i]));
    }

    // The owner goes first in the inner query's selectColumns, and the outer query reads from this
    // object as its only source.
    query.selectColumns.insert(0, this.owner);
    this.queryTemplate = query;
    ObjectList sources = new ObjectList(1);
    sources.add(this);
    SelectQuery outerQuery = new SelectQuery(null, null, outerColumns, null);
    outerQuery.selectColumns = sources;
    return outerQuery;
  }

  protected void openCursor(StatementData source, StatementData target, int mode, StorageConfig config) throws SQLException {
    // Plans against a new StatementData built from target. The source parameters are lent for
    // planning and then cleared on source, whether or not planning succeeds.
    target = new StatementData(target);
    try {
      if (source.parameters != null) {
        target.parameters = source.parameters;
      }

      this.cursor = CursorUtil.buildPlan(0, null, this.queryTemplate, target, mode, true, config);
    } finally {
      if (source.parameters != null) {
        source.parameters = null;
      }
    }

    // One metadata slot per pass-through item plus the start and end columns. The pass-through
    // slots take the inner query's leading columns in order.
    this.resultColumns = new ColumnInfo[this.extraIndexes.length + 2];

    for (int i = 0; i < this.extraIndexes.length; ++i) {
      this.resultColumns[this.extraIndexes[i]] = Column.of(target.columns[i], config.context);
    }

    // The name column must be wide enough for the longest listed column name.
    int maxNameLength = 0;

    Column column;
    for (int i = this.extraIndexes.length; i < target.columns.length; ++i) {
      column = (Column) ((Cell) target.columns[i]).getValue();
      int nameLength = column.getName().length();
      if (nameLength > maxNameLength) {
        maxNameLength = nameLength;
      }
    }

    // The start column takes its type, length, precision and scale from the first listed column,
    // so values from the other listed columns are reported under that type.
    column = (Column) ((Cell) target.columns[this.extraIndexes.length]).getValue();
    this.resultColumns[this.startColumnIndex] = new ColumnInfo(null, 9, this.startColumn.getName(), column.getSqlType(), 1, column.getLength(), column.getPrecision(), column.getScale(), config.encoding);
    // Type 12 is java.sql.Types.VARCHAR, sized to the longest listed name; for names a and total,
    // the length is 5.
    this.resultColumns[this.endColumnIndex] = new ColumnInfo(null, 9, this.endColumn.getName(), 12, 0, maxNameLength, 0, 0, config.encoding);
    super.setColumns(this.resultColumns, false, config.encoding);
  }

  // Emits one row per non-null listed column, pairing its value with the column name.
  @Override
  protected ResultSet getResultSet() throws SQLException {
    // The first call runs the cursor, materializes all rows and releases the cursor. Later calls
    // return the cached result set.
    if (this.resultSet == null) {
      AbstractResultSet rows = CursorUtil.buildResultSet(false, this.cursor, new InterruptState(""), null, 0, 0, false, false, this.cursor.statementData.owner.lockManager);
      ObjectList rowList = new ObjectList();
      int columnCount = this.getColumnCount();
      int sourceColumnCount = rows.getColumnCount();
      Object[] row = new Object[columnCount];

      try {
      while (rows.next()) {
        int i;
        for (i = 0; i < this.extraIndexes.length; ++i) {
          row[this.extraIndexes[i]] = rows.getObject(i + 1);
        }

        for (i = 0; i < this.columnNames.length; ++i) {
          // Listed columns are the last columnNames.length source columns. With 5 source columns
          // and 2 names, i = 0 reads column 4 and i = 1 reads column 5.
          row[this.startColumnIndex] = rows.getObject(sourceColumnCount - this.columnNames.length + i + 1);
          if (row[this.startColumnIndex] != null) {
            row[this.endColumnIndex] = this.columnNames[i];
            rowList.add(row);
            // rowList keeps the added array by reference, so the next row is filled in a copy. A
            // null value adds nothing and reuses the current array.
            row = ArrayUtil.copyOf(row);
          }
        }
      }

      } finally {
        rows.close();
      }
      this.resultSet = new ResultSetImpl(this.resultColumns, rowList, this.cursor.statementData.owner.lockManager.encoding);

      try {
        this.cursor.release(-1);
      } finally {
        this.cursor = null;
      }
    }

    return this.resultSet;
  }

  @Override
  protected void releaseResources(int mode) throws SQLException {
    super.releaseResources(mode);
    if (this.cursor != null) {
      try {
        this.cursor.release(mode);
      } finally {
        this.cursor = null;
      }
    }

    if (this.resultSet != null) {
      try {
        this.resultSet.close();
      } catch (SQLException e) {
        return;
      } finally {
        this.resultSet = null;
      }
    }
  }
}
