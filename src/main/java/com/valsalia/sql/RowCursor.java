/*
 * Reads rows of a BlobStatement through a keyed row buffer. Most methods cast the inherited row
 * source to BlobStatement and pass it either the buffer held in state or the current row's key,
 * taken from state.slots at state.currentRow. Moving, seeking, reading values and encoding are all
 * delegated this way, so state must be set before any call that reads the current key.
 */
package com.valsalia.sql;

import com.valsalia.util.ParameterValue;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RowCursor extends AbstractRecordSet {
	/** Current position of the cursor. */
	protected transient KeyedRowBuffer state = null;

	/**
	 * @param statement the statement whose rows this cursor reads
	 */
	protected RowCursor(BlobStatement statement, String objs) {
		super(statement, objs);
	}

	@Override
	protected AbstractRowBuffer getResultContext() {
		return this.state;
	}

	/**
	 * A row's position is its table key: 8 bytes, the page and the line's y (PdfFunctions.encodeKey),
	 * which sorted stores keep per row and joins collect as byte keys.
	 */
	@Override
	protected int getCursorWidth() {
		return 8;
	}

	protected int getColumnIndexBase() {
		return -2;
	}

	@Override
	public byte[] getPositionBytes() {
		// Returns the buffer's own slot array, not a copy, so writing into it changes the buffered
		// key.
		return this.state.slots[this.state.currentRow];
	}

	protected byte[] getBlock(byte[] key, int keyCol)
			throws SQLException {
		return ((BlobStatement) this.rowSource).readBlock(key, keyCol);
	}

	@Override
	public int getIndex() throws SQLException {
		// The index comes from the statement looking up the current key, not from a stored
		// counter.
		return ((BlobStatement) this.rowSource)
				.indexOfKey(getPositionBytes());
	}

	@Override
	public void afterLast() throws SQLException {
		((BlobStatement) this.rowSource)
				.moveToEnd(this.state);
	}

	@Override
	public void beforeFirst() throws SQLException {
		((BlobStatement) this.rowSource).moveToFirst(this.state);
	}

	@Override
	public boolean advance(int i) throws SQLException {
		return ((BlobStatement) this.rowSource).moveCursor(this.state, i);
	}

	@Override
	public boolean seekBytes(byte[] key) throws SQLException {
		// Both seek forms search on column 1 through checkKey; seekToRow first takes the
		// parameter's bytes.
		return checkKey(key, 1);
	}

	@Override
	public boolean seekToRow(ParameterValue param)
			throws SQLException {
		return checkKey(param.getBytes(), 1);
	}

	private boolean checkKey(byte[] key, int column)
			throws SQLException {
		return ((BlobStatement) this.rowSource)
				.seekRecord(key, this.state, column);
	}

	@Override
	protected int readLength(int[] blankPosi, ResultSet result)
			throws SQLException {
		return ((BlobStatement) this.rowSource)
				.readLength(blankPosi, result);
	}

	@Override
	protected byte[] buildPacket(int[] positions,
			Object[] values, QueryResult state) throws SQLException {
		return ((BlobStatement) this.rowSource).buildPacket(positions,
				values, state);
	}

	@Override
	protected byte[] encodeValue(byte[] key, Object origin,
			Object[] ordered, Object[] backup, int[] index, boolean strict)
			throws SQLException {
		try {
			// The finally clears the buffer's dirty flag whether encoding returns or throws;
			// checkValue below does the same.
			return ((BlobStatement) this.rowSource).encodeValue(
					key, origin, ordered, backup, index, strict);
		} finally {
			this.state.dirty = false;
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Counts as closed when the statement's key tracker holds the current row's key.
		return ((BlobStatement) this.rowSource).
				getKeyTracker().isTracked(getPositionBytes());
	}

	@Override
	protected boolean checkValue(byte[] key, boolean isReveal)
			throws SQLException {
		try {
			return ((BlobStatement) this.rowSource).checkValue(key,
					isReveal);
		} finally {
			this.state.dirty = false;
		}
	}

	@Override
	public Object getColumnValue(Column field, int paramCount,
			String param) throws SQLException {
		// The field is cast to IndexedParam, so any other kind of Column fails here with a
		// ClassCastException.
		return ((BlobStatement) this.rowSource).getColumnValue(state,
				(IndexedParam) field, paramCount, param);
	}

	@Override
	public boolean isEmptyResult() throws SQLException {
		return ((BlobStatement) this.rowSource).isEmptyKey(getPositionBytes());
	}
}
