/*
 * Builds the sorted intermediate row stores for a multi-table query and prepares the plans those
 * stores depend on. The stage builders walk the table cursors in `theSubTables` depth-first as a
 * nested loop, in the order given by an `OrderPlan`. Each table's cursor state sits at
 * `theData[t][t]`. Every complete combination of rows is packed into one byte frame and appended
 * to a `SortedRowStore`. `buildStages` chains up to three such stores, each one read by the next
 * and then closed. The remaining helpers build sub-query plans for select-list columns, build
 * union plan trees, append record-number conditions to a `JoinContext` and flatten nested
 * from-lists.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.InterruptState;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.NativeFunction;
import com.valsalia.aggregate.RowEncoder;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.Constants;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Evaluable;
import com.valsalia.global.IntMap;
import com.valsalia.global.NamePath;
import com.valsalia.global.NumberCache;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.JdbcValueConverter;
import java.sql.SQLException;

/**
 * Static helpers only; every method gets all of its state through its arguments, so calls do not
 * share data between them.
 */
public final class CursorUtil {
	private static final int CHUNK_FLAG_4 = 0x0004;
	private static final int CHUNK_FLAG_8 = 0x0008;

	/**
	 * Walks every table in `reverse.sortIndex` order as a nested loop and appends one frame per
	 * row combination that passes each table's filter. When `combineResult` is set it also writes
	 * combined values into each frame. The store is then truncated to `matchRows` and its
	 * combinations are built from `cachedResult`.
	 */
	private static SortedRowStore buildFirstStage (final TableCursor[] theSubTables,
			final JoinContext subTable, final CursorData[][] theData, final OrderPlan reverse,
			final RowEncoder combineResult, final InterruptState interrupt,
			int matchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		// Row counts are taken in traversal order rather than table order, so `tablesRows[k]`
		// belongs to the table at depth k.
		final int[] tablesRows = new int[reverse.sortIndex.length];
		int theRows = 0;

		for (int i = 0; i < tablesRows.length; i++) {
			tablesRows[i] = theSubTables[reverse.sortIndex[i]].getRowCount();
			theRows += tablesRows[i];
		}

		// The layout for this stage uses the raw-value columns. It is told whether `reverse.keys`
		// is absent, the same flag `buildCombinations` receives at the end.
		RowLayout excerpt = new RowLayout(reverse.sortIndex,
				reverse.rawValues, reverse.skipFlags,
				reverse.ordinals, reverse.hasPending, theRows,
				combineResult, reverse.cachedResult, reverse.keys == null,
				storageConfig.cachePages);
		// The store's type code depends only on whether a combining encoder is present.
		final SortedRowStore result = new SortedRowStore(
				combineResult == null
					? 1091
					: 1092,
				excerpt.data.length, excerpt.totalLength, excerpt.truncated, excerpt.offsets, excerpt.lengths, excerpt.trailerSize, tablesRows, combineResult, interrupt, storageConfig, storageConfig.tmpDirFile != null ? storageConfig.tmpDirFile : "ISO8859_1");

		// Traversal stack.

		int i = 0;

		// The first stage sets up each level with no row limit, unlike the second stage, which
		// passes `matchRows`.
		fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, Integer.MAX_VALUE, storageConfig);
		int theTable = reverse.sortIndex[i];
		resetCursor(theSubTables[theTable], theData[theTable][theTable]);

