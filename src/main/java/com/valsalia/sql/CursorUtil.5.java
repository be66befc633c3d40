/*
 * Static helpers that walk an array of joined table cursors as nested loops, one depth per cursor,
 * to skip, count and materialize result rows. At each depth canFetch advances either the cursor or
 * its bound parameter index, and canExtendSelf filters the row. On success the walk descends to
 * the next depth through bindLevel and bindParameters, or at the innermost depth tests the
 * conditions with allTrue. A ParamBatch carries state between calls: the current depth in
 * batchCount, each depth's index in the diagonal of paramValues, and the resolved buffer that is
 * copied into every output row. IndexedStatement states route the same operations through their
 * resultHandle store instead.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.RowEncoder;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.collection.ByteKeySet;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntegerCache;
import com.valsalia.util.ByteCursor;
import com.valsalia.util.Cursor;
import com.valsalia.util.ParameterValue;
import java.sql.SQLException;

public final class CursorUtil {
	private static final int CHUNK_FLAG_4 = 4;

	/**
	 * With no index the cursor itself is closed. With an index, the cursor is closed only when it
	 * is an AbstractRowSet or a JoinedTable, and the index is always closed.
	 */
	protected static final void closeCursor(AbstractMetaData cursor,
			Cursor index) throws SQLException {
		if (index == null) {
			cursor.close();
		} else {
			if ((cursor instanceof AbstractRowSet)
					|| (cursor instanceof JoinedTable)) {
				cursor.close();
			}
			index.close();
		}
	}

	protected static final void closeWriter(ByteCursor writer)
			throws SQLException {
		writer.open();
	}

	protected static final void release(ByteCursor writer) throws SQLException {
		writer.close();
	}

	/**
	 * With no parameter value the cursor steps itself. Otherwise the index steps, and the cursor
	 * must also accept the index position; the short-circuit means accept is never called once the
	 * index is exhausted.
	 */
	protected static boolean canFetch(AbstractMetaData outer,
			ParameterValue pv, int directionStep) throws SQLException {
		if (pv == null) {
			return outer.advance(directionStep);
		} else {
			return pv.advance(directionStep) && outer.accept(pv);
		}
	}

	/**
	 * Moves by the absolute value of offset over qualifying innermost rows, going backward when
	 * offset is negative, and starts at the depth saved in curState.batchCount. For example,
	 * offset -3 becomes 3 steps with directionStep -1.
	 */
	protected static final void fetchNestedRows(int offset,
			AbstractMetaData[] cursors, Object[] tables,
			InterruptState interruptedState, ParamBatch curState,
			int rowLimit, StorageConfig storageConfig) throws SQLException {
		int depth = curState.batchCount;
		int directionStep = 1;
		if (offset < 0) {
			offset = -offset;
			directionStep = 0 - directionStep;
		}
		// Each pass either consumes one innermost row, descends a depth, or backs out a depth, so
		// offset falls only on rows that pass every condition.
		while (offset > 0) {
			if (canFetch(cursors[depth], curState.paramValues[depth][depth],
					directionStep)) {
				if (canExtendSelf(depth, cursors, curState.parameters,
						curState.paramValues[depth][depth],
						storageConfig.includeAll, storageConfig)) {
					// Re-resolves the column values owned by this depth, except those flagged
					// direct, so that conditions and deeper bindings see the new row.
					if (curState.paramIndexes[depth] != null) {
						for (int k = 0; k < curState.paramIndexes[depth].length; k++) {
							int idx = curState.paramIndexes[depth][k];
							if (curState.directFlags == null
									|| !curState.directFlags[idx]) {
								curState.resolved[idx] = SqlOps.resolveValue(
										tables[idx],
										storageConfig.cachePages,
										storageConfig.encoding);
							}
						}
					}
					if (depth == cursors.length - 1) {
						boolean satisfied = allTrue(curState.conditions,
								storageConfig);
						if (satisfied) {
							offset--;
						}

					} else {
						// Going forward restarts the new depth with bindParameters, while going
						// backward closes it through closeCursor.
						depth++;
						bindLevel(curState.paramValues, depth,
								curState.parameters, cursors,
								interruptedState, 1003, rowLimit,
								storageConfig);
						if (directionStep > 0) {
							bindParameters(cursors[depth],
									curState.paramValues[depth][depth]);
						} else
							closeCursor(cursors[depth],
									curState.paramValues[depth][depth]);
					}
				}
			} else if (depth == 0) {
				// The outermost depth is exhausted, so the walk stops even if offset is still
				// above zero.
				break;
			} else {
				depth--;
			}
			// Checked once per step, so a long skip can be interrupted between rows.
			interruptedState.checkInterrupted();
		}
		// Saves the reached depth so the next fetch resumes at the same nesting point.
		curState.batchCount = depth;
	}

	/**
	 * For an IndexedStatement the call reaches deleteRow only when the handle is a SortedRowStore.
	 * Otherwise it goes to the depth-0 index, and only when one is bound.
	 */
	protected final static void setBatchSize(CursorState cs, int batchSize)
			throws SQLException {
		if (cs instanceof IndexedStatement) {
			IndexedStatement statement = (IndexedStatement) cs;
			if (statement.resultHandle instanceof SortedRowStore) {
				statement.resultHandle.deleteRow(batchSize);
			}
		} else {
			ParamBatch batch = (ParamBatch) cs;
			if (batch.paramValues != null && batch.paramValues[0][0] != null) {
				batch.paramValues[0][0].setBatchSize(batchSize);
			}
		}
	}

	protected final static void setBinaryAt(CursorState cs, int n, byte[] o)
			throws SQLException {
		if (cs instanceof IndexedStatement) {
			IndexedStatement statement = (IndexedStatement) cs;
			if (statement.resultHandle instanceof SortedRowStore) {
				statement.resultHandle.updateRow(n, o);
			}
		} else {
			ParamBatch batch = (ParamBatch) cs;
			if (batch.paramValues != null && batch.paramValues[0][0] != null) {
				batch.paramValues[0][0].setBinaryAt(n, o);
			}
		}
	}

	/**
	 * Unlike the sibling setters, the IndexedStatement path does not check the handle type. On the
	 * ParamBatch path offset is not passed on.
	 */
	protected final static void setBytes(CursorState cs, byte[] bbuf, int offset)
			throws SQLException {
		if (cs instanceof IndexedStatement) {
			IndexedStatement statement = (IndexedStatement) cs;
			statement.resultHandle.insertRow(bbuf, offset);
		} else {
			ParamBatch batch = (ParamBatch) cs;
			if (batch.paramValues != null && batch.paramValues[0][0] != null) {
				batch.paramValues[0][0].setBytes(bbuf);
			}
		}
	}

	/**
	 * Steps resultSet by the absolute value of offset over rows whose resolved conditions all
	 * hold, and stops early when moveCursor reports the end.
	 */
	protected static final void fetchRows(int offset, AbstractMetaData[] cursors,
			int[] sortIndex, SortedRowStore resultSet, Object[] resolved,
			StorageConfig storageConfig) throws SQLException {
		int directionStep = 1;
		if (offset < 0) {
			offset = -offset;
			directionStep = 0 - directionStep;
		}

		while (offset > 0) {
			if (!resultSet.moveCursor(directionStep)) {
				break;
			}

			boolean satisfied = allTrue(resolved, storageConfig);
			if (satisfied) {
				offset--;
			}
		}
	}

	/**
	 * Returns 1 whenever lobs are present. For a forward count with a filter, or when includeAll
	 * is off, the rows are counted by scanning. Otherwise the count is the product of the
	 * per-depth counts; for example, depths of 10 and 20 rows give 200.
	 */
	protected static final int countRows(boolean forward,
			AbstractMetaData[] cursors, Object[] tables,
			InterruptState interruptedState, CursorState state,
			StorageConfig storageConfig) throws SQLException {
		int n = 1;
		if (state instanceof ParamBatch) {
			ParamBatch batch = (ParamBatch) state;
			int ch;
			if (batch.lobs != null) {
				return 1;
			}

			if (forward && (batch.parameters.filter != null
					|| !storageConfig.includeAll)) {
				if (cursors.length != 0) {
					n = 0;
					int depth = 0;
					// The scan is capped at the state's current rowCount, so counting never walks
					// past rows already known.
					int originalPosition = state.rowCount;
					while (n < originalPosition) {
						if (canFetch(cursors[depth],
								batch.paramValues[depth][depth], 1)) {
							if (canExtendSelf(depth, cursors, batch.parameters,
									batch.paramValues[depth][depth],
									storageConfig.includeAll, storageConfig)) {
								if (depth == cursors.length - 1) {
									n++;
								} else {
									depth++;
									bindLevel(batch.paramValues, depth,
											batch.parameters, cursors,
											interruptedState, 1003,
											originalPosition, storageConfig);
									bindParameters(cursors[depth],
											batch.paramValues[depth][depth]);
								}
							}
						} else if (depth == 0) {
							break;
						} else {
							depth--;
						}
						interruptedState.checkInterrupted();
					}
					// Rebinds every depth after the scan so a later fetch starts each cursor
					// afresh.
					for (int k4 = 0; k4 < cursors.length; ++k4) {
						bindParameters(cursors[k4], batch.paramValues[k4][k4]);
					}
				} else {
					// With no cursors there is one row, unless an array value spreads it; n
					// becomes the longest array length, so arrays of 3 and 5 give 5.
					int depth = 0;

					if (batch.paramIndexes[depth] != null) {
						for (int k = 0; k < batch.paramIndexes[depth].length; k++) {
							int idx = batch.paramIndexes[depth][k];
							if (batch.directFlags == null
									|| !batch.directFlags[idx]) {
								batch.resolved[idx] = SqlOps.resolveValue(
										tables[idx],
										storageConfig.cachePages,
										storageConfig.encoding);
								if (batch.resolved[idx] instanceof Object[]) {
									int len = ((((Object[]) (Object[]) batch.resolved[idx]).length));
									if (n < len) {
										n = len;
									}
								}

							}
						}
					}
				}
			} else {
				int depth = 0;
				for (depth = 0; depth < cursors.length; depth++) {
					// Only depth 0 can use its bound index's row count; deeper depths and an
					// unbound depth 0 ask the cursor.
					if (depth > 0 || batch.paramValues[depth][depth] == null) {
						ch = cursors[depth].getCount(forward);
					} else {
						ch = batch.paramValues[depth][depth].getRowCount();
					}
					n *= ch;
				}
			}

			// An overflowed product keeps its low 31 bits and gains bit 28. For example,
			// 0x80000005 becomes 0x10000005.
			if (n < 0) {
				n = (0x10000000 | (n & 0x7fffffff));
			}
			return n;
		} else {
			IndexedStatement statement = (IndexedStatement) state;
			return statement.resultHandle.getRowCount();
		}
	}

	/**
	 * Appends rows to resolvedRows until rowCountEstimate rows exist or the outermost depth runs
	 * out, and resumes from curState.batchCount. When lobs are present at least 2 rows are asked
	 * for, yet only the first qualifying row is stored, while the lobs are prepared for every
	 * innermost row reached.
	 */
	protected static void fillRows(AbstractMetaData[] cursors, Object[] tables,
			ColumnNameList resolvedRows, InterruptState interruptedState,
			ParamBatch curState, int rowCountEstimate, boolean applyChanges,
			StorageConfig storageConfig) throws SQLException {
		int nLevel = curState.batchCount;
		int necessaryRowCount = rowCountEstimate;
		if (necessaryRowCount <= 1 && curState.lobs != null) {
			necessaryRowCount = 2;
		}
		// With no cursors the resolved buffer is evaluated once instead of walking.
		if (cursors.length == 0) {
			int repeatTimes = 0;
			if (curState.paramIndexes[nLevel] != null) {
				for (int k = 0; k < curState.paramIndexes[nLevel].length; k++) {
					int idx = curState.paramIndexes[nLevel][k];
					if (curState.directFlags == null
							|| !curState.directFlags[idx]) {
						curState.resolved[idx] = SqlOps.resolveValue(
								tables[idx], storageConfig.cachePages,
								storageConfig.encoding);
						if (curState.resolved[idx] instanceof Object[]) {
							int len = ((((Object[]) (Object[]) curState.resolved[idx]).length));
							if (repeatTimes < len) {
								repeatTimes = len;
							}
						}

					}
				}
			}
			if (curState.lobs != null) {
				for (int i = 0; i < curState.lobs.length; i++) {
					curState.lobs[i].prepare(storageConfig.cachePages,
							storageConfig.encoding);
				}
				// With lobs present only the first row is recorded; later passes only prepare the
				// lobs.
				if (resolvedRows.size() == 0) {
					Object[] vals = ArrayUtil.copyOf(curState.resolved);

					resolvedRows.add(vals);
				}
			} else {
				boolean satisfied = allTrue(curState.conditions, storageConfig);
				if (satisfied) {
					// A buffer one slot longer than tables gets a RowFlagHolder built from the
					// cursor's position bytes and closed flag.
					if (curState.resolved.length > tables.length) {
						curState.resolved[tables.length] = new RowFlagHolder(
								cursors[nLevel].getPositionBytes(),
								cursors[nLevel].isClosed());
					}
					Object[] vals = ArrayUtil.copyOf(curState.resolved);
					resolvedRows.add(vals);
				}
			}
			// If no row was kept, defaults are applied only when applyChanges is set. Otherwise
			// applyNewValues either refreshes the direct columns of the last row or drops that
			// row. The lobs are committed in both cases.
			if (curState.lobs != null && curState.directFlags != null) {
				if (resolvedRows.size() == 0) {
					if (applyChanges) {
						applyDefaults(
								resolvedRows,
								tables,
								curState.directFlags,
								storageConfig.cachePages,
								storageConfig.encoding);
					}
				} else {
					applyNewValues(resolvedRows, tables, curState,
							storageConfig);
				}
				for (int i = 0; i < curState.lobs.length; i++) {
					curState.lobs[i].commit();
				}
			}
			// Array values spread the last row into one row per element
			if (repeatTimes > 0) {
				// The original last row stays in the list and repeatTimes copies follow it. With
				// arrays of 3 and 2 at two slots, three copies are added, and the shorter array
				// yields null in the third copy.
				Object[] lastRow = (Object[]) (Object[]) resolvedRows
						.elementAt(resolvedRows.size() - 1);
				for (int r = 0; r < repeatTimes; r++) {
					Object[] row = ArrayUtil.copyOf(lastRow);
					for (int k = 0; k < curState.paramIndexes[nLevel].length; k++) {
						int idx = curState.paramIndexes[nLevel][k];
						if (lastRow[idx] instanceof Object[]
								&& (curState.directFlags == null || !curState.directFlags[idx])) {
							Object[] values = (Object[]) (Object[]) lastRow[idx];
							if (values.length > r) {
								row[idx] = values[r];
							} else {
								row[idx] = null;
							}
						}
					}
					resolvedRows.add(row);
				}
			}
			return;
		}
		// Same nested walk as fetchNestedRows, but it always moves forward and collects rows
		// instead of counting them.
		while (resolvedRows.size() < necessaryRowCount) {
			if (canFetch(cursors[nLevel], curState.paramValues[nLevel][nLevel],
					1)) {
				if (canExtendSelf(nLevel, cursors, curState.parameters,
						curState.paramValues[nLevel][nLevel],
						storageConfig.includeAll, storageConfig)) {
					if (curState.paramIndexes[nLevel] != null) {
						for (int k = 0; k < curState.paramIndexes[nLevel].length; k++) {
							int idx = curState.paramIndexes[nLevel][k];
							if (curState.directFlags == null
									|| !curState.directFlags[idx]) {
								curState.resolved[idx] = SqlOps.resolveValue(
										tables[idx],
										storageConfig.cachePages,
										storageConfig.encoding);
							}
						}
					}
					if (nLevel == cursors.length - 1) {
						if (curState.lobs != null) {
							for (int i = 0; i < curState.lobs.length; i++) {
								curState.lobs[i].prepare(
										storageConfig.cachePages,
										storageConfig.encoding);
							}
							if (resolvedRows.size() == 0) {
								Object[] vals = ArrayUtil
										.copyOf(curState.resolved);

								resolvedRows.add(vals);
							}
						} else {
							boolean satisfied = allTrue(curState.conditions,
									storageConfig);
							if (satisfied) {
								// The extra trailing slot records where the innermost cursor
								// stood, so the row can be located again later.
								if (curState.resolved.length > tables.length) {
									curState.resolved[tables.length] = new RowFlagHolder(
											cursors[nLevel].getPositionBytes(),
											cursors[nLevel].isClosed());
								}
								Object[] vals = ArrayUtil
										.copyOf(curState.resolved);
								resolvedRows.add(vals);
							}
						}
					} else {
						// Descending binds the next depth from the outer rows, with the row target
						// passed as the limit.
						nLevel++;
						bindLevel(curState.paramValues, nLevel,
								curState.parameters, cursors,
								interruptedState, 1003,
								necessaryRowCount, storageConfig);
						bindParameters(cursors[nLevel],
								curState.paramValues[nLevel][nLevel]);
					}
				}
			} else if (nLevel == 0) {
				break;
			} else {
				// The inner depth is exhausted, so the walk returns to the next row of the outer
				// depth.
				nLevel--;
			}
			interruptedState.checkInterrupted();
		}
		// Same follow-up as the cursorless path, but the lobs are not committed here.
		if (curState.lobs != null && curState.directFlags != null) {
			if (resolvedRows.size() == 0) {
				if (applyChanges) {
					applyDefaults(resolvedRows, tables, curState.directFlags,
							storageConfig.cachePages, storageConfig.encoding);
				}
			} else {
				applyNewValues(resolvedRows, tables, curState, storageConfig);
			}
		}
		// Saves the depth so the next call continues the same walk.
		curState.batchCount = nLevel;
	}

	/*
	 * Collects the rows of a CONNECT BY hierarchy depth first, detecting
	 * loops by the visited row positions.
	 */
	private static void collectConnectBy(ConnectByClause connectBy,
			ByteKeySet visited, int level, Object priorValue,
			AbstractMetaData cursor, Object[] tables,
			ColumnNameList resolvedRows, InterruptState interruptedState,
			int rowLimit, StorageConfig storageConfig) throws SQLException {
		// The holder shows the depth of the current level, starting at the level passed by the
		// caller.
		if (connectBy.levelHolder != null) {
			connectBy.levelHolder.setValue(IntegerCache.valueOf(level));
		}
		// The extra slot holds the row's RowFlagHolder.
		Object[] row = new Object[tables.length + 1];
		if (connectBy.indexCondition == null) {
			// Without an index condition every row is scanned from the start, and a row matches
			// when evaluate with op 1036 of the match expression against priorValue returns TRUE.
			cursor.beforeFirst();
			while (resolvedRows.size() < rowLimit && cursor.advance(1)) {
				if ((storageConfig.includeAll || !cursor.isClosed())
						&& SqlOps.evaluate(1036, SqlOps.resolveValue(
								connectBy.matchExpression,
								storageConfig.cachePages,
								storageConfig.encoding), priorValue,
								storageConfig.cachePages,
								storageConfig.encoding) == Boolean.TRUE) {
					for (int i = 0; i < tables.length; i++) {
						row[i] = SqlOps.resolveValue(tables[i],
								storageConfig.cachePages,
								storageConfig.encoding);
					}
					byte[] position = cursor.getPositionBytes();
					// A position already on the current hierarchy means a loop; it throws unless
					// noCycle is set, in which case the row is skipped.
					if (visited.contains(position)) {
						if (!connectBy.noCycle) {
							throw ErrorFactory.sqlException(
									"CONNECT BY loop in user data", 5174);
						}
					} else {
						row[tables.length] = new RowFlagHolder(position,
								cursor.isClosed());
						resolvedRows.add(row);
						// A new array is needed because the previous one is now owned by
						// resultRows.
						row = new Object[tables.length + 1];
						visited.add(position);
						// The recursive scan moves the shared cursor, so the position is saved and
						// restored before the outer scan continues.
						byte[] savedPosition = cursor.getPositionBytes();
						collectConnectBy(connectBy, visited, level + 1,
								SqlOps.resolveValue(connectBy.priorExpression,
										storageConfig.cachePages,
										storageConfig.encoding), cursor,
								tables, resolvedRows, interruptedState,
								rowLimit, storageConfig);
						cursor.seekBytes(savedPosition);
						// Restores this level's number after the deeper level overwrote it.
						if (connectBy.levelHolder != null) {
							connectBy.levelHolder.setValue(IntegerCache
									.valueOf(level));
						}
					}
				}
				interruptedState.checkInterrupted();
			}
		} else {
			// With an index condition, priorValue becomes the lookup value, and only rows the
			// index returns and the cursor accepts are visited.
			connectBy.indexCondition.value = priorValue;
			ParameterValue index = cursor.openIndex(connectBy.indexCondition,
					storageConfig.cachePages);
			bindParameters(cursor, index);
			while (resolvedRows.size() < rowLimit && index.advance(1)
					&& cursor.accept(index)) {
				if (storageConfig.includeAll || !cursor.isClosed()) {
					for (int i = 0; i < tables.length; i++) {
						row[i] = SqlOps.resolveValue(tables[i],
								storageConfig.cachePages,
								storageConfig.encoding);
					}
					byte[] position = cursor.getPositionBytes();
					if (visited.contains(position)) {
						if (!connectBy.noCycle) {
							throw ErrorFactory.sqlException(
									"CONNECT BY loop in user data", 5174);
						}
					} else {
						row[tables.length] = new RowFlagHolder(position,
								cursor.isClosed());
						resolvedRows.add(row);
						row = new Object[tables.length + 1];
						visited.add(position);
						collectConnectBy(connectBy, visited, level + 1,
								SqlOps.resolveValue(connectBy.priorExpression,
										storageConfig.cachePages,
										storageConfig.encoding), cursor,
								tables, resolvedRows, interruptedState,
								rowLimit, storageConfig);
						if (connectBy.levelHolder != null) {
							connectBy.levelHolder.setValue(IntegerCache
									.valueOf(level));
						}
					}
				}
				interruptedState.checkInterrupted();
			}
		}
	}

	/**
	 * A null array counts as all true, and the loop stops at the first condition that is not true.
	 */
	private static final boolean allTrue(Object[] conditions,
			StorageConfig storageConfig) throws SQLException {
		if (conditions != null) {
			for (int i = 0; i < conditions.length; i++) {
				if (!SqlOps.isTrue(conditions[i], storageConfig.cachePages,
						storageConfig.encoding)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Works on the last collected row. If its conditions hold, the direct-flagged columns are
	 * re-resolved in place; otherwise the row is removed.
	 */
	private static final void applyNewValues(ColumnNameList resolvedRows,
			Object[] tables, ParamBatch curState, StorageConfig storageConfig)
			throws SQLException {
		if (allTrue(curState.conditions, storageConfig)) {
			Object[] row = (Object[]) (Object[]) resolvedRows
					.get(resolvedRows.size() - 1);
			for (int i = 0; i < curState.directFlags.length; i++) {
				if (curState.directFlags[i]) {
					row[i] = SqlOps.resolveValue(tables[i],
							storageConfig.cachePages, storageConfig.encoding);
				}
			}
		} else {
			resolvedRows.remove(resolvedRows.size() - 1);
		}
	}

	/**
	 * Replays rows from the statement's result handle. Each cursor listed in cs.indexes is
	 * repositioned from the stored column bytes before the tables are resolved and tested.
	 */
	protected static void fillSimpleRows(AbstractMetaData[] cursors,
			Object[] tables, ColumnNameList resolvedRows,
			InterruptState interruptedState, IndexedStatement cs,
			int rowCountEstimate, boolean applyChanges,
			StorageConfig storageConfig) throws SQLException {
		while (resolvedRows.size() < rowCountEstimate
				&& cs.resultHandle.moveCursor(1)) {

			// With a resultSet, the row is loaded by fetchRow when the statement has parameters
			// and by readRow when it does not.
			if (cs.resultSet != null) {
				if (cs.hasParams) {
					cs.resultHandle.fetchRow(null, 0,
							storageConfig.cachePages);
				} else {
					cs.resultHandle.readRow(null, 0,
							storageConfig.cachePages);
				}
			}
			for (int i = 0; i < cs.indexes.length; i++) {
				cursors[cs.indexes[i]].seekBytes(cs.resultHandle
						.getColumn(i));
			}

			for (int i = 0; i < tables.length; i++) {
				cs.resolved[i] = SqlOps.resolveValue(tables[i],
						storageConfig.cachePages, storageConfig.encoding);
			}
			boolean satisfied = allTrue(cs.conditions, storageConfig);
			if (satisfied) {
				if (cs.resolved.length > tables.length) {
					cs.resolved[tables.length] = new RowFlagHolder(
							cursors[cs.indexes[0]].getPositionBytes(),
							cursors[cs.indexes[0]].isClosed());
				}
				// When a resultSet exists, there are no parameters and exactly one row is already
				// held, the new row goes to the front instead of the end.
				if (cs.resultSet == null || cs.hasParams
						|| resolvedRows.size() != 1) {

					if (cs.resultSet != null
							&& cs.resultSet.flagExpression != null) {
						// Each mask pair is a column index and a bit. If the bit is set in f, the
						// column is nulled; for example, f 5 with mask {2, 4} clears column 2.
						int f = 0;
						Object flags = cs.resultSet.flagExpression
								.evaluate(storageConfig.cachePages,
										storageConfig.encoding);
						if (flags instanceof Number) {
							f = ((Number) flags).intValue();
						}
						if (f != 0) {
							int[][] masks = cs.resultSet.masks;
							for (int i = 0; i < masks.length; i++) {
								if ((f & masks[i][1]) != 0) {
									cs.resolved[masks[i][0]] = null;
								}
							}
						}
					}
					Object[] vals = ArrayUtil.copyOf(cs.resolved);
					resolvedRows.add(vals);
				} else {
					Object[] vals = ArrayUtil.copyOf(cs.resolved);
					resolvedRows.insert(0, vals);

				}
			}
			interruptedState.checkInterrupted();
		}
		// Defaults are added only when nothing qualified and applyChanges is set.
		if (resolvedRows.size() == 0 && applyChanges
				&& cs.directFlags != null) {
			applyDefaults(resolvedRows, tables, cs.directFlags,
					storageConfig.cachePages, storageConfig.encoding);
		}
	}

	/**
	 * Flushes the old handle before replacing it. keys holds one slot per cursor pair and is
	 * filled during the build.
	 */
	protected static void refreshResult(IndexedStatement statement,
			RowCursor2 rowCursor,
		AbstractMetaData[] joinedTables,
		RowArrays resultSet, RowEncoder pse,
		InterruptState interruptedState, int currentIndex,
			StorageConfig storageConfig) throws SQLException {
		AbstractMetaData cursors[] = joinedTables;
		KeyEntry[][] keys = new KeyEntry[cursors.length][cursors.length];
		if (statement.resultHandle != null) {
			statement.resultHandle.flush();
		}

		statement.resultHandle = buildStages(cursors, rowCursor,
				keys, resultSet, pse, interruptedState, currentIndex,
				storageConfig);
	}

		/**
		 * Builds a SortedRowStore whose key per row is the record lengths of the sorted cursors.
		 * It either walks the join afresh or, when reused is given, replays the rows of reused.
		 */
		private static SortedRowStore buildResult(
		AbstractMetaData[] joinedTables, RowCursor2 rowCursor,
				KeyEntry[][] keys, RowArrays resultSet,
				final RowEncoder pse, SortedRowStore reused,
				InterruptState interruptedState, int currentIndex,
				StorageConfig storageConfig) throws SQLException {
		/*
		 * collect symbol information for building result set
		 */
		AbstractMetaData[] columnSets = joinedTables;
		int nColumnSet = 0;
		int[] indexes = resultSet.sortIndex;
		int[] keyLen = new int[indexes.length];

		// For example, record lengths 8 and 12 give nColumnSet 20.
		for (int i = 0; i < indexes.length; i++) {
			keyLen[i] = columnSets[indexes[i]].getRecordLength();
			nColumnSet += keyLen[i];
		}

		RowBuffer rs = new RowBuffer(indexes,
				resultSet.values,
				resultSet.flags,
				resultSet.positions,
				resultSet.pending,
				nColumnSet,
				pse,
				null,
				false,
				storageConfig.cachePages);
		// A null encoding falls back to ISO8859_1 for the store.
		final String charEncoding = storageConfig.encoding != null
				? storageConfig.encoding
				: "ISO8859_1";
		SortedRowStore result = new SortedRowStore(
				1091,
				rs.data.length,
				rs.totalLength,
				rs.truncated,
				rs.offsets,
				rs.lengths,
				rs.trailerSize,
				keyLen,
				pse, interruptedState, storageConfig,charEncoding);
		
		if (reused == null) {
			int joinCursor = 0;
			fillColumns(keys, joinCursor, rowCursor, columnSets,
					interruptedState, indexes, currentIndex,
					storageConfig);
			int i = indexes[joinCursor];
			bindParameters(columnSets[i], keys[i][i]);
			// Same descend and back-out walk as fillRows, ordered by sortIndex, with joinCursor as
			// the depth.
			while (true) {
				if (!canFetch(columnSets[i], keys[i][i], 1)) {
					if (joinCursor == 0) {
						break;
					}
					joinCursor--;
					i = indexes[joinCursor];
					continue;
				}
				if (!canExtendSelf(i, columnSets, rowCursor, keys[i][i],
						storageConfig.includeAll, storageConfig)) {
					// A rejected row makes the same depth advance again.
					continue;
				}
				// Writes only the fields that groupMap assigns to this depth into their offsets in
				// rs.data.
				if (rs.groupMap[joinCursor] != null) {
					for (int k = 0; k < rs.groupMap[joinCursor].length; k++) {
						int idx = rs.groupMap[joinCursor][k];
						int fieldNo = rs.columnIndexes[idx];
						Object value = SqlOps.resolveValue(
								rs.values[fieldNo],
								storageConfig.cachePages,
								storageConfig.encoding);

						result.transformField(rs.truncated[idx],
								rs.types[idx], rs.nulls[fieldNo], value,
								rs.data, rs.offsets[idx], rs.lengths[idx],
								(byte) 0);

					}
				}
				columnSets[i].bindRow(result, rs.data, joinCursor);

				if (joinCursor != indexes.length - 1) {
					joinCursor++;
					fillColumns(keys, joinCursor, rowCursor,
							columnSets, interruptedState, indexes,
							currentIndex, storageConfig);
					i = indexes[joinCursor];
					bindParameters(columnSets[i], keys[i][i]);
					continue;
				}
				// The row is encoded, when an encoder is given, only once every depth has bound
				// its part, and is then appended.
				if (pse != null) {
					pse.encode(rs.data, rs.totalLength
							+ rs.trailerSize, storageConfig);
				}
				result.appendRow(rs.data, storageConfig.cachePages);
			}

		} else {
			reused.beforeFirst();
			// Replay path: each stored row repositions all cursors, rebinds them and then
			// recomputes every field.
			while (reused.moveCursor(1)) {
				reused.fetchRow(rs.data, rs.totalLength + rs.trailerSize,
						storageConfig.cachePages);
				for (int i = 0; i < indexes.length; i++) {
					int columnIndex = indexes[i];
					columnSets[columnIndex].seekBytes(reused
							.getColumn(i));
					columnSets[columnIndex].bindRow(result, rs.data, i);
				}
				for (int i = 0; i < rs.columnIndexes.length; i++) {
					int fieldNo = rs.columnIndexes[i];
					Object value = SqlOps.resolveValue(rs.values[fieldNo],
							storageConfig.cachePages,
							storageConfig.encoding);

					result.transformField(rs.truncated[i], rs.types[i],
							rs.nulls[fieldNo], value, rs.data,
							rs.offsets[i], rs.lengths[i], (byte) 0);

				}
				if (pse != null) {
					pse.encode(rs.data,
							rs.totalLength + rs.trailerSize, storageConfig);
				}
				result.appendRow(rs.data, storageConfig.cachePages);

			}
		}

		// Finishes writing, then truncates the store to currentIndex.
		result.finishWrite(storageConfig.cachePages);
		result.truncate(currentIndex);

		return result;

	}
}
