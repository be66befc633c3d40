/*
 * In-memory record set with a movable cursor. Rows are held as lists, copied from a JDBC ResultSet
 * or added directly, and read at the current row by 1-based column index or by case-insensitive
 * name. The cursor is 1-based with 0 meaning before the first row, so a read needs next, first,
 * last or setCursor to place it on a row. When active is false, counts read as zero and every move
 * fails.
 */
package com.valsalia.swing.table;

import com.valsalia.global.ObjectList;
import com.valsalia.util.ArrayOps;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 抽象出来的通用记录集类
 */
public class Recordset {

  protected ObjectList rows;
  protected ObjectList columnNames;
  private int cursor;
  private boolean active = true;

  public Recordset() {
    rows = new ObjectList();
    columnNames = new ObjectList();
    cursor = 0;
  }

  public Recordset(java.sql.ResultSet jdbc) throws SQLException {
    this();
    // Column names come from the metadata as given, then every remaining row is read.
    int cols = jdbc.getMetaData().getColumnCount();
    for (int i = 0; i < cols; i++)
      columnNames.add(jdbc.getMetaData().getColumnName(i + 1));
    fill(jdbc);
  }

  public void fill(java.sql.ResultSet jdbc) throws SQLException {
    final int cols = jdbc.getMetaData().getColumnCount();
    // Reads the ResultSet to its end and appends its rows, so calling it again adds to the rows
    // already held.
    while (jdbc.next()) {
      ObjectList row = new ObjectList();
      for (int i = 0; i < cols; i++)
        row.add(jdbc.getObject(i + 1));
      rows.add(row);
    }
  }

  public String getColumnName(int index1) {
    // Indexes run from 1 to the column count; any other index gives null.
    if (active && index1 > 0 && index1 <= getColumnCount())
      return columnNames.get(index1 - 1).toString();
    else
      return null;
  }

  public void setColumnNames(ObjectList names) {
    columnNames.clear();
    for (int i = 0; i < names.size(); i++)
      addColumn(names.get(i).toString());
  }

  public void addColumn(String colName) {
    // Names are stored upper-cased. Names added by the ResultSet constructor keep their original
    // case, so the by-name lookups ignore case.
    columnNames.add(colName.toUpperCase());
  }

  public int getColumnCount() {
    if (active)
      return columnNames.size();
    else
      return 0;
  }

  public int countRows() {
    if (active)
      return rows.size();
    else
      return 0;
  }

  public int getRowCount() { // same as countRows()
    return countRows();
  }

  public String getString(int index1) {
    Object o = getObject(index1);
    if (o == null) return null;
    return o.toString();
  }

  public Object getObject(int index1) {
    // Reads row cursor-1, so the cursor must be on a row and rows must be ObjectLists. An index of
    // 0 or less gives null.
    if (active && index1 > 0)
      return ((ObjectList) rows.get(cursor - 1)).get(index1 - 1);
    else
      return null;
  }

  public Object getObjectByName(String name) {
    // An unknown name makes indexOfName return -1, so index 0 is asked for and null comes back.
    return getObject(indexOfName(name) + 1);
  }

  private int indexOfName(String name) {
    for (int i = 0; i < columnNames.size(); i++)
      if (name.equalsIgnoreCase(columnNames.get(i).toString()))
        return i;
    return -1;
  }

  public String getStringOrDefault(int index1, String def) {
    String s = getString(index1);
    return s != null ? s : def;
  }

  public String getStringByName(String name) {
    return getStringByNameOrDefault(name, null);
  }

  public String getStringByNameOrDefault(String name, String def) {
    // The same path, -1 + 1 = 0, gives def for an unknown name.
    return getStringOrDefault(indexOfName(name) + 1, def);
  }

  /**
   * Moves the cursor forward one row from its current position.
   */
  public boolean next() {
    return advance();
  }

  public boolean advance() {
    if (!active)
      return false;
    else if (cursor < countRows()) {
      cursor++;
      return true;
    } else
      return false;
  }

  /**
   * Moves the cursor to the first row.
   */
  public boolean first() {
    if (!active)
      return false;
    else if (countRows() == 0)
      return false;
    else {
      // There is at least one row here, so cursor 1 is a valid row.
      cursor = 1;
      return true;
    }
  }

  /**
   * Moves the cursor to the last row.
   */
  public boolean last() {
    if (!active)
      return false;
    else {
      // With no rows this sets cursor 0, before the first row, and still returns true.
      cursor = countRows();
      return true;
    }
  }

  /**
   * Moves the cursor back one row from its current position.
   */
  public boolean previous() {
    return stepBack();
  }

  public boolean stepBack() {
    if (!active)
      return false;
    else if (cursor > 1) {
      cursor--;
      return true;
    } else
      return false;
  }

  /**
   * Moves the cursor before the first row.
   */
  public boolean beforeFirst() {
    if (!active)
      return false;
    else {
      cursor = 0;
      return true;
    }
  }

  public int getCursor() {
    return cursor;
  }

  public boolean setCursor(int cursor) {
    if (!active)
      return false;
    else if (cursor >= 1 && cursor <= rows.size()) {
      this.cursor = cursor;
      return true;
    } else
      return false;
  }

  public void addRow(Object entry) {
    rows.add(entry);
  }

  public void setRow(int index1, Object entry) {
    rows.set(index1 - 1, entry);
  }

  public void removeRow(int index1) {
    rows.remove(index1 - 1);
  }

  public void setValue(int row1, int column1, Object o) {
    ObjectList line = (ObjectList) rows.get(row1 - 1);
    line.put(column1 - 1, o);
  }

  public void saveAll(String indices[][]) {
    // Each row goes to saveRow, which throws here. With one or more rows this fails on the first
    // row unless a subclass overrides saveRow.
    for (int i = 0; i < rows.size(); i++)
      saveRow(indices, i);
  }

  public void saveRow(String indices[][], int index) {
    throw new RuntimeException("saveRowToDb not supported");
  }

  public String[] getColumnNames() {
    String[] names = new String[getColumnCount()];
    for (int i = 0; i < getColumnCount(); i++)
      names[i] = getColumnName(i + 1);
    return names;
  }

  public String[] getCurrentRowStrings() {
    // Null while the cursor is before the first row.
    if (cursor <= 0) return null;
    String[] rowData = new String[getColumnCount()];
    for (int i = 0; i < getColumnCount(); i++)
      rowData[i] = getString(i + 1);
    return rowData;
  }

  public Object[] getCurrentRowObjects() {
    if (cursor <= 0) return null;
    Object[] rowData = new Object[getColumnCount()];
    for (int i = 0; i < getColumnCount(); i++)
      rowData[i] = getObject(i + 1);
    return rowData;
  }

  @Override
  public String toString() {
    return toText(true);
  }

  public String toText(boolean title) {
    // Walks every row from the start, then restores the caller's cursor. Each field ends with a
    // tab, a null field is written as empty, and a newline inside a field is written as a
    // backslash and n, keeping each row on one line.
    int oldCursor = cursor;
    cursor = 0;
    String result = "";
    if (title) {
      for (int i = 0; i < getColumnCount(); i++)
        result += (getColumnName(i + 1) + "\t");
      result += "\n";
    }
    while (next()) {
      for (int i = 0; i < getColumnCount(); i++) {
        String field = getString(i + 1);
        if (field == null)
          result += "\t";
        else {
          char[] aux = ArrayOps.replaceAllChars(field.toCharArray(), "\n".toCharArray(), "\\n".toCharArray());
          result += (new String(aux) + "\t");
        }
      }
      result += "\n";
    }
    cursor = oldCursor;
    return result;
  }
}
