/*
 * Implements a pivot over a source query in a fixed order of calls. The constructor resolves the
 * aggregate and evaluates the value list into pivot column names. applyPivot then rewrites the
 * source query and returns an outer query that reads from this object. executePivot plans the
 * rewritten query and builds the output columns. getResultSet runs the plan once, folds
 * consecutive rows of the same group into wide rows, and caches them. Each step reads fields the
 * step before it set: sourceQuery, pivotIndexMap, innerResult and resultColumns.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.JdbcValueConverter;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ResultSetImpl;

class PivotResultSet extends AbstractRowSet {
	private Object pivotValue;
	private AggregateFunction aggregateFunction;
	private BinaryOperation pivotSpec;
	private String[] pivotColumnValues;
	private SelectQuery sourceQuery;
	private ObjectList pivotIndexMap;
	private QueryNode innerResult;
	private ColumnInfo[] resultColumns;
	private ResultSetImpl cachedResult;

	protected PivotResultSet(Object pivotValue, String aggregateName, Object aggregateArgument, Object spec, String name, StorageConfig config) throws SQLException {
		super(name, config);
		this.pivotValue = pivotValue;
		this.aggregateFunction = AggregateFunction.newAggregateByName(aggregateName, false, new Object[]{aggregateArgument});
		// An unknown aggregate name fails before the spec is examined.
		if (this.aggregateFunction == null) {
			throw DriverRegistry.newSqlException(aggregateName + " isn't an aggregate function", 139299);
		} else {
			if (spec instanceof BinaryOperation) {
				BinaryOperation binary = (BinaryOperation)spec;
				// Only opcode 1036, or opcode 1081 whose right-hand array has a null first slot,
				// is accepted. Any other spec leaves pivotSpec null and fails below.
				if (binary.opcode == 1036 || binary.opcode == 1081 && ((Object[])binary.right)[0] == null) {
					this.pivotSpec = binary;
					// cell references in the value list are replaced by their names
					if (binary.opcode == 1036) {
						if (binary.right instanceof Cell) {
							binary.right = ((Cell)binary.right).getSource().getName();
						}
					} else {
						Object[] items = (Object[])binary.right;

						// Starts at 1 because slot 0 is the null checked above.
						for(int i = 1; i < items.length; ++i) {
							if (items[i] instanceof Cell) {
								items[i] = ((Cell)items[i]).getSource().getName();
							}
						}
					}

					Object evaluated = BinaryOperation.computeOp(binary.opcode, binary.right, config.cachePages, config.context);
					Object[] values;
					// A single result is wrapped, so one value still gives one pivot column. For
					// example, values 1, 2 and 3 become column names "1", "2" and "3" through
					// toStr.
					if (evaluated instanceof Object[]) {
						values = (Object[])evaluated;
					} else {
						values = new Object[]{evaluated};
					}

					this.pivotColumnValues = new String[values.length];

					for(int i = 0; i < values.length; ++i) {
						this.pivotColumnValues[i] = TypeConverter.toStr(values[i], config.context);
					}
				}
			}

			if (this.pivotSpec == null) {
				throw DriverRegistry.newSqlException("pivot need a column list but meet " + spec, 270336);
			}
		}
	}

	protected SelectQuery applyPivot(SelectQuery source) throws SQLException {
		// Mutates source in place and keeps it as sourceQuery. The having lists receive the pivot
		// column and the whole spec, and any existing limit entries are dropped.
		if (source.having == null) {
			source.having = new ObjectList();
		}

		source.having.add(this.pivotSpec.left);
		if (source.havingValue == null) {
			source.havingValue = new ObjectList();
		}

		source.havingValue.add(this.pivotSpec);
		if (source.limit == null) {
			source.limit = new ObjectList();
		} else {
			source.limit.clear();
		}

		source.selectColumns.set(0, this.pivotValue);
		ObjectList rows = new ObjectList(0);
		this.pivotIndexMap = new ObjectList(16);

		// A groupBy cell whose source name equals a pivot value is recorded with its cell as
		// {position, value index}, and its slot is nulled. Every cell, matched or not, also gets a
		// copy that keeps its label in the outer column list.
		for(int i = 0; i < source.groupBy.size(); ++i) {
			Object o = source.groupBy.get(i);
			if (o instanceof Cell) {
				Cell cell = (Cell)o;
				int index = ArrayUtil.indexOf(this.pivotColumnValues, cell.getSource().getName());
				if (index >= 0) {
					this.pivotIndexMap.add(new Object[]{new int[]{i, index}, o});
					source.groupBy.set(i, null);
				}

				Cell copy = new Cell(cell.getSource());
				copy.setName(cell.getName());
				rows.add(copy);
			} else if (o != null) {
				rows.add(new Cell(o.toString()));
			}
		}

		// The aggregate and the pivot column go last. In the planned result the aggregate is
		// therefore the second-to-last column and the pivot value the last, which executePivot and
		// getResultSet both index by.
		source.groupBy.add(this.aggregateFunction);
		source.groupBy.add(this.pivotSpec.left);
		// When no cell matched, the pivot values are appended as new output columns after the kept
		// ones.
		if (this.pivotIndexMap.size() == 0) {
			for(int i = 0; i < this.pivotColumnValues.length; ++i) {
				rows.add(new Cell(this.pivotColumnValues[i]));
			}
		}

		this.sourceQuery = source;
		ObjectList wrapper = new ObjectList(1);
		wrapper.add(this);
		SelectQuery result = new SelectQuery(null, null, rows, null);
		result.selectColumns = wrapper;
		return result;
	}

	protected void executePivot(StatementData statement, StatementData template, int mode, StorageConfig config) throws SQLException {
		// Parameters are lent to the plan's statement copy and then cleared on the original, even
		// when planning throws.
		StatementData pivotStatement = new StatementData(template);

		try {
			if (statement.parameters != null) {
				pivotStatement.parameters = statement.parameters;
			}

			this.innerResult = CursorUtil.buildPlan(0, null, this.sourceQuery, pivotStatement, mode, true, config);
		} finally {
			if (statement.parameters != null) {
				statement.parameters = null;
			}

		}

		// pivot values are converted to the type of the pivoted column
		int sqlType = JdbcValueConverter.getSqlType(this.pivotSpec.left);
		// Mismatching values are converted to the pivot column's type only when
		// SqlOps.isVariableLength is false for that type; otherwise they stay as given.
		if (!SqlOps.isVariableLength(sqlType)) {
			Object[] items;
			int i;
			if (this.pivotSpec.opcode == 1081) {
				items = (Object[])this.pivotSpec.right;

				for(i = 1; i < items.length; ++i) {
					if (JdbcValueConverter.getSqlType(items[i]) != sqlType) {
						items[i] = SqlOps.convert(sqlType, items[i], config.cachePages, config.context);
					}
				}
			} else if (JdbcValueConverter.getSqlType(this.pivotSpec.right) != sqlType) {
				this.pivotSpec.right = SqlOps.convert(sqlType, this.pivotSpec.right, config.cachePages, config.context);
			}
		}

		// Output width is the planned columns minus the aggregate and pivot columns, plus one per
		// pivot value when no cell matched. For example, 5 planned columns and 3 values give 3 + 3
		// = 6.
		this.resultColumns = new ColumnInfo[pivotStatement.columns.length - 2 + (this.pivotIndexMap.size() > 0 ? 0 : this.pivotColumnValues.length)];

		ColumnInfo aggregateColumn;
		int col;
		for(col = 0; col < pivotStatement.columns.length - 2; ++col) {
			this.resultColumns[col] = Column.of(pivotStatement.columns[col], config.context);
		}

		aggregateColumn = Column.of(pivotStatement.columns[pivotStatement.columns.length - 2], config.context);
		// Matched cells take over their own output position. Otherwise the pivot columns start at
		// groupBy size minus 2, which is the groupBy length before the aggregate and pivot column
		// were appended.
		if (this.pivotIndexMap.size() > 0) {
			for(col = 0; col < this.pivotIndexMap.size(); ++col) {
				Object[] entry = (Object[])this.pivotIndexMap.get(col);
				int rowIndex = ((int[])entry[0])[0];
				int valueIndex = ((int[])entry[0])[1];
				Cell cell = (Cell)entry[1];
				// Each pivot column takes the aggregate's SQL type and borrows precision, display
				// size, scale and label from the planned aggregate column. Its index is the
				// value's position in pivotColumnValues.
				this.resultColumns[rowIndex] = new ColumnInfo(null, valueIndex, cell.getSource().getName(), this.aggregateFunction.getSqlType(), 1, aggregateColumn.getPrecision(), aggregateColumn.getDisplaySize(), aggregateColumn.getScale(), aggregateColumn.getLabel());
				// A cell alias replaces the borrowed label.
				if (cell.getName() != null) {
					this.resultColumns[rowIndex].setLabel(cell.getName());
				}
			}
		} else {
			for(col = 0; col < this.pivotColumnValues.length; ++col) {
				this.resultColumns[this.sourceQuery.groupBy.size() - 2 + col] = new ColumnInfo(null, col, this.pivotColumnValues[col], this.aggregateFunction.getSqlType(), 1, aggregateColumn.getPrecision(), aggregateColumn.getDisplaySize(), aggregateColumn.getScale(), aggregateColumn.getLabel());
			}
		}

		super.setColumns(this.resultColumns, false, config.context);
	}

	@Override
	protected ResultSet getResultSet() throws SQLException {
		// Built once. The plan is run, folded, released and dropped, so later calls return
		// cachedResult.
		if (this.cachedResult == null) {
			AbstractResultSet cursor = CursorUtil.buildResultSet(false, this.innerResult, new InterruptState(""), null, 0, 0, false, false, this.innerResult.statementData.owner.lockManager);
			ObjectList rows = new ObjectList();
			int columnCount = this.getColumnCount();
			int total = cursor.getColumnCount();
			Object[] row = new Object[columnCount];
			Object[] prevRow = null;
			// The flags mark the grouping positions: every planned column except the last two,
			// minus the positions taken by matched pivot cells.
			FlagSet groupFlags = new FlagSet(total - 2);

			int i;
			for(i = 0; i < total - 2; ++i) {
				groupFlags.set(i);
			}

			if (this.pivotIndexMap.size() > 0) {
				for(i = 0; i < this.pivotIndexMap.size(); ++i) {
					groupFlags.clear(((int[])((Object[])this.pivotIndexMap.get(i))[0])[0]);
				}
			}

			int[] groupIndexes = groupFlags.toIndexes();

			// consecutive rows with the same grouping values are merged into one output row
			try {
			while(cursor.next()) {
				// The last planned column holds the pivot value. Rows for which findColumn returns
				// null are skipped.
				Column column = this.findColumn(cursor.getString(total));
				if (column != null) {
					for(i = 0; i < groupIndexes.length; ++i) {
						row[groupIndexes[i]] = cursor.getObject(groupIndexes[i] + 1);
					}

					boolean isNewRow = false;
					int g;
					// A new output row starts when any grouping value differs from the previous
					// output row. Only adjacent rows merge, so equal groups that are not next to
					// each other give separate output rows.
					if (prevRow != null) {
						for(g = 0; g < groupIndexes.length; ++g) {
							if (!TypeConverter.valuesEqual(row[groupIndexes[g]], prevRow[groupIndexes[g]], false)) {
								isNewRow = true;
								break;
							}
						}
					} else {
						isNewRow = true;
					}

					// For example, planned rows (A, x, 1), (A, y, 2), (B, x, 3) with pivot columns
					// x and y give output rows (A, 1, 2) and (B, 3, null).
					if (isNewRow) {
						row[column.getIndex()] = cursor.getObject(total - 1);
						rows.add(row);
						prevRow = row;
						row = new Object[columnCount];
					} else {
						prevRow[column.getIndex()] = cursor.getObject(total - 1);
					}
				}
			}

			} finally {
				cursor.close();
			}
			this.cachedResult = new ResultSetImpl(this.resultColumns, rows, this.innerResult.statementData.owner.lockManager.encoding);

			try {
				// The plan is released once its rows are copied. The field is nulled even if
				// release throws, so releaseResources does not release the plan a second time.
				this.innerResult.release(-1);
			} finally {
				this.innerResult = null;
			}
		}

		return this.cachedResult;
	}

	@Override
	protected void releaseResources(int mode) throws SQLException {
		super.releaseResources(mode);
		// Releases the plan only if getResultSet has not already done so. A failure while closing
		// the cached result is swallowed, and the field is still cleared.
		if (this.innerResult != null) {
			try {
				this.innerResult.release(mode);
			} finally {
				this.innerResult = null;
			}
		}

		if (this.cachedResult != null) {
			try {
				this.cachedResult.close();
			} catch (SQLException e) {
				return;
			} finally {
				this.cachedResult = null;
			}
		}

	}
}
