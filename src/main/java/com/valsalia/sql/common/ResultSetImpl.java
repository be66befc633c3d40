/*
 * Serves a fully materialised result: rows is a list of Object[] arrays, and the cursor moves by
 * index over it through moveBy, moveBeforeFirst and moveAfterLast, the three steps the read-only
 * base class builds all navigation on. rowPosition runs from -1, before the first row, to
 * rows.size(), after the last. Custom serialization writes the type, the SQL text, the columns and
 * a fixed number of values per row, and readObject rebuilds the rows and the column lookup from
 * that stream.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ColumnNameList;
import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A read-only ResultSet holding its rows in memory.
 *
 */
public class ResultSetImpl extends ReadOnlyResultSet implements Serializable {

    private ColumnNameList rows = null;

    private transient ColumnInfo[] columns = null;

    private String sql = null;

    private static final long VERSION = 2L;

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    @Override
    public int getRowCount(boolean flag) throws SQLException {
        return rows.size();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return rows.size();
    }

    @Override
    public String getSql() {
        return sql;
    }

    public ResultSetImpl(ColumnInfo[] columns, ColumnNameList rows, String sql) {
        this.columns = columns;
        this.columnInfos = columns;
        this.rows = rows;
        this.sql = sql;
        // Starts before the first row, so the first next() lands on index 0.
        rowPosition = -1;
        columnLookup = ColumnInfo.buildLookup(columns);
    }

    @Override
    public Object clone() {
        // The clone shares the columns, rows and lookup but keeps its own cursor, starting before
        // the first row.
        ResultSetImpl resultSet = new ResultSetImpl(columns, rows, sql);
        resultSet.columnLookup = columnLookup;
        return resultSet;
    }
    
    @Override
    public void close() throws SQLException {
        closed = true;
        columnInfos = null;
        
        rows = null;
        columns = null;
        columnLookup = null;
        resultInfo = null;
    }

    @Override
    protected void moveBeforeFirst() throws SQLException {
        rowPosition = -1;
        currentRow = null;
    }

    @Override
    protected void moveAfterLast() throws SQLException {
        rowPosition = rows.size();
        currentRow = null;
    }

    private void writeObject(ObjectOutputStream out) 
        throws IOException {
        try {
            // A scroll-sensitive type is written as scroll-insensitive; readObject sets
            // scroll-insensitive in any case.
            switch (getType()) {
            case ResultSet.TYPE_SCROLL_SENSITIVE: out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE); break;
            default: out.writeInt(getType());
            }
            out.writeObject(getSql());
        
            int colCount = columns == null ? 0 : columns.length;
            out.writeInt(colCount);
            for (int i=0; i<colCount; i++) {
                out.writeObject(columns[i]);
            }
            
            int rowCount = rows == null ? 0 : rows.size();
            out.writeInt(rowCount);
            // Each row is written as exactly colCount objects so readObject can read fixed-width
            // rows: with 3 columns, a 2-element row gets one trailing null, a 5-element row is cut
            // to its first 3 values and a null row becomes 3 nulls.
            for (int i=0; i<rowCount; i++) {
                Object[] row = (Object[])rows.get(i);
                if (row == null) {
                    //write nulls for all columns of a missing row.
                    for (int j=0; j<colCount; j++) {
                        out.writeObject(null);
                    }
                }
                else if (row.length < colCount) {
                    for (int j=0; j<row.length; j++) {
                        out.writeObject(row[j]);
                    }
                    for (int j=row.length; j<colCount; j++) {
                        out.writeObject(null);
                    }
                }
                else {
                    //(row.length >= colCount)
                    for (int j=0; j<colCount; j++) {
                        out.writeObject(row[j]);
                    }
                }
            }
        }
        catch (NullPointerException ex) {
            // writeObject declares only IOException, so both failures are rethrown as IOException
            // with the original message.
            throw new IOException(ex.getMessage());
        }
        catch (SQLException ex) {
            throw new IOException(ex.getMessage());
        }
    }    

    private void readObject(ObjectInputStream in) 
        throws IOException, ClassNotFoundException {
        // The stored type still has to be read to keep the stream position, even though the next
        // line replaces it.
        setType(in.readInt());
        //a deserialized result set is always scroll insensitive.
        setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        sql = (String)in.readObject();
        
        int colCount = in.readInt();
        columnInfos = columns = new ColumnInfo[colCount];
        for (int i=0; i<colCount; i++) {
            columns[i] = (ColumnInfo)in.readObject();
        }
        
        int rowCount = in.readInt();
        rows = new ObjectList(rowCount);
        for (int i=0; i<rowCount; i++) {
            Object[] row = new Object[colCount];
            for (int j=0; j<colCount; j++) {
                row[j] = in.readObject();
            }
            rows.add(row);
        }
        fetchDirection = ResultSet.FETCH_FORWARD;
        rowPosition = -1;
        // The lookup is not in the stream, so it is rebuilt from the columns just read.
        columnLookup = ColumnInfo.buildLookup(columns);
    }    

    @Override
    protected synchronized boolean moveBy(int offset) throws SQLException {
        ensureOpen();

        // Out-of-range results clamp the cursor: with 3 rows at index 2, moveBy(1) gives 3 and
        // moves after last, and from index 0 moveBy(-2) gives -2 and moves before first; both
        // return false.
        rowPosition += offset;
        if (rowPosition >= 0 && rowPosition < rows.size() ) {
            currentRow = (Object[])rows.get(rowPosition);
            return true;
        }

        if (rowPosition < 0) moveBeforeFirst();
        else moveAfterLast();
        return false;
    }
}