		// `i` is the depth in the traversal stack and `theTable` is the table at that depth. For
		// example, with tables A (2 rows) and B (3 rows), each A row descends into a fresh pass
		// over B, a frame is appended at depth 1, and exhausting B returns to A's next row, giving
		// at most 6 frames.
		for (;;) {
			if (advanceCursor(theSubTables[theTable],
					theData[theTable][theTable], +1) == true) {
				// A rejected row only advances the same cursor again; the depth does not change.
				if (matchesFilter(theTable, theSubTables, subTable,
						theData[theTable][theTable],storageConfig.STATUS_HTML, storageConfig)==false)
					continue;

				// Transform certain fields of stack frame to other types to sort.

				if (excerpt.groupMap[i] != null) {
					// Only the columns that `groupMap` assigns to this depth are converted to
					// their sortable form, as soon as their table's row is current.
					for (int j = 0; j < excerpt.groupMap[i].length; j++) {
						final int idx = excerpt.groupMap[i][j];
						final int ssIdx = excerpt.columnIndexes[idx];
						final Object tmp = SqlOps.resolveValue(excerpt.values[ssIdx],
								storageConfig.cachePages, storageConfig.tmpDirFile);
						result.transformField(excerpt.truncated[idx], excerpt.types[idx],
								excerpt.nulls[ssIdx], tmp, excerpt.data, excerpt.offsets[idx],
								excerpt.lengths[idx], (byte) 0);
					}
				}

				// Save the column values to frame of traverse stack.

				theSubTables[theTable].copyTo(result,
						excerpt.data, i);

				// Save the frame of traverse stack to result table.

				if (i == reverse.sortIndex.length - 1) {
					// Combined values are written only for a complete frame, after the column
					// part, with `totalLength + trailerSize` as the extent passed in.
					if (combineResult != null) {
						combineResult
								.writeTo(excerpt.data,
										excerpt.totalLength
												+ excerpt.trailerSize, storageConfig);
					}

					result.appendRow(excerpt.data, storageConfig.cachePages);
				} else {
					++i;

					fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, Integer.MAX_VALUE, storageConfig);
					theTable = reverse.sortIndex[i];
					resetCursor(theSubTables[theTable], theData[theTable][theTable]);
				}
			} else {
				// Exhausting the outermost table ends the traversal; any deeper level pops back
				// one table and resumes that cursor where it stood.
				if (i == 0) {
					break;
				} else {
					--i;
					theTable = reverse.sortIndex[i];
					// Interruption is polled on every backtrack, so a long nested scan can be
					// stopped between inner passes.
					interrupt.checkInterrupted();
				}
			}
		}

		// Writing must be finished before the store is cut down to `matchRows` and before the
		// combinations are built from it.
		result.finishWrite (storageConfig.cachePages);
		result.truncate (matchRows);

		result.buildCombinations(reverse.cachedResult,reverse.keys == null,excerpt.data, storageConfig.cachePages);
		return result;
	}

	/**
	 * Produces the store sorted by `reverse.keys`. It either runs the same nested traversal as the
	 * first stage or, when an earlier stage's store `rs` is given, replays that store row by row.
	 * It never writes combined values itself.
	 */
	private static SortedRowStore buildSecondStage (final TableCursor[] theSubTables,
			final JoinContext subTable, final CursorData[][] theData, final OrderPlan reverse,
			final RowEncoder combineResult, SortedRowStore rs, final InterruptState interrupt,
			int matchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		final int[] tablesRows = new int[reverse.sortIndex.length];
		int theRows = 0;

		for (int i = 0; i < tablesRows.length; i++) {
			tablesRows[i] = theSubTables[reverse.sortIndex[i]].getRowCount();
			theRows += tablesRows[i];
		}

		RowLayout excerpt = new RowLayout(reverse.sortIndex,
				reverse.keys, reverse.keyFlags,
				reverse.keyOrder, reverse.pendingKeys, theRows,
				combineResult, null, false, storageConfig.cachePages);
		final SortedRowStore result = new SortedRowStore(
				1093,
				excerpt.data.length, excerpt.totalLength, excerpt.truncated, excerpt.offsets, excerpt.lengths, excerpt.trailerSize, tablesRows, combineResult, interrupt, storageConfig, storageConfig.tmpDirFile != null ? storageConfig.tmpDirFile : "ISO8859_1");

		// With no earlier store the cursors are traversed directly; here each level is prepared
		// with `matchRows` as its limit.
		if (rs == null){
		// Traversal stack.

		int i = 0;

		fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, matchRows, storageConfig);
		int theTable = reverse.sortIndex[i];
		resetCursor(theSubTables[theTable], theData[theTable][theTable]);

		for (;;) {
			if (advanceCursor(theSubTables[theTable],
					theData[theTable][theTable], +1) == true) {
				if (matchesFilter(theTable, theSubTables, subTable,
						theData[theTable][theTable],storageConfig.STATUS_HTML, storageConfig)==false)
					continue;

				// Transform certain fields of stack frame to other types to sort.

				if (excerpt.groupMap[i] != null) {
					for (int j = 0; j < excerpt.groupMap[i].length; j++) {
						final int idx = excerpt.groupMap[i][j];
						final int ssIdx = excerpt.columnIndexes[idx];
						final Object tmp = SqlOps.resolveValue(excerpt.values[ssIdx],
								storageConfig.cachePages, storageConfig.tmpDirFile);
						result.transformField(excerpt.truncated[idx], excerpt.types[idx],
								excerpt.nulls[ssIdx], tmp, excerpt.data, excerpt.offsets[idx],
								excerpt.lengths[idx], (byte) 0);
					}
				}

				// Save the column values to frame of traverse stack.

				theSubTables[theTable].copyTo(result,
						excerpt.data, i);

				// Save the frame of traverse stack to result table.

				if (i == reverse.sortIndex.length - 1) {
					result.appendRow(excerpt.data, storageConfig.cachePages);
				} else {
					++i;

					fillColumns(theData, i, subTable, theSubTables, interrupt, reverse.sortIndex, matchRows, storageConfig);
					theTable = reverse.sortIndex[i];
					resetCursor(theSubTables[theTable], theData[theTable][theTable]);
				}
			} else {
				if (i == 0) {
					break;
				} else {
					--i;
					theTable = reverse.sortIndex[i];
					interrupt.checkInterrupted();
				}
			}
		}
		} else {
			// Traverse of the SortedRowStore.

			rs.beforeFirst ();
			// Each stored row carries one cursor position per depth; the frame is reloaded from it
			// before the columns are copied again.
			while (rs.next(1)) {
				rs.readRow(excerpt.data, excerpt.totalLength
						+ excerpt.trailerSize, storageConfig.cachePages);

				for (int i = 0, size = reverse.sortIndex.length; i < size; i++) {
					int theTable = reverse.sortIndex[i];
					// The cursor must be moved to the recorded row before `copyTo`, otherwise the
					// frame would get whatever row the cursor last held.
					theSubTables[theTable].moveTo(rs.getPosition(i));
					theSubTables[theTable].copyTo(result,
							excerpt.data, i);
				}

				// Unlike the traversal branch, every key column is converted here, since all
				// tables are positioned at once instead of one depth at a time.
				for (int i = 0; i < excerpt.columnIndexes.length; i++) {
					final int ssIdx = excerpt.columnIndexes[i];
					final Object tmp = SqlOps.resolveValue(excerpt.values[ssIdx],
							storageConfig.cachePages, storageConfig.tmpDirFile);

					result.transformField(excerpt.truncated[i], excerpt.types[i],
							excerpt.nulls[ssIdx], tmp, excerpt.data, excerpt.offsets[i],
							excerpt.lengths[i], (byte) 0);
				}

				result.appendRow(excerpt.data, storageConfig.cachePages);
			}
		}

		result.finishWrite (storageConfig.cachePages);
		result.truncate (matchRows);

		return result;
	}

	/**
	 * Chains the stages: the first store exists only when `hasPending` is set, `buildResult` runs
	 * only when `pending` is set, and `buildSecondStage` runs only when `pendingKeys` is set. Each
	 * consumed store is closed. If all three are null the method returns null.
	 */
	private static SortedRowStore buildStages(final TableCursor[] theSubTables,
			final JoinContext subTable, final CursorData[][] theData, final OrderPlan reverse,
			final RowEncoder combineResult, final InterruptState interrupt,
			int matchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		SortedRowStore rsFrom = null;
		// The first stage gets the combining encoder only when no `buildResult` step follows it;
		// otherwise that step receives it.
		if (reverse.hasPending != null)
			rsFrom = buildFirstStage (theSubTables, subTable,
					theData, reverse, reverse.pending == null ? combineResult : null,
					interrupt, matchRows, storageConfig);
		SortedRowStore rsTo;
		// `buildResult` receives `rsFrom`, which may be null when the first stage was skipped.
		if (reverse.pending != null){
			rsTo = buildResult (theSubTables, subTable,
					theData, reverse, combineResult, rsFrom, interrupt, matchRows, storageConfig);
			if (rsFrom != null)
				rsFrom.close();
		} else
			rsTo = rsFrom;
		// Each stage reads the previous one, which is closed once it has been consumed.
		SortedRowStore rsLast;
		// `rsTo` may be the first-stage store itself, so closing it here also covers the case
		// where `buildResult` was skipped.
		if (reverse.pendingKeys != null) {
			rsLast = buildSecondStage (theSubTables, subTable,
					theData, reverse, combineResult, rsTo, interrupt, matchRows, storageConfig);
			if (rsTo != null)
				rsTo.close();
		} else
			rsLast = rsTo;
		return rsLast;
	}

	/**
	 * Builds a plan for every select-list column entry that does not have one yet. For one entry
	 * kind it first tries to push the outer `WHERE` of a single-column, single-table `SelectQuery`
	 * into that column's sub query.
	 */
	private static void bindTableRefs(final TableSource table, final SelectClause input, final QueryScope h, final int nature, final com.valsalia.concurrent.StorageConfig storageConfig)
			throws SQLException {
		if (input.columns != null) {

			// When the scope has no entries of its own yet, it shares the `input` array, so plans
			// set below are visible through both.
			if (h.indexes == null)
				h.indexes = input.indexes;

			for (int i = 0; i < input.columns.length; i++) {
				// Entries that already have a plan are skipped, so calling this again only builds
				// what is still missing.
				if (h.indexes[i].plan == null) {
					ColumnScope parent = new ColumnScope(h, i);
					SelectQuery subQuery = input.columns[i].subQuery;

					switch (h.indexes[i].kind) {
					case -80298029:

						// Push-down is attempted only for one select column over exactly one
						// `BaseTable` whose sub query has no `extra` part; with one column `i` is
						// 0, so `h.tables[i]` is the only table.
						if (input instanceof SelectQuery && input.columns.length == 1
								&& h.tables.length == 1
								&& h.tables[i] instanceof BaseTable
								&& subQuery.extra == null) {

							boolean check = true;
							final SelectQuery current = (SelectQuery) input;

							// A named `Cell` in the group-by list cancels the push-down.
							if (current.whereClause != null) {
								for (int j = 0; j < current.groupBy.size(); j++) {
									final Object __opr__ = current.groupBy
											.get(j);
									if (__opr__ instanceof Cell
											&& ((Cell) __opr__)
													.getName() != null) {
										check = false;
										break;
									}
								}

								if (check == true) {
									if (current.whereClause != null) {
										check = true;
										// Each binary condition is tested on whether its sides are
										// plain column references and on `hasUnresolvedParam` of
										// the opposite side. A bare non-parameter `Cell` passes,
										// and any other `Evaluable` cancels the push-down.
										for (int j = 0; j < current.whereClause
												.size()
												&& check == true; j++) {
											Object __obj__ = current.whereClause
													.get(j);
											if (__obj__ instanceof BinaryOperation) {
												BinaryOperation bo = (BinaryOperation) __obj__;
												if (!(bo.left instanceof Cell)
														|| bo.left instanceof ParameterCell
														|| SqlOps
																.hasUnresolvedParam(bo.right))
													if (!(bo.right instanceof Cell)
															|| bo.right instanceof ParameterCell
															|| !SqlOps
																	.hasUnresolvedParam(bo.left))
														check = false;
											} else {
												if (__obj__ instanceof Cell
														&& !(__obj__ instanceof ParameterCell))
													continue;
												else if (__obj__ instanceof Evaluable)
													check = false;
											}
										}
										if (check == true) {
											// Strip the table qualifier from references to the only table.
											for (int j = 0; j < current.whereClause
													.size()
													&& check == true; j++) {
												Cell ref = null;
												Object __obj__ = current.whereClause
														.get(j);

												if (__obj__ instanceof BinaryOperation) {
													BinaryOperation bo = (BinaryOperation) __obj__;
													if (bo.left instanceof Cell
															&& !(bo.left instanceof ParameterCell))
														ref = (Cell) bo.left;
													else if (bo.right instanceof Cell
															&& !(bo.right instanceof ParameterCell))
														ref = (Cell) bo.right;
												} else {
													if (__obj__ instanceof Cell
															&& !(__obj__ instanceof ParameterCell))
														ref = (Cell) __obj__;
												}

												if (ref != null) {
													NamePath name = ref
															.getSource();
													// Only two-part names whose first part equals the
													// table alias, ignoring case, are shortened; for
													// example `T.price` with alias `t` becomes `price`.
													if (name.size() == 2
															&& name
																	.getComponent(
																			0)
																	.equalsIgnoreCase(
																			h.tables[i]
																					.getAlias()))
														name.remove(0);
												}
											}
										}
									}
									if (check == true) {
										// Push the outer conditions down into the sub query.
										if (subQuery.having != null) {
											// When the sub query has a having clause the moved
											// conditions go to `havingValue`; otherwise they go to
											// its where list. The outer where list is cleared
											// either way, so the conditions are held only by the
											// sub query.
											if (subQuery.havingValue == null)
												subQuery.havingValue = new ObjectList();
											subQuery.havingValue
													.addAll(current.whereClause);
											current.whereClause = null;
										} else {
											if (subQuery.whereClause == null)
												subQuery.whereClause = new ObjectList();
											subQuery.whereClause
													.addAll(current.whereClause);
											current.whereClause = null;
										}
									}
								}
							}
						}
						break;
					// This kind only gets the default alias before planning.
					case 1082:
						subQuery.alias = Constants.DEFAULT_ALIAS;
						break;
					default:
					}

					// Every pending entry is planned with produce mode 2 and its own
					// `ColumnScope`, including entries whose push-down was rejected.
					h.indexes[i].plan = buildPlan (2, table, subQuery,
							parent, nature, true, storageConfig);
				}
			}
		}
	}

	/**
	 * Runs each column entry in array order with the same arguments; does nothing when the scope
	 * has no entries.
	 */
	private static void applyEachColumn(final boolean CODE_UPDATE, final QueryScope context, final InterruptState interrupt, final WritableTarget writable, final int theOrdinal,
			final int fetchRows, final com.valsalia.concurrent.StorageConfig storageConfig) throws SQLException {
		if (context.indexes != null)
			for (int i = 0; i < context.indexes.length; i++)
				context.indexes[i].execute(CODE_UPDATE, interrupt,
						writable, theOrdinal, fetchRows, storageConfig);
	}

	/**
	 * True for exactly three type codes.
	 */
	private static final boolean isUnionType(int type) {
		if (type == 1011
				|| type == 1013
				|| type == 1015)
			return true;
		return false;
	}

	/**
	 * Recursively turns a union tree into `PlanNode`s. Every node after the root gets its own
	 * child context, and all leaves report to the root node `up`. The first leaf fixes the result
	 * columns and, when `columnNames` is given, the sort keys; later leaves must match those
	 * columns in count and SQL type.
	 */
	private static PlanNode buildUnionNode(final int produce, final TableSource table, Object __obj__,
			final ObjectList columnNames, PlanNode up, final QueryContext prt, final int nature, final com.valsalia.concurrent.StorageConfig storageConfig)
			throws SQLException {
		final QueryContext cur;
		// The root reuses the caller's context; nested operands get a child context whose
		// `parentRef` is set when the parent is a column scope.
		if (up == null)
			cur = prt;
		else {
			cur = new QueryContext(prt);
			if (prt instanceof ColumnScope)
				cur.parentRef = (ColumnScope) prt;
		}

		PlanNode node;
		if (__obj__ instanceof UnionSelect) {
			UnionSelect uns = (UnionSelect) __obj__;

			// Child 0 is the left-most select (`uns.parent`) and children 1..n are the operands,
			// in the same order as `opTypes`.
			node = new PlanNode(cur, new PlanNode[1 + uns.operands.size()], uns.opTypes.toArray());
			if (up == null)
				up = node;
			node.children[0] = buildUnionNode(produce, table,
					uns.parent, columnNames, up, cur, nature, storageConfig);
			for (int i = 0; i < uns.operands.size(); i++) {
				node.children[i + 1] = buildUnionNode(produce,
						table, uns.operands.get(i), columnNames, up, cur, nature, storageConfig);
			}
		} else {
			final SelectQuery sub = (SelectQuery) __obj__;

			node = buildPlan(produce, table, sub, cur, nature, true, storageConfig);
			// The root node's data holds the context that collects the union's column ids.
			final QueryContext up_m = (QueryContext) up.data;
			if (up_m.columnIds == null) {
				// The first select of the union defines the columns.
				up_m.columnIds = cur.columnIds;
				if (columnNames != null) {
					ObjectList list = new ObjectList(1);
					initOrderList(list,0);
					IntMap map = new IntMap(columnNames.size());
					OrderPlan reverse = new OrderPlan();
					// The order list is resolved against the first select's context, and each
					// resulting key is mapped to its position in that select's columns. For
					// example, with column ids [a, b, c] a key equal to c gives 2, and a key not
					// found gives -1, which raises an error.
					bindOrderBy((ColumnNameList) columnNames, cur, reverse, (ColumnNameList) list, map);
					reverse.pendingKeys = new int[reverse.keys.length];
					for (int i = 0; i < reverse.keys.length; i ++){
						reverse.pendingKeys[i] = ArrayUtil.indexOf(cur.columnIds, reverse.keys[i]);
						if (reverse.pendingKeys[i] < 0)
							throw ErrorFactory.create("unmatched order list for table union.", 270337);
					}
					up.location = reverse;
				}
			} else {
				// A second select with 2 columns after a first with 3 fails here, before any type
				// is compared.
				if (up_m.columnIds.length != cur.columnIds.length)
					throw ErrorFactory.create("unmatched column list for table union.", 270337);

				// Types are compared position by position through their JDBC SQL types, not by
				// column name.
				for (int j = 0; j < up_m.columnIds.length; j++)
					if (JdbcValueConverter.getSqlType(up_m.columnIds[j]) != JdbcValueConverter
							.getSqlType(cur.columnIds[j]))
						throw ErrorFactory.create("unmatched column type for table union.", 270337);
			}
		}
		return node;
	}

	/**
	 * With a non-null `markers` this only probes: it sets `markers[0]` and returns at the first
	 * equal cursor. With null it appends a record-number condition for every cursor equal to
	 * `theColumn`.
	 */
	protected static void markMatchingColumn(boolean[] markers,
			final JoinContext subTable, final TableCursor[] theSubTables, final TableSource theColumn) throws SQLException {
		for (int i = 0; i < theSubTables.length; i++) {
			if (theSubTables[i].equals(theColumn) == true) {
				if (markers != null){
					markers[0] = true;
					return;
				} else
					appendColumnEntry(subTable, theSubTables, i);
			}
		}
	}

	/**
	 * Uses the cursor's current record number as the value for the new condition.
	 */
	private static void appendColumnEntry(final JoinContext subTable,
			final TableCursor[] theSubTables, final int theIndex) throws SQLException {
		final long tmp = theSubTables[theIndex].currentRecno(true);
		appendColumnEntryWithId (subTable, theSubTables, theIndex, tmp);
	}

	/**
	 * Appends a condition pairing native function 66 on the given table with `tmp + 1`, and
	 * records its index among the conditions of that table. For example, record 41 stores 42.
	 */
	protected static void appendColumnEntryWithId(final JoinContext subTable,
			final TableCursor[] theSubTables, final int theIndex, final long tmp) throws SQLException {
		NativeFunction ef = new NativeFunction(66, null);
		ef.addArgument(theSubTables[theIndex]);

		subTable.values = ArrayUtil.appendObject(subTable.values,
				new BinaryOperation(1032, ef, NumberCache.boxLong(tmp + 1)));
		// The index recorded is the position of the condition just appended, so it stays valid
		// only while `subTable.values` is appended to and never reordered.
		subTable.cacheLevel1[0][theIndex] = ArrayUtil
				.appendInt(subTable.cacheLevel1[0][theIndex], subTable.values.length - 1);
	}

	/**
	 * Binds every from-item of `cur` that refers back to the enclosing query. Parent references
	 * attach to the column scope planned for their entry in `prt`. Table groups are handled
	 * recursively, and function and query tables bind themselves; other items are left unchanged.
	 */
	private static void propagateBindings(final QueryContext prt, final QueryContext cur, final int nature, final com.valsalia.concurrent.StorageConfig storageConfig)
			throws SQLException {
		for (int i = 0; i < cur.fromItems.length; i++) {
			final TableCursor table = cur.fromItems[i];
			if (table instanceof ParentTableRef) {
				((ParentTableRef) table).bind(
						(ColumnScope) prt.entries[((ParentTableRef) table).parentIndex].plan.data,
						storageConfig.tmpDirFile);
			} else if (table instanceof TableGroup) {
				final TableGroup virtualList = (TableGroup) table;
				propagateBindings(prt, virtualList.tables, nature, storageConfig);
			} else if (table instanceof FunctionTable)
				((FunctionTable) table).bind(prt, cur, nature, storageConfig);
			else if (table instanceof TableQueryPlan){
				((TableQueryPlan) table).bind(prt, cur, nature, storageConfig);
			}
		}
	}

	/**
	 * Flattens table groups into one from-list and re-registers every plain table's name at its
	 * new position. It returns true if any group's `flatten` returned true.
	 */
	protected static final boolean resolveFilters (final QueryContext h, final TableGroup except, final ObjectList notes)
			throws SQLException {
		boolean standard = false;
		ObjectList docTables = new ObjectList (h.fromItems.length + 5);

		// Name state is cleared first, so only the names registered by this pass remain.
		h.state.reset();

		for (int i = 0; i < h.fromItems.length; i++) {
			final TableCursor tableScheme = h.fromItems[i];
			if (tableScheme instanceof TableGroup) {
				standard |= ((TableGroup) tableScheme).flatten (docTables,
						h.state, except, notes);
			} else {
				// The position is taken before `add`, so it is the index the table will have in
				// the flattened list.
				registerName(h.state, tableScheme, docTables.size());
				docTables.add(tableScheme);
			}
		}

		// `fromItems` is replaced only when flattening changed the number of items.
		if (docTables.size() != h.fromItems.length) {
			h.fromItems = new TableCursor[docTables.size()];
			docTables.toArray(h.fromItems);
		}

		return standard;
	}
}
