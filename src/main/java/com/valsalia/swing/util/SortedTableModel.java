package com.valsalia.swing.util;

import java.util.Comparator;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * An esay SortedTableModel Demo
 * Users can build a better one base on this
 */
public class SortedTableModel extends DefaultTableModel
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
            java.util.Arrays.sort( sortKeys, comparator );
        }
        for( int i=0; i<rowMap.length; i++ )
        {
            rowMap[i] = sortKeys[i].row;
        }
    }

    public SortedTableModel(TableModel model, int sortColumn)
    {
        super();
        this.model = model;
        this.sortColumn = sortColumn;
    }

    public SortedTableModel(TableModel model, int sortColumn, Comparator comparator)
    {
        super();
        this.model = model;
        this.sortColumn = sortColumn;
        this.comparator = comparator;
    }


    @Override
    public int getRowCount()
    {
        return model.getRowCount();
    }


    @Override
    public int getColumnCount()
    {
        return model.getColumnCount();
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
        return rowMap[row];
    }

    private class SortKey
    {
        Object value;
        int row;
        SortKey( Object value, int row )
        {
            this.value = value;
            this.row = row;
        }
    }

}
