/*
 * Walks the expression trees of a query, binding unbound references to session values, columns,
 * select-list items, a shared level reference or owner variables. It records in a FlagSet which
 * table indexes or special marker values each expression depends on. walkExpression recurses
 * through operations, functions, lists and arrays, passing along the mode bits, a visited list for
 * cycle checks and a depth counter; with isCase set it returns false instead of throwing when a
 * name cannot be resolved. collectFlags runs the walk for one entry of a container, normalizeFlags
 * turns the set into a sorted array and reduceFlags collapses that array to one index or marker.
 * resolveOperand uses that result to swap an operand for a shared ValueListener, and
 * replaceOperand does the swap in place in whatever container holds the operand.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.aggregate.NativeFunction;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.ColumnValue;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.FunctionCall;
import com.valsalia.aggregate.UnaryOperation;
import com.valsalia.aggregate.CompositeKey;
import com.valsalia.global.ArrayObjectList;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.FlagSet;
import com.valsalia.global.NumberCache;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

// Resolves and walks SQL expression trees, binding column, cursor and function
// references and collecting the tables they depend on as a set of flags.
public final class CursorUtil {

	/**
	 * Mode bit set while walking an aggregate's argument: a nested aggregate met with it set is
	 * rejected, and it stops the cell and function binding done under bit 0x2.
	 */
	private static final int CHUNK_FLAG_4 = 0x00000004;

	private static final int CHUNK_FLAG_8 = 0x00000008;

	/**
	 * Swaps oldSub for newSub by identity (==, not equals) and reports whether a slot was found;
	 * only one match is changed. Listener wrappers are unwrapped first, so the swap lands in the
	 * wrapped node. Arrays and lists are scanned from the end, so with duplicates the last one is
	 * replaced, while function arguments are scanned from the start.
	 */
	private static final boolean replaceOperand(Object container,
			Object oldSub, DeferredValue newSub) {
		if (container instanceof DeferredValue) {
			while (container instanceof ValueListener)
				container = ((ValueListener) container).getRaw();
			if (container instanceof Cell) {
				Cell reference = (Cell) container;
				if (reference.getValue() == oldSub) {
					reference.setValue(newSub);
					return true;
				}
			} else if (container instanceof BinaryOperation) {
				BinaryOperation operation = (BinaryOperation) container;
				if (operation.left == oldSub) {
					operation.left = newSub;
					return true;
				}
				if (operation.right == oldSub) {
					operation.right = newSub;
					return true;
				}
			} else if (container instanceof NativeFunction) {
				NativeFunction function = (NativeFunction) container;
				Object[] args = function.getParameters();
				for (int i = 0; i < args.length; i++) {
					if (args[i] == oldSub) {
						function.setParameter(i, newSub);
						return true;
					}
				}
			} else if (container instanceof UnaryOperation) {
				UnaryOperation unary = (UnaryOperation) container;
				if (unary.value == oldSub) {
					unary.value = newSub;
					return true;
				}
			} else if (container instanceof CompositeKey)
				return replaceOperand(((CompositeKey) container).values,
						oldSub, newSub);
		} else if (container instanceof Object[]) {
			// A CompositeKey reaches this branch through its values container.
			Object[] array = (Object[]) container;
			for (int i = array.length - 1; i >= 0; i--) {
				if (array[i] == oldSub) {
					array[i] = newSub;
					return true;
				}
			}
		} else if (container instanceof ObjectList) {
			ObjectList list = (ObjectList) container;
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) == oldSub) {
					list.set(i, newSub);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the single table an operand depends on; if it is a BufferedTable, the operand is
	 * replaced in its owner by a listener from that table's result context, matched with equals so
	 * equal expressions share one listener. Bit 0x20 marks a nested call and makes it a no-op, so
	 * the walk below cannot re-enter here; bit 0x10 allows a new listener to be created and is
	 * cleared for the inner walk.
	 */
	private static final void resolveOperand(int mode, Object value,
			Object ownerValue, QueryState queryState)
			throws SQLException {
		if ((mode & 0x00000020) != 0)
			return;

		int innerMode = mode | 0x00000020;
		if ((innerMode & 0x00000010) != 0)
			innerMode -= 0x00000010;
		// Only a lone plain table index comes back non-negative; markers are negative and skip the
		// listener step. For example, flags [3] give 3, while [1, 3] give -2147483542.
		int tableIndex = reduceFlags(collectFlags(
				new Object[] { value }, 0, queryState, innerMode));
		if (tableIndex >= 0
				&& queryState.tables[tableIndex] instanceof BufferedTable) {
			RowBuffer2 buffer2 = ((BufferedTable) queryState.tables[tableIndex])
					.getResultContext();
			ValueListener liListener = null;
			if (buffer2.listeners != null) {
				for (int i = 0; i < buffer2.listeners.length; i++) {
					if (value.equals(buffer2.listeners[i])) {
						liListener = buffer2.listeners[i];
						break;
					}
				}
			}
			// If the owner already is this listener nothing changes; otherwise an existing
			// listener is reused, or a new one is appended when bit 0x10 allows it.
			if (liListener != ownerValue) {
				if (liListener == null
						&& (mode & 0x00000010) != 0) {
					liListener = new ValueListener(value, buffer2);
					if (buffer2.listeners == null)
						buffer2.listeners = new ValueListener[] { liListener };
					else
						buffer2.listeners = (ValueListener[]) ArrayUtil.append(
								buffer2.listeners, liListener);
				}
				if (liListener != null)
					replaceOperand(ownerValue, value, liListener);
			}
		}
	}

	/**
	 * Collects table/function/column references from an expression tree.
	 *
	 * @return false if a reference cannot be resolved and isCase is set.
	 */
	protected static final boolean walkExpression(
			FlagSet flagSet, ObjectList visited, int mode,
			Object expr, Object ownerValue,
			QueryState state, boolean isCase, int depth)
			throws SQLException {
		// Composite branches recurse with themselves as ownerValue so a child can be replaced in
		// place, and they return false as soon as a child does, so an isCase failure reaches the
		// top.
		if (expr instanceof DeferredValue) {
			if (expr instanceof ColumnValue) {
				// A parameter marker needs the owner's result set to bind to, so a statement with
				// ? that has none is refused.
				if (state.owner.resultSet == null)
					throw DriverRegistry
							.newSqlException(
									"A sql with ? can not run directly.",
									213250);
				((ColumnValue) expr)
						.setResultSet(state.owner.resultSet);
				// normalizeFlags restores this marker even after it clears the set.
				addIfAbsent(flagSet, -2147483546);
			} else if (expr instanceof Column) {
				Column column = (Column) expr;
				int tableIndex = findTableIndex(state, column);
				// An unknown table is an error unless a work table exists; in that case the column
				// is charged to -2147483543, which normalizeFlags lets override every other entry.
				if (tableIndex < 0) {
					if (!hasWorkTable(state)) {
						if (isCase)
							return false;
						throw DriverRegistry
								.newSqlException("Invalid cursor name: "
										+ column.getName() + ".",
										212992);
					}
					tableIndex = -2147483543;
				}
				addIfAbsent(flagSet, tableIndex);
			} else if (expr instanceof Cell) {
				Cell reference = (Cell) expr;
				// An unbound reference is tried in order against a session value, a column, a
				// select-list name, the work table, the level pseudo-column and finally an owner
				// variable.
				if (reference.isEmpty()) {
					Object value = state.owner.connection
							.getSessionValue(reference.getSource());
					// A session value binds directly and adds no flags.
					if (value != null) {
						reference.setValue(value);
						return true;
					}

					Column column = findColumnRef(
							reference.getSource(), state);
					if (column == null) {
						if (state instanceof SelectQueryState
								&& ((SelectQueryState) state).nameIndex != null) {
							SelectQueryState select = (SelectQueryState) state;
							// A name found in nameIndex binds the reference to that select-list
							// item and walks the item, with visited used to catch items that refer
							// back to each other.
							int pos = select.nameIndex
									.indexOf(reference.getSource());
							if (pos >= 0) {
								// The list is created only when first needed and passed down, so
								// the whole chain of items followed from the top reference is
								// checked.
								ObjectList visitedList = visited == null ? new ArrayObjectList(5)
										: visited;
								visitedList.add(select.caseValues[pos]);
								// A case value that leads back to this
								// reference, or nesting too deep, is a cycle.
								for (int i = 0; i < visitedList.size(); i++) {
									Object item = visitedList.get(i);
									// A cycle is this reference being in the list, being the value
									// of a listed reference, or being the operand of a unary held
									// by a listed reference; any listed reference met past depth
									// 65 counts as one too.
									if (expr == item
											|| (item instanceof Cell && expr == ((Cell) item)
													.getValue())
											|| (item instanceof Cell
													&& ((Cell) item).getValue() instanceof UnaryOperation && expr == ((UnaryOperation) ((Cell) item)
													.getValue()).value)
											|| (item instanceof Cell && depth > 65)) {
										Object first = expr;
										// The partner named in the message is the previous entry,
										// or the next one for the first entry, clamped to the last
										// index; with a list of size 1 and i=0, j becomes 1 and
										// then 0.
										int j = i > 0 ? i - 1 : i + 1;
										if (j == visitedList.size())
											j--;
										Object second = visitedList.get(j);
										if (first == second
												&& first instanceof Cell) {
											second = ((Cell) first).getName();
										} else {
											if (first instanceof Cell
													&& ((Cell) first).getName() != null)
												first = ((Cell) first).getName();
											if (second instanceof Cell
													&& ((Cell) second).getName() != null)
												second = ((Cell) second).getName();
										}
										throw DriverRegistry
												.newSqlException("Across reference: "
														+ first
														+ " and "
														+ second,
														213249);
									}
								}
								// Adding the reference after the check lets deeper walks detect a
								// path that comes back to it.
								if (expr instanceof Cell
										&& ((Cell) expr).getName() != null)
									visitedList.add(expr);
								reference.setValue(select.caseValues[pos]);
								// The select-list array is passed as owner, so operands found in
								// the item are replaced inside that array.
								if (!walkExpression(flagSet, visitedList, mode,
										select.caseValues[pos],
										select.caseValues, state,
										isCase, depth + 1))
									return false;
							}
						}

						if (reference.isEmpty()) {
							if (hasWorkTable(state)) {
								TableRef workTable = getWorkTable(state);
								// The reference is validated against the work table's own state
								// using a throwaway flag set; the work table entry is then marked
								// materialized and the outer expression is charged to -2147483543.
								boolean isValid = walkExpression(
										new FlagSet(1), null, 0, expr,
										ownerValue, workTable.source,
										isCase, depth + 1);
								if (!isValid)
									return false;
								workTable.source.indexes[workTable.index].materialized = true;
								addIfAbsent(flagSet, -2147483543);
							} else if (reference.getSource().isNamed("level")
									&& state instanceof SelectQueryState
									&& ((SelectQueryState) state).levelHolder != null) {
								// One shared level reference, fixed at 1, is created on first use,
								// and every other level reference points to it.
								if (((SelectQueryState) state).levelHolder.level == null) {
									((SelectQueryState) state).levelHolder.level = new Cell(
											"level");
									((SelectQueryState) state).levelHolder.level
											.setFixedValue(NumberCache.valueOf(1));
								}
								if (((SelectQueryState) state).levelHolder.level != reference)
									reference.setValue(((SelectQueryState) state).levelHolder.level);
							} else {
								if (isCase)
									return false;
								// A named reference, or one in a state whose owner has no
								// fallback, is an error; a source whose text contains character 40
								// past its first position is reported as an invalid function.
								if (reference.getName() != null
										|| state.owner.fallback == null) {
									if (reference.getSource().getText().indexOf(40) > 0)
										throw DriverRegistry
												.newSqlException("Invalid function or variable:"
														+ reference.getSource()
														+ ".",
														213251);
									throw DriverRegistry
											.newSqlException("Invalid column or variable: " + reference, 213249);
								}
								// Otherwise the name becomes an owner variable, which is walked
								// like any parameter marker and so adds that marker's flag.
								ColumnValue parameter = state.owner
										.resolveVariable(reference.getSource());
								reference.setValue(parameter);
								walkExpression(flagSet, visited, mode, parameter,
										reference, state, isCase, depth + 1);
							}
						}
					} else {
						// The column is bound first, and then its table must be among the query's
						// tables.
						reference.setValue(column);

						int tableIndex = findTableIndex(state,
								column);
						if (tableIndex < 0) {
							if (isCase)
								return false;
							else
								throw DriverRegistry
										.newSqlException("Invalid cursor name: "
												+ column.getName()
												+ ".",
												212992);
						}
						addIfAbsent(flagSet, tableIndex);
					}
				} else {
					// An already bound reference is walked through its value, with the reference
					// itself as owner.
					boolean isValid = walkExpression(flagSet,
							visited, mode, reference.getValue(), reference, state,
							isCase, depth + 1);
					if (!isValid)
						return false;
				}
				// Bit 0x2 outside an aggregate binds the column to the statement; like
				// collectFlags' second pass, it assumes a SelectQueryState.
				if ((mode & 0x00000002) != 0
						&& (mode & CHUNK_FLAG_4) == 0
						&& reference.getValue() instanceof Column)
					bindCellToStatement(reference, (SelectQueryState) state);
			} else if (expr instanceof ValueListener) {
				ValueListener listener = (ValueListener) expr;
				boolean isValid = walkExpression(flagSet, visited,
						mode, listener.getRaw(), listener, state,
						isCase, depth + 1);
				if (!isValid)
					return false;
			} else if (expr instanceof NativeFunction) {
				NativeFunction function = (NativeFunction) expr;
				// Deferred functions go to resolveFunction instead of being walked; codes 67 and
				// 107 are never bound to the statement.
				if (NativeFunction.isDeferred(function)) {
					if (!resolveFunction(flagSet, function, state,
							isCase))
						return false;
					if ((mode & 0x00000002) != 0
							&& (mode & CHUNK_FLAG_4) == 0
							&& function.getFunctionId() != 67
							&& function.getFunctionId() != 107)
						bindFunction(function,
								(SelectQueryState) state);
				} else {
					boolean isValid = walkExpression(flagSet, visited,
							mode, function.getParameters(), function,
							state, isCase, depth + 1);
					if (!isValid)
						return false;
					// Once the arguments are walked, a null function adds -2147483544, and any
					// other function may be swapped for a shared listener.
					if (NativeFunction.isNullFunction(function))
						addIfAbsent(flagSet, -2147483544);
					else
						resolveOperand(mode, function,
								ownerValue, state);
				}
			} else if (expr instanceof BinaryOperation) {
				BinaryOperation operation = (BinaryOperation) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						operation.left, operation, state, isCase, depth + 1);
				if (!isValid)
					return false;
				isValid = walkExpression(flagSet, visited, mode,
						operation.right, operation, state, isCase, depth + 1);
				if (!isValid)
					return false;
				// Both sides are walked first; then a non-empty string on the right of a plain,
				// unwrapped reference of date or time kind is parsed here, once, into a date
				// value.
				if ((operation.left instanceof Cell)
						&& !(operation.left instanceof ValueListener)
						&& operation.right instanceof String
						&& ((String) operation.right).length() > 0) {
					// 91, 92, 93: date, time and timestamp columns
					switch (((Cell) operation.left).getSqlType()) {
						case 91:
						case 92:
						case 93:
							operation.right = DateUtil.parseDate((String) operation.right);
							break;
						default:
							break;
					}
				}
			} else if (expr instanceof UnaryOperation) {
				UnaryOperation unary = (UnaryOperation) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						unary.value, unary, state, isCase, depth + 1);
				if (!isValid)
					return false;
			} else if (expr instanceof CompositeKey) {
				CompositeKey valueList = (CompositeKey) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						valueList.values, valueList, state, isCase, depth + 1);
				if (!isValid)
					return false;
			} else if (expr instanceof AggregateFunction) {
				AggregateFunction aggregate = (AggregateFunction) expr;
				// Aggregates are allowed only in a SELECT, never inside another aggregate, and
				// only when the caller sets bit 0x1.
				if (!(state instanceof SelectQueryState))
					throw DriverRegistry.newSqlException(
							"The aggregate function " + expr
									+ " can only be used in SELECT statement.",
							270336);
				if ((mode & CHUNK_FLAG_4) != 0)
					throw DriverRegistry.newSqlException(
							"The aggregate function " + aggregate
									+ " is contained in other aggregate function.",
							270336);
				if ((mode & 0x00000001) == 0)
					throw DriverRegistry
							.newSqlException(
									"The aggregate function "
											+ expr
											+ " can only be used in select-list, HAVING clause, and ORDER BY clause of SELECT statement.",
									270336);
				boolean isValid = walkExpression(flagSet, visited,
						mode | CHUNK_FLAG_4, aggregate.getValue(),
						aggregate, state, isCase, depth + 1);
				if (!isValid)
					return false;
				// Type 3 also forces -2147483543; every aggregate adds -2147483548, which
				// collectFlags checks before starting its second pass.
				if (aggregate.getType() == 3)
					addIfAbsent(flagSet, -2147483543);
				addIfAbsent(flagSet, -2147483548);
				SelectQueryState select = (SelectQueryState) state;
				if (select.aggregates == null)
					select.aggregates = new ArrayObjectList();
				// Aggregates are pooled on the select state: if indexOf finds an equal one, it
				// replaces this node in the owner so both share one instance; if none is found or
				// the owner cannot be patched, this one is added.
				int pos = select.aggregates.indexOf(aggregate);
				if (pos < 0 || !replaceOperand(ownerValue, aggregate,
						(AggregateFunction) select.aggregates.get(pos)))
					select.aggregates.add(aggregate);
			} else if (expr instanceof DerivedTable) {
				DerivedTable derived = (DerivedTable) expr;
				if (derived.materialized)
					addIfAbsent(flagSet, -2147483543);
			} else if (expr instanceof FunctionCall) {
				FunctionCall special = (FunctionCall) expr;
				boolean isValid = walkExpression(flagSet, visited, mode,
						special.getArguments(), special, state, isCase, depth + 1);
				if (!isValid)
					return false;
			}
		} else if (expr instanceof Object[]) {
			// Elements keep the owner passed with the array, such as the function whose arguments
			// they are, so a replacement lands in that owner's slot.
			Object[] array = (Object[]) expr;
			for (int i = 0; i < array.length; i++) {
				boolean isValid = walkExpression(flagSet, visited, mode,
						array[i], ownerValue, state, isCase, depth + 1);
				if (!isValid)
					return false;
			}
		}
		return true;
	}

	private static int[] collectFlags(
			Object values, int op,
			QueryState queryState, int mode)
			throws SQLException {
		// Reads entry op from an array or ArrayObjectList and walks it with the whole container as
		// owner, in a set sized to the query's tables.
		Object container = values instanceof Object[] ? ((Object[]) values)[op]
				: ((ArrayObjectList) values).get(op);
		FlagSet flagSet = new FlagSet(
				queryState.tables.length);
		walkExpression(flagSet, null, mode, container, values,
				queryState, false, 0);
		// If an aggregate was found in a select-list entry, the entry is marked in matched and
		// walked again with bit 0x2, which binds its columns and functions to the statement.
		if ((mode & 0x00000001) != 0
				&& flagSet.contains(-2147483548)) {
			SelectQueryState select = (SelectQueryState) queryState;
			if (select.caseValues == values) {
				select.matched[op] = true;
				walkExpression(flagSet, null, mode | 0x00000002,
						container, values, queryState, false,
						0);
			}
		}
		return normalizeFlags(flagSet);
	}

	/**
	 * Converts the flag set into a sorted array and reshapes aggregate,
	 * constant, and work-table markers.
	 */
	public static final int[] normalizeFlags(FlagSet flagSet) {
		// -2147483543 wipes every other entry, an empty set becomes -2147483545, and -2147483546
		// is restored after a wipe; for example, {2, -2147483543, -2147483546} becomes
		// [-2147483546, -2147483543].
		boolean fromCaller = flagSet.contains(-2147483546);
		flagSet.contains(-2147483545);
		if (flagSet.count() > 1)
			flagSet.contains(-2147483544);
		boolean otherTable = flagSet.contains(-2147483543);
		if (otherTable)
			flagSet.clearAll();
		if (otherTable) {
			addIfAbsent(flagSet, -2147483543);
		}
		if (flagSet.count() == 0)
			addIfAbsent(flagSet, -2147483545);
		if (fromCaller)
			addIfAbsent(flagSet, -2147483546);
		int[] flags = flagSet.toArray();
		ArrayUtil.sortInts(flags);
		return flags;
	}

	/**
	 * Reduces a sorted flag array to a single table index or special marker.
	 */
	public final static int reduceFlags(int[] flags) {
		// Expects a non-empty array sorted as normalizeFlags returns it. A leading -2147483546 is
		// skipped and turns a lone table into -2147483541; on its own it gives -2147483545. Two or
		// more remaining entries give -2147483542; for example, [-2147483546, 4] gives -2147483541
		// and [4] gives 4.
		int i = 0;
		boolean fromCaller = false;
		if (flags[0] == -2147483546) {
			fromCaller = true;
			i++;
			if (i >= flags.length)
				return -2147483545;
		}
		if (flags[i] == -2147483544) {
			i++;
			if (i >= flags.length)
				return -2147483544;
		} else if (flags[i] == -2147483543)
			return -2147483543;

		if (flags[i] == -2147483545) {
			return -2147483545;
		}
		if (flags.length - 1 > i) {
			return -2147483542;
		}
		if (fromCaller)
			return -2147483541;
		return flags[i];

	}

	/**
	 * Determines whether the operation can be evaluated immediately.
	 */
	private static boolean canEvaluateDirectly(
			BinaryOperation ob, QueryState queryState)
			throws SQLException {
		// A fixed set of opcodes is always direct; others count as direct only when a slot of the
		// right-hand array is null, or when the array's length and trailing values match.
		if (ob.opcode == 1036
				|| (ob.opcode == 1082 && ob.left instanceof Object[])
				|| ob.opcode == 1037
				|| ob.opcode == 1031 || ob.opcode == 1032
				|| ob.opcode == 1033 || ob.opcode == 1034
				|| (ob.opcode == 1078 && ((Object[]) ob.right)[0] == null)
				|| (ob.opcode == 1081 && ((Object[]) ob.right)[0] == null)
				|| (ob.opcode == 1071
						&& ((Object[]) ob.right)[2] == null
						&& ((((Object[]) ob.right).length == 5 && ((Number) ((Object[]) ob.right)[4]).intValue() >= 0)
								|| (((Object[]) ob.right).length == 7 && ((Object[]) ob.right)[5] instanceof ColumnValue)))) {
			return true;
		}
		// Opcodes 1093 and 1091 are refused when auto-commit is off and isolation is neither 0 nor
		// 1; 1093 is also refused in query mode 8, and 1091 in mode 2 unless keepOpen is set.
		if (ob.opcode == 1093
				&& queryState.owner.queryMode.code == 8)
			return false;
		if (ob.opcode == 1093 || ob.opcode == 1091) {
			if (queryState.owner.connection.getTransactionIsolation() != 0
					&& queryState.owner.connection.getTransactionIsolation() != 1
					&& !queryState.owner.connection.getAutoCommit())
				return false;
			if (ob.opcode != 1093
					&& !queryState.owner.queryMode.keepOpen
					&& queryState.owner.queryMode.code == 2) {
				return false;
			}
			return true;
		}
		// Every opcode not listed above is never evaluated directly.
		return false;
	}

}
