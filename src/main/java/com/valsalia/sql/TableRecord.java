/*
 * Points at one record of a KeyedTable through a key and a position, and reads column values and
 * deletion status through that table. Every table call except describe goes through getOpenTable,
 * which throws once the table is closed.
 */
package com.valsalia.sql;

import com.valsalia.global.Describable;
import com.valsalia.global.DriverRegistry;
import java.sql.SQLException;

public class TableRecord implements ColumnValueSource, Describable {
  private transient KeyedTable table;
  public transient byte[] key;
  private transient Object position;

  private KeyedTable getOpenTable() throws SQLException {
    if (this.table.isClosed()) {
      throw DriverRegistry.newSqlException("Failed to access table " + this.table.getTableName() + " for it has been closed.", 393216);
    } else {
      return this.table;
    }
  }

  @Override
  public String describe() {
    return this.table.getTableName();
  }

  public byte[] getKey() {
    return this.key;
  }

  @Override
  public int getIndex() {
    try {
      // A closed table or any lookup error is reported as index 0.
      return this.getOpenTable().getRecordNumber(this.key);
    } catch (SQLException e) {
      return 0;
    }
  }

  public TableRecord(KeyedTable table) {
    this.table = table;
  }

  public void setPosition(byte[] key, Object position) {
    this.key = key;
    this.position = position;
  }

  protected void setColumn(int pos, Object value) throws SQLException {
    // The bytes read for pos become the key, and the given value is kept as the position.
    this.setPosition(this.getOpenTable().readRecord(null, this.getOpenTable().getHeader(), pos), value);
  }

  @Override
  public boolean isClosed() throws SQLException {
    // Returns true when the table marks the row at the current position as deleted. The position
    // must be a byte array.
    return this.getOpenTable().isRowDeleted((byte[]) this.position);
  }

  @Override
  public Object getColumnValue(Column column, int n, String cName) throws SQLException {
    return this.getOpenTable().fetchValue(this.position, column, n, cName);
  }
}
