package com.valsalia.swing.util;

import javax.swing.table.DefaultTableModel;

/**
 * 表格委托对象用以交换原有表格的行与列 
 */
public class TransposedTableModel extends DefaultTableModel
{
    /**
     * mode is chosen only in the constructors and decides both the row count and the column names.
     */
    private int mode = 0; // 模式：0: no header 无表头 1: first column as header 第一列为表头 2: specific header 指定表头 columnNames
    private String[] columnNames = null;
    private DefaultTableModel source = null;

    private void setSource(DefaultTableModel tableModel)
    {
        source = tableModel;
    }

    /**
     * 构造
     * 
     * @param tableModel
     *            表格模型 table model to be transposed
     */
    public TransposedTableModel(DefaultTableModel tableModel)
    {
        super();
        setSource(tableModel);
    }

    /**
     * 构造
     * @param tableModel
     *            表格模型 table model
     * @param isFirstColumnHeader
     *            是否使用第一列作为表头 if first column as header
     */
    public TransposedTableModel(DefaultTableModel tableModel, boolean isFirstColumnHeader)
    {
        this(tableModel);
        if (isFirstColumnHeader)
        {
            mode = 1;
        }
    }

    /**
     * 构造
     * @param tableModel
     *            表格模型
     * @param columnHeaders
     *            指定列名 text if specific header
     */
    public TransposedTableModel(DefaultTableModel tableModel, String[] columnHeaders)
    {
        this(tableModel);
        if (columnHeaders != null)
        {
            mode = 2;
            columnNames = columnHeaders;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        // DefaultTableModel's constructor asks for the row count before source is set.
        if (source == null)
        {
            return 0;
        }
        if (mode == 1)
        {
            // In mode 1 the first source column becomes the header, so one row fewer is shown:
            // with 4 source columns, 3 rows are shown.
            return source.getColumnCount() - 1;
        }
        else
        {
            return source.getColumnCount();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        // Each source row becomes one column here.
        return source.getRowCount();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column)
    {
        int offset = 0;
        if (mode == 1)
        {
            offset = 1;
        }
        // 表头模式下跳过原表的第一列
        return source.getValueAt(column, row + offset);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
     */
    public void setValueAt(Object aValue, int row, int column)
    {
        int offset = 0;
        if (mode == 1)
        {
            offset = 1;
        }
        // An edit is written to the source cell that getValueAt reads.
        source.setValueAt(aValue, column, row + offset);
        fireTableCellUpdated(row, column);
    }

    public String getColumnName(int column)
    {
        if (mode == 1)
        {
            // In mode 1 the header of column c is the source value at row c, column 0.
            Object value = source.getValueAt(column, 0);
            if (value != null)
            {
                return value.toString();
            }
            else
            {
                // A null header cell falls back to a numbered name, 1-based, so column 0 gives
                // "Column 1(null)".
                return "Column " + (column + 1) + "(null)";
            }
        }
        else
        {
            if (mode == 2)
            {
                // When fewer names are given than there are columns, the remaining columns get
                // numbered names.
                if (columnNames.length > column)
                {
                    return columnNames[column];
                }
                else
                {
                    return "Column " + (column + 1);
                }
            }
            else
            {
                return "Column " + (column + 1);
            }
        }
    }

}
