/*
 * Collects the conditions that apply to positions in a key group. For each position it records
 * whether a condition applies, under which operator code and against which constant. addExpression
 * fills positions one condition at a time. merge folds in another optimizer's positions, placed
 * after this group's. addIndex turns the collected state into a filter condition and an index
 * candidate. The flag set gathers the provider flags of every added condition.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

public class ExpressionOptimizer {
	/**
	 *	Optimize key group
	 */
	private KeyGroup owner;

	protected ObjectList expressions;

	/**
	 * present, types and constants are parallel arrays indexed by group position, sized by the
	 * length passed to the constructor.
	 */
	protected boolean present[];

	protected int types[] = null;

	protected Object constants[] = null;

	protected FlagSet bitmap;

	protected KeyGroup getOwner() {
		return owner;
	}

	public ExpressionOptimizer(KeyGroup indices, int length) {
		owner = indices;
		expressions = new ObjectList();
		present = new boolean[length];
		types = new int[present.length];
		constants = new Object[present.length];
		bitmap = new FlagSet(5);
	}

	protected void addExpression(int index, Object object, IndexCandidate provider) throws SQLException {
		if (object instanceof BinaryOperation) {
			expressions.add(object);
			BinaryOperation expr = (BinaryOperation) object;
			// When the left side is an array and the opcode is not 1081, the right side holds one
			// constant per consecutive position. Example: at index 0 with right side {a, b},
			// position getPosition(0) gets a and getPosition(1) gets b.
			if (expr.left instanceof Object[] && expr.opcode != 1081) {
				Object c[] = (Object[]) expr.right;
				for (int i = 0; i < c.length; i++) {
					int index2 = getOwner().getPosition(index + i);
					present[index2] = true;
					types[index2] = expr.opcode;
					constants[index2] = c[i];
				}
			} else {
				int index2 = getOwner().getPosition(index);
				present[index2] = true;
				types[index2] = expr.opcode;
				constants[index2] = expr.right;
			}
		} else if (object instanceof Object[]) {
			// Each element of an array is a condition of its own, recorded with code 1036 and the
			// constant TRUE.
			Object a[] = (Object[]) object;
			for (int i = 0; i < a.length; i++) {
				expressions.add(a[i]);
				int index2 = getOwner().getPosition(index + i);
				present[index2] = true;
				types[index2] = 1036;
				constants[index2] = Boolean.TRUE;
			}
		} else if (object instanceof Cell) {
			expressions.add(object);
			int index2 = getOwner().getPosition(index);
			present[index2] = true;
			types[index2] = 1036;
			constants[index2] = Boolean.TRUE;
		} else {
			// Any other kind of expression is rejected.
			throw DriverRegistry.newSqlException("Inner error on optimize expression " + object, 393216);
		}
		bitmap.addAll(provider.flags);
		bitmap.normalize();
	}

	protected void merge(ExpressionOptimizer c2) throws SQLException {
		// Position i of c2 lands at shift + i, so the arrays must be long enough for both groups;
		// a position set in both groups throws.
		int shift = getOwner().size();
		for (int i = 0; i < c2.getOwner().size(); i++) {
			if (!c2.present[i]) {
				continue;
			}
			if (present[shift + i]) {
				throw DriverRegistry.newSqlException("Inner error on optimize index expression ", 393216);
			}
			present[shift + i] = true;
			types[shift + i] = c2.types[i];
			constants[shift + i] = c2.constants[i];
		}
		bitmap.merge(c2.bitmap);
		bitmap.normalize();
		expressions.appendAll(c2.expressions);
	}

	protected void addIndex(int len, IndexedValues key, int exprIndex, ObjectList filterExpressions, ObjectList plans, int indexes) {
		// The filter covers every collected expression, under code 1036.
		filterExpressions.add(new FilterCondition(len, 1036, expressions.toArray(), key, getOwner().getName(), indexes));
		IndexCandidate pro = new IndexCandidate();
		// The flags are taken before exprIndex is removed, so the candidate's flags still include
		// it.
		pro.flags = bitmap.toArray();
		pro.sources = new Object[] { getOwner().getName(), key };
		// The remaining flags form the second column group, and a fixed marker is added when none
		// remain so the group is not empty. The flag set stays changed after this call.
		bitmap.remove(exprIndex);
		if (bitmap.size() == 0) {
			bitmap.add(-2147483545);
		}
		pro.columnGroups = new int[][] { { exprIndex }, bitmap.toArray() };
		pro.names = new String[] { getOwner().getName(), null };
		pro.columns = new int[] { owner.getIndexNumber(), 0 };
		plans.add(pro);
	}
}
