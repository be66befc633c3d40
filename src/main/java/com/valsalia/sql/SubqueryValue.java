package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.ObjectList;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The value of a subquery inside an expression: a scalar value, the rows of an IN list, EXISTS, or
 * the rows an ANY / ALL comparison runs over. operatorCode says which (-80298029 for a scalar or
 * column value, 1081 IN, 1082 EXISTS, 1083 ANY, 1084 ALL; after BinaryOperation has taken the
 * quantifier it holds the comparison operator). plan is the query built for it when the statement
 * is planned (CursorUtil.bindTableRefs); execute runs it before the statement's rows are read. A
 * subquery that refers to the enclosing query's row (materialized) is run again each time its value
 * is asked for.
 */
public class SubqueryValue implements DeferredValue {
	protected String sqlText;

	protected SubqueryValue[] children;

	public int operatorCode = -80298029;

	protected QueryNode plan;

	/** A scalar (or single column value) subquery gives at most one row. */
	protected boolean isSingleRow() {
		return operatorCode == -80298029;
	}

	protected boolean materialized;

	private ObjectList rows;

	private boolean cached;

	private InterruptState interrupt;

	private QueryStatement statement;

	private int fetchSize;

	private StorageConfig config;

	protected SubqueryValue(String sqlText) {
		this.sqlText = sqlText;
	}

	/** The subquery values of one level, or null when there are none. */
	protected static SubqueryValue[] fromList(ObjectList list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		final SubqueryValue[] values = new SubqueryValue[list.size()];
		list.toArray(values);
		return values;
	}

	/** The values a query already holds followed by those of the list. */
	protected static SubqueryValue[] concat(SubqueryValue[] values, ObjectList list) {
		final SubqueryValue[] more = fromList(list);
		if (values == null) {
			return more;
		}
		if (more == null) {
			return values;
		}
		final SubqueryValue[] all = new SubqueryValue[values.length + more.length];
		System.arraycopy(values, 0, all, 0, values.length);
		System.arraycopy(more, 0, all, values.length, more.length);
		return all;
	}

	protected static void releaseAll(SubqueryValue[] values, int style) throws SQLException {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					values[i].release(style);
				}
			}
		}
	}

	protected void release(int style) {
		rows = null;
		if (plan != null) {
			plan.release(style);
			plan = null;
		}
	}

	/**
	 * Runs the subquery for the statement about to read its rows. The rows are kept until the next
	 * execute, unless the subquery depends on the enclosing row.
	 */
	protected void execute(boolean update, InterruptState interrupt, QueryStatement statement, int maxRows, int fetchSize,
			StorageConfig config) throws SQLException {
		this.cached = update;
		this.interrupt = interrupt;
		this.statement = statement;
		this.fetchSize = fetchSize;
		this.config = config;
		rows = null;
	}

	/** The rows of the subquery, each an Object[] of its columns (for a subquery in a FROM list). */
	protected ObjectList getRows() throws SQLException {
		return rows();
	}

	private ObjectList rows() throws SQLException {
		if (rows == null || materialized) {
			if (plan == null || statement == null) {
				throw com.valsalia.global.DriverRegistry.newSqlException("Subquery " + sqlText + " hasn't been prepared.", 40960);
			}
			// a subquery on the enclosing row runs again for each row: its plan keeps its tables
			final ResultSet rs = CursorUtil.buildResultSet(cached || materialized, plan, interrupt, statement, 0, fetchSize, false, false, config);
			try {
				final int columns = rs.getMetaData().getColumnCount();
				final ObjectList list = new ObjectList();
				while (rs.next()) {
					final Object[] row = new Object[columns];
					for (int i = 0; i < columns; i++) {
						row[i] = rs.getObject(i + 1);
					}
					list.add(row);
				}
				rows = list;
			} finally {
				rs.close();
			}
		}
		return rows;
	}

	/** The first column of every row, the values of an IN list. */
	public Object[] getColumnValues(int p, String st) throws SQLException {
		final ObjectList list = rows();
		final Object[] values = new Object[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((Object[]) list.get(i))[0];
		}
		return values;
	}

	/** The first count columns of the first row (null values when there is no row), for SET (a, b) = (SELECT ...). */
	public Object[] resolveValues(int count, int p, String st) throws SQLException {
		final ObjectList list = rows();
		final Object[] values = new Object[count];
		if (list.size() > 0) {
			final Object[] row = (Object[]) list.get(0);
			System.arraycopy(row, 0, values, 0, Math.min(count, row.length));
		}
		return values;
	}

	/**
	 * value op ANY (subquery) holds when the comparison holds for one row, value op ALL (subquery)
	 * when it holds for every row; op is operatorCode.
	 */
	public Boolean compareWith(int quantifier, Object value, int p, String st) throws SQLException {
		final ObjectList list = rows();
		final boolean any = quantifier == 1083;
		for (int i = 0; i < list.size(); i++) {
			final Object result = SqlOps.evaluateBinary(operatorCode, value, ((Object[]) list.get(i))[0], p, st);
			final boolean holds = Boolean.TRUE.equals(result);
			if (any && holds) {
				return Boolean.TRUE;
			}
			if (!any && !holds) {
				return Boolean.FALSE;
			}
		}
		return any ? Boolean.FALSE : Boolean.TRUE;
	}

	/** EXISTS (plain true) or NOT EXISTS (plain false). */
	public Boolean exists(boolean plain) throws SQLException {
		return (rows().size() > 0) == plain ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * row IN (subquery) with op 1036, row NOT IN (subquery) with op 1035: the rows are compared in
	 * turn, stopping at the first TRUE for IN and at the first FALSE for NOT IN, as an IN list is.
	 */
	public Boolean evaluateIn(int op, Object[] row, int p, String st) throws SQLException {
		final ObjectList list = rows();
		Boolean result = op == 1036 ? Boolean.FALSE : Boolean.TRUE;
		for (int i = 0; i < list.size(); i++) {
			result = SqlOps.compareArrays(op, row, (Object[]) list.get(i), p, st);
			if (Boolean.TRUE.equals(result) ? op == 1036 : op != 1036) {
				break;
			}
		}
		return result;
	}

	/** A scalar subquery: the first column of its first row, or null without rows. */
	@Override
	public Object evaluate(int p, String st) throws SQLException {
		final ObjectList list = rows();
		return list.size() == 0 ? null : ((Object[]) list.get(0))[0];
	}

	@Override
	public int getLength(int p) throws SQLException {
		return 0;
	}

	@Override
	public int getSqlType() {
		return -80298029;
	}

	@Override
	public StringBuffer appendTo(StringBuffer buffer) {
		return buffer.append(sqlText);
	}

	@Override
	public Object clone() {
		return this;
	}
}
