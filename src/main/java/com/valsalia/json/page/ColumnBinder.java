/*
 * Holds values for a fixed list of column descriptors in a JSON map and converts each incoming
 * value to its column's SQL type before storing it. Values arrive one at a time through setField,
 * which matches the column name case-insensitively, or in bulk through loadFields, which copies
 * every column present in a JsonNode. Both paths go through setColumnValue, so conversion, null
 * handling and the accept check behave the same either way.
 */
package com.valsalia.json.page;

import com.valsalia.global.CacheMap;
import com.valsalia.global.TypeConverter;
import com.valsalia.json.JsonMap;
import com.valsalia.json.JsonNode;

import java.sql.SQLException;
import java.sql.Types;

public class ColumnBinder extends JsonMap {
    
    private FieldInfo[] columns;
    public FieldInfo[] getColumns() {
        return columns;
    }

	public ColumnBinder(FieldInfo[] columns) {
		super(new CacheMap(10, true));
		this.columns = columns;
	}

    /**
     * Accepts everything, so a column's validate flag has no effect unless a subclass overrides
     * this.
     */
    public boolean accept(String key, Object value) {
    	return true;
    }

    private boolean setColumnValue(FieldInfo col, Object value, String enc) throws SQLException {
    	// Column types other than these four are stored as given, without conversion.
    	switch(col.type) {
			case Types.VARCHAR:
				value = TypeConverter.toStr(value, enc); break;
			case Types.INTEGER:
				value = TypeConverter.toIntegerObject(value, enc); break;
			case Types.FLOAT:
				value = TypeConverter.toFloatObject(value, enc); break;
			case Types.BOOLEAN:
				value = TypeConverter.toBooleanObject(value, enc); break;
    	}
		// A value that converts to null is never stored; the result only reports whether the
		// column already holds a non-null value, so loading null over rotate 0 returns true and
		// keeps 0.
		if(value == null) {
			return getValueOrNull(col.name) != null;
		}
    	if(col.validate && accept(col.name, value) == false) {
    		return false;
    	}
    	// The value is stored under the column's declared name, not the caller's key, so
    	// setField("LEFTMARGIN", ...) lands on "leftMargin".
    	put(col.name, value);
    	return true;
    }

    public boolean setField(String key, Object value, String enc) throws SQLException {
    	FieldInfo[] cols = getColumns();
		if(cols != null) {
	    	for(int i = 0; i < cols.length; i++) {
	    		if(cols[i].name.equalsIgnoreCase(key)) {
	    			return setColumnValue(cols[i], value, enc);
	    		}
	    	}
		}
    	return false;
    }


    public boolean loadFields(Object node, String enc) throws SQLException {
    	boolean result = false;
    	FieldInfo[] cols = getColumns();
    	if(cols != null && node instanceof JsonNode) {
    		JsonNode nd = (JsonNode)node;
    		for(int i = 0; i < cols.length; i++) {
    			Object v = nd.getValue(cols[i].name, true);
    			if(v != null || nd.hasKey(cols[i].name, true)) {
	    			// The non-short-circuit |= handles every column and yields true if any column
	    			// was set or already held a value.
	    			result |= setColumnValue(cols[i], v, enc);
    			}
    		}
    	}
    	return result;
    }
}
