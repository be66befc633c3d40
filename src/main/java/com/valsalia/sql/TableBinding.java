package com.valsalia.sql;

import com.valsalia.global.Describable;
import com.valsalia.global.DriverRegistry;
import java.sql.SQLException;

/**
 * Binds a table to one set of row values and reads column values through it.
 */
public class TableBinding implements ColumnValueSource, Describable {
	/** The table every value is read through. */
	private transient RecordTable table;
	/** Position of the bound values. */
	private transient int paramCount;
	/** The bound row values. */
	private transient Object[] params;

	/** The table behind the binding; fails if the table has been closed. */
	private RecordTable getOpenTable() throws SQLException {
		// Every read goes through this check, so reading through a binding whose table was closed
		// raises an SQLException instead of touching released state.
		if (table.isClosed())
			throw DriverRegistry.newSqlException("Failed to access table "
					+ table.getTableName() + " for it has been closed.",
					393216);
		return table;
	}

	@Override
	public String describe() {
		return table.getTableName();
	}

	/**
	 * Returns the same value as getIndex(); both report the position passed to the last bindParams
	 * call.
	 */
	public int getPosition() {
		return paramCount;
	}

	@Override
	public int getIndex() {
		return paramCount;
	}

	public TableBinding(RecordTable table) {
		this.table = table;
	}

	/**
	 * Points the binding at another set of {@code params}.
	 *
	 * @param paramCount position of the values
	 * @param params the row values
	 */
	public void bindParams(int paramCount, Object[] params) {
		this.paramCount = paramCount;
		this.params = params;
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Asks the table whether the bound values form its null array rather than testing for a
		// null reference, and fails first if the table was closed.
		return getOpenTable().isNullArray(params);
	}

	@Override
	public Object getColumnValue(Column field, int paramCount, String param)
			throws SQLException {
		// Reads the bound row, not the paramCount argument's row; the argument is only passed on
		// to the table.
		return getOpenTable().readValue(params, field, paramCount, param);
	}
}
