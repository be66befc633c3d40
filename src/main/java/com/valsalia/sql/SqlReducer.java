/*
 * Runs the semantic actions of a table-driven shift-reduce SQL parser. The parser calls reduce
 * with a rule number and the value stack; the rule's symbols sit at fixed offsets below top, and
 * the result is wrapped in a new ActionResult whose first constructor argument is the key later
 * rules read back. Small nodes such as names, literals, expressions, clauses and table references
 * are built into statement objects, and those into a StatementList. State shared across reductions
 * lives in the parser field: the SQL text, the subquery nesting depth position, and the parallel
 * per-level lists cache and otherCache. Rule 389 opens a nesting level and rule 390 closes it;
 * statement rules collect the level's lists once the query that owns them is reduced.
 */
package com.valsalia.sql;

import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.NativeFunction;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ArrayUtil;
import com.valsalia.aggregate.ColumnValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.json.parse.JsonParser;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.JdbcValueConverter;

import java.sql.SQLException;

/**
 * Holds no state of its own besides the parser reference, so one instance can serve every
 * reduction of a parse as long as that parser field stays set. Every helper here is either static
 * or reads only the parser, so the order of rule calls alone drives the shared subquery
 * bookkeeping.
 */
class SqlReducer {
	/**
	 * Must be assigned before the first reduce call. It supplies sqlText, position, cache,
	 * otherCache, fieldCount, getSession and the two getFallback values that are passed to every
	 * SqlOps evaluation.
	 */
	SelectParser parser;

	/**
	 * Turns a select-list value plus its alias into a named Cell. An unnamed Cell is reused and
	 * renamed in place. A null value becomes a Cell labelled "null" whose fixed value is null. Any
	 * other value is wrapped with its toString text as the label. For example, Integer 5 with
	 * alias "n" gives Cell("5") holding value 5 and named "n". A Cell that already has a name is
	 * not reused: it is wrapped as a new Cell, so the original keeps its own name.
	 */
	private static final Cell toNamedLiteral(Object value, final String currentExpr) {
		Cell node;
		if (value instanceof Cell && ((Cell) value).getName() == null) {
			node = (Cell) value;
		} else if (value == null) {
			node = new Cell("null");
			node.setValue("null");
			node.setFixedValue(null);
		} else {
			node = new Cell(value.toString());
			node.setValue(value);
		}
		node.setName(currentExpr);
		return node;
	}

	/**
	 * Evaluates a condition through SqlOps, then asks JdbcValueConverter for the type code of the
	 * result. Only two codes pass; anything else raises error 270336 quoting the unevaluated node
	 * text. Rules 194, 221 and 233 route their conditions through here, so a non-boolean condition
	 * is rejected at parse time rather than when the query runs.
	 */
	private static final Object checkBooleanExpr(Object node, final int errorCode, final String errorMsg) throws SQLException {
		Object currentExpr = SqlOps.evaluateExpression(node, errorCode, errorMsg);
		final int length = JdbcValueConverter.getSqlType(currentExpr);
		if (length == -7 || length == -80298029) {
			return currentExpr;
		} else {
			throw DriverRegistry.newSqlException("Syntax Error: Can't confirm whether " + node + " is a boolean expression.", 270336);
		}
	}

	/**
	 * Only AbstractMetaData and QualifiedName can hold an alias. Any other node, and null, is left
	 * unchanged without an error, so an alias on such a node is silently dropped.
	 */
	private static final void setAlias(Object node, final String alias) throws SQLException {
		if (node instanceof AbstractMetaData) {
			((AbstractMetaData) node).setAlias(alias);
		} else if (node instanceof QualifiedName) {
			((QualifiedName) node).setAlias(alias);
		}
	}

	/**
	 * Both operands are unwrapped first, so a parenthesized single value such as (3) takes part as
	 * the plain value 3 instead of as a one-element array. The parser's two fallback settings are
	 * forwarded unchanged.
	 */
	private Object evaluateBinary(final int operator, Object node, Object node2) throws SQLException {
		node = unwrapSingle(node);
		node2 = unwrapSingle(node2);
		return SqlOps.evaluateBinary(operator, node, node2, parser.getFallbackCode(), parser.getFallbackName());
	}

	/**
	 * Unwraps only an Object[] of length exactly one. Empty arrays, longer arrays and non-array
	 * values come back as they are. For example, {a} becomes a, while {a, b} stays an array.
	 * Callers use this to tell a scalar operand from a row tuple.
	 */
	private static final Object unwrapSingle(Object value) {
		if (value instanceof Object[]) {
			final Object[] values;
			if ((values = (Object[]) value).length == 1) {
				value = values[0];
			}
		}
		return value;
	}

