package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.ValueCodec;
import com.valsalia.global.FlagSet;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An index that a table keeps up to date through its ParameterDispatcher: for each row change the
 * dispatcher evaluates the listener's source expression (when its filter holds) and hands the
 * value over, accept for a new value and update for the value that goes away. Queries then ask
 * search for the rows whose value meets a condition. prepared is set once the listener was filled
 * from the rows already in the table; active is cleared when it stopped following changes.
 */
public abstract class IndexListener {
	public boolean prepared;
	protected boolean active = true;

	/** The expression whose value is indexed (an Object[] for several columns). */
	protected abstract Object getSource();

	/** The condition a row must meet to be indexed, or null. */
	protected Object getFilter() {
		return null;
	}

	/** Adds value for row. */
	protected abstract void accept(Object value, int row, int level, String charset) throws SQLException;

	/** Removes value for row. */
	protected abstract void update(Object value, int row, int level, String charset) throws SQLException;

	/** Rows whose value meets condition against values. */
	protected abstract FlagSet search(BinaryOperation condition, Object[] values, int cachePages) throws SQLException;

	/** Rows holding value. */
	protected abstract int run(Object value, int cachePages, String charset) throws SQLException;

	/** Stops following changes and drops what was collected. */
	protected abstract void reset();

	/** Bit 1 always; 256 while active, 128 after reset. */
	public int getResultCode() {
		return 1 | (active ? 256 : 128);
	}

	/** Sortable bytes of value. */
	public byte[] toBytes(Object value, int level, String charset) throws SQLException {
		return encodeValue(this, value, level, charset);
	}

	/** The key columns: the source expressions. */
	public Object getKeyColumns() {
		return getSource();
	}

	/** Descending flag of each key column, or null when all ascend. */
	public Object getSortOrders() {
		return null;
	}

	/** Count of key columns. */
	public int count() {
		Object source = getSource();
		return source instanceof Object[] ? ((Object[]) source).length : 1;
	}

	protected static byte[] encodeValue(IndexListener listener, Object value, int level, String charset) throws SQLException {
		if (value == null)
			return new byte[0];
		return ValueCodec.valueToNewBytes(typeOf(value), value, charset);
	}

	static int typeOf(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return Types.INTEGER;
		if (value instanceof Long)
			return Types.BIGINT;
		if (value instanceof Number)
			return Types.DOUBLE;
		if (value instanceof Boolean)
			return Types.BOOLEAN;
		if (value instanceof java.sql.Date)
			return Types.DATE;
		if (value instanceof java.sql.Time)
			return Types.TIME;
		if (value instanceof java.util.Date)
			return Types.TIMESTAMP;
		if (value instanceof byte[])
			return Types.BINARY;
		return Types.VARCHAR;
	}
}
