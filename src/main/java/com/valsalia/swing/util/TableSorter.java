package com.valsalia.swing.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * An esay SortedTableModel Demo
 * Users can build a better one base on this
 */
public class TableSorter extends DefaultTableModel
{
    private TableModel model = null;
    private int sortColumn = -1;
    private Comparator comparator = null;
    int[] rowMap = null;

    private void sortRows()
    {
        rowMap = new int[model.getRowCount()];
        SortKey[] sortKeys = new SortKey[model.getRowCount()];
        for( int i=0; i<model.getRowCount(); i++ )
        {
            sortKeys[i] = new SortKey( model.getValueAt(
                                           i, sortColumn ), i );
        }
        if( comparator == null )
        {
            java.util.Arrays.sort( sortKeys );
        }
        else
        {
            java.util.Arrays.sort( sortKeys, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    return comparator.compare(((SortKey) a).value, ((SortKey) b).value);
                }
            });
        }
        for( int i=0; i<rowMap.length; i++ )
        {
            rowMap[i] = sortKeys[i].row;
        }
    }

    public TableSorter(TableModel model)
    {
        this(model, -1);
    }

    public TableSorter(TableModel model, int sortColumn)
    {
        this(model, sortColumn, null);
    }

    public TableSorter(TableModel model, int sortColumn, Comparator comparator)
    {
        super();
        this.model = model;
        this.sortColumn = sortColumn;
        this.comparator = comparator;
        // The row order is rebuilt whenever the underlying rows change.
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                rowMap = null;
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
            }
        });
    }

    /**
     * Sorts by a column when its header is clicked.
     */
    public void setTableHeader(final JTableHeader header)
    {
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = header.columnAtPoint(e.getPoint());
                if (column >= 0) {
                    sortColumn = header.getColumnModel().getColumn(column).getModelIndex();
                    rowMap = null;
                    fireTableDataChanged();
                }
            }
        });
    }


    @Override
    public int getRowCount()
    {
        // DefaultTableModel's constructor asks before the model is set.
        return model == null ? 0 : model.getRowCount();
    }


    @Override
    public int getColumnCount()
    {
        return model == null ? 0 : model.getColumnCount();
    }


    @Override
    public Object getValueAt(int row, int column)
    {
        return model.getValueAt( toModelRow(row), column);
    }

    @Override
    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }


    @Override
    public boolean isCellEditable(int row, int column)
    {
        return model.isCellEditable( toModelRow(row), column );
    }


    @Override
    public Class getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    @Override
    public void setValueAt( Object aValue, int row, int column )
    {
        model.setValueAt( aValue, toModelRow(row), column );
    }



    // Maps a sorted (view) row index to the underlying model's row index
    private int toModelRow(int row)
    {
        if (sortColumn < 0) {
            return row;
        }
        if (rowMap == null || rowMap.length != model.getRowCount()) {
            sortRows();
        }
        return rowMap[row];
    }

    private class SortKey implements Comparable
    {
        Object value;
        int row;
        SortKey( Object value, int row )
        {
            this.value = value;
            this.row = row;
        }

        // Nulls come first; values of one comparable class compare naturally, others by text.
        @Override
        public int compareTo(Object other)
        {
            Object v = ((SortKey) other).value;
            if (value == null || v == null) {
                return value == null ? (v == null ? 0 : -1) : 1;
            }
            if (value instanceof Comparable && value.getClass() == v.getClass()) {
                return ((Comparable) value).compareTo(v);
            }
            return value.toString().compareTo(v.toString());
        }
    }

}