	/**
	 * objectStack.get(top - k) is the k-th symbol counting back from the end of the rule being
	 * reduced, so top - 0 is the last symbol. The casts assume the grammar table placed matching
	 * node types there; a mismatch surfaces as ClassCastException. The method never pops the stack
	 * itself, and a rule number with no case raises a plain Exception.
	 */
	public final ActionResult reduce(final int action, final ShiftReduceParser shiftReduceParser, final ObjectStack objectStack, final int top) throws Exception {
		switch (action) {
		// Accepting rule. The statement list sits one slot below top, and stop() ends the parse
		// loop, so no further reductions run after this one.
		case 0: {
			final StatementList statements = (StatementList) ((ActionResult) objectStack.get(top - 1)).value;
			shiftReduceParser.stop();
			return new ActionResult(0, statements);
		}
		// Starts the statement list. Its count is copied from parser.fieldCount at the moment the
		// first statement is reduced, not when the list is finished.
		case 1: {
			final SqlCommand command = (SqlCommand) ((ActionResult) objectStack.get(top - 0)).value;
			final StatementList statements = new StatementList();
			statements.count = parser.fieldCount;
			statements.statements.add(command);
			return new ActionResult(1, statements);
		}
		// Appends to the list built by rule 83, so statements keep their source order.
		case 2: {
			final StatementList statements = (StatementList) ((ActionResult) objectStack.get(top - 1)).value;
			final SqlCommand command = (SqlCommand) ((ActionResult) objectStack.get(top - 0)).value;
			statements.statements.add(command);
			return new ActionResult(1, statements);
		}
		// Attaches the name token and the statement's own SQL text. When the token has no end
		// position, the whole sqlText plus ";" is used. Otherwise the text is cut from startPos -
		// 1 (or 0 if startPos is 0) up to endPos; for example, startPos 10 and endPos 25 give
		// substring(9, 25). The lists for the current nesting level are taken only when cache
		// holds exactly position + 1 entries, meaning a list exists for this level and none above
		// it.
		case 3: {
			final SqlCommand command = (SqlCommand) ((ActionResult) objectStack.get(top - 1)).value;
			final ActionResult nameToken = (ActionResult) objectStack.get(top - 0);
			command.name = (String) nameToken.value;
			if (nameToken.endPos <= 0L) {
				command.sqlText = parser.sqlText + ";";
			} else {
				command.sqlText = parser.sqlText.substring((int) (nameToken.startPos > 0L ? nameToken.startPos - 1L : nameToken.startPos), (int) nameToken.endPos);
			}
			if (parser.cache.size() == parser.position + 1) {
				command.refs = SubqueryRef.fromList((ObjectList) parser.cache.remove(parser.position));
				command.subqueries = SubqueryValue.fromList((ObjectList) parser.otherCache.remove(parser.position));
			}
			return new ActionResult(2, command);
		}
		// Rules 4 through 38 only narrow the value to one statement class and re-key it as 3.
		// Keeping a separate cast per rule makes a grammar/table mismatch fail here, at the rule
		// that caused it.
		case 4: {
			final SelectQuery statement = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 5: {
			final InsertNode statement = (InsertNode) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 6: {
			final CreateTableInfo statement = (CreateTableInfo) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 7: {
			final DropTableStatement statement = (DropTableStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 8: {
			final UpdateRowsDescriptor statement = (UpdateRowsDescriptor) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 9: {
			final SelectDescriptor statement = (SelectDescriptor) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 10: {
			final CreateIndexStatement statement = (CreateIndexStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 11: {
			final OptionStatement statement = (OptionStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 12: {
			final ReindexStatement statement = (ReindexStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 13: {
			final TruncateDatabaseCommand statement = (TruncateDatabaseCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 14: {
			final CreateDatabaseCommand statement = (CreateDatabaseCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 15: {
			final DropDatabaseStatement statement = (DropDatabaseStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 16: {
			final FlushDatabaseCommand statement = (FlushDatabaseCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 17: {
			final CreateSchemaCommand statement = (CreateSchemaCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 18: {
			final DropCatalogStatement statement = (DropCatalogStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 19: {
			final AlterTableStatement statement = (AlterTableStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 20: {
			final DropViewStatement statement = (DropViewStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 21: {
			final RenameTableStatement statement = (RenameTableStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 22: {
			final LockTableStatement statement = (LockTableStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 23: {
			final UnlockTableStatement statement = (UnlockTableStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 24: {
			final CreateSequenceStatement statement = (CreateSequenceStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 25: {
			final DropSequenceCommand statement = (DropSequenceCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 26: {
			final AlterSequenceCommand statement = (AlterSequenceCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 27: {
			final SetTransactionCommand statement = (SetTransactionCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 28: {
			final StartTransactionStatement statement = (StartTransactionStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 29: {
			final CommitStatement statement = (CommitStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 30: {
			final RollbackSavepointStatement statement = (RollbackSavepointStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 31: {
			final SavepointCommand statement = (SavepointCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 32: {
			final ReleaseSavepointCommand statement = (ReleaseSavepointCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 33: {
			final CommentRowsTable statement = (CommentRowsTable) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 34: {
			final CallStatement statement = (CallStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 35: {
			final SetVariables statement = (SetVariables) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 36: {
			final SqlCommand statement = (SqlCommand) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 37: {
			final InsertNode statement = (InsertNode) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		case 38: {
			final DropIndexStatement statement = (DropIndexStatement) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(3, statement);
		}
		// Builds an empty CommentRowsTable without reading the stack.
		case 39: {
			final CommentRowsTable statement = new CommentRowsTable();
			return new ActionResult(14, statement);
		}
		// Reads the name one slot below top; the type is taken as a plain Object, so it is not
		// checked here.
		case 40: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final Object type = ((ActionResult) objectStack.get(top - 0)).value;
			final SelectDescriptor definition = new SelectDescriptor(name, type);
			return new ActionResult(12, definition);
		}
		// The table name is at top - 3 and the assignment list at top - 1; the slots at top - 2
		// and top - 0's neighbour are keywords and are not read. The options value may be null
		// when the optional clause is absent.
		case 41: {
			final QualifiedName tableId = (QualifiedName) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final Object options = ((ActionResult) objectStack.get(top - 0)).value;
			final UpdateRowsDescriptor descriptor = new UpdateRowsDescriptor(tableId, list, options);
			return new ActionResult(13, descriptor);
		}
		case 42: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			final SetVariables statement = new SetVariables(list);
			return new ActionResult(39, statement);
		}
		// Declares variables with a parsed SQL type.
		case 43: {
			final ObjectList procId = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final SqlDataType returnType = (SqlDataType) ((ActionResult) objectStack.get(top - 0)).value;
			final DeclareVariableCommand statement = new DeclareVariableCommand(procId, returnType);
			return new ActionResult(40, statement);
		}
		// The same statement as rule 43, but with a text body parsed as JSON. Bit 8 of the
		// fallback code is passed as the third parser flag, so that setting decides how JsonParser
		// treats the input.
		case 44: {
			final ObjectList procId = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final String body = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final DeclareVariableCommand statement = new DeclareVariableCommand(procId,
					JsonParser.parseString(body, false, (parser.getFallbackCode() & 8) != 0));
			return new ActionResult(40, statement);
		}
		// Starts the assignment list that rule 46 grows and rule 41 consumes. Every item is a
		// two-slot Object[] of {target, value}.
		case 45: {
			final Object[] item = (Object[]) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(63, list);
		}
		case 46: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object[] item = (Object[]) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(63, list);
		}
		// Lifts a single {name, value} pair into {names list of one, value}, so that single and
		// multi-name assignments reach rule 45 in the same shape.
		case 47: {
			final Object[] pair = (Object[]) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList names = new ObjectList(1);
			names.add(pair[0]);
			final Object[] result = { names, pair[1] };
			return new ActionResult(66, result);
		}
		// The multi-name form. The names list sits three slots below the value, and the slots
		// between are delimiters that are not read.
		case 48: {
			final ObjectList names = (ObjectList) ((ActionResult) objectStack.get(top - 3)).value;
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { names, value };
			return new ActionResult(66, result);
		}
		// Rewrites an assignment whose target is a path or subscript expression into an assignment
		// to the bare column. Opcodes 1101 and 1105 come from rule 52, and 1201 from rule 51. For
		// example, target (1101, Cell(col), "a,b") with value v becomes column col assigned
		// NativeFunction(244, {Cell(col), "{a,b}", v}). For 1105 the path is passed without
		// braces. For 1201 the whole subscript node is handed to function 246. Other targets pass
		// through unchanged.
		case 49: {
			Object target = ((ActionResult) objectStack.get(top - 2)).value;
			Object value = ((ActionResult) objectStack.get(top - 0)).value;
			if (target instanceof BinaryOperation) {
				final BinaryOperation binaryOperation = (BinaryOperation) target;
				switch (binaryOperation.opcode) {
				case 1101:
					value = new NativeFunction(244, new Object[] { binaryOperation.left, "{" + binaryOperation.right + "}", value });
					target = ((Cell) binaryOperation.left).getSource().getName();
					break;
				case 1105:
					value = new NativeFunction(244, new Object[] { binaryOperation.left, binaryOperation.right, value });
					target = ((Cell) binaryOperation.left).getSource().getName();
					break;
				case 1201:
					value = new NativeFunction(246, new Object[] { target, value });
					target = ((Cell) binaryOperation.left).getSource().getName();
					break;
				default:
					break;
				}
			}
			final Object[] result = { target, value };
			return new ActionResult(65, result);
		}
		// A plain column name as an assignment target.
		case 50: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(67, name);
		}
		// Builds or extends a subscript target, opcode 1201. When the target is already a 1201
		// node, the new dimension is appended to its index array. For example, col[1][2] first
		// gives (1201, Cell(col), {1}) and then (1201, Cell(col), {1, 2}). A plain name is first
		// wrapped in a Cell.
		case 51: {
			final Object target = ((ActionResult) objectStack.get(top - 3)).value;
			final Number dimension = (Number) ((ActionResult) objectStack.get(top - 1)).value;
			Object base;
			Object[] dimensions;
			if (target instanceof BinaryOperation && ((BinaryOperation) target).opcode == 1201) {
				final BinaryOperation binaryOperation = (BinaryOperation) target;
				base = binaryOperation.left;
				dimensions = ArrayUtil.append((Object[]) binaryOperation.right, dimension);
			} else {
				base = new Cell((String) target);
				dimensions = new Object[] { dimension };
			}
			final BinaryOperation result = new BinaryOperation(1201, base, dimensions);
			return new ActionResult(67, result);
		}
		// Only operator codes 1101 and 1105 are accepted on an assignment target; any other
		// operator raises 270336. Both accepted codes build the same {Cell(column), path} shape,
		// and rule 49 later tells them apart by opcode.
		case 52: {
			final String columnName = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult operatorToken = (ActionResult) objectStack.get(top - 1);
			final String path = (String) ((ActionResult) objectStack.get(top - 0)).value;
			BinaryOperation result;
			if (operatorToken.code == 1101) {
				result = new BinaryOperation(operatorToken.code, new Cell(columnName), path);
			} else {
				if (operatorToken.code != 1105) {
					throw DriverRegistry.newSqlException("Syntax Error: Only #> can be used for set value for column in SQL.", 270336);
				}
				result = new BinaryOperation(operatorToken.code, new Cell(columnName), path);
			}
			return new ActionResult(67, result);
		}
		// Starts a list of plain string names, grown by rule 54.
		case 53: {
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(64, list);
		}
		case 54: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(64, list);
		}
		// Starts a list of Object[] items keyed 62, grown by rule 56.
		case 55: {
			final Object[] item = (Object[]) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(62, list);
		}
		case 56: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object[] item = (Object[]) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(62, list);
		}
		// Finishes a query with its trailing clauses. A non-null FOR UPDATE flag is rejected when
		// extra is set or more than one select column entry exists; otherwise it sets type 64. The
		// current level's subquery lists are then merged into, not substituted for, any refs and
		// subqueries the query already holds from rule 66.
		case 57: {
			final SelectQuery selectQuery = (SelectQuery) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList limit = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object[] params = (Object[]) ((ActionResult) objectStack.get(top - 1)).value;
			final Boolean forUpdate = (Boolean) ((ActionResult) objectStack.get(top - 0)).value;
			selectQuery.limit = limit;
			selectQuery.params = params;
			if (forUpdate != null) {
				if (selectQuery.extra != null || selectQuery.selectColumns.size() > 1) {
					throw DriverRegistry.newSqlException("Syntax Error: FOR UPDATE can only be used for one table.", 270336);
				}
				selectQuery.type = 64;
			}
			if (parser.cache.size() == parser.position + 1) {
				selectQuery.refs = SubqueryRef.merge(selectQuery.refs, (ObjectList) parser.cache.remove(parser.position));
				selectQuery.subqueries = SubqueryValue.concat(selectQuery.subqueries, (ObjectList) parser.otherCache.remove(parser.position));
			}
			return new ActionResult(17, selectQuery);
		}
		// A plain query re-keyed as 18 so it can be a union operand.
		case 58: {
			final SelectQuery query = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(18, query);
		}
		// Wraps a union in a SelectQuery, so every union operand is seen as a SelectQuery.
		case 59: {
			final UnionQuery union = (UnionQuery) ((ActionResult) objectStack.get(top - 0)).value;
			final SelectQuery query = new SelectQuery(union);
			return new ActionResult(18, query);
		}
		// The first set operation creates a UnionQuery. The operator is kept as the token's code
		// rather than its text.
		case 60: {
			final SelectQuery left = (SelectQuery) ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult operatorToken = (ActionResult) objectStack.get(top - 1);
			final SelectQuery right = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			final UnionQuery union = new UnionQuery(left, operatorToken.code, right);
			return new ActionResult(19, union);
		}
		// Further operators of the same chain are added to the existing UnionQuery in place, so a
		// long chain builds one node rather than a nested tree.
		case 61: {
			final UnionQuery union = (UnionQuery) ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult operatorToken = (ActionResult) objectStack.get(top - 1);
			final SelectQuery branch = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			union.addOperand(operatorToken.code, branch);
			return new ActionResult(19, union);
		}
		// A union on the left followed by a query on the right produces a new UnionQuery that
		// nests the left one. The slot at top - 2 lies between them and is not read.
		case 62: {
			final UnionQuery left = (UnionQuery) ((ActionResult) objectStack.get(top - 3)).value;
			final ActionResult operatorToken = (ActionResult) objectStack.get(top - 1);
			final SelectQuery right = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			final UnionQuery union = new UnionQuery(left, operatorToken.code, right);
			return new ActionResult(19, union);
		}
		// Adds a union operand found three slots below top, with operator code at top - 3, to the
		// union at top - 4.
		case 63: {
			final UnionQuery union = (UnionQuery) ((ActionResult) objectStack.get(top - 4)).value;
			final ActionResult operatorToken = (ActionResult) objectStack.get(top - 3);
			final UnionQuery branch = (UnionQuery) ((ActionResult) objectStack.get(top - 1)).value;
			union.addOperand(operatorToken.code, branch);
			return new ActionResult(19, union);
		}
		// Nests two unions in a new UnionQuery, reading operands at top - 5 and top - 1 and the
		// operator at top - 3.
		case 64: {
			final UnionQuery left = (UnionQuery) ((ActionResult) objectStack.get(top - 5)).value;
			final ActionResult operatorToken = (ActionResult) objectStack.get(top - 3);
			final UnionQuery right = (UnionQuery) ((ActionResult) objectStack.get(top - 1)).value;
			final UnionQuery union = new UnionQuery(left, operatorToken.code, right);
			return new ActionResult(19, union);
		}
		// A complete query passes through as key 16.
		case 65: {
			final SelectQuery query = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(16, query);
		}
		// Fills the query base at top - 7 with the six clause values at top - 5 through top - 0;
		// the slot at top - 6 is not read. Here the level's subquery lists replace refs and
		// subqueries outright, while rule 57 merges into them, so this rule must be reduced before
		// rule 57.
		case 66: {
			final SelectQuery query = ((SelectQuery) ((ActionResult) objectStack.get(top - 7)).value)
					.initSelect((ObjectList) ((ActionResult) objectStack.get(top - 5)).value, ((ActionResult) objectStack.get(top - 4)).value,
							(Object[]) ((ActionResult) objectStack.get(top - 3)).value, (ObjectList) ((ActionResult) objectStack.get(top - 2)).value,
							(Boolean) ((ActionResult) objectStack.get(top - 1)).value, ((ActionResult) objectStack.get(top - 0)).value);
			if (parser.cache.size() == parser.position + 1) {
				query.refs = SubqueryRef.fromList((ObjectList) parser.cache.remove(parser.position));
				query.subqueries = SubqueryValue.fromList((ObjectList) parser.otherCache.remove(parser.position));
			}
			return new ActionResult(16, query);
		}
		// Core query with distinct flag, select items, FROM list and condition. Any of the
		// non-list values may be null when its clause is absent.
		case 67: {
			final ActionResult selectToken = (ActionResult) objectStack.get(top - 4);
			final Object distinct = ((ActionResult) objectStack.get(top - 3)).value;
			final Object columns = ((ActionResult) objectStack.get(top - 2)).value;
			final ObjectList tables = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final Object where = ((ActionResult) objectStack.get(top - 0)).value;
			final SelectQuery query = new SelectQuery(distinct, columns, tables, where);
			return new ActionResult(15, query);
		}
		// Insert without a column list; passing null columns means every column of the target
		// table.
		case 68: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final Object query = ((ActionResult) objectStack.get(top - 0)).value;
			final InsertNode statement = new InsertNode(name, null, query);
			return new ActionResult(11, statement);
		}
		// Insert with an explicit column list, read two slots below the source.
		case 69: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 4)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object query = ((ActionResult) objectStack.get(top - 0)).value;
			final InsertNode statement = new InsertNode(name, columns, query);
			return new ActionResult(11, statement);
		}
		// Rules 70 through 72 accept a value list, a query or a single expression as the insert
		// source under one key, 54.
		case 70: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(54, list);
		}
		case 71: {
			final SelectQuery query = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(54, query);
		}
		case 72: {
			final ColumnValue expression = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(54, expression);
		}
		// The if-exists flag is null when the clause is absent.
		case 73: {
			final Boolean ifExists = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final DropSequenceCommand statement = new DropSequenceCommand(ifExists, name);
			return new ActionResult(30, statement);
		}
		// Options are checked before the statement is built. Option key 129 is refused here, and
		// the error message names it RESTART. A null option table, from rule 76, passes.
		case 74: {
			final Boolean ifNotExists = (Boolean) ((ActionResult) objectStack.get(top - 2)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final IntHashtable options = (IntHashtable) ((ActionResult) objectStack.get(top - 0)).value;
			if (options != null && options.containsKey(129)) {
				throw DriverRegistry.newSqlException("Syntax Error: RESTART properity can't be used in CREATE SEQUENCE.", 270336);
			}
			final CreateSequenceStatement statement = new CreateSequenceStatement(ifNotExists, name, options);
			return new ActionResult(29, statement);
		}
		// The mirror check for ALTER SEQUENCE refuses option key 127, which the message names
		// START.
		case 75: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final IntHashtable options = (IntHashtable) ((ActionResult) objectStack.get(top - 0)).value;
			if (options != null && options.containsKey(127)) {
				throw DriverRegistry.newSqlException("Syntax Error: START properity can't be used in ALTER SEQUENCE.", 270336);
			}
			final AlterSequenceCommand statement = new AlterSequenceCommand(name, options);
			return new ActionResult(31, statement);
		}
		// An empty option clause is represented by null, not by an empty table.
		case 76:
			return new ActionResult(135, null);
		case 77: {
			final IntHashtable options = (IntHashtable) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(135, options);
		}
		// Option tables are filled through SequenceOptions.put under the option token's key and
		// value, which rules 88 through 99 have set. Rule 79 adds to the same table, so repeated
		// options go through the same put.
		case 78: {
			final ActionResult option = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			final IntHashtable options = new IntHashtable();
			SequenceOptions.put(options, option.key, option.value);
			return new ActionResult(136, options);
		}
		case 79: {
			final IntHashtable options = (IntHashtable) ((ActionResult) objectStack.get(top - 1)).value;
			final ActionResult option = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			SequenceOptions.put(options, option.key, option.value);
			return new ActionResult(136, options);
		}
		// Rules 80 through 87 unwrap the option token carried inside the value and re-key it as
		// 134, leaving its key and value untouched.
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87: {
			final ActionResult option = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(134, option);
		}
		// Looks up the type name. Only a result whose first entry is 1 and whose second is one of
		// four type codes is accepted, and that code becomes the token's value. Anything else,
		// including an unknown name (null lookup), raises the error listing SMALLINT, TINYINT, INT
		// and BIGINT.
		case 88: {
			final ActionResult option = (ActionResult) objectStack.get(top - 1);
			final int[] typeInfo = SqlDataType.lookupType((String) ((ActionResult) objectStack.get(top - 0)).value);
			if (typeInfo != null && typeInfo[0] == 1 && (typeInfo[1] == 5 || typeInfo[1] == -6 || typeInfo[1] == 4 || typeInfo[1] == -5)) {
				option.value = new Integer(typeInfo[1]);
				return new ActionResult(126, option);
			}
			throw DriverRegistry.newSqlException("Syntax Error: CREATE SEQUENCE supports only SMALLINT, TINYINT, INT, and BIGINT", 270336);
		}
		// Rules 89 through 97 overwrite the keyword token's value in place with the number that
		// follows it, so one object carries both the option key and its argument.
		case 89: {
			final ActionResult option = (ActionResult) objectStack.get(top - 1);
			option.value = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(127, option);
		}
		case 90: {
			final ActionResult option = (ActionResult) objectStack.get(top - 1);
			option.value = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(132, option);
		}
		case 91: {
			final ActionResult option = (ActionResult) objectStack.get(top - 1);
			option.value = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(128, option);
		}
		// The form without a number stores null as the value, in contrast to rule 93, which stores
		// the number.
		case 92: {
			final ActionResult option = (ActionResult) objectStack.get(top - 0);
			option.value = null;
			return new ActionResult(129, option);
		}
		case 93: {
			final ActionResult option = (ActionResult) objectStack.get(top - 1);
			option.value = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(129, option);
		}
		case 94: {
			final ActionResult option = (ActionResult) objectStack.get(top - 0);
			option.value = null;
			return new ActionResult(130, option);
		}
		case 95: {
			final ActionResult option = (ActionResult) objectStack.get(top - 1);
			option.value = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(130, option);
		}
		case 96: {
			final ActionResult option = (ActionResult) objectStack.get(top - 0);
			option.value = null;
			return new ActionResult(131, option);
		}
		case 97: {
			final ActionResult option = (ActionResult) objectStack.get(top - 1);
			option.value = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(131, option);
		}
		// Like rule 92, the bare keyword form clears the value to null.
		case 98: {
			final ActionResult option = (ActionResult) objectStack.get(top - 0);
			option.value = null;
			return new ActionResult(133, option);
		}
		// Keeps whatever value the token arrived with, instead of clearing or replacing it.
		case 99: {
			final ActionResult option = (ActionResult) objectStack.get(top - 0);
			return new ActionResult(133, option);
		}
		// COMMIT takes nothing from the stack.
		case 100: {
			final CommitStatement statement = new CommitStatement();
			return new ActionResult(34, statement);
		}
		// Rollback without a savepoint name passes null; rule 102 passes the name.
		case 101: {
			final RollbackSavepointStatement statement = new RollbackSavepointStatement(null);
			return new ActionResult(35, statement);
		}
		case 102: {
			final String savepoint = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final RollbackSavepointStatement statement = new RollbackSavepointStatement(savepoint);
			return new ActionResult(35, statement);
		}
		case 103: {
			final String savepoint = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final SavepointCommand statement = new SavepointCommand(savepoint);
			return new ActionResult(36, statement);
		}
		case 104: {
			final String savepoint = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ReleaseSavepointCommand statement = new ReleaseSavepointCommand(savepoint);
			return new ActionResult(37, statement);
		}
		// SET TRANSACTION with its option table, which rules 108 and 109 build.
		case 105: {
			final IntHashtable options = (IntHashtable) ((ActionResult) objectStack.get(top - 0)).value;
			// The isolation level is read under 137, the key rules 112-115 give it.
			final SetTransactionCommand statement = new SetTransactionCommand(TransactionOptions.fromOptions(137, options));
			return new ActionResult(32, statement);
		}
		// Reads the isolation level from the option table under the same key 137 as rule 105.
		case 106: {
			final IntHashtable options = (IntHashtable) ((ActionResult) objectStack.get(top - 0)).value;
			final StartTransactionStatement statement = new StartTransactionStatement(TransactionOptions.fromOptions(137, options));
			return new ActionResult(33, statement);
		}
		// START TRANSACTION with no options passes null instead of an options object.
		case 107: {
			final StartTransactionStatement statement = new StartTransactionStatement(null);
			return new ActionResult(33, statement);
		}
		// The option table is filled by TransactionOptions.setOption. Rule 109 reads the existing
		// table two slots down, because a separator sits between it and the new option.
		case 108: {
			final ActionResult option = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			final IntHashtable options = new IntHashtable();
			TransactionOptions.setOption(options, option.key, option.value);
			return new ActionResult(137, options);
		}
		case 109: {
			final IntHashtable options = (IntHashtable) ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult option = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			TransactionOptions.setOption(options, option.key, option.value);
			return new ActionResult(137, options);
		}
		// Rules 110 and 111 unwrap the option carried inside the value and re-key it as 138.
		case 110:
		case 111: {
			final ActionResult option = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(138, option);
		}
		// Rules 112 through 115 each yield a fixed level value under key 137. The four values 1,
		// 2, 4 and 8 are distinct single bits.
		case 112: {
			final ActionResult option = new ActionResult(137, new Integer(1));
			return new ActionResult(139, option);
		}
		case 113: {
			final ActionResult option = new ActionResult(137, new Integer(2));
			return new ActionResult(139, option);
		}
		case 114: {
			final ActionResult option = new ActionResult(137, new Integer(4));
			return new ActionResult(139, option);
		}
		case 115: {
			final ActionResult option = new ActionResult(137, new Integer(8));
			return new ActionResult(139, option);
		}
		// Key 144 carries TRUE here and FALSE in rule 117.
		case 116: {
			final ActionResult option = new ActionResult(144, Boolean.TRUE);
			return new ActionResult(140, option);
		}
		case 117: {
			final ActionResult option = new ActionResult(144, Boolean.FALSE);
			return new ActionResult(140, option);
		}
		// CALL without an output target; the procedure name is at top - 2 and the argument list at
		// top - 1.
		case 118: {
			final String procedure = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final ObjectList args = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final CallStatement statement = new CallStatement(null, procedure, args);
			return new ActionResult(38, statement);
		}
		// CALL with an output expression five slots below top; the output is assigned the
		// procedure's result.
		case 119: {
			final ColumnValue output = (ColumnValue) ((ActionResult) objectStack.get(top - 5)).value;
			final String procedure = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final ObjectList args = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final CallStatement statement = new CallStatement(output, procedure, args);
			return new ActionResult(38, statement);
		}
		// Rules 120 and 121 both give null arguments, so an omitted argument list and an empty one
		// look the same.
		case 120:
			return new ActionResult(122, null);
		case 121:
			return new ActionResult(122, null);
		case 122: {
			final ObjectList args = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			return new ActionResult(122, args);
		}
		case 123: {
			final ColumnValue arg = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(arg);
			return new ActionResult(121, list);
		}
		case 124: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final ColumnValue arg = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(arg);
			return new ActionResult(121, list);
		}
		// DROP TABLE with an optional if-exists flag.
		case 125: {
			final Boolean ifExists = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final DropTableStatement statement = new DropTableStatement(ifExists, name);
			return new ActionResult(5, statement);
		}
		// CREATE TABLE from a query alone. The create token is passed whole so CreateTableInfo can
		// read its fields, and columns and constraints are null.
		case 126: {
			final ActionResult createToken = (ActionResult) objectStack.get(top - 3);
			final Boolean ifNotExists = (Boolean) ((ActionResult) objectStack.get(top - 2)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final Object query = ((ActionResult) objectStack.get(top - 0)).value;
			final CreateTableInfo statement = new CreateTableInfo(createToken, ifNotExists, name, null, null, query);
			return new ActionResult(4, statement);
		}
		// CREATE TABLE with a definition list. The array from rules 129 to 131 is split into
		// columns (slot 0) and constraints (slot 1, still null if none were given).
		case 127: {
			final ActionResult createToken = (ActionResult) objectStack.get(top - 5);
			final Boolean ifNotExists = (Boolean) ((ActionResult) objectStack.get(top - 4)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList[] definitions = (ObjectList[]) ((ActionResult) objectStack.get(top - 1)).value;
			final CreateTableInfo statement = new CreateTableInfo(createToken, ifNotExists, name, definitions[0], definitions[1], null);
			return new ActionResult(4, statement);
		}
		// Combines a definition list with a trailing query, read at top - 2 and top - 0.
		case 128: {
			final ActionResult createToken = (ActionResult) objectStack.get(top - 6);
			final Boolean ifNotExists = (Boolean) ((ActionResult) objectStack.get(top - 5)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 4)).value;
			final ObjectList[] definitions = (ObjectList[]) ((ActionResult) objectStack.get(top - 2)).value;
			final Object query = ((ActionResult) objectStack.get(top - 0)).value;
			final CreateTableInfo statement = new CreateTableInfo(createToken, ifNotExists, name, definitions[0], definitions[1], query);
			return new ActionResult(4, statement);
		}
		// Starts the two-slot definitions array: slot 0 holds column types and slot 1 holds
		// constraints. Only the last part of the dotted column name is stored on the type.
		case 129: {
			final DottedName columnName = (DottedName) ((ActionResult) objectStack.get(top - 1)).value;
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList[] definitions = { new ObjectList(10), null };
			type.setColumnName(columnName.getName());
			definitions[0].add(type);
			return new ActionResult(84, definitions);
		}
		// Adds another column to slot 0, reading the array three slots down past the separator.
		case 130: {
			final ObjectList[] definitions = (ObjectList[]) ((ActionResult) objectStack.get(top - 3)).value;
			final DottedName columnName = (DottedName) ((ActionResult) objectStack.get(top - 1)).value;
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 0)).value;
			type.setColumnName(columnName.getName());
			definitions[0].add(type);
			return new ActionResult(84, definitions);
		}
		// The constraint list is created on first use, so a table without constraints keeps slot 1
		// null.
		case 131: {
			final ObjectList[] definitions = (ObjectList[]) ((ActionResult) objectStack.get(top - 2)).value;
			final IndexDefinition constraint = (IndexDefinition) ((ActionResult) objectStack.get(top - 0)).value;
			if (definitions[1] == null) {
				definitions[1] = new ObjectList();
			}
			definitions[1].add(constraint);
			return new ActionResult(84, definitions);
		}
		// Rules 132 and 133 accept a query or an expression under key 71.
		case 132: {
			final SelectQuery query = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(71, query);
		}
		case 133: {
			final ColumnValue expression = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(71, expression);
		}
		// Rules 134 through 149 keep the whole token, not only its value, so later rules can read
		// its code and positions.
		case 134:
		case 135:
		case 136:
		case 137:
		case 138:
		case 139:
		case 140:
		case 141:
		case 142:
		case 143:
		case 144:
		case 145:
		case 146:
		case 147:
		case 148:
		case 149: {
			final ActionResult token = (ActionResult) objectStack.get(top - 0);
			return new ActionResult(44, token);
		}
		// A name taken straight from the token value.
		case 150: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(45, name);
		}
		// The name arrives wrapped in one more ActionResult, so two levels are unwrapped.
		case 151: {
			final String name = (String) ((ActionResult) ((ActionResult) objectStack.get(top - 0)).value).value;
			return new ActionResult(45, name);
		}
		// A column name given as a plain string.
		case 152: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(46, name);
		}
		// A Cell is accepted as a column name and gives its source's name; any other value raises
		// error 270336.
		case 153: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			if (value instanceof Cell) {
				final String name = ((Cell) value).getSource().getName();
				return new ActionResult(46, name);
			}
			throw DriverRegistry.newSqlException("Syntax Error: {v 'columnName'} should be used as column name", 270336);
		}
		// Starts a DottedName. Rule 155 appends to the same object in place, so a.b.c ends up as
		// one DottedName with three parts.
		case 154: {
			final String part = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final DottedName name = new DottedName(part);
			return new ActionResult(47, name);
		}
		case 155: {
			final DottedName name = (DottedName) ((ActionResult) objectStack.get(top - 2)).value;
			final String part = (String) ((ActionResult) objectStack.get(top - 0)).value;
			name.append(part);
			return new ActionResult(47, name);
		}
		// Starts a list of plain names, grown by rule 157.
		case 156: {
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(80, list);
		}
		case 157: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(80, list);
		}
		// Rules 158 through 162 produce select items. 158 passes the value as is. 159 and 160
		// attach an alias through toNamedLiteral, differing only by one symbol between value and
		// alias. 161 yields an empty String array and 162 a one-element array holding the name at
		// top - 1.
		case 158: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(72, value);
		}
		case 159: {
			final Cell cell = toNamedLiteral(((ActionResult) objectStack.get(top - 1)).value, (String) ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(72, cell);
		}
		case 160: {
			final Cell cell = toNamedLiteral(((ActionResult) objectStack.get(top - 2)).value, (String) ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(72, cell);
		}
		case 161: {
			final String[] names = new String[0];
			return new ActionResult(72, names);
		}
		case 162: {
			final String name = (String) ((ActionResult) objectStack.get(top - 1)).value;
			final String[] names = { name };
			return new ActionResult(72, names);
		}
		// Rules 163 through 165 give a Boolean flag, a list, or null under key 87.
		case 163: {
			final Boolean flag = (Boolean) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(87, flag);
		}
		case 164: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			return new ActionResult(87, list);
		}
		case 165: {
			final Boolean flag = null;
			return new ActionResult(87, flag);
		}
		// An absent flag is null and a present one is TRUE, so FALSE never appears under key 48.
		case 166:
			return new ActionResult(48, null);
		case 167: {
			final Boolean flag = Boolean.TRUE;
			return new ActionResult(48, flag);
		}
		// Row limit forms: null when absent, a bare count, or a percentage. The percentage is
		// wrapped in a one-element array so consumers can tell it from a count. The range check
		// uses intValue, inclusive of 0 and 100, so 100.7 truncates to 100 and passes while -1
		// fails.
		case 168:
			return new ActionResult(88, null);
		case 169: {
			final Number count = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(88, count);
		}
		case 170: {
			final Number percent = (Number) ((ActionResult) objectStack.get(top - 1)).value;
			if (percent.intValue() >= 0 && percent.intValue() <= 100) {
				final Object[] result = { percent };
				return new ActionResult(88, result);
			}
			throw DriverRegistry.newSqlException("Syntax Error: n of 'top n percent' should between 0~100.", 270336);
		}
		// Starts a list of values, grown by rule 172.
		case 171: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(81, list);
		}
		case 172: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(81, list);
		}
		// Rules 173 and 174 build a QualifiedName from a bare name.
		case 173:
		case 174: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final QualifiedName qualifiedName = new QualifiedName(name);
			return new ActionResult(74, qualifiedName);
		}
		// Three-part name catalog.schema.name. A catalog written as _CURRENT_, in any letter case,
		// becomes null, which leaves the catalog unspecified.
		case 175: {
			String catalogName = (String) ((ActionResult) objectStack.get(top - 4)).value;
			final String schemaName = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			if (catalogName.equalsIgnoreCase("_CURRENT_")) {
				catalogName = null;
			}
			final QualifiedName qualifiedName = new QualifiedName(catalogName, schemaName, name, null);
			return new ActionResult(74, qualifiedName);
		}
		// Two-part name schema.name, with the same _CURRENT_ rule applied to the schema.
		case 176: {
			String schemaName = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			if (schemaName.equalsIgnoreCase("_CURRENT_")) {
				schemaName = null;
			}
			final QualifiedName qualifiedName = new QualifiedName(null, schemaName, name, null);
			return new ActionResult(74, qualifiedName);
		}
		// A table reference that is a plain name.
		case 177: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(76, name);
		}
		// The count is the size of the current level's cache list minus one. For example, a list
		// with three entries gives 2. It is computed at reduction time, so it depends on how many
		// subqueries were registered before this point.
		case 178: {
			final ColumnCountExpr colCount = new ColumnCountExpr(((ObjectList) parser.cache.get(parser.position)).size() - 1, parser.getSession());
			return new ActionResult(76, colCount);
		}
		// A parenthesized join used as a table is marked as having an alias.
		case 179: {
			final JoinedTable joined = (JoinedTable) ((ActionResult) objectStack.get(top - 1)).value;
			joined.hasAlias = true;
			return new ActionResult(76, joined);
		}
		// An inline VALUES table; the column list is at top - 6, the alias at top - 3 and the rows
		// at top - 1.
		case 180: {
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 6)).value;
			final String alias = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList values = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final ValuesInsert ins = new ValuesInsert(alias, values, columns, parser.getSession(), parser.getFallbackName());
			return new ActionResult(76, ins);
		}
		// A QualifiedName without an alias.
		case 181: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(75, name);
		}
		// An alias directly after the name. Rule 183 is the same with one symbol between name and
		// alias.
		case 182: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			setAlias(name, tableAlias);
			return new ActionResult(75, name);
		}
		case 183: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 2)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			setAlias(name, tableAlias);
			return new ActionResult(75, name);
		}
		// Rules 184 through 186 mirror 181 through 183 for general table sources. For sources
		// other than the two kinds setAlias handles, the alias is not stored.
		case 184: {
			final Object table = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(77, table);
		}
		case 185: {
			final Object table = ((ActionResult) objectStack.get(top - 1)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			setAlias(table, tableAlias);
			return new ActionResult(77, table);
		}
		case 186: {
			final Object table = ((ActionResult) objectStack.get(top - 2)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			setAlias(table, tableAlias);
			return new ActionResult(77, table);
		}
		// PIVOT. Rules 187 and 188 differ only in that every offset is shifted by one, reflecting
		// one extra symbol in the longer form.
		case 187: {
			final Object source = ((ActionResult) objectStack.get(top - 11)).value;
			final String aggregateAlias = (String) ((ActionResult) objectStack.get(top - 8)).value;
			final Object pivotColumn = ((ActionResult) objectStack.get(top - 6)).value;
			final Object pivotValues = ((ActionResult) objectStack.get(top - 3)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final PivotResultSet pivot = new PivotResultSet(source, aggregateAlias, pivotColumn, pivotValues, tableAlias, parser.getSession());
			return new ActionResult(77, pivot);
		}
		case 188: {
			final Object source = ((ActionResult) objectStack.get(top - 10)).value;
			final String aggregateAlias = (String) ((ActionResult) objectStack.get(top - 7)).value;
			final Object pivotColumn = ((ActionResult) objectStack.get(top - 5)).value;
			final Object pivotValues = ((ActionResult) objectStack.get(top - 2)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final PivotResultSet pivot = new PivotResultSet(source, aggregateAlias, pivotColumn, pivotValues, tableAlias, parser.getSession());
			return new ActionResult(77, pivot);
		}
		// UNPIVOT into a value column and a name column over the listed columns. Rules 189 and 190
		// again differ only by a one-slot shift.
		case 189: {
			final Object source = ((ActionResult) objectStack.get(top - 12)).value;
			final DottedName valueColumn = (DottedName) ((ActionResult) objectStack.get(top - 9)).value;
			final DottedName nameColumn = (DottedName) ((ActionResult) objectStack.get(top - 7)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 4)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final SequenceResultSet unpivot = new SequenceResultSet(source, valueColumn, nameColumn, columns, tableAlias, parser.getSession());
			return new ActionResult(77, unpivot);
		}
		case 190: {
			final Object source = ((ActionResult) objectStack.get(top - 11)).value;
			final DottedName valueColumn = (DottedName) ((ActionResult) objectStack.get(top - 8)).value;
			final DottedName nameColumn = (DottedName) ((ActionResult) objectStack.get(top - 6)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 3)).value;
			final String tableAlias = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final SequenceResultSet unpivot = new SequenceResultSet(source, valueColumn, nameColumn, columns, tableAlias, parser.getSession());
			return new ActionResult(77, unpivot);
		}
		// A join keeps the join token's code as the join type. The extra flag is set only when the
		// token's value is the Boolean.TRUE instance. Rule 192 is the same with a join on the
		// left, so chains nest to the left.
		case 191: {
			final Object left = ((ActionResult) objectStack.get(top - 3)).value;
			final ActionResult joinToken = (ActionResult) objectStack.get(top - 2);
			final Object right = ((ActionResult) objectStack.get(top - 1)).value;
			final Object condition = ((ActionResult) objectStack.get(top - 0)).value;
			final JoinedTable joined = new JoinedTable(left, right, joinToken.code, joinToken.value == Boolean.TRUE, condition);
			return new ActionResult(61, joined);
		}
		case 192: {
			final JoinedTable left = (JoinedTable) ((ActionResult) objectStack.get(top - 3)).value;
			final ActionResult joinToken = (ActionResult) objectStack.get(top - 2);
			final Object right = ((ActionResult) objectStack.get(top - 1)).value;
			final Object condition = ((ActionResult) objectStack.get(top - 0)).value;
			final JoinedTable joined = new JoinedTable(left, right, joinToken.code, joinToken.value == Boolean.TRUE, condition);
			return new ActionResult(61, joined);
		}
		// Join condition: null when absent, a boolean-checked expression, or a column list taken
		// from one slot below top.
		case 193:
			return new ActionResult(60, null);
		case 194: {
			final Object condition = checkBooleanExpr(((ActionResult) objectStack.get(top - 0)).value, parser.getFallbackCode(), parser.getFallbackName());
			return new ActionResult(60, condition);
		}
		case 195: {
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			return new ActionResult(60, columns);
		}
		// Rules 196 and 197 accept a table or a join under key 78.
		case 196: {
			final Object table = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(78, table);
		}
		case 197: {
			final JoinedTable joined = (JoinedTable) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(78, joined);
		}
		// Starts a list keyed 83, grown by rule 199.
		case 198: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(83, list);
		}
		case 199: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(83, list);
		}
		// Starts a list keyed 93, grown by rule 201.
		case 200: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(93, list);
		}
		case 201: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(93, list);
		}
		// Evaluated through SqlOps at reduction time, with the parser's fallback settings.
		case 202: {
			final Object value = SqlOps.evaluateExpression(((ActionResult) objectStack.get(top - 0)).value, parser.getFallbackCode(), parser.getFallbackName());
			return new ActionResult(92, value);
		}
		// Rules 203 through 210 add column attributes by mutating the same SqlDataType. Nullable
		// is set to 1 by the short form and 0 by the three-symbol form, so the last attribute
		// written wins.
		case 203: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(68, type);
		}
		case 204: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 1)).value;
			type.setAutoIncrement(true);
			return new ActionResult(68, type);
		}
		case 205: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 1)).value;
			type.setUnique(true);
			return new ActionResult(68, type);
		}
		case 206: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 2)).value;
			type.setValue(((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(68, type);
		}
		case 207: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 1)).value;
			type.setNullable(1);
			return new ActionResult(68, type);
		}
		case 208: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 2)).value;
			type.setNullable(0);
			return new ActionResult(68, type);
		}
		case 209: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 1)).value;
			type.setPrimaryKey(true);
			return new ActionResult(68, type);
		}
		case 210: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 2)).value;
			type.setComment((String) ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(68, type);
		}
		// Rules 211 through 213 handle array types. Dimension -1 marks an array with no size. An
		// explicit dimension must be at least 1; for example, [0] or [-2] raises an error naming
		// the bad value.
		case 211: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(70, type);
		}
		case 212: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 2)).value;
			type.setArrayDimension(-1);
			return new ActionResult(70, type);
		}
		case 213: {
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 3)).value;
			final Number dimension = (Number) ((ActionResult) objectStack.get(top - 1)).value;
			if (dimension.intValue() <= 0) {
				throw DriverRegistry.newSqlException("The dimension of array can not be " + dimension + ".", 270336);
			}
			type.setArrayDimension(dimension.intValue());
			return new ActionResult(70, type);
		}
		// Rules 214 through 219 build types from a bare name, name with precision, name with
		// precision and scale, a named variant with a false or true flag, or a named variant with
		// a precision.
		case 214: {
			final SqlDataType type = SqlDataType.fromTypeOnly((DottedName) ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(69, type);
		}
		case 215: {
			final SqlDataType type = SqlDataType.ofPrecision((DottedName) ((ActionResult) objectStack.get(top - 3)).value,
					((Number) ((ActionResult) objectStack.get(top - 1)).value).intValue());
			return new ActionResult(69, type);
		}
		case 216: {
			final DottedName typeName = (DottedName) ((ActionResult) objectStack.get(top - 5)).value;
			final Number precision = (Number) ((ActionResult) objectStack.get(top - 3)).value;
			final Number scale = (Number) ((ActionResult) objectStack.get(top - 1)).value;
			final SqlDataType type = SqlDataType.ofPrecisionScale(typeName, precision.intValue(), scale.intValue());
			return new ActionResult(69, type);
		}
		case 217: {
			final SqlDataType type = SqlDataType.ofNamed((DottedName) ((ActionResult) objectStack.get(top - 3)).value,
					(String) ((ActionResult) objectStack.get(top - 1)).value, false);
			return new ActionResult(69, type);
		}
		case 218: {
			final SqlDataType type = SqlDataType.ofNamed((DottedName) ((ActionResult) objectStack.get(top - 3)).value,
					(String) ((ActionResult) objectStack.get(top - 1)).value, true);
			return new ActionResult(69, type);
		}
		case 219: {
			final SqlDataType type = SqlDataType.ofNamedPrecision((DottedName) ((ActionResult) objectStack.get(top - 5)).value,
					(String) ((ActionResult) objectStack.get(top - 3)).value, ((Number) ((ActionResult) objectStack.get(top - 1)).value).intValue());
			return new ActionResult(69, type);
		}
		// A clause condition that is null when absent. When present it goes through
		// checkBooleanExpr.
		case 220:
			return new ActionResult(55, null);
		case 221: {
			final Object condition = checkBooleanExpr(((ActionResult) objectStack.get(top - 0)).value, parser.getFallbackCode(), parser.getFallbackName());
			return new ActionResult(55, condition);
		}
		// Rules 222 through 224 give null, a list, or a single name under key 51.
		case 222:
			return new ActionResult(51, null);
		case 223: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(51, list);
		}
		case 224: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(51, name);
		}
		case 225: {
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(52, list);
		}
		case 226: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(52, list);
		}
		// Rules 227 and 228 give null or a list under key 49.
		case 227:
			return new ActionResult(49, null);
		case 228: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(49, list);
		}
		// A three-state flag: null when absent, otherwise TRUE or FALSE depending on the keyword
		// used.
		case 229:
			return new ActionResult(57, null);
		case 230: {
			final Boolean flag = Boolean.TRUE;
			return new ActionResult(57, flag);
		}
		case 231: {
			final Boolean flag = Boolean.FALSE;
			return new ActionResult(57, flag);
		}
		// Another optional condition, checked to be boolean when present.
		case 232:
			return new ActionResult(56, null);
		case 233: {
			final Object condition = checkBooleanExpr(((ActionResult) objectStack.get(top - 0)).value, parser.getFallbackCode(), parser.getFallbackName());
			return new ActionResult(56, condition);
		}
		// Rules 234 through 238 build a five-slot array: {first, TRUE when the token's code is
		// nonzero and null otherwise, TRUE or FALSE per form, second, third}. Rules 237 and 238
		// have no leading value, so slot 0 is null, and the even and odd forms read the second
		// value one slot apart.
		case 234:
			return new ActionResult(53, null);
		case 235: {
			final Object first = ((ActionResult) objectStack.get(top - 5)).value;
			final ActionResult token = (ActionResult) objectStack.get(top - 4);
			final Object second = ((ActionResult) objectStack.get(top - 2)).value;
			final Object third = ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { first, token.code != 0 ? Boolean.TRUE : null, Boolean.TRUE, second, third };
			return new ActionResult(53, result);
		}
		case 236: {
			final Object first = ((ActionResult) objectStack.get(top - 5)).value;
			final ActionResult token = (ActionResult) objectStack.get(top - 4);
			final Object second = ((ActionResult) objectStack.get(top - 3)).value;
			final Object third = ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { first, token.code != 0 ? Boolean.TRUE : null, Boolean.FALSE, second, third };
			return new ActionResult(53, result);
		}
		case 237: {
			final ActionResult token = (ActionResult) objectStack.get(top - 4);
			final Object second = ((ActionResult) objectStack.get(top - 2)).value;
			final Object third = ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { null, token.code != 0 ? Boolean.TRUE : null, Boolean.TRUE, second, third };
			return new ActionResult(53, result);
		}
		case 238: {
			final ActionResult token = (ActionResult) objectStack.get(top - 4);
			final Object second = ((ActionResult) objectStack.get(top - 3)).value;
			final Object third = ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { null, token.code != 0 ? Boolean.TRUE : null, Boolean.FALSE, second, third };
			return new ActionResult(53, result);
		}
		// Rules 239 and 240 give null or a list under key 50.
		case 239:
			return new ActionResult(50, null);
		case 240: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(50, list);
		}
		// Limit and offset values always leave as a two-slot {offset, count}, with offset null
		// when only a count is given. For example, a count of 10 after an offset of 5 gives {5,
		// 10}. Rules 244 and 245 accept expressions in place of numbers.
		case 241:
			return new ActionResult(58, null);
		case 242: {
			final Number count = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { null, count };
			return new ActionResult(58, result);
		}
		case 243: {
			final Number offset = (Number) ((ActionResult) objectStack.get(top - 2)).value;
			final Number count = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { offset, count };
			return new ActionResult(58, result);
		}
		case 244: {
			final ColumnValue count = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { null, count };
			return new ActionResult(58, result);
		}
		case 245: {
			final ColumnValue offset = (ColumnValue) ((ActionResult) objectStack.get(top - 2)).value;
			final ColumnValue count = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			final Object[] result = { offset, count };
			return new ActionResult(58, result);
		}
		// An absent flag is null and a present one is TRUE.
		case 246:
			return new ActionResult(59, null);
		case 247: {
			final Boolean flag = Boolean.TRUE;
			return new ActionResult(59, flag);
		}
		// Starts the list of value rows, grown by rule 249.
		case 248: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(95, list);
		}
		case 249: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(95, list);
		}
		// A value is taken as is, taken one slot down, or wrapped in a one-element array. The
		// wrapped form from rule 252 is later seen by unwrapSingle as a scalar again.
		case 250: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(94, value);
		}
		case 251: {
			final Object value = ((ActionResult) objectStack.get(top - 1)).value;
			return new ActionResult(94, value);
		}
		case 252: {
			final Object value = ((ActionResult) objectStack.get(top - 1)).value;
			final Object[] result = { value };
			return new ActionResult(94, result);
		}
		// Rules 253 through 290 build expressions under key 96. Numbers and strings pass through
		// as literals.
		case 253: {
			final Number number = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, number);
		}
		case 254: {
			final String text = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, text);
		}
		// A dotted identifier becomes a Cell, the node that marks a column reference.
		case 255: {
			final DottedName name = (DottedName) ((ActionResult) objectStack.get(top - 0)).value;
			final Cell cell = new Cell(name);
			return new ActionResult(96, cell);
		}
		case 256: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, value);
		}
		// The null literal becomes a plain Java null.
		case 257:
			return new ActionResult(96, null);
		case 258: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, value);
		}
		case 259: {
			final ColumnValue expression = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, expression);
		}
		// Parentheses around a single expression yield that expression. Two or more yield an
		// Object[], which later IN rules treat as a row tuple.
		case 260: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final Object value = list.size() == 1 ? list.get(0) : list.toArray();
			return new ActionResult(96, value);
		}
		// A list becomes a NativeFunction with code -2 over its elements.
		case 261: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			final NativeFunction function = new NativeFunction(-2, list.toArray());
			return new ActionResult(96, function);
		}
		// Rules 262 through 269 and 273 to 274 map fixed binary operators to their opcodes,
		// passing the left operand two slots below the right.
		case 262: {
			final Object value = evaluateBinary(1051, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 263: {
			final Object value = evaluateBinary(1061, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 264: {
			final Object value = evaluateBinary(1062, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 265: {
			final Object value = evaluateBinary(1052, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 266: {
			final Object value = evaluateBinary(1053, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 267: {
			final Object value = evaluateBinary(1054, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 268: {
			final Object value = evaluateBinary(1055, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 269: {
			final Object value = evaluateBinary(1036, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		// Rules 270 through 272 take the opcode from the operator token's code, so one rule covers
		// a family of operators.
		case 270:
		case 271:
		case 272: {
			final Object left = ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult operator = (ActionResult) objectStack.get(top - 1);
			final Object right = ((ActionResult) objectStack.get(top - 0)).value;
			final Object value = evaluateBinary(operator.code, left, right);
			return new ActionResult(96, value);
		}
		case 273: {
			final Object value = evaluateBinary(1042, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 274: {
			final Object value = evaluateBinary(1043, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		// Unary operators. Rule 277 passes its operand through unchanged.
		case 275: {
			final Object value = SqlOps.applyUnary(1041, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 276: {
			final Object value = SqlOps.applyUnary(1026, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		case 277: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, value);
		}
		case 278: {
			final Object value = SqlOps.applyUnary(1058, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(96, value);
		}
		// Opcode 1077 is used when the flag at top - 1 is null, 1076 when it is set.
		case 279: {
			final Object operand = ((ActionResult) objectStack.get(top - 2)).value;
			final Object value = SqlOps.applyUnary((Boolean) ((ActionResult) objectStack.get(top - 1)).value == null ? 1077 : 1076, operand);
			return new ActionResult(96, value);
		}
		// The left side of IN must be a scalar after unwrapping; a row such as (a, b) raises an
		// error. A subquery on the right is marked with operator code 1081 before the IN node is
		// built around it.
		case 280: {
			final Object operand = ((ActionResult) objectStack.get(top - 2)).value;
			final Boolean not_in = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final Object inList = ((ActionResult) objectStack.get(top - 0)).value;
			final Object left = unwrapSingle(operand);
			if (left instanceof Object[]) {
				throw DriverRegistry.newSqlException("Syntax Error on IN expression.", 270336);
			}
			final Object right = unwrapSingle(inList);
			if (right instanceof SubqueryValue) {
				((SubqueryValue) right).operatorCode = 1081;
			}
			final BinaryOperation operation = BinaryOperation.createIn(left, not_in, right);
			return new ActionResult(96, operation);
		}
		// Folds to a Boolean constant without looking at any list: FALSE when there is no NOT
		// flag, TRUE when there is. The operand is still checked not to be a row tuple.
		case 281: {
			final Object operand = ((ActionResult) objectStack.get(top - 3)).value;
			final Boolean not_in = (Boolean) ((ActionResult) objectStack.get(top - 2)).value;
			if (unwrapSingle(operand) instanceof Object[]) {
				throw DriverRegistry.newSqlException("Syntax Error on IN expression.", 270336);
			}
			final Boolean result = not_in == null ? Boolean.FALSE : Boolean.TRUE;
			return new ActionResult(96, result);
		}
		// Builds a pattern match from the operator's code, the pattern, the escape character (from
		// rule 316 or 317) and the operator token's Boolean value.
		case 282: {
			final Object operand = ((ActionResult) objectStack.get(top - 3)).value;
			final ActionResult operator = (ActionResult) objectStack.get(top - 2);
			final Object pattern = ((ActionResult) objectStack.get(top - 1)).value;
			final Character esc = (Character) ((ActionResult) objectStack.get(top - 0)).value;
			final BinaryOperation operation = BinaryOperation.createLike(operator.code, operand, pattern, esc, (Boolean) operator.value);
			return new ActionResult(96, operation);
		}
		case 283: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, value);
		}
		// Rule 284 passes TRUE as the last argument and rule 285 passes null, which is how the two
		// BETWEEN forms are told apart.
		case 284: {
			final Boolean not = (Boolean) ((ActionResult) objectStack.get(top - 7)).value;
			final Object value = BinaryOperation.createBetween(((ActionResult) objectStack.get(top - 5)).value, not, ((ActionResult) objectStack.get(top - 3)).value,
					((ActionResult) objectStack.get(top - 1)).value, Boolean.TRUE);
			return new ActionResult(96, value);
		}
		case 285: {
			final Object value = BinaryOperation.createBetween(((ActionResult) objectStack.get(top - 4)).value, (Boolean) ((ActionResult) objectStack.get(top - 3)).value,
					((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value, null);
			return new ActionResult(96, value);
		}
		// A subquery value used directly. Rules 287 to 289 instead set the operator code on the
		// same SubqueryValue object, 1082 to 1084, so the registered copy held in otherCache
		// carries it too.
		case 286: {
			final SubqueryValue subquery = (SubqueryValue) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(96, subquery);
		}
		case 287: {
			final Boolean not = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final SubqueryValue subquery = (SubqueryValue) ((ActionResult) objectStack.get(top - 0)).value;
			subquery.operatorCode = 1082;
			final BinaryOperation operation = new BinaryOperation(1082, not, subquery);
			return new ActionResult(96, operation);
		}
		case 288: {
			final SubqueryValue subquery = (SubqueryValue) ((ActionResult) objectStack.get(top - 0)).value;
			subquery.operatorCode = 1083;
			return new ActionResult(96, subquery);
		}
		case 289: {
			final SubqueryValue subquery = (SubqueryValue) ((ActionResult) objectStack.get(top - 0)).value;
			subquery.operatorCode = 1084;
			return new ActionResult(96, subquery);
		}
		// The same subscript chaining as rule 51, except that a target that is not already a 1201
		// node is kept as is instead of being wrapped in a Cell.
		case 290: {
			Object target = ((ActionResult) objectStack.get(top - 3)).value;
			final Object index = ((ActionResult) objectStack.get(top - 1)).value;
			Object[] indexes;
			if (target instanceof BinaryOperation && ((BinaryOperation) target).opcode == 1201) {
				final BinaryOperation binaryOperation = (BinaryOperation) target;
				target = binaryOperation.left;
				indexes = ArrayUtil.append((Object[]) binaryOperation.right, index);
			} else {
				indexes = new Object[] { index };
			}
			final BinaryOperation operation = new BinaryOperation(1201, target, indexes);
			return new ActionResult(96, operation);
		}
		// Rules 291 through 304 build function calls under key 104. Rule 291 resolves a function
		// by name alone.
		case 291: {
			final Object value = SqlOps.resolveFunction((String) ((ActionResult) objectStack.get(top - 2)).value);
			return new ActionResult(104, value);
		}
		// Aggregate call with name at top - 5, args at top - 3, order list at top - 2 and a filter
		// at top - 1. Rule 293 is the same call with TRUE in place of null.
		case 292: {
			final Object value = SqlOps.callAggregate((String) ((ActionResult) objectStack.get(top - 5)).value, null,
					(ObjectList) ((ActionResult) objectStack.get(top - 3)).value, (ObjectList) ((ActionResult) objectStack.get(top - 2)).value,
					(String) ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(104, value);
		}
		case 293: {
			final String name = (String) ((ActionResult) objectStack.get(top - 6)).value;
			final ObjectList args = (ObjectList) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList orderBy = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final String filter = (String) ((ActionResult) objectStack.get(top - 1)).value;
			final Object value = SqlOps.callAggregate(name, Boolean.TRUE, args, orderBy, filter);
			return new ActionResult(104, value);
		}
		// A star argument is accepted only for COUNT, in any letter case. It is called with a
		// one-slot argument array whose single entry is null.
		case 294: {
			final String name = (String) ((ActionResult) objectStack.get(top - 3)).value;
			if (name.equalsIgnoreCase("COUNT")) {
				final Object value = SqlOps.callFunction(name, new Object[1]);
				return new ActionResult(104, value);
			}
			throw DriverRegistry.newSqlException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
		}
		// Rules 295 through 297 build generic native functions from three or four symbols.
		case 295: {
			final NativeFunction function = NativeFunction.create((String) ((ActionResult) objectStack.get(top - 6)).value, ((ActionResult) objectStack.get(top - 4)).value,
					((ActionResult) objectStack.get(top - 2)).value, (String) ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(104, function);
		}
		case 296: {
			final NativeFunction function = NativeFunction.create((String) ((ActionResult) objectStack.get(top - 7)).value, ((ActionResult) objectStack.get(top - 5)).value,
					((ActionResult) objectStack.get(top - 3)).value, ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(104, function);
		}
		case 297: {
			final NativeFunction function = NativeFunction.create((String) ((ActionResult) objectStack.get(top - 5)).value, ((ActionResult) objectStack.get(top - 3)).value,
					((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(104, function);
		}
		// Cast without size passes precision and scale as 0. Rule 299 passes a precision with
		// scale 0, and rule 300 passes both.
		case 298: {
			final NativeFunction function = NativeFunction.cast(((ActionResult) objectStack.get(top - 3)).value, (String) ((ActionResult) objectStack.get(top - 1)).value, 0, 0);
			return new ActionResult(104, function);
		}
		case 299: {
			final NativeFunction function = NativeFunction.cast(((ActionResult) objectStack.get(top - 6)).value, (String) ((ActionResult) objectStack.get(top - 4)).value,
					((Number) ((ActionResult) objectStack.get(top - 2)).value).intValue(), 0);
			return new ActionResult(104, function);
		}
		case 300: {
			final Object operand = ((ActionResult) objectStack.get(top - 8)).value;
			final String typeName = (String) ((ActionResult) objectStack.get(top - 6)).value;
			final Number precision = (Number) ((ActionResult) objectStack.get(top - 4)).value;
			final Number scale = (Number) ((ActionResult) objectStack.get(top - 2)).value;
			final NativeFunction function = NativeFunction.cast(operand, typeName, precision.intValue(), scale.intValue());
			return new ActionResult(104, function);
		}
		// Wraps a single operand in NativeFunction 103.
		case 301: {
			final Object operand = ((ActionResult) objectStack.get(top - 1)).value;
			final NativeFunction function = new NativeFunction(103, new Object[] { operand });
			return new ActionResult(104, function);
		}
		// Trim forms: given characters from BOTH sides (302), spaces from a given side (303), or
		// both given (304). Rules 455 and 456 supply the fully defaulted form.
		case 302: {
			final String chars = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final NativeFunction function = NativeFunction.trim(((ActionResult) objectStack.get(top - 1)).value, chars, "BOTH");
			return new ActionResult(104, function);
		}
		case 303: {
			final String side = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final NativeFunction function = NativeFunction.trim(((ActionResult) objectStack.get(top - 1)).value, " ", side);
			return new ActionResult(104, function);
		}
		case 304: {
			final String side = (String) ((ActionResult) objectStack.get(top - 4)).value;
			final String chars = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final NativeFunction function = NativeFunction.trim(((ActionResult) objectStack.get(top - 1)).value, chars, side);
			return new ActionResult(104, function);
		}
		// Optional text: null when absent.
		case 305:
			return new ActionResult(106, null);
		case 306: {
			final String text = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(106, text);
		}
		// Starts a list keyed 118, grown by rule 308.
		case 307: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(118, list);
		}
		case 308: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(118, list);
		}
		// Starts a list keyed 119, grown by rule 310.
		case 309: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(119, list);
		}
		case 310: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(119, list);
		}
		// A value with no modifier passes through. Rules 312 and 313 apply a named modifier, with
		// the name directly after the value or one symbol later.
		case 311: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(123, value);
		}
		case 312: {
			final Object value = NativeFunction.applyModifier(((ActionResult) objectStack.get(top - 1)).value, (String) ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(123, value);
		}
		case 313: {
			final Object value = NativeFunction.applyModifier(((ActionResult) objectStack.get(top - 2)).value, (String) ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(123, value);
		}
		// Rules 314 and 315 both give a number under key 91.
		case 314:
		case 315: {
			final Number number = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(91, number);
		}
		// Without an explicit escape clause the escape character defaults to backslash.
		case 316: {
			final Character character = new Character('\\');
			return new ActionResult(102, character);
		}
		// An explicit escape must already be a Character; any other value raises error 270336.
		case 317: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			if (value instanceof Character) {
				final Character character = (Character) value;
				return new ActionResult(102, character);
			}
			throw DriverRegistry.newSqlException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
		}
		// Resolves a function from its name at top - 2 and its argument at top - 1.
		case 318: {
			final Object value = NativeFunction.fromName((String) ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(98, value);
		}
		// Rules 319 through 323 give a value under key 100: a raw value, an expression, a
		// one-argument call with a string or expression argument, or a value one slot down.
		case 319: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(100, value);
		}
		case 320: {
			final ColumnValue expression = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(100, expression);
		}
		case 321: {
			final String name = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final String arg = (String) ((ActionResult) objectStack.get(top - 1)).value;
			final Object value = SqlOps.callFunction(name, new Object[] { arg });
			return new ActionResult(100, value);
		}
		case 322: {
			final String name = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final ColumnValue arg = (ColumnValue) ((ActionResult) objectStack.get(top - 1)).value;
			final Object value = SqlOps.callFunction(name, new Object[] { arg });
			return new ActionResult(100, value);
		}
		case 323: {
			final Object value = ((ActionResult) objectStack.get(top - 1)).value;
			return new ActionResult(100, value);
		}
		// A name is kept as a string. Rule 325 joins two parts with opcode 1061 through
		// evaluateBinary.
		case 324: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(101, name);
		}
		case 325: {
			final Object value = evaluateBinary(1061, ((ActionResult) objectStack.get(top - 2)).value, (String) ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(101, value);
		}
		// Rule 326 starts the list with a null entry. Rule 328 appends two values per step, so the
		// list grows in pairs after its first entry.
		case 326: {
			final ObjectList list = new ObjectList(10);
			list.add(null);
			return new ActionResult(125, list);
		}
		case 327: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(125, list);
		}
		case 328: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 4)).value;
			final Object first = ((ActionResult) objectStack.get(top - 2)).value;
			final Object second = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(first);
			list.add(second);
			return new ActionResult(125, list);
		}
		// Rules 329 and 330 wrap or extend a list keyed 124, reading it one or three slots down.
		case 329: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			return new ActionResult(124, list);
		}
		case 330: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 3)).value;
			final Object item = ((ActionResult) objectStack.get(top - 1)).value;
			list.add(item);
			return new ActionResult(124, list);
		}
		// The flag is at top - 4, args at top - 3, alias at top - 2 and the target name at top -
		// 0.
		case 331: {
			final Boolean flag = (Boolean) ((ActionResult) objectStack.get(top - 4)).value;
			final ObjectList args = (ObjectList) ((ActionResult) objectStack.get(top - 3)).value;
			final String alias = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final OptionStatement statement = new OptionStatement(flag, name, alias, args);
			return new ActionResult(21, statement);
		}
		// Rules 332 and 333 give null or a list under key 108.
		case 332:
			return new ActionResult(108, null);
		case 333: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(108, list);
		}
		// Rules 334 through 337 build one list keyed 107. Its items are either plain names or
		// {name, length} arrays, and rule 347 tells them apart by instanceof Object[].
		case 334: {
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(107, list);
		}
		case 335: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(107, list);
		}
		case 336: {
			final String name = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final Number length = (Number) ((ActionResult) objectStack.get(top - 1)).value;
			final ObjectList list = new ObjectList(10);
			list.add(new Object[] { name, length });
			return new ActionResult(107, list);
		}
		case 337: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 5)).value;
			final String name = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final Number length = (Number) ((ActionResult) objectStack.get(top - 1)).value;
			list.add(new Object[] { name, length });
			return new ActionResult(107, list);
		}
		// REINDEX with its option list, read two slots below the name.
		case 338: {
			final ObjectList options = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final ReindexStatement reindexStatement = new ReindexStatement(name, options);
			return new ActionResult(22, reindexStatement);
		}
		// Rules 339 and 340 give null or a list under key 109.
		case 339:
			return new ActionResult(109, null);
		case 340: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(109, list);
		}
		// Qualified names here are joined as one string with a dot, not built as DottedName.
		case 341: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(73, name);
		}
		case 342: {
			final String prefix = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final String fullName = prefix + "." + name;
			return new ActionResult(73, fullName);
		}
		// Starts a list of names keyed 82, grown by rule 344.
		case 343: {
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(82, list);
		}
		case 344: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final String item = (String) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(82, list);
		}
		// Character set name, null when absent.
		case 345:
			return new ActionResult(113, null);
		case 346: {
			final String charset = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(113, charset);
		}
		// CREATE INDEX. The names list (from rules 334 to 337) must match the index units one to
		// one. More names than units is an error reporting how many expressions are missing. Fewer
		// names is allowed only in the composite case handled below; otherwise the error reports
		// how many names are missing. The unique flag is TRUE only when the unique token's code is
		// 1.
		case 347: {
			final ActionResult uniqueToken = (ActionResult) objectStack.get(top - 8);
			final Boolean ifNotExists = (Boolean) ((ActionResult) objectStack.get(top - 7)).value;
			final ObjectList indexNames = (ObjectList) ((ActionResult) objectStack.get(top - 6)).value;
			final String indexType = (String) ((ActionResult) objectStack.get(top - 5)).value;
			final QualifiedName tableName = (QualifiedName) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList indexUnits = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			if (indexNames.size() != indexUnits.size()) {
				if (indexNames.size() > indexUnits.size()) {
					throw DriverRegistry.newSqlException(
							"Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
									+ (indexNames.size() - indexUnits.size()) + " index expression.",
							270336);
				}
				if (indexNames.size() < indexUnits.size()) {
					boolean failed = true;
					// 假如索引表达式列表表示联合索引，且索引名称元素个数为1，则：将联合索引的所有字段组建成一个新的字段数组，作为索引名称。
					if (indexNames.size() == 1) {
						// 查找所有的列型索引字段，并建立联合字段
						final IndexSpec spec = new IndexSpec();
						// The parallel arrays collect each unit's column Cell and its descending
						// flag, at the same index as the unit.
						final Cell[] cells = new Cell[indexUnits.size()];
						final boolean[] nullFlags = new boolean[cells.length];
						int j0 = 0;
						// The loop stops early at the first unit that has a condition, is not a
						// plain column, or has a different kind from the first unit. Only a full
						// pass allows the collapse.
						for (; j0 < cells.length; j0++) {
							IndexSpec unit = (IndexSpec) indexUnits.get(j0);
							if (unit.condition != null || !(unit.expression instanceof Cell)) {
								break;
							}
							// The first unit's settings are copied into the new spec, and later
							// units are only compared with its kind.
							if (j0 == 0) {
								unit = (IndexSpec) indexUnits.get(j0);
								spec.copyFrom(unit);
							} else if (spec.kind != unit.kind) {
								break;
							}
							cells[j0] = (Cell) unit.expression;
							nullFlags[j0] = unit.descending[0];
						}
						// All units passed, so they are replaced by one spec whose expression is
						// the Cell array. For example, one name over columns a, b and c becomes a
						// single spec with three cells and three descending flags, named from the
						// cells' SQL text.
						if (j0 == indexUnits.size()) {
							indexUnits.clear();
							indexUnits.add(spec);
							spec.expression = cells;
							spec.descending = nullFlags;
							spec.name = SqlOps.toSqlString(cells);
							failed = false;
						}
					}
					if (failed) {
						throw DriverRegistry.newSqlException(
								"Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "
										+ (indexUnits.size() - indexNames.size()) + " indexName.",
								270336);
					}
				}
			}
			// After any collapse, units and names have the same count, so indexNames.get(j1) lines
			// up with each spec.
			final IndexSpec[] normalizedIndexColumns = new IndexSpec[indexUnits.size()];
			indexUnits.copyTo(normalizedIndexColumns);
			for (int j1 = 0; j1 < normalizedIndexColumns.length; j1++) {
				final Object indexName = indexNames.get(j1);
				// A {name, length} entry sets the expression from the name and the order from the
				// length. A plain name sets order 0.
				if (indexName instanceof Object[]) {
					normalizedIndexColumns[j1].setExpression(((Object[]) indexName)[0]);
					normalizedIndexColumns[j1].order = ((Number) ((Object[]) indexName)[1]).intValue();
				} else {
					normalizedIndexColumns[j1].setExpression(indexName);
					normalizedIndexColumns[j1].order = 0;
				}
			}
			final CreateIndexStatement stmt = new CreateIndexStatement(ifNotExists, tableName, indexType, uniqueToken.code == 1 ? Boolean.TRUE : null,
					normalizedIndexColumns);
			return new ActionResult(20, stmt);
		}
		// Starts the list of index units, grown by rule 349.
		case 348: {
			final IndexSpec indexSpec = (IndexSpec) ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(indexSpec);
			return new ActionResult(110, list);
		}
		case 349: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final IndexSpec indexSpec = (IndexSpec) ((ActionResult) objectStack.get(top - 0)).value;
			list.add(indexSpec);
			return new ActionResult(110, list);
		}
		// The spec's name is the expression's toString text, so two units with equal text share a
		// name.
		case 350: {
			final Object expression = ((ActionResult) objectStack.get(top - 1)).value;
			final IndexSpec indexSpec = (IndexSpec) ((ActionResult) objectStack.get(top - 0)).value;
			indexSpec.name = expression.toString();
			indexSpec.expression = expression;
			return new ActionResult(111, indexSpec);
		}
		// Kind starts at 1, becomes 2 when the first flag is present and 4 when the second is.
		// When both are present, 4 wins because it is assigned last. The single descending flag is
		// true whenever the order value is non-null. A condition, when given, is stored along with
		// its text.
		case 351: {
			final Boolean b30 = (Boolean) ((ActionResult) objectStack.get(top - 3)).value;
			final Boolean b31 = (Boolean) ((ActionResult) objectStack.get(top - 2)).value;
			final Boolean ascOrDesc = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final Object option = ((ActionResult) objectStack.get(top - 0)).value;
			final IndexSpec indexSpec = new IndexSpec();
			indexSpec.kind = 1;
			if (b30 != null) {
				indexSpec.kind = 2;
			}
			if (b31 != null) {
				indexSpec.kind = 4;
			}
			indexSpec.descending = new boolean[] { ascOrDesc != null };
			if (option != null) {
				indexSpec.conditionExpr = option.toString();
				indexSpec.condition = option;
			}
			return new ActionResult(112, indexSpec);
		}
		// Rules 352 through 358 give null or TRUE flags; FALSE is never produced.
		case 352:
			return new ActionResult(114, null);
		case 353:
			return new ActionResult(114, null);
		case 354: {
			final Boolean flag = Boolean.TRUE;
			return new ActionResult(114, flag);
		}
		case 355:
			return new ActionResult(115, null);
		case 356: {
			final Boolean flag = Boolean.TRUE;
			return new ActionResult(115, flag);
		}
		case 357:
			return new ActionResult(116, null);
		case 358: {
			final Boolean flag = Boolean.TRUE;
			return new ActionResult(116, flag);
		}
		// Rules 359 and 360 give an optional value under key 117.
		case 359:
			return new ActionResult(117, null);
		case 360: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(117, value);
		}
		// TRUNCATE with a flag and a path name.
		case 361: {
			final Boolean column = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final String from = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final TruncateDatabaseCommand statement = new TruncateDatabaseCommand(column, from);
			return new ActionResult(23, statement);
		}
		case 362: {
			final String name = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(79, name);
		}
		// Joins path parts with a single slash only when neither side supplies one. For example,
		// "a" and "b" give "a/b", "a/" and "b" give "a/b", and "a/" and "/b" give "a//b".
		case 363: {
			final String parent = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final String child = (String) ((ActionResult) objectStack.get(top - 0)).value;
			String path;
			if (!parent.endsWith("/") && !child.startsWith("/")) {
				path = parent + "/" + child;
			} else {
				path = parent + child;
			}
			return new ActionResult(79, path);
		}
		// Rules 364 and 365 differ only by the optional trailing expression, which is null in rule
		// 364.
		case 364: {
			final Boolean ifExists = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final String tname = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final CreateDatabaseCommand statement = new CreateDatabaseCommand(ifExists, tname, null);
			return new ActionResult(24, statement);
		}
		case 365: {
			final Boolean ifExists = (Boolean) ((ActionResult) objectStack.get(top - 2)).value;
			final String tname = (String) ((ActionResult) objectStack.get(top - 1)).value;
			final ColumnValue option = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			final CreateDatabaseCommand statement = new CreateDatabaseCommand(ifExists, tname, option);
			return new ActionResult(24, statement);
		}
		// Rules 366 through 373 each wrap a flag and a name, or a single name, in its statement
		// class.
		case 366: {
			final Boolean ifExists = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final String vname = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final DropDatabaseStatement statement = new DropDatabaseStatement(ifExists, vname);
			return new ActionResult(25, statement);
		}
		case 367: {
			final Boolean ifNotExists = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final String vname = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final FlushDatabaseCommand statement = new FlushDatabaseCommand(ifNotExists, vname);
			return new ActionResult(26, statement);
		}
		case 368: {
			final Boolean sign = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final String id = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final CreateSchemaCommand statement = new CreateSchemaCommand(sign, id);
			return new ActionResult(27, statement);
		}
		case 369: {
			final Boolean sign = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final String id = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final DropCatalogStatement statement = new DropCatalogStatement(sign, id);
			return new ActionResult(28, statement);
		}
		case 370: {
			final Boolean beforeTableName = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final DropViewStatement statement = new DropViewStatement(beforeTableName, name);
			return new ActionResult(7, statement);
		}
		case 371: {
			final Boolean beforeTableName = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final RenameTableStatement statement = new RenameTableStatement(beforeTableName, name);
			return new ActionResult(8, statement);
		}
		case 372: {
			final QualifiedName lockName = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final LockTableStatement statement = new LockTableStatement(lockName);
			return new ActionResult(9, statement);
		}
		case 373: {
			final QualifiedName unlockName = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final UnlockTableStatement statement = new UnlockTableStatement(unlockName);
			return new ActionResult(10, statement);
		}
		// ALTER TABLE with a flag, the table name and the change table built by rules 376 and 377.
		case 374: {
			final Boolean flag = (Boolean) ((ActionResult) objectStack.get(top - 2)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final IntHashtable changes = (IntHashtable) ((ActionResult) objectStack.get(top - 0)).value;
			final AlterTableStatement statement = new AlterTableStatement(flag, name, changes);
			return new ActionResult(6, statement);
		}
		// The rename form builds its own change table. It uses key 11, the same key rule 383 gives
		// a rename change, and a FALSE flag.
		case 375: {
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 2)).value;
			final String newName = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final IntHashtable changes = new IntHashtable();
			final ObjectList list = new ObjectList(10);
			list.add(newName);
			changes.put(11, list);
			final AlterTableStatement statement = new AlterTableStatement(Boolean.FALSE, name, changes);
			return new ActionResult(6, statement);
		}
		// Changes are grouped by key into lists. Rule 377 appends to the existing list for that
		// key or creates one, so two add-column changes end up in one list of two under key 92, in
		// source order.
		case 376: {
			final ActionResult change = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			final IntHashtable changes = new IntHashtable();
			final ObjectList list = new ObjectList(10);
			list.add(change.value);
			changes.put(change.key, list);
			return new ActionResult(85, changes);
		}
		case 377: {
			final IntHashtable changes = (IntHashtable) ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult change = (ActionResult) ((ActionResult) objectStack.get(top - 0)).value;
			ObjectList list = (ObjectList) changes.get(change.key);
			if (list == null) {
				list = new ObjectList(10);
				changes.put(change.key, list);
			}
			list.add(change.value);
			return new ActionResult(85, changes);
		}
		// Each change is an ActionResult whose key names the kind: 92 here, 95 for rules 379 and
		// 380, 67 for a bare column, 93 for an {old, new} name pair, 11 for a new table name and
		// 157 for a constraint.
		case 378: {
			final String columnName = (String) ((ActionResult) objectStack.get(top - 1)).value;
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 0)).value;
			type.setColumnName(columnName);
			final ActionResult change = new ActionResult(92, type);
			return new ActionResult(86, change);
		}
		case 379:
		case 380: {
			final String columnName = (String) ((ActionResult) objectStack.get(top - 1)).value;
			final SqlDataType type = (SqlDataType) ((ActionResult) objectStack.get(top - 0)).value;
			type.setColumnName(columnName);
			final ActionResult change = new ActionResult(95, type);
			return new ActionResult(86, change);
		}
		case 381: {
			final String columnName = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ActionResult change = new ActionResult(67, columnName);
			return new ActionResult(86, change);
		}
		case 382: {
			final String oldName = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final String newName = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ActionResult change = new ActionResult(93, new String[] { oldName, newName });
			return new ActionResult(86, change);
		}
		case 383: {
			final String newName = (String) ((ActionResult) objectStack.get(top - 0)).value;
			final ActionResult change = new ActionResult(11, newName);
			return new ActionResult(86, change);
		}
		case 384: {
			final IndexDefinition constraint = (IndexDefinition) ((ActionResult) objectStack.get(top - 0)).value;
			final ActionResult change = new ActionResult(157, constraint);
			return new ActionResult(86, change);
		}
		// Rules 385 through 388 give null when absent, TRUE for the first flag and FALSE for the
		// second.
		case 385:
			return new ActionResult(89, null);
		case 386: {
			final Boolean flag = Boolean.TRUE;
			return new ActionResult(89, flag);
		}
		case 387:
			return new ActionResult(90, null);
		case 388: {
			final Boolean flag = Boolean.FALSE;
			return new ActionResult(90, flag);
		}
		case 389: {
			// Entering a nested subquery level.
			final Object result = null;
			final ActionResult openToken = (ActionResult) objectStack.get(top - 0);
			// Raising position makes the subquery's own reductions, such as 390 and 178, address
			// the next cache slot. Rule 390 must run once for every run of this rule to bring it
			// back.
			parser.position++;
			return new ActionResult(142, result);
		}
		// Closes a subquery. Its text is cut from the opening token's start to the closing token's
		// end. If lists exist for the nested level, they are removed and attached to both the
		// query and the new subquery objects. The loop then pads cache and otherCache with empty
		// lists until index position - 1 exists. For example, entering with position 1 and empty
		// caches adds one list pair, then registers into index 0.
		case 390: {
			if (((ActionResult) objectStack.get(top - 2)).value != null) {
				final SubqueryValue previous = (SubqueryValue) ((ActionResult) objectStack.get(top - 2)).value;
			}
			final ActionResult openPar = (ActionResult) objectStack.get(top - 3);
			final SelectQuery query = (SelectQuery) ((ActionResult) objectStack.get(top - 1)).value;
			final ActionResult closePar = (ActionResult) objectStack.get(top - 0);
			query.sqlText = parser.sqlText.substring((int) openPar.startPos, (int) closePar.endPos);
			final SubqueryRef subqueryRef = new SubqueryRef(query);
			final SubqueryValue subqueryValue = new SubqueryValue(query.sqlText);
			if (parser.cache.size() > parser.position) {
				subqueryRef.refs = query.refs = SubqueryRef.fromList((ObjectList) parser.cache.remove(parser.position));
				subqueryValue.children = query.subqueries = SubqueryValue.fromList((ObjectList) parser.otherCache.remove(parser.position));
			}
			while (parser.cache.size() < parser.position) {
				parser.cache.add(new ObjectList(5));
				parser.otherCache.add(new ObjectList(5));
			}
			// Leaving the nested level: register the subquery with the enclosing one.
			parser.position--;
			((ObjectList) parser.cache.get(parser.position)).add(subqueryRef);
			((ObjectList) parser.otherCache.get(parser.position)).add(subqueryValue);
			return new ActionResult(43, subqueryValue);
		}
		// Rules 391 through 394 build constraints of kind 110 or 88 over a column list, with or
		// without a constraint name.
		case 391: {
			final String name = (String) ((ActionResult) objectStack.get(top - 4)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final IndexDefinition constraint = new IndexDefinition(110, name, columns);
			return new ActionResult(141, constraint);
		}
		case 392: {
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final IndexDefinition constraint = new IndexDefinition(110, null, columns);
			return new ActionResult(141, constraint);
		}
		case 393: {
			final String name = (String) ((ActionResult) objectStack.get(top - 4)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final IndexDefinition constraint = new IndexDefinition(88, name, columns);
			return new ActionResult(141, constraint);
		}
		case 394: {
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final IndexDefinition constraint = new IndexDefinition(88, null, columns);
			return new ActionResult(141, constraint);
		}
		// Kind 107 carries its expression in source and has no column list. The name read at top -
		// 2 is not stored.
		case 395: {
			final String name = (String) ((ActionResult) objectStack.get(top - 5)).value;
			final String ignoredName = (String) ((ActionResult) objectStack.get(top - 2)).value;
			final Object check = ((ActionResult) objectStack.get(top - 1)).value;
			final IndexDefinition constraint = new IndexDefinition(107, name, null);
			constraint.source = check;
			return new ActionResult(141, constraint);
		}
		// Kind 158 stores the referenced table in expression and the referenced columns in
		// sortColumns. Rule 396 keeps the trailing action token's code in the field named unused.
		// Rule 397 instead requires the two column lists to have equal size, raising error code
		// 270337.
		case 396: {
			final String name = (String) ((ActionResult) objectStack.get(top - 10)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 7)).value;
			final String refTable = (String) ((ActionResult) objectStack.get(top - 4)).value;
			final ObjectList refColumns = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult actionToken = (ActionResult) objectStack.get(top - 0);
			final IndexDefinition constraint = new IndexDefinition(158, name, columns);
			constraint.expression = refTable;
			constraint.sortColumns = refColumns;
			constraint.unused = actionToken.code;
			return new ActionResult(141, constraint);
		}
		case 397: {
			final String name = (String) ((ActionResult) objectStack.get(top - 9)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 6)).value;
			final String refTable = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList refColumns = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final IndexDefinition constraint = new IndexDefinition(158, name, columns);
			constraint.expression = refTable;
			constraint.sortColumns = refColumns;
			if (constraint.columns.size() != constraint.sortColumns.size()) {
				throw DriverRegistry.newSqlException("Insert Grammar Error: primary key column-name list must correspond to foreign key column-name list", 270337);
			}
			return new ActionResult(141, constraint);
		}
		// DROP INDEX with an optional if-exists flag.
		case 398: {
			final Boolean ifExists = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final QualifiedName name = (QualifiedName) ((ActionResult) objectStack.get(top - 0)).value;
			final DropIndexStatement statement = new DropIndexStatement(ifExists, name);
			return new ActionResult(42, statement);
		}
		// Rules 399 to 402 share two shapes: without a column list (399, 401) and with one (400,
		// 402). The leading token is passed whole so InsertNode can read its fields.
		case 399:
		case 401: {
			final ActionResult insflag = (ActionResult) objectStack.get(top - 2);
			final QualifiedName tabname = (QualifiedName) ((ActionResult) objectStack.get(top - 1)).value;
			final SelectQuery query = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			final InsertNode statement = new InsertNode(insflag, tabname, null, query);
			return new ActionResult(41, statement);
		}
		case 400:
		case 402: {
			final ActionResult insflag = (ActionResult) objectStack.get(top - 5);
			final QualifiedName tabname = (QualifiedName) ((ActionResult) objectStack.get(top - 4)).value;
			final ObjectList columns = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final SelectQuery query = (SelectQuery) ((ActionResult) objectStack.get(top - 0)).value;
			final InsertNode statement = new InsertNode(insflag, tabname, columns, query);
			return new ActionResult(41, statement);
		}
		// Rules 403 through 435 repeat rules 253 through 285 under key 97, with the same operators
		// and opcodes.
		case 403: {
			final Number number = (Number) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(97, number);
		}
		case 404: {
			final String text = (String) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(97, text);
		}
		case 405: {
			final DottedName name = (DottedName) ((ActionResult) objectStack.get(top - 0)).value;
			final Cell cell = new Cell(name);
			return new ActionResult(97, cell);
		}
		case 406: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(97, value);
		}
		case 407:
			return new ActionResult(97, null);
		case 408: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(97, value);
		}
		case 409: {
			final ColumnValue expression = (ColumnValue) ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(97, expression);
		}
		case 410: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 1)).value;
			final Object value = list.size() == 1 ? list.get(0) : list.toArray();
			return new ActionResult(97, value);
		}
		case 411: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 0)).value;
			final NativeFunction function = new NativeFunction(-2, list.toArray());
			return new ActionResult(97, function);
		}
		case 412: {
			final Object value = evaluateBinary(1051, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 413: {
			final Object value = evaluateBinary(1061, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 414: {
			final Object value = evaluateBinary(1062, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 415: {
			final Object value = evaluateBinary(1052, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 416: {
			final Object value = evaluateBinary(1053, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 417: {
			final Object value = evaluateBinary(1054, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 418: {
			final Object value = evaluateBinary(1055, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 419: {
			final Object value = evaluateBinary(1036, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 420:
		case 421:
		case 422: {
			final Object left = ((ActionResult) objectStack.get(top - 2)).value;
			final ActionResult operator = (ActionResult) objectStack.get(top - 1);
			final Object right = ((ActionResult) objectStack.get(top - 0)).value;
			final Object value = evaluateBinary(operator.code, left, right);
			return new ActionResult(97, value);
		}
		case 423: {
			final Object value = evaluateBinary(1042, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 424: {
			final Object value = evaluateBinary(1043, ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 425: {
			final Object value = SqlOps.applyUnary(1041, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 426: {
			final Object value = SqlOps.applyUnary(1026, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 427: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(97, value);
		}
		case 428: {
			final Object value = SqlOps.applyUnary(1058, ((ActionResult) objectStack.get(top - 0)).value);
			return new ActionResult(97, value);
		}
		case 429: {
			final Object operand = ((ActionResult) objectStack.get(top - 2)).value;
			final Object value = SqlOps.applyUnary((Boolean) ((ActionResult) objectStack.get(top - 1)).value == null ? 1077 : 1076, operand);
			return new ActionResult(97, value);
		}
		// Unlike rule 280, a subquery on the right is not tagged with operator code 1081 here; the
		// rest of the check is the same.
		case 430: {
			final Object operand = ((ActionResult) objectStack.get(top - 2)).value;
			final Boolean not_in = (Boolean) ((ActionResult) objectStack.get(top - 1)).value;
			final Object inList = ((ActionResult) objectStack.get(top - 0)).value;
			final Object left = unwrapSingle(operand);
			if (left instanceof Object[]) {
				throw DriverRegistry.newSqlException("Syntax Error on IN expression.", 270336);
			}
			final BinaryOperation operation = BinaryOperation.createIn(left, not_in, unwrapSingle(inList));
			return new ActionResult(97, operation);
		}
		case 431: {
			final Object operand = ((ActionResult) objectStack.get(top - 3)).value;
			final Boolean not_in = (Boolean) ((ActionResult) objectStack.get(top - 2)).value;
			if (unwrapSingle(operand) instanceof Object[]) {
				throw DriverRegistry.newSqlException("Syntax Error on IN expression.", 270336);
			}
			final Boolean result = not_in == null ? Boolean.FALSE : Boolean.TRUE;
			return new ActionResult(97, result);
		}
		case 432: {
			final Object operand = ((ActionResult) objectStack.get(top - 3)).value;
			final ActionResult operator = (ActionResult) objectStack.get(top - 2);
			final Object pattern = ((ActionResult) objectStack.get(top - 1)).value;
			final Character esc = (Character) ((ActionResult) objectStack.get(top - 0)).value;
			final BinaryOperation operation = BinaryOperation.createLike(operator.code, operand, pattern, esc, (Boolean) operator.value);
			return new ActionResult(97, operation);
		}
		case 433: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			return new ActionResult(97, value);
		}
		case 434: {
			final Boolean not = (Boolean) ((ActionResult) objectStack.get(top - 7)).value;
			final Object value = BinaryOperation.createBetween(((ActionResult) objectStack.get(top - 5)).value, not, ((ActionResult) objectStack.get(top - 3)).value,
					((ActionResult) objectStack.get(top - 1)).value, Boolean.TRUE);
			return new ActionResult(97, value);
		}
		case 435: {
			final Object value = BinaryOperation.createBetween(((ActionResult) objectStack.get(top - 4)).value, (Boolean) ((ActionResult) objectStack.get(top - 3)).value,
					((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 0)).value, null);
			return new ActionResult(97, value);
		}
		// Starts a list keyed 120, grown by rule 437.
		case 436: {
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			final ObjectList list = new ObjectList(10);
			list.add(item);
			return new ActionResult(120, list);
		}
		case 437: {
			final ObjectList list = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final Object item = ((ActionResult) objectStack.get(top - 0)).value;
			list.add(item);
			return new ActionResult(120, list);
		}
		// Rules 438 and 439 repeat 316 and 317 under key 103, with the same backslash default and
		// Character check.
		case 438: {
			final Character character = new Character('\\');
			return new ActionResult(103, character);
		}
		case 439: {
			final Object value = ((ActionResult) objectStack.get(top - 0)).value;
			if (value instanceof Character) {
				final Character character = (Character) value;
				return new ActionResult(103, character);
			}
			throw DriverRegistry.newSqlException("Syntax Error: {escape 'escape-character'} should be used in SQL LIKE/ILIKE clause", 270336);
		}
		// Repeats rule 318 under key 99.
		case 440: {
			final Object value = NativeFunction.fromName((String) ((ActionResult) objectStack.get(top - 2)).value, ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(99, value);
		}
		// Rules 441 through 454 repeat rules 291 through 304 under key 105, including the rule
		// that only COUNT takes a star argument.
		case 441: {
			final Object value = SqlOps.resolveFunction((String) ((ActionResult) objectStack.get(top - 2)).value);
			return new ActionResult(105, value);
		}
		case 442: {
			final Object value = SqlOps.callAggregate((String) ((ActionResult) objectStack.get(top - 5)).value, null,
					(ObjectList) ((ActionResult) objectStack.get(top - 3)).value, (ObjectList) ((ActionResult) objectStack.get(top - 2)).value,
					(String) ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(105, value);
		}
		case 443: {
			final String name = (String) ((ActionResult) objectStack.get(top - 6)).value;
			final ObjectList args = (ObjectList) ((ActionResult) objectStack.get(top - 3)).value;
			final ObjectList orderBy = (ObjectList) ((ActionResult) objectStack.get(top - 2)).value;
			final String filter = (String) ((ActionResult) objectStack.get(top - 1)).value;
			final Object value = SqlOps.callAggregate(name, Boolean.TRUE, args, orderBy, filter);
			return new ActionResult(105, value);
		}
		case 444: {
			final String name = (String) ((ActionResult) objectStack.get(top - 3)).value;
			if (name.equalsIgnoreCase("COUNT")) {
				final Object value = SqlOps.callFunction(name, new Object[1]);
				return new ActionResult(105, value);
			}
			throw DriverRegistry.newSqlException("Syntax Error: COUNT(*) is only the aggregate function which could use * as parameter.", 270336);
		}
		case 445: {
			final NativeFunction function = NativeFunction.create((String) ((ActionResult) objectStack.get(top - 6)).value, ((ActionResult) objectStack.get(top - 4)).value,
					((ActionResult) objectStack.get(top - 2)).value, (String) ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(105, function);
		}
		case 446: {
			final NativeFunction function = NativeFunction.create((String) ((ActionResult) objectStack.get(top - 7)).value, ((ActionResult) objectStack.get(top - 5)).value,
					((ActionResult) objectStack.get(top - 3)).value, ((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(105, function);
		}
		case 447: {
			final NativeFunction function = NativeFunction.create((String) ((ActionResult) objectStack.get(top - 5)).value, ((ActionResult) objectStack.get(top - 3)).value,
					((ActionResult) objectStack.get(top - 1)).value);
			return new ActionResult(105, function);
		}
		case 448: {
			final NativeFunction function = NativeFunction.cast(((ActionResult) objectStack.get(top - 3)).value, (String) ((ActionResult) objectStack.get(top - 1)).value, 0, 0);
			return new ActionResult(105, function);
		}
		case 449: {
			final NativeFunction function = NativeFunction.cast(((ActionResult) objectStack.get(top - 6)).value, (String) ((ActionResult) objectStack.get(top - 4)).value,
					((Number) ((ActionResult) objectStack.get(top - 2)).value).intValue(), 0);
			return new ActionResult(105, function);
		}
		case 450: {
			final Object operand = ((ActionResult) objectStack.get(top - 8)).value;
			final String typeName = (String) ((ActionResult) objectStack.get(top - 6)).value;
			final Number precision = (Number) ((ActionResult) objectStack.get(top - 4)).value;
			final Number scale = (Number) ((ActionResult) objectStack.get(top - 2)).value;
			final NativeFunction function = NativeFunction.cast(operand, typeName, precision.intValue(), scale.intValue());
			return new ActionResult(105, function);
		}
		case 451: {
			final Object operand = ((ActionResult) objectStack.get(top - 1)).value;
			final NativeFunction function = new NativeFunction(103, new Object[] { operand });
			return new ActionResult(105, function);
		}
		case 452: {
			final String chars = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final NativeFunction function = NativeFunction.trim(((ActionResult) objectStack.get(top - 1)).value, chars, "BOTH");
			return new ActionResult(105, function);
		}
		case 453: {
			final String side = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final NativeFunction function = NativeFunction.trim(((ActionResult) objectStack.get(top - 1)).value, " ", side);
			return new ActionResult(105, function);
		}
		case 454: {
			final String side = (String) ((ActionResult) objectStack.get(top - 4)).value;
			final String chars = (String) ((ActionResult) objectStack.get(top - 3)).value;
			final NativeFunction function = NativeFunction.trim(((ActionResult) objectStack.get(top - 1)).value, chars, side);
			return new ActionResult(105, function);
		}
		// The default trim, spaces from both sides. The key is 104 for rule 455 and 105 for rule
		// 456, matching the two function families.
		case 455:
		case 456:
			return new ActionResult(action == 455 ? 104 : 105,
					NativeFunction.trim(((ActionResult) objectStack.get(top - 1)).value, " ", "BOTH"));
		case 457: {
			// LIMIT count OFFSET offset; OFFSET is no keyword, so the name between is checked here.
			if (!"OFFSET".equalsIgnoreCase((String) ((ActionResult) objectStack.get(top - 1)).value))
				throw DriverRegistry.newSqlException("Syntax error: OFFSET expected after LIMIT", 172032);
			// The count sits at top - 2 and the offset at top - 0, so they are swapped into the
			// same {offset, count} order rules 241 to 245 produce. For example, LIMIT 10 OFFSET 5
			// gives {5, 10}.
			final Object[] result = { ((ActionResult) objectStack.get(top - 0)).value, ((ActionResult) objectStack.get(top - 2)).value };
			return new ActionResult(58, result);
		}
		// Reached only when the parse table holds a rule number that has no case above.
		default:
			throw new Exception("Invalid action number found in internal parse table");
		}
	}
}
