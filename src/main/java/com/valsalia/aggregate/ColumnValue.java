/*
 * Stands in for the value of one column, identified by index, in a RowBuffer that is bound later
 * through setResultSet. Until it is bound, evaluate returns the object itself, and the text forms
 * show a placeholder or the fallback name. After binding, each call reads the row buffer's current
 * value, so equals and hashCode, which compare the rendered text, change as the bound row changes.
 */
package com.valsalia.aggregate;

import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.sql.common.JdbcValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ColumnValue implements DeferredValue,Serializable {
	private int columnIndex;
	private DottedName fallback = null;
	private RowBuffer resultSet = null;


	public int getColumnIndex() {
		return columnIndex;
	}

	public ColumnValue(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public DottedName getFallback( ) {
		return fallback;
	}
	public void setFallback( DottedName dn ) {
		fallback = dn;
	}

	public void setResultSet(RowBuffer resultSet) {
		this.resultSet = resultSet;
	}
	
    @Override
    public Object evaluate(int i, String s) throws SQLException{
		try {
			return resultSet.getValue(columnIndex);
		}catch(NullPointerException e) {
			return this;
		}
	}
    
	@Override
	public int getLength(int targetType) throws SQLException{
		return SqlOps.valueLength(resultSet.getValue(columnIndex), targetType);
    }

	@Override
	public Object clone() {
    	// The copy keeps the index and fallback but not the row buffer, so it starts unbound.
    	ColumnValue col = new ColumnValue(columnIndex);
		col.fallback = this.fallback;
		return col;
    }
	@Override
	public String toString() {
		if(resultSet == null) {
			return "?";
		}
		// Gives a null reference, not the text null, when the column value is null; appendTo
		// writes the literal null instead.
		return resultSet.getValue(columnIndex) == null? null:resultSet.getValue(columnIndex).toString();
	}
    @Override
    public StringBuffer appendTo(StringBuffer sb) {
		if(resultSet == null) {
			// An unbound value without a fallback renders as ? followed by the index, for example
			// ?3.
			if (fallback == null ) return sb.append( "?" + columnIndex );
			else return SqlOps.appendValue(sb, this.fallback);
		}
		return resultSet.getValue(columnIndex) == null? sb.append("null"):
			SqlOps.appendValue(sb, this.resultSet.getValue(columnIndex));
    }
    
    @Override
    public int hashCode()
    {
        return appendTo(new StringBuffer()).toString().hashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        else if(obj instanceof DeferredValue)
            return appendTo(new StringBuffer()).toString().equals(
            		((DeferredValue) obj).appendTo(new StringBuffer()).toString() );
        else
            return false;
    }
    
	@Override
	public int getSqlType( )
	{
		try {
			return JdbcValueConverter.getSqlType(this.resultSet.getValue(columnIndex));
		}catch(NullPointerException e) {
			return -80298029;
		}
	}
    /**
     * Writes only the index and the fallback; the row buffer is not written.
     */
    private void writeFields( ObjectOutputStream out )
            throws java.io.IOException
    {
        out.writeInt(columnIndex);
        out.writeObject(fallback);
    }
    private void readFields( ObjectInputStream in )
            throws java.io.IOException, java.lang.ClassNotFoundException
    {
        columnIndex = in.readInt();
        fallback = (DottedName)in.readObject( );
    }

    private static final long FORMAT_VERSION = 2L;

}
