/*
 * Read-only Swing table model over a list of rows, each an ObjectList or an Object array. Rows are
 * shown through a map from view column to data column, and the same map picks the column names.
 */
package com.valsalia.swing.table;

import com.valsalia.global.ObjectList;

import javax.swing.table.AbstractTableModel;

public class ArrayTableModel extends AbstractTableModel {
  private String[] columnNames = null;
  private ObjectList rows = null;
  private int[] columnIndexes = null;

  public ArrayTableModel(String[] names, ObjectList values) {
    this(names, values, null);
  }

  public ArrayTableModel(String[] names, ObjectList values, int[] indexes) {
    this.columnNames = names;
    this.rows = values;
    // Without a map, columns show in data order, one per name, and with no names there are no
    // columns. For example, map {2, 0} shows data column 2 first, titled names[2].
    if (indexes == null) {
      if (names != null) {
        columnIndexes = new int[names.length];
        for (int i = 0; i < columnIndexes.length; i++)
          columnIndexes[i] = i;
      } else
        columnIndexes = new int[0];
    } else
      columnIndexes = indexes;
  }

  @Override
  public int getColumnCount() {
    return columnIndexes.length;
  }

  private int toDataColumn(int column) {
    return columnIndexes[column];
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[toDataColumn(column)];
  }

  @Override
  public int getRowCount() {
    // A null row list counts as empty.
    return rows == null ? 0 : rows.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    columnIndex = toDataColumn(columnIndex);
    Object row = rows.get(rowIndex);
    // Rows that are not ObjectList are taken as Object arrays.
    if (row instanceof ObjectList)
      return ((ObjectList) row).get(columnIndex);
    else
      return ((Object[]) row)[columnIndex];
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    int viewColumn = columnIndex;
    columnIndex = toDataColumn(columnIndex);
    Object row = rows.get(rowIndex);
    if (row instanceof ObjectList)
      ((ObjectList) row).replace(columnIndex, aValue);
    else
      ((Object[]) row)[columnIndex] = aValue;
    // Fires with the view column rather than the mapped data column, since the two differ when a
    // custom map is used.
    fireTableCellUpdated(rowIndex, viewColumn);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // No cell is editable, so edits reach setValueAt only through direct calls.
    return false;
  }
}
