/*
 * Carries the plan, key, value, column list, column offsets, column types and cached flag for one
 * table operation. The query state is stored in the inherited statementData field.
 */
package com.valsalia.sql;

class UpdateState extends AbstractTableBase {
    protected transient FilterPlan cursor = null;
    protected transient Object key = null;
    protected transient Object value;
    protected transient Object[] columns = null; 
    protected transient int[] columnOffsets = null;
    protected transient int[] columnTypes = null;
    protected boolean cached = false;
	protected UpdateState(
    		QueryState state, 
    		FilterPlan cursor, 
    		Object key, 
    		Object value, 
    		Object[] columns, 
    		int[] columnOffsets,
    		int[] columnTypes,
    		boolean cached 
    ) {
    	this.statementData = state;
        this.cursor = cursor;
        this.key = key;
        this.value = value;
        this.columns = columns; 
        this.columnOffsets = columnOffsets;
        this.columnTypes = columnTypes;
        this.cached = cached;
    }
    @Override
    protected void release(int cursorStatus){
	   super.release(cursorStatus);
	   // Runs after super.release and drops only some references. key, columnTypes and cached keep
	   // their values.
	   cursor = null;
       value = null;
       columns = null; 
       columnOffsets = null;
    }
}
