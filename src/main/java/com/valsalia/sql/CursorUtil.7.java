/*
 * Builds the executable plan node for one SELECT statement, delegating unions to buildUnionNode
 * and otherwise working through a fixed sequence of steps. It binds the FROM items into
 * state.tables, binds and expands the select list, and folds join and HAVING conditions into the
 * WHERE list. It checks the INTO and CONNECT BY clauses, builds the row cursor, assigns each
 * select item to a table, and prepares a RowArrays sort index for DISTINCT, GROUP BY and ORDER BY.
 * Almost every step reads fields an earlier step wrote on the shared StatementData and
 * SelectQuery, so the steps cannot be reordered freely.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntMap;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.JdbcValueConverter;
import java.sql.SQLException;

/**
 * Static helpers only; buildPlan changes both the SelectQuery and the StatementData it receives,
 * for example nulling orderBy or moving HAVING conditions into whereConditions.
 */
public final class CursorUtil {
	private static final int FLAG_NEW = 1;
	private static final int CHUNK_FLAG_8 = 8;

	/**
	 * logicOp is handed to every buildCursor call, indexMode to the binding helpers, existingIndex
	 * only to markMatchingColumn, and isSubquery chooses bindingMode and is then recomputed for
	 * the node.
	 */
	protected static QueryNode buildPlan(int logicOp, AbstractKeyIndex existingIndex, SelectQuery query,
			StatementData state, int indexMode, boolean isSubquery, StorageConfig config) throws SQLException {
		// A union is planned as a whole, with this query's ORDER BY applied to the combined
		// result.
		if (query.unionQuery != null) {
			return buildUnionNode(logicOp, existingIndex, query.unionQuery, query.orderBy,
					null, state, indexMode, config);
		}
		// A query whose queryType is 64 is planned as top-level even when nested; the same test
		// becomes a QueryNode constructor argument.
		if ((query.queryType == 64) && (isSubquery)) {
			isSubquery = false;
		}
		// Mode 3 applies only to a top-level query whose first FROM item is not already an
		// AbstractMetaData, with at most one item; a join or a subquery gets mode 6. The choice
		// later also forces isSubquery to true in mode 6.
		int bindingMode = !isSubquery && query.fromList != null && query.fromList.size() <= 1
				&& !(query.fromList.get(0) instanceof AbstractMetaData)
				? 3
				: 6;
		// Tables are bound only when state has none yet, so a state that already holds tables
		// keeps them.
		if (state.tables == null) {
			state.tables = new AbstractMetaData[query.fromList == null ? 0 : query.fromList.size()];

			for (int i = 0; i < state.tables.length; i++) {
				int idx = i;
				// With joinOrder 7 the items are stored in reverse: with three FROM items, item 0
				// goes to slot 2 and item 2 to slot 0.
				if (state.session.settings.joinOrder == 7) {
					idx = state.tables.length - 1 - i;
				}
				bindFromItem(query.queryType, state.tables, idx, query.fromList.get(i), state, bindingMode,
						indexMode, config);
			}
		}
		// Select binding needs the tables bound above, and propagateBindings runs after both.
		bindSelect(existingIndex, query, state, indexMode, config);
		propagateBindings(state, state, indexMode, config);
		boolean joinedTableFound = false;
		// Each JoinedTable contributes its ON conditions to the WHERE list, so one cursor filters
		// joins and plain predicates alike.
		for (int i = 0; i < state.tables.length; i++) {
			AbstractMetaData table = state.tables[i];
			if ((table instanceof JoinedTable)) {
				JoinedTable jt = (JoinedTable) table;
				if (query.whereConditions == null) {
					query.whereConditions = new ObjectList(5);
				}
				jt.collectConditions(query.whereConditions);
				joinedTableFound = true;
			}
		}
		if (joinedTableFound) {
			// An emptied list is reset to null because later steps test for null, not size zero.
			resolveFilters(state, null, query.whereConditions);
			if (query.whereConditions.size() == 0) {
				query.whereConditions = null;
			}
		}
		// expandArgs may turn one select entry into several; the tracker is sized to the original
		// list and kept only if it recorded something.
		state.expandTracker = new ChangeTracker(query.selectList.size(), true);
		state.selectItems = expandArgs(query.selectList, state);
		if (state.expandTracker.size() == 0) {
			state.expandTracker = null;
		}
		// One flag per expanded select item; the array is dropped further down when
		// state.aggregates stays null.
		state.aggregateFlags = new boolean[state.selectItems.length];
		ColumnValue[] cvs = null;
		if (query.intoVariables != null) {
			// Example: three INTO variables and two columns gives "missed 1 insert-value"; two
			// variables and three columns gives "missed 1 column-identifier".
			if (query.intoVariables.size() != state.selectItems.length) {
				if (query.intoVariables.size() > state.selectItems.length) {
					throw DriverRegistry.newSqlException("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
							+ (query.intoVariables.size() - state.selectItems.length) + " insert-value.", 135169);
				}
				throw DriverRegistry.newSqlException("Select Grammar Error: SELECT column list must correspond to into-variable list, but you had missed "
						+ (state.selectItems.length - query.intoVariables.size()) + " column-identifier.", 135169);
			}

			cvs = new ColumnValue[query.intoVariables.size()];
			// Every INTO name must resolve to a variable on the current connection, otherwise
			// planning fails before any cursor is built.
			for (int i = 0; i < cvs.length; i++) {
				cvs[i] = state.session.connection.findVariable(
						new DottedName((String) query.intoVariables.get(i)));
				if (cvs[i] == null)
					throw DriverRegistry.newSqlException("Can't find variable: " + query.intoVariables.get(i)
							+ " in connection " + state.session.connection.getId(), 213250);
			}
		}
		// START WITH ... CONNECT BY is only allowed on a single table
		TableRecord2 cwcc = null;
		// connectBy holds the START WITH condition at 0, an enabled flag at 1, a direction flag at
		// 2 and two expressions at 3 and 4.
		if (query.connectBy != null) {
			if (state.tables.length > 1) {
				throw DriverRegistry.newSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not assign filter condition or join filter condition in multi table.", 270337);
			}
			// More than one entry from collectFlags in mode 3 or 4 means the conditions reach
			// beyond one table, which is rejected.
			if ((collectFlags(query.connectBy, 3, state, 32).length > 1)
					|| (collectFlags(query.connectBy, 4, state, 32).length > 1)) {
				throw DriverRegistry.newSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not assign filter condition or join filter condition in multi table.", 270337);
			}
			// The START WITH condition simply becomes one more WHERE filter.
			if (query.connectBy[0] != null) {
				if (query.whereConditions == null) {
					query.whereConditions = new ObjectList(5);
				}
				query.whereConditions.add(query.connectBy[0]);
			}
			cwcc = new TableRecord2();
			cwcc.enabled = (query.connectBy[1] == Boolean.TRUE);
			// TRUE keeps element 3 as key and 4 as value, FALSE swaps them.
			if (query.connectBy[2] == Boolean.TRUE) {
				cwcc.key = query.connectBy[3];
				cwcc.value = query.connectBy[4];
			} else if (query.connectBy[2] == Boolean.FALSE) {
				cwcc.key = query.connectBy[4];
				cwcc.value = query.connectBy[3];
			} else {
				cwcc = null;
			}
			String dot = toSqlLiteral(state.tables[0], cwcc.value);
			// A FilterCondition source is attached only when the single table reports a nonzero
			// capability for the value's literal form.
			if (state.tables[0].getCapability(1082, dot,
					new Object[]{cwcc.value, config}) != 0) {
				cwcc.source = new FilterCondition(0,
						1036, cwcc.value, null, dot, 1);
			}
			state.connectBy = cwcc;
		}
		// Each HAVING condition is bound first. Without GROUP BY they all move into WHERE; with
		// GROUP BY only those for which SqlOps.hasNonConstant is false move, and the rest stay in
		// state.havingConditions.
		if (query.havingConditions != null) {
			for (int i = 0; i < query.havingConditions.size(); i++) {
				bindHaving(query.havingConditions, i, state, 11);
			}
			if (query.groupBy == null) {
				if (query.whereConditions == null) {
					query.whereConditions = query.havingConditions;
				} else {
					query.whereConditions.addAll(query.havingConditions);
				}
				query.havingConditions = null;
			} else {
				if (query.whereConditions == null) {
					query.whereConditions = new ObjectList(5);
				}
				// Walking backward lets remove(i) run without shifting entries not yet visited.
				for (int i = query.havingConditions.size() - 1; i >= 0; i--) {
					if (!SqlOps.hasNonConstant(query.havingConditions.get(i))) {
						query.whereConditions.add(query.havingConditions.remove(i));
					}
				}
				if (query.havingConditions.size() == 0) {
					query.havingConditions = null;
				}
			}
			if (query.havingConditions != null)
				state.havingConditions = query.havingConditions.toArray();
		}
		// The cursor sees the final WHERE list, including join, START WITH and moved HAVING
		// conditions.
		RowCursor2 cursor = buildCursor(query.whereConditions, state, true, logicOp);
		boolean openRecord = false;
		// openRecord can become true only for a RowCursor index with a match; it later clears
		// forceSingle.
		if (existingIndex != null) {
			boolean[] matched = null;
			if ((existingIndex instanceof RowCursor)) {
				matched = new boolean[1];
			}
			markMatchingColumn(matched, cursor, state.tables, existingIndex);

			if (matched != null)
				openRecord = matched[0];
		}
		// Each select item goes either to gbc, computed once for all rows, or to the set in ncs of
		// the last table its flags name.
		FlagSet gbc = new FlagSet(state.selectItems.length);
		FlagSet[] ncs = FlagSet.newArray(state.tables.length == 0 ? 1 : state.tables.length,
				state.selectItems.length);
		for (int i = 0; i < state.selectItems.length; i++) {
			int[] flags = collectFlags(state.selectItems, i, state, 17);

			int pos = 0;
			// When the first flag equals this marker, the table index is read from position 1.
			if (flags[0] == -2147483546)
				pos = 1;
			// One marker maps to table 0; the other maps to the only table, or to the last two
			// tables. Example: with three tables flags become {1, 2} and the item lands in ncs[2].
			if (flags[pos] == -2147483544) {
				flags[pos] = 0;
			} else if (flags[pos] == -2147483543) {
				int len = state.tables.length;
				switch (len) {
				case 0:
					flags[pos] = 0;
					break;
				case 1:
					flags[pos] = (len - 1);
					break;
				default:
					flags = new int[]{len - 2, len - 1};
				}

			}
			// Items with the global marker, a lone marker value, or any negative flag when no
			// tables exist are evaluated globally.
			if ((flags[pos] == -2147483545)
					|| ((flags[pos] == -2147483548) && (flags.length == 1))
					|| ((state.tables.length == 0) && (flags[pos] < 0))) {
				gbc.add(i);
			} else {
				ncs[flags[flags.length - 1]].add(i);
			}
		}
		int[] globals = null;
		if (gbc.size() > 0) {
			globals = gbc.toArray();
		}
		int[][] redundant = FlagSet.toArrays(ncs);

		// Without aggregates the flag array is dropped; with aggregates CONNECT BY is refused, and
		// ORDER BY is discarded when there is no GROUP BY.
		if (state.aggregates == null) {
			state.aggregateFlags = null;
		} else {
			if (state.connectBy != null) {
				throw DriverRegistry.newSqlException("The START WITH initial-condition connect by [nocycle] recurse-condition  can not allow aggregate functions.", 270337);
			}
			if (query.groupBy == null) {
				query.orderBy = null;
			}
		}
		// The bounds start at 0 and Integer.MAX_VALUE and are narrowed by TOP, LIMIT, INTO and
		// empty DISTINCT.
		int lowerLimit = 0;
		int upperLimit = 2147483647;
		boolean haveNeedColumns = query.distinct != null;
		RowArrays buildSortIndex;
		if ((!haveNeedColumns) && (query.groupBy == null) && (query.orderBy == null)) {
			buildSortIndex = null;
		} else {
			// gbi starts with one entry per table; a condition whose flags name several tables
			// adds a range tying them together.
			ObjectList gbi = new ObjectList(
					state.tables.length);
			for (int i = 0; i < state.tables.length; i++) {
				appendIndex(gbi, i);
			}
			if (cursor.conditions != null) {
				for (int i = 0; i < cursor.conditions.length; i++) {
					int[] flags = collectFlags(cursor.conditions, i, state, 32);

					int pos = 0;
					if (flags[0] == -2147483546)
						pos = 1;
					if (pos < flags.length - 1) {
						addIndexRange(gbi, flags, pos, flags.length);
					}
				}
			}
			buildSortIndex = new RowArrays();

			IntMap n2m = null;
			if (haveNeedColumns) {
				Object[] nonaggCols = null;
				// DISTINCT forms: an ObjectList names the columns explicitly; Boolean.TRUE uses
				// the distinct non-aggregate select items; any other value uses key columns of the
				// referenced tables.
				if ((query.distinct instanceof ObjectList)) {
					nonaggCols = ((ObjectList) query.distinct).toArray();
				} else if (query.distinct != Boolean.TRUE) {
					// Collect the key columns of every table referenced by the select list
					ObjectList ca = new ObjectList(20);
					FlagSet tableFlags = new FlagSet(state.tables.length);
					for (int i = 0; i < state.selectItems.length; i++) {
						// The scan stops early once every table is referenced.
						int[] flags = collectFlags(state.selectItems, i, state, 33);

						int pos = 0;
						if (flags[0] == -2147483548)
							pos = 1;
						if (flags[0] == -2147483546)
							pos = 1;
						if (flags[pos] == -2147483544) {
							flags[pos] = 0;
						} else if (flags[pos] == -2147483543) {
							int len = state.tables.length;
							if (len == 1) {
								flags[pos] = (len - 1);
							} else {
								flags = new int[]{len - 2, len - 1};
							}
						}
						if (flags[pos] == -2147483545) {
							gbc.add(i);
						} else {
							for (int j = pos; j < flags.length; j++) {
								if (!tableFlags.contains(flags[j])) {
									tableFlags.add(flags[j]);
								}
							}
							if (tableFlags.size() == state.tables.length) {
								break;
							}
						}
					}

					// Standard-typed columns are appended until a primary key or row id column
					// appears; the earlier ones are then removed so only the key remains. Example:
					// all-standard columns a, b, id with id as key leaves just id; a table without
					// a key keeps all of them.
					for (int i = 0; i < tableFlags.size(); i++) {
						AbstractMetaData tbl = state.tables[tableFlags.get(i)];
						int end = ca.size();
						for (int j = 0; j < tbl.getColumnCount(); j++) {
							Column col = tbl.getColumn(j);
							if (!JdbcValueConverter.isNonStandardType(col.getType())) {
								Cell cell = new Cell(col.getName());
								cell.setColumn(col);
								ca.add(cell);

								if ((col.isPrimaryKey()) || (col.isRowId())) {
									if (j > 0) {
										ca.removeRange(end, end + j);
									}
									break;
								}
							}
						}
					}
					// Move columns that also appear in the select list to the front
					for (int i = state.selectItems.length - 1; i >= 0; i--) {
						// Going backward over the select list leaves matching columns at the front
						// in select-list order.
						int k = ca.indexOf(state.selectItems[i]);
						if (k >= 0) {
							ca.insert(0, ca.remove(k));
						}
					}
					nonaggCols = ca.toArray();
				} else {
					ObjectList ca = new ObjectList(20);
					// Aggregates and repeated items are skipped; if nothing remains, nonaggCols
					// stays null and no distinct map is built.
					for (int i = 0; i < state.selectItems.length; i++) {
						if (((state.aggregateFlags != null) && (state.aggregateFlags[i]))
								|| (ca.indexOf(state.selectItems[i]) >= 0))
							continue;
						ca.add(state.selectItems[i]);
					}

					if (ca.size() > 0) {
						nonaggCols = ca.toArray();
					}
				}

				if (nonaggCols != null) {
					n2m = new IntMap(nonaggCols.length);
					bindColumnList(nonaggCols, state, buildSortIndex, gbi, n2m);
				}
			}

			IntMap h2m = null;
			if (query.groupBy != null) {
				h2m = new IntMap(query.groupBy.size());
				bindHavingColumns(query.groupBy, state, buildSortIndex, gbi, h2m);
			}

			IntMap o2m = null;
			if (query.orderBy != null) {
				o2m = new IntMap(query.orderBy.size());
				bindOrderBy((ColumnNameList) query.orderBy, state, buildSortIndex,
						(ColumnNameList) gbi, o2m);
			}

			// Table indexes are derived only after DISTINCT, GROUP BY and ORDER BY have all added
			// to gbi.
			buildSortIndex.tableIndexes = buildSortIndex(gbi);

			if (n2m != null) {
				// A DISTINCT that bound no columns limits the result to one row.
				if (n2m.size() == 0) {
					upperLimit = 1;
				} else {
					buildSortIndex.distinctMap = filterColumns(n2m,
							buildSortIndex.tableIndexes);
				}
			}
			if (h2m != null)
				buildSortIndex.groupMap = filterColumns(h2m,
						buildSortIndex.tableIndexes);
			if (o2m != null)
				buildSortIndex.orderMap = filterColumns(o2m,
						buildSortIndex.tableIndexes);
		}
		// Checked columns matter only when there are aggregates or distinct/group keys. Each one
		// must appear among the sort keys, and the first that does not raises the error. With
		// aggregates but no such keys, i stays 0, so the first checked column fails.
		if ((state.checkedColumns.size() == 0)
				|| ((state.aggregateFlags == null)
				&& ((buildSortIndex == null)
				|| ((buildSortIndex.distinctKeys == null)
				&& (buildSortIndex.groupKeys == null))))) {
			state.checkedColumns = null;
		} else {
			int i = 0;
			if ((buildSortIndex != null)
					&& ((buildSortIndex.distinctKeys != null)
					|| (buildSortIndex.groupKeys != null))) {
				while (i < state.checkedColumns.size()) {
					if (!containsItem(state.checkedColumns.get(i), buildSortIndex))
						break;
					i++;
				}

			}

			if (i < state.checkedColumns.size()) {
				throw DriverRegistry.newSqlException("The column " + state.checkedColumns.get(i) + " can't calculate since it's not a distinct or group by column.", 270336);
			}
		}
		if (buildSortIndex != null) {
			// Rollup is kept only with both aggregates and a group map, and at most 30 group keys
			// are accepted.
			if ((query.rollup != null) && (state.aggregateFlags != null)
					&& (buildSortIndex.groupMap != null)) {
				buildSortIndex.rollup = query.rollup;
				if ((buildSortIndex.rollup != null) && (buildSortIndex.groupKeys.length > 30)) {
					throw DriverRegistry.newSqlException("The maximum number of columns or expressions in a GROUP BY WITH CUBE or WITH ROLLUP statement is 30.", 40960);
				}
			}
			// prepare runs before the key arrays are examined below.
			buildSortIndex.prepare();
			// A single-table sort on one key may be served directly by an index condition
			if (buildSortIndex.tableIndexes.length <= 1) {
				if ((buildSortIndex.orderKeys != null)
						&& (buildSortIndex.orderKeys.length == 1)
						&& (buildSortIndex.groupKeys == null)
						&& (buildSortIndex.distinctKeys == null)) {
					String dot = toSqlLiteral(state.tables[0],
							buildSortIndex.orderKeys[0]);
					if (state.tables[0].getCapability(1093, dot,
							new Object[]{
							buildSortIndex.orderKeys[0],
							state.session.settings}) > 0) {
						// Without filters a synthetic condition on the key is tried. It is used
						// only if the new cursor gets an index plan, and then the order keys are
						// dropped. The separator becomes 79 or 78 depending on orderFlags[0].
						if (cursor.conditions == null) {
							BinaryOperation bo = new BinaryOperation(1093, buildSortIndex.orderKeys[0],
									buildSortIndex.orderFlags[0]
							? Boolean.TRUE : Boolean.FALSE);
							ObjectList factors = new ObjectList(1);
							factors.add(bo);
							RowCursor2 tempCursor = buildCursor(factors, state, false, logicOp);
							if ((tempCursor.indexPlans != null)
									&& (tempCursor.indexPlans[0] != null)
									&& (tempCursor.indexPlans[0][0] != null)) {
								cursor = tempCursor;
								FilterCondition cc = (FilterCondition) cursor.conditions[0];
								buildSortIndex.orderKeys = null;
								buildSortIndex.orderMap = null;
								cc.separator = (buildSortIndex.orderFlags[0]
										? 79 : 78);
								cc.prefixChar = 1093;
							}
						} else if ((cursor.indexPlans != null)
								&& (cursor.indexPlans[0] != null)
								&& (cursor.indexPlans[0][0] != null)) {
							// m ends on the single planned condition whose name equals the key
							// literal; a second match resets it to -1 and the sort is kept. The
							// chosen condition is swapped to the front of the plan.
							int m = -1;
							for (int i = 0; i < cursor.indexPlans[0][0].length; i++) {
								if (((FilterCondition) cursor.conditions[cursor.indexPlans[0][0][i]]).name.equals(dot)) {
									if (m >= 0) {
										m = -1;
										break;
									}
									m = i;
								}
							}
							if (m >= 0) {
								buildSortIndex.orderKeys = null;
								buildSortIndex.orderMap = null;
								FilterCondition fc = (FilterCondition) cursor.conditions[cursor.indexPlans[0][0][m]];
								fc.separator = (buildSortIndex.orderFlags[0]
										? 79 : 78);
								fc.prefixChar = 1093;
								if (m != 0) {
									int tmp = cursor.indexPlans[0][0][m];
									cursor.indexPlans[0][0][m] = cursor.indexPlans[0][0][0];
									cursor.indexPlans[0][0][0] = tmp;
								}
							}
						}
					}
				} else if ((buildSortIndex.distinctKeys != null)
						&& (buildSortIndex.distinctKeys.length == 1)
						&& (buildSortIndex.groupKeys == null)
						&& (buildSortIndex.orderKeys == null)
						&& (state.aggregates == null)
						&& ((state.tables[0] instanceof LobValue))) {
					String dot = toSqlLiteral(state.tables[0],
							buildSortIndex.distinctKeys[0]);
					Object[] paramValues = {buildSortIndex.distinctKeys[0], state.session.settings};
					if (state.tables[0].getCapability(1091, dot, paramValues) > 0) {
						int likeOp = OperatorMapper.operatorFor(state.tables[0].getCapability(1091,
								dot, paramValues));
						if (cursor.conditions == null) {
							BinaryOperation bo = new BinaryOperation(likeOp, buildSortIndex.distinctKeys[0], buildSortIndex.distinctFlags[0] ? Boolean.TRUE : Boolean.FALSE);

							ObjectList factors = new ObjectList(1);
							factors.add(bo);
							RowCursor2 tempCursor = buildCursor(factors, state, false, logicOp);
							if ((tempCursor.indexPlans != null)
									&& (tempCursor.indexPlans[0] != null)
									&& (tempCursor.indexPlans[0][0] != null)) {
								cursor = tempCursor;
								FilterCondition cc = (FilterCondition) cursor.conditions[0];
								buildSortIndex.distinctKeys = null;
								buildSortIndex.distinctMap = null;
								cc.separator = (buildSortIndex.distinctFlags[0]
										? 79 : 78);
								cc.prefixChar = likeOp;
							}
						} else if ((cursor.indexPlans != null)
								&& (cursor.indexPlans[0] != null)
								&& (cursor.indexPlans[0][0] != null)
								&& (likeOp == 1093)) {
							int m = -1;
							for (int i = 0; i < cursor.indexPlans[0][0].length; i++) {
								if (((FilterCondition) cursor.conditions[cursor.indexPlans[0][0][i]]).name.equals(dot)) {
									if (m >= 0) {
										m = -1;
										break;
									}
									m = i;
								}
							}
							if (m >= 0) {
								buildSortIndex.distinctKeys = null;
								buildSortIndex.distinctMap = null;
								FilterCondition fc = (FilterCondition) cursor.conditions[cursor.indexPlans[0][0][m]];
								fc.separator = (buildSortIndex.distinctFlags[0]
										? 79 : 78);
								fc.prefixChar = likeOp;
								if (m != 0) {
									int tmp = cursor.indexPlans[0][0][m];
									cursor.indexPlans[0][0][m] = cursor.indexPlans[0][0][0];
									cursor.indexPlans[0][0][0] = tmp;
								}
							}
						}
					}
				}
			}
			// Once all three key sets are empty, no sort step is needed and the index is
			// discarded.
			if ((SqlOps.isEmpty(buildSortIndex.distinctKeys))
					&& (SqlOps.isEmpty(buildSortIndex.groupKeys))
					&& (SqlOps.isEmpty(buildSortIndex.orderKeys))) {
				buildSortIndex = null;
			}
		}
		// Mode 6, aggregates or grouping make the node behave as a subquery even at top level.
		if ((!isSubquery) && ((bindingMode == 6) || (state.aggregateFlags != null) || ((buildSortIndex != null) && (buildSortIndex.groupKeys != null)))) {
			isSubquery = true;
		}
		// A numeric TOP lowers upperLimit; the array form sets maxMatches from its first element
		// instead.
		short maxMatches = 100;
		if (query.top != null) {
			if ((query.top instanceof Number)) {
				int mm = ((Number) query.top).intValue();
				if (upperLimit > mm)
					upperLimit = mm;
			} else if ((query.top instanceof Object[])) {
				maxMatches = ((Number) ((Object[]) (Object[]) query.top)[0]).shortValue();
			}
		}
		Object[] limit = null;
		// The copy leaves query.limit untouched. Numeric bounds are folded into the limits and
		// nulled: LIMIT 10, 20 gives lowerLimit 10 and upperLimit min(upperLimit, 20). Only
		// non-numeric bounds go through resolveExpressionRefs.
		if (query.limit != null) {
			limit = new Object[2];
			limit[0] = query.limit[0];
			limit[1] = query.limit[1];
			if ((limit[0] instanceof Number)) {
				if (lowerLimit < ((Number) limit[0]).intValue())
					lowerLimit = ((Number) limit[0]).intValue();
				limit[0] = null;
			}
			if ((limit[1] instanceof Number)) {
				if (upperLimit > ((Number) limit[1]).intValue())
					upperLimit = ((Number) limit[1]).intValue();
				limit[1] = null;
			}
			if ((limit[0] == null) && (limit[1] == null)) {
				limit = null;
			} else
				resolveExpressionRefs((Object) limit, (QueryState) state);
		}
		// forceSingle comes from the work table's singleRow flag, or is true for tables without
		// aggregates; an INTO target instead caps upperLimit at 2.
		boolean forceSingle = false;
		if (state.tables.length == 0) {
			if (hasWorkTable(state)) {
				TableRef tr = getWorkTable(state);
				forceSingle = tr.source.entries[tr.index].singleRow;
			}
		} else if (cvs != null) {
			if (upperLimit > 2)
				upperLimit = 2;
		} else if (state.aggregateFlags == null) {
			forceSingle = true;
		} else if (hasWorkTable(state)) {
			TableRef tr = getWorkTable(state);
			forceSingle = tr.source.entries[tr.index].singleRow;
		}
		if (openRecord) {
			forceSingle = false;
		}
		// Unless optimizeLevel is 4096, every condition referenced by any index plan gets negated
		// set to true.
		if ((cursor.indexPlans != null)
				&& (state.session.settings.optimizeLevel != 4096)) {
			for (int i = 0; i < cursor.indexPlans.length; i++) {
				if (cursor.indexPlans[i] != null) {
					for (int j = 0; j < cursor.indexPlans[i].length; j++) {
						if (cursor.indexPlans[i][j] != null) {
							for (int k = 0; k < cursor.indexPlans[i][j].length; k++) {
								((FilterCondition) cursor.conditions[cursor.indexPlans[i][j][k]]).negated = true;
							}
						}
					}
				}
			}
		}
		QueryNode node = new QueryNode(state, cvs, query.options, cursor,
				cwcc, globals, redundant, buildSortIndex, isSubquery,
				query.queryType == 64, lowerLimit, upperLimit,
				limit, maxMatches, forceSingle);
		// Detect a lone plain aggregate over tables without any index or join plan
		if ((state.aggregateFlags != null)
				&& (state.aggregateFlags.length == 1) && (
				(buildSortIndex == null)
				|| ((buildSortIndex.distinctKeys == null)
				&& (buildSortIndex.groupKeys == null)))) {
			AggregateFunction t = (AggregateFunction) state.aggregates.get(0);
			boolean toc = (t.getKind() == 3) && (t.getQualifier() == null) && ((t == state.selectItems[0])
					|| (((state.selectItems[0] instanceof Cell))
					&& (t == ((Cell) state.selectItems[0]).getExpression())));
			if (toc) {
				for (int i = 0; i < state.tables.length; i++) {
					for (int j = 0; j < state.tables.length; j++) {
						if (cursor.joinPlans[i][i] != null) {
							toc = false;
							break;
						}
					}
				}
			}
			if (toc) {
				for (int i = 1; i < state.tables.length; i++) {
					for (int j = 0; j < state.tables.length; j++) {
						if (cursor.indexPlans[i][i] != null) {
							toc = false;
							break;
						}
					}
				}
				node.countOnly = toc;
			}
		}
		return node;
	}
}
