/*
 * Swing table model that shows a Recordset through a 0-based view-to-data column map, shifted to
 * the record set's 1-based indexes. It is read-only.
 */
package com.valsalia.swing.table;

import javax.swing.table.DefaultTableModel;

public class RecordsetTableModel extends DefaultTableModel {
  private Recordset recordset = null;
  private int[] columnMap = null;

  public RecordsetTableModel() {
  }

  public RecordsetTableModel(Recordset recordset) {
    this(recordset, null);
  }

  public RecordsetTableModel(Recordset recordset, int[] columnMap) {
    this.recordset = recordset;
    // Without a map, each record set column shows in order; with no record set there are no
    // columns.
    if (columnMap == null) {
      if (recordset != null) {
        this.columnMap = new int[recordset.getColumnCount()];
        for (int i = 0; i < this.columnMap.length; i++)
          this.columnMap[i] = i;
      } else
        this.columnMap = new int[0];
    } else
      this.columnMap = columnMap;
  }

  @Override
  public int getColumnCount() {
    return columnMap.length;
  }

  private int toDataColumn(int column) {
    return columnMap[column];
  }

  @Override
  public String getColumnName(int column) {
    return recordset.getColumnName(toDataColumn(column) + 1);
  }

  @Override
  public int getRowCount() {
    if (recordset == null)
      return 0;
    else
      return recordset.getRowCount();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // Reading a cell moves the shared record set's cursor to that row, so table rendering changes
    // where other callers of the record set stand.
    recordset.setCursor(rowIndex + 1);
    return recordset.getObject(toDataColumn(columnIndex) + 1);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }
}
