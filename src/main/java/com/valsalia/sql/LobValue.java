/*
 * Forwards every row operation to the CachedTableCursor held in rowSource: cursor moves, position
 * reads, inserts, updates, deletes and cell reads. Each call passes either the lobHandle buffer or
 * the int block index that getIndex reads through that buffer. Positions travel as byte arrays.
 * getPositionBytes encodes the index with ByteUtil.intToBytes. seekBytes, encodeValue and
 * checkValue decode incoming arrays with ByteUtil.readUnsignedArray before forwarding.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.global.ByteUtil;

/**
 * Every row and LOB operation is forwarded to the owning CachedTableCursor and addressed by the
 * lobHandle buffer or by its block index.
 */
public class LobValue extends AbstractRecordSet {
	/**
	 * Starts null and is shared by all forwarded calls as the cursor state. checkValue writes its
	 * flags field directly, so it has to be set before that call.
	 */
	protected transient ByteColumnBuffer lobHandle = null;
	protected LobValue(com.valsalia.sql.CachedTableCursor resultSet2 ,String s){
		super(resultSet2 , s);
	}     
	/**
	 * @see com.valsalia.sql.AbstractRecordSet#getResultContext()
	 */
	@Override
	protected AbstractRowBuffer getResultContext(){
		// Hands the base class the same buffer instance that beforeFirst, afterLast and advance
		// move.
		return lobHandle;
	}
	@Override
	protected void loadFromStore(com.valsalia.aggregate.SortedRowStore targetStatement, byte[] defaultDataBlock, int index) throws SQLException {
		// Writes the current block index as an int column into defaultDataBlock at position index.
		targetStatement.writeIntColumn((getIndex()), defaultDataBlock, index);
	}
	@Override
	public byte[] getPositionBytes() throws SQLException {
		// Produces the form that seekBytes, encodeValue and checkValue later decode with
		// readUnsignedArray.
		return ByteUtil.intToBytes(getIndex());
	}
	@Override
	public int getIndex() throws SQLException {
		return ((CachedTableCursor) rowSource).getBlockIndex(lobHandle);
	}
	@Override
	public void beforeFirst() {
	    ((CachedTableCursor) rowSource).resetCursor(lobHandle);
	}
	@Override
	public void afterLast() throws SQLException {
	    ((CachedTableCursor) rowSource).moveToEnd(lobHandle);	
	}
	@Override
	public boolean advance(int index) throws SQLException {
		// The index is passed through unchanged, and the cursor's boolean is returned as the
		// result.
		return  ((CachedTableCursor) rowSource).advanceCursor(lobHandle, index);
	}
	@Override
	public boolean seekBytes(byte[] newBlob) throws SQLException {
		// Both seek variants reduce their argument to a row number and then use the same offset of
		// 1.
		return writeAt(ByteUtil.readUnsignedArray(newBlob),1);
	}
	@Override
	public boolean seekToRow(com.valsalia.util.ParameterValue newHandle) throws SQLException {
		return writeAt(newHandle.getRowNumber(),1);
	}
	protected boolean writeAt(int faultyLength, int offset) throws SQLException {
		return ((CachedTableCursor) rowSource).fetchRowAt(faultyLength, lobHandle, offset);
	}
	@Override
	protected byte[] encodeValue(byte[] targetBuffer, Object originalSql,
			Object[] connection, Object[] params, int[] positions, boolean trackChanges) throws SQLException {
		// Returns targetBuffer itself on success and null on failure, so callers can test the
		// result for null.
		return applyUpdate(ByteUtil.readUnsignedArray(targetBuffer), originalSql, connection, params, positions, trackChanges) ? targetBuffer : null;
	}

	@Override
	protected boolean encodeAndCheck(Object originalSql, Object[] connection, Object[] params, int[] positions, boolean trackChanges) throws SQLException {
		// Runs the same update as encodeValue, but for the row at the current position rather than
		// a decoded one.
		return applyUpdate(getIndex(), originalSql, connection, params, positions, trackChanges);
	}

	private boolean applyUpdate(int faultyLength, Object originalSql, Object[] connection, Object[] params, int[] positions, boolean trackChanges) throws SQLException {
		return ((CachedTableCursor) rowSource).updateRow(faultyLength, originalSql, connection, params, positions, trackChanges);
	}

	@Override
	protected int readLength(int[] sections, ResultSet stream) throws SQLException {
		return ((CachedTableCursor) rowSource).loadRows(sections, stream);
	}

	@Override
	protected byte[] buildPacket(int[] types, Object[] rawData, QueryResult format) throws SQLException {
		// Returns the inserted row's int result encoded as bytes, whereas sendPacket discards that
		// result.
		return ByteUtil.intToBytes(((CachedTableCursor) rowSource).insertRow(types, rawData, format));
	}

	@Override
	protected void sendPacket(int[] types, Object[] rawData, QueryResult format) throws SQLException {
		((CachedTableCursor) rowSource).insertRow(types, rawData, format);
	}

	@Override
	protected boolean checkValue(byte[] newData, boolean b) throws SQLException {
        try {
            return writeFlagged(ByteUtil.readUnsignedArray(newData), b);
        }
        finally {
            // The finally block clears the flags whether deleteRow returns normally or throws.
            lobHandle.flags = 0;
        }
	}

	@Override
	protected boolean validate(boolean b) throws SQLException {
		// Deletes the row at the current position.
		return writeFlagged(getIndex(), b);
	}

	private boolean writeFlagged(int faultyLength, boolean rollbackUpdate) throws SQLException {
		return ((CachedTableCursor) rowSource).deleteRow(faultyLength, rollbackUpdate);
	}

	@Override
	public Object getColumnValue(Column column, int ordinal, String defaultValue) throws SQLException {
        // column must be an IndexedParam, otherwise the cast throws ClassCastException.
        return ((CachedTableCursor) rowSource).readCell(lobHandle, (IndexedParam) column, ordinal, defaultValue);
	}
	public boolean isLocked() throws SQLException {
		return ((CachedTableCursor) rowSource).isRowValid(getIndex());
	}
}
