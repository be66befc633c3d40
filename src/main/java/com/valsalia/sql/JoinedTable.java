/*
 * Represents a join of two operands as a single table source. The constructor normalizes the join
 * code, and initTables binds each operand to a child table. prepareJoin then builds the merged
 * column list, turns the USING, ON or NATURAL spec into join conditions, and pulls suitable
 * conditions passed in from outside into the join, tightening the join code according to which
 * sides they reference. finishJoin runs after prepareJoin and either keeps the join as one source
 * with a FilterPlan or flattens it into its parent. execute fills one result cursor per child, and
 * the cursor methods move those cursors together and bind each child to its current row.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.util.ByteArrayList;
import com.valsalia.util.ParameterValue;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.ColumnValue;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.aggregate.UnaryOperation;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;

class JoinedTable extends AbstractMetaData {
	/**
	 * The two operands in left, right order, after a 1002 join has swapped them; describeJoin
	 * prints them.
	 */
	private Object[] operands;
	/**
	 * Join code. describeJoin labels 1001 LEFT, 1002 RIGHT, 1004 FULL and any other value INNER,
	 * and prepareJoin may rewrite it.
	 */
	private int joinType;
	private boolean natural;
	/**
	 * Labels or a Boolean expression for the join conditions
	 */
	private /* Labels or Condition */Object joinSpec;

	/**
	 * When set, no outer conditions are pushed into this join and finishJoin never flattens it; if
	 * the alias is also non-null, the merged columns report this join as their table.
	 */
	protected boolean hasAlias;

	/**
	 * Child tables, one per operand, set by initTables; finishJoin sets its tables array to null
	 * when it flattens the join.
	 */
	protected StatementData tables;

	/**
	 * Built by prepareJoin, then handed to the plan or to the parent by finishJoin, which sets it
	 * to null, so prepareJoin must run first and finishJoin only once.
	 */
	private ObjectList joinConditions;

	/**
	 * Reusable join plan
	 */
	private FilterPlan joinPlan;

	/*
	 * Result cursors
	 */
	private KeyEntry results[];

	/**
	 * One AliasColumn per child column, left child's columns first; buildColumns rebuilds it.
	 */
	private AliasColumn columns[];
	/**
	 * Name lookup over columns, built on the first findColumn call.
	 */
	private transient ChangeTracker columnIndex = null;

	// bit flags for the sides of the join
	private static final byte SIDE_LEFT = 1;
	private static final byte SIDE_RIGHT = 2;
	/**
	 * Equals SIDE_LEFT | SIDE_RIGHT, so setting both flags in one byte yields this value.
	 */
	private static final byte SIDE_BOTH = 3;

	/**
	 * Value returned by the last finishJoin; when true, execute recomputes results on every call
	 * instead of reusing them.
	 */
	private boolean finished;

	protected JoinedTable(Object left, Object right, int joinType, boolean natural,
			Object joinSpec) {
		super(null);
		switch (joinType) {
		case 1002:
			// a RIGHT join becomes a LEFT join with swapped operands
			joinType = 1001;
			Object tmp = left;
			left = right;
			right = tmp;
			break;
		// 1005 is folded into 1003 and the operands keep their order.
		case 1005:
			joinType = 1003;
			break;
		}
		this.joinType = joinType;
		operands = new Object[] { left, right };
		this.natural = natural;
		this.joinSpec = joinSpec;
	}

	/**
	 * Creates the statement data for this join and binds each operand into its slot of a
	 * two-element table array through CursorUtil.bindFromItem.
	 */
	protected void initTables(QueryState queryState, int token, int index,
			StorageConfig storageConfig) throws SQLException {
		tables = new StatementData(queryState);
		tables.tables = new AbstractMetaData[2];
		for (int i = 0; i < tables.tables.length; i++)
			CursorUtil.bindFromItem(63, tables.tables, i,
					operands[i], tables, token, index, storageConfig);
	}

	/**
	 * Concatenates the children's columns in order, and each AliasColumn receives its position in
	 * the combined list; for example, 3 left and 2 right columns give positions 0 to 2 for the
	 * left and 3 to 4 for the right.
	 */
	protected void buildColumns() throws SQLException {
		int count = 0;
		for (int i = 0; i < tables.tables.length; i++)
			count += tables.tables[i].getColumnCount();
		columns = new AliasColumn[count];
		for (int i = 0, j = 0; i < tables.tables.length; i++)
			for (int k = 0; k < tables.tables[i].getColumnCount(); k++) {
				// The column's table is this join only when it is aliased with a non-null alias;
				// otherwise the child column's own table is kept.
				columns[j] = new AliasColumn(this, (hasAlias && getAlias() != null) ? this
						: tables.tables[i].getColumn(k).getTable(), j,
						tables.tables[i].getColumn(k));
				j++;
			}
	}

	/**
	 * Fills results with one cursor per child, running nested joins first so that their rows exist
	 * before this join reads them.
	 */
	protected void execute(int maxRows, InterruptState interrupt,
			StorageConfig storageConfig) throws SQLException {
		// Results already computed are reused unless the last finishJoin reported a change.
		if (results != null && !finished)
			return;
		for (int i = 0; i < tables.tables.length; i++)
			if (tables.tables[i] instanceof JoinedTable)
				((JoinedTable) tables.tables[i]).execute(maxRows, interrupt,
						storageConfig);
		// When refreshBindings returns false, no join runs and each side gets an empty result.
		if (joinPlan.refreshBindings(tables, storageConfig))
			results = CursorUtil.nestedLoopJoin(joinType, tables.tables,
					joinPlan, interrupt, maxRows, storageConfig);
		else {
			results = new JoinResult[tables.tables.length];
			for (int i = 0; i < results.length; i++)
				results[i] = new JoinResult(new ByteArrayList(0), false, 0);
		}
	}

	/**
	 * Returns the side flags of the outer conditions taken into this join, and a parent join uses
	 * that byte to tighten its own code. It must run before finishJoin.
	 */
	protected byte prepareJoin(ObjectList outerConds) throws SQLException {
		// An aliased join takes no outer conditions and passes none down to its children.
		if (hasAlias)
			outerConds = null;
		byte preserved = 0;
		// A child join's nonzero result marks its side, but only when this join has exactly two
		// tables.
		for (int i = 0; i < tables.tables.length; i++)
			if (tables.tables[i] instanceof JoinedTable
					&& ((JoinedTable) tables.tables[i]).prepareJoin(outerConds) != 0
					&& tables.tables.length == 2)
				if (i == 0)
					preserved |= SIDE_LEFT;
				else
					preserved |= SIDE_RIGHT;
		// With only the left side marked, 1002 becomes 1003 and 1004 becomes 1001; with only the
		// right side, 1001 becomes 1003 and 1004 becomes 1002; with both, the code becomes 1003.
		switch (preserved) {
		case SIDE_LEFT:
			switch (joinType) {
			case 1002:
			case 1004:
				if (joinType == 1002)
					joinType = 1003;
				else
					joinType = 1001;
			}
			break;
		case SIDE_RIGHT:
			switch (joinType) {
			case 1001:
			case 1004:
				if (joinType == 1001)
					joinType = 1003;
				else
					joinType = 1002;
			}
			break;
		case SIDE_BOTH:
			joinType = 1003;
			break;
		}
		buildColumns();
		// A column-name list yields one condition per name, pairing that column of the first table
		// with that of the second; a name missing from either table raises an SQLException.
		if (joinSpec instanceof ColumnNameList) {
			joinConditions = new ObjectList(5);
			ColumnNameList columnNames = (ColumnNameList) joinSpec;
			Column cols[] = new Column[tables.tables.length];
			for (int i = 0; i < columnNames.size(); i++) {
				String columnName = (String) columnNames.get(i);
				for (int j = 0; j < cols.length; j++) {
					cols[j] = tables.tables[j].findColumn(columnName);
					if (cols[j] == null)
						throw DriverRegistry.newSqlException(
								"Failed to find column " + columnName
										+ " in table " + tables.tables[j],
								213249);
				}
				joinConditions.add(new BinaryOperation(
						1036, cols[0], cols[1]));
			}
		} else {
			// Any other spec is split into a list by SqlOps.toObjectList; a null result is
			// replaced by an empty list so that the adds below work.
			joinConditions = SqlOps.toObjectList(joinSpec,
					1042);
			if (joinConditions == null)
				joinConditions = new ObjectList(5);
		}
		// For NATURAL, each column of an earlier table is paired with the first column of a later
		// table that has the same name, compared case-sensitively, and the same SQL type; the
		// break stops at that first match.
		if (natural)
			for (int i = 0; i < tables.tables.length - 1; i++)
				for (int j = i + 1; j < tables.tables.length; j++)
					for (int k = 0; k < tables.tables[i].getColumnCount(); k++)
						for (int s = 0; s < tables.tables[j].getColumnCount(); s++)
							if (tables.tables[i].getColumn(k).getSqlType() == tables.tables[j]
									.getColumn(s).getSqlType()
									&& tables.tables[i].getColumn(k).getName()
											.equals(
													tables.tables[j]
															.getColumn(s)
															.getName())) {
								joinConditions
										.add(new BinaryOperation(
												1036,
												tables.tables[i].getColumn(k),
												tables.tables[j].getColumn(s)));
								break;
							}
		byte inner = 0;
		if (outerConds != null) {
			Object params[] = new Object[1];
			FlagSet and = new FlagSet(tables.tables.length);
			// Outer conditions are scanned from last to first. walkExpression marks in and which
			// tables each one references and returns a first verdict, which the checks below can
			// only turn to false.
			for (int i = outerConds.size() - 1; i >= 0; i--) {
				and.clear();
				params[0] = outerConds.get(i);
				boolean isInner = CursorUtil.walkExpression(and, null, 0,
						params[0], params, tables, true,
						1);
				// A UnaryOperation is kept unless its type code is 1077 or 1041. A BinaryOperation
				// is kept only when both operands are present, exactly one is a Cell, exactly one
				// holds an unresolved parameter that is not a ColumnValue, and at least one is a
				// Cell wrapping a Column. Every other expression kind is rejected.
				if (isInner)
					if (params[0] instanceof UnaryOperation) {
						UnaryOperation zOpCode = (UnaryOperation) params[0];
						if (zOpCode.typeCode == 1077
								|| zOpCode.typeCode == 1041)
							isInner = false;
					} else if (params[0] instanceof BinaryOperation) {
						BinaryOperation bin = (BinaryOperation) params[0];
						if (bin.left == null || bin.right == null)
							isInner = false;
						else if ((bin.left instanceof Cell) != (bin.right instanceof Cell)
								&& ((SqlOps.hasUnresolvedParam(bin.left) && !(bin.left instanceof ColumnValue)) != (SqlOps
										.hasUnresolvedParam(bin.right) && !(bin.right instanceof ColumnValue)))) {
							if (!(bin.left instanceof Cell
									&& ((Cell) bin.left).getValue() instanceof Column)
									&& !(bin.right instanceof Cell && ((Cell) bin.right)
											.getValue() instanceof Column))
								isInner = false;
						} else
							isInner = false;
					} else
						isInner = false;
				// A kept condition is copied into joinConditions but stays in outerConds. Its
				// sides accumulate in inner and tighten the join code by the same rules as the
				// child flags above.
				if (isInner) {
					joinConditions.add(outerConds.getElement(i));
					if (and.isSet(0))
						inner |= SIDE_LEFT;
					if (and.isSet(1))
						inner |= SIDE_RIGHT;
					switch (inner) {
					case SIDE_LEFT:
						switch (joinType) {
						case 1002:
						case 1004:
							if (joinType == 1002)
								joinType = 1003;
							else
								joinType = 1001;
						}
						break;
					case SIDE_RIGHT:
						switch (joinType) {
						case 1001:
						case 1004:
							if (joinType == 1001)
								joinType = 1003;
							else
								joinType = 1002;
						}
						break;
					case SIDE_BOTH:
						joinType = 1003;
						break;
					}
				}
			}
		}
		return inner;
	}

	/**
	 * Resolves this join's conditions, then either keeps the join as one source in remainingConds
	 * or flattens it, which happens only for an unaliased 1003 join whose parent is null or is
	 * also 1003. Returns whether anything changed and stores that value in finished.
	 */
	protected boolean finishJoin(ObjectList remainingConds, ChangeTracker aliases,
			JoinedTable parent, ObjectList parentConds) throws SQLException {
		boolean changed = CursorUtil.resolveFilters(tables, this, joinConditions);
		if (hasAlias
				|| !((parent == null && joinType == 1003) || (parent != null
						&& parent.joinType == joinType && joinType == 1003))) {
			// Cached table names are tracked at the index this join is about to take in
			// remainingConds, so they resolve to the join; this is skipped when a non-null alias
			// exists.
			if (!hasAlias || getAlias() == null) {
				Object tableNames[] = tables.cache.getObjects();
				for (int i = 0; i < tableNames.length; i++)
					aliases.track(tableNames[i], remainingConds.size());
			}
			CursorUtil.registerName(aliases, this, remainingConds.size());
			remainingConds.add(this);

			// The plan is built only for a join kept as a unit, and its dirty flag is added to the
			// change result.
			joinPlan = CursorUtil.buildPlan(joinConditions, tables,
					joinType == 1003
							|| joinType == 1004,
					1);
			changed |= joinPlan.dirty;
		} else {
			// When flattening, each child takes its own slot, the conditions move to parentConds,
			// which must then be non-null, and the parent rebuilds its columns.
			for (int i = 0; i < tables.tables.length; i++) {
				CursorUtil.registerName(aliases, tables.tables[i], remainingConds
						.size());
				remainingConds.add(tables.tables[i]);
			}
			if (joinConditions.size() > 0)
				parentConds.appendAll(joinConditions);
			if (parent != null)
				parent.buildColumns();
			tables.tables = null;
		}

		joinConditions = null;

		return finished = changed;
	}

	@Override
	protected Column findColumn(DottedName columnName) throws SQLException {
		int index = -1;
		Column column = null;
		if (columns != null) {
			if (columnIndex == null)
				columnIndex = Column.buildLookup(columns);
			index = columnIndex.lookup(columnName);
		}
		if (index < 0) {
			if (columnName.size() > 1) {
				String label = columnName.getComponent(0);
				DottedName el = columnName.getParent();
				// A null alias never matches, because equalsIgnoreCase returns false for null.
				if (label.equalsIgnoreCase(getAlias()))
					return findColumn(el);
				int i = tables.cache.indexOf(label);
				if (i >= 0)
					column = tables.tables[i].findColumn(el);
			} else if (columnName.equalsIgnoreCase("_rowid_"))
				column = createCursor();
		} else
			column = getColumn(index);
		if (column == null) {
			for (int i = 0; i < tables.tables.length; i++) {
				AbstractMetaData cl = tables.tables[i];
				if (cl instanceof JoinedTable) {
					column = (cl).findColumn(columnName);
					if (column != null)
						return column;
				}
			}
		}
		return column;
	}

	@Override
	protected Column getColumn(int index) {
		return columns[index];
	}

	@Override
	protected int getColumnCount() {
		return columns.length;
	}

	@Override
	public Object getColumnValue(Column column, int row, String s) throws SQLException {
		// The column's position selects its AliasColumn, whose source evaluates the value for the
		// row.
		return columns[column.position()].source.evaluate(row, s);
	}

	@Override
	protected void releaseResources(int token) throws SQLException {
		// Child tables are released only once; later calls find tables null and only clear
		// results.
		if (tables != null) {
			tables.release(token);
			tables = null;
		}
		results = null;
	}

	@Override
	public int getRowCount() {
		// Row counts and the current index are read from the first result cursor.
		return results[0].size();
	}

	@Override
	public int getCount(boolean seek) throws SQLException {
		return results[0].size();
	}

	@Override
	public int getIndex() throws SQLException {
		return results[0].getRow();
	}

	@Override
	public byte[] getPositionBytes() throws SQLException {
		// A bookmark is the current index as bytes; seekBytes reads it back and seeks to that row.
		return ByteUtil.intToBytes(getIndex());
	}

	@Override
	public boolean seekBytes(byte bookmark[]) throws SQLException {
		return seekRelative(ByteUtil.readUnsignedArray(bookmark));
	}

	@Override
	public boolean seekToRow(ParameterValue offset) throws SQLException {
		return seekRelative(offset.getRowNumber());
	}

	/**
	 * Turns an absolute row into a relative move: at index 3, seeking row 7 advances by 4, and
	 * seeking row 1 advances by -2.
	 */
	private boolean seekRelative(int offset) throws SQLException {
		return advance(offset - getIndex());
	}

	@Override
	public void beforeFirst() throws SQLException {
		for (int i = 0; i < results.length; i++)
			results[i].beforeFirst();
	}

	@Override
	public void afterLast() throws SQLException {
		for (int i = 0; i < results.length; i++)
			results[i].afterLast();
	}

	@Override
	public boolean advance(int offset) throws SQLException {
		for (int i = 0; i < results.length - 1; i++)
			results[i].advance(offset);
		if (results[results.length - 1].advance(offset)) {
			for (int i = 0; i < results.length; i++)
				tables.tables[i].setResult(results[i]);
			return true;
		} else
			return false;
	}

	/**
	 * Adds one source row per operand, both with the same text, such as a NATURAL LEFT b; 1003 and
	 * any unlisted code print as INNER.
	 */
	protected void describeJoin(ObjectList result, SqlCommand ref,
			String catalog, String schema) {
		String joinType;
		switch (this.joinType) {
		case 1001:
			joinType = "LEFT";
			break;
		case 1002:
			joinType = "RIGHT";
			break;
		case 1004:
			joinType = "FULL";
			break;
		default:
			joinType = "INNER";
			break;
		}
		if (natural)
			joinType = "NATURAL " + joinType;
		SelectQuery.addSourceRow(result, ref, catalog,
				operands[0], schema, operands[0] + " " + joinType + " "
						+ operands[1]);
		SelectQuery.addSourceRow(result, ref, catalog,
				operands[1], schema, operands[0] + " " + joinType + " "
						+ operands[1]);
	}
}
