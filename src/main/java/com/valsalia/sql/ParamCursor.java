package com.valsalia.sql;

import com.valsalia.global.Describable;
import java.sql.SQLException;

/**
 * Reads column values from one set of parameter values of a statement.
 */
public class ParamCursor implements ColumnValueSource,
		Describable {
	/** The statement the values belong to. */
	private transient ArrayStatement statement;

	/** Position of the bound values. */
	public transient int paramCount;

	/** The bound parameter values. */
	private transient Object[] params;

	@Override
	public String describe() {
		return statement.describe();
	}

	public int getPosition() {
		return paramCount;
	}

	@Override
	public int getIndex() {
		return paramCount;
	}

	public ParamCursor(ArrayStatement statement) {
		this.statement = statement;
	}

	/**
	 * Points the cursor at another set of {@code params}.
	 * 
	 * @param paramCount
	 *            position of the values
	 * @param params
	 *            the parameter values
	 */
	public void bindParams(int paramCount, Object[] params) {
		this.paramCount = paramCount;
		this.params = params;
	}

	private ArrayStatement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * Closed means no values are bound; the statement is not consulted.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return this.params == null;
	}

	@Override
	public Object getColumnValue(Column field, int paramCount,
			String param) throws SQLException {
		Object value = null;
		// An ordinal beyond the bound values, or no bound values at all, reads as null instead of
		// failing.
		if (params != null && params.length > field.getOrdinal())
			value = params[field.getOrdinal()];
		return value;
	}
}
