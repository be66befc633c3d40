/*
 * Turns the literal rows of an insert's values clause into column metadata and an in-memory result
 * set. The constructor first brings every row to an Object[] of one value per column, then derives
 * column descriptions from the first row and gives them to both the superclass and a
 * ResultSetImpl; getResultSet returns that set and releaseResources closes it.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.JdbcValueConverter;
import com.valsalia.sql.common.ResultSetImpl;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The <em>values</em> clause of the <em>insert</em> statement.
 */
class ValuesInsert extends AbstractRowSet {
	/** The inserted values as a result set. */
	private ResultSetImpl result;

	/**
	 * @param rows List of rows, each row is a {@code Object[]} instance of literals.
	 */
	protected ValuesInsert(String table, ObjectList columns,
			ObjectList rows, StorageConfig desc, String timeZone) throws SQLException {
		super(table, desc);

		// Several bare values for one column, say three, become three one-element rows, so a
		// single-column list is read as many rows rather than one.
		if (columns.size() == 1 && rows.size() > 1 && !(rows.get(0) instanceof Object[])) {
			ObjectList temp = new ObjectList(rows.size());
			for (int i = 0; i < rows.size(); ++i)
				temp.add(new Object[] { rows.get(i) });
			rows = temp;
		}
		ObjectList temp = new ObjectList(rows.size());
		if (rows.size() > 0 && rows.get(0) instanceof Object[]) {
			for (int i = 0; i < rows.size(); ++i) {
				if (!(rows.get(i) instanceof Object[]))
					throw DriverRegistry
							.newSqlException(
									"Values Grammar Error: column list must correspond to value list.",
									270337);
				Object[] row = (Object[]) rows.get(i);
				if (row.length != columns.size())
					throw DriverRegistry
							.newSqlException(
									"Values Grammar Error: column list must correspond to value list.",
									270337);
				temp.add(row);
			}
		} else { // a single row of plain values
			// Here rows holds the values of one row, so their count must equal the column count
			// and they are packed into a single array.
			if (rows.size() != columns.size())
				throw DriverRegistry
						.newSqlException(
								"Values Grammar Error: column list must correspond to value list.",
								270337);
			temp.add(rows.toArray());
		}
		rows = temp;
		Object[] result;
		if (rows.size() > 0) {
			result = new Object[columns.size()];
			Object[] first = (Object[]) rows.get(0);
			for (int i = 0; i < columns.size(); ++i) {
				// A null first value gives no type to infer, so the plain column entry is kept;
				// otherwise a ColumnInfo takes its SQL type and length from that value.
				if (first[i] == null)
					result[i] = columns.get(i);
				else
					result[i] = new ColumnInfo(null, 0,
							(String) columns.get(i), JdbcValueConverter
							.getSqlType(first[i]), 1, SqlOps
							.valueLength(first[i], 96), 0,
							0, timeZone);
			}
		} else
			result = columns.toArray();

		super.setColumns(result, false, timeZone);
		this.result = new ResultSetImpl(Column
				.fromObjects(result, timeZone), rows,
				timeZone);
	}

	/**
	 * @return the inserted values as a result set.
	 */
	@Override
	protected ResultSet getResultSet() throws SQLException {
		return this.result;
	}

	@Override
	protected void releaseResources(int mode) throws SQLException {
		super.releaseResources(mode);
		if (result != null)
			try {
				result.close();
			} catch (SQLException ignore) {
			} finally {
				// Cleared in finally, so the reference is dropped even when close throws.
				this.result = null;
			}
	}
}
