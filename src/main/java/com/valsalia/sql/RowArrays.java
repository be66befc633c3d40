/*
 * Holds parallel arrays about rows and candidate keys, which applyPendingRows settles in fixed
 * steps. Pending keys found in values are flagged and moved to the front, and pending rows whose
 * value appears in rawValues are dropped. cachedResult is cleared while rows stay pending, and
 * once none remain the keys are looked up in rawValues in order to set skipFlags.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ArrayUtil;

/**
 * Parallel arrays of row values, flags and keys still waiting to be matched.
 */
class RowArrays {
	protected int[] sortIndex = null;

	protected Object[] values = null;

	protected boolean[] flags = null;

	protected int[] positions = null;

	protected int[] pending = null;

	protected Object[] rawValues = null;

	protected boolean[] skipFlags = null;

	protected int[] ordinals = null;

	protected int[] hasPending = null;

	protected Object[] keys = null;

	protected boolean[] keyFlags = null;

	protected int[] keyOrder = null;

	protected int[] pendingKeys = null;

	protected Boolean cachedResult;

    protected final void applyPendingRows() {
		int ofs = 0;
		// flags2 marks the rows already claimed by a pending key, aligned with values.
		boolean[] flags2 = (values == null) ? null : new boolean[values.length];

		if (pendingKeys != null && pending != null) {
			int[] keyxs = new int[pendingKeys.length];
			int i;
			for (i = 0; i < keyxs.length; i++) {
				// Each search starts at ofs, still 0 here, so the keys may be found in any order.
				keyxs[i] = SqlOps.indexOfValue(values, keys[pendingKeys[i]], ofs);
				if (keyxs[i] < 0) {
					break;
				}
			}
			// Every key must be found; a single miss leaves flags, row order and pendingKeys
			// untouched.
			if (i == keyxs.length) {
				// keys found
				for (i = 0; i < keyxs.length; i++) {
					flags[keyxs[i]] = keyFlags[pendingKeys[i]];
					flags2[keyxs[i]] = true;
				}
				// flags2 is reordered together with the other arrays, which keeps it aligned with
				// values.
				moveToFront(values, flags, positions, flags2, keyxs, ofs);
				ofs = ofs+keyxs.length;
				pendingKeys = null;
			}
		}
		if (hasPending != null && pending != null) {
			// Walks backwards so that removing an entry does not shift entries still to be
			// visited.
			for (int i = pending.length-1; i >= 0; i--) {
				if (!flags2[pending[i]] && SqlOps.indexOfValue(rawValues, values[pending[i]], 0) >= 0) {
					// ok matched
					pending = ArrayUtil.removeAt(pending, i);
				}
			}// for (int i = pending.length - 1; i >= 0; i--)
			if (pending.length == 0) {
				pending = null;
			}
		}// if (hasPending != null && pending != null)

		if (pending != null) {
			cachedResult = null;
		}
		// Each key is searched only after the previous hit, so the keys must appear in rawValues
		// in that order; hits at 1 and then 4 work, but a second key present only at 0 fails.
		if (hasPending != null && pendingKeys != null && pending == null) {
			int[] keyxs = new int[pendingKeys.length];
			int m = 0;
			int i;
			for (i = 0; i < keyxs.length; i++) {
				keyxs[i] = SqlOps.indexOfValue(rawValues, keys[pendingKeys[i]], m);
				if (keyxs[i] < 0) {
					break;
				}
				m = keyxs[i]+1;
			}
			if (i == keyxs.length) {
				// keys found
				for (i = 0; i < keyxs.length; i++) {
					skipFlags[keyxs[i]] = keyFlags[pendingKeys[i]];
				}
				pendingKeys = null; // 表示找到了
			}
		}
	}// applyPendingRows();

	// Moves the rows at the found indexes to the front of the range starting at ofs;
	// the parallel arrays are rearranged together.
	private static void moveToFront(Object[] values, boolean[] flags, int[] positions, boolean[] marks, int[] found,
			int ofs) {
		// Nothing moves unless at least two rows lie at or after ofs.
		int count = values.length - ofs;
		if (count > 1) {
			Object[] oldValues = (Object[]) ArrayUtil.copyRange((Object) values, ofs, count, count);
			boolean[] oldFlags = (boolean[]) ArrayUtil.copyRange((Object) flags, ofs, count, count);
			int[] oldPositions = (int[]) ArrayUtil.copyRange(positions, ofs, count, count);
			boolean[] oldMarks = (boolean[]) ArrayUtil.copyRange((Object) marks, ofs, count, count);
			// order gives, for each target slot, the old absolute row index; it starts as ofs,
			// ofs+1, ... and each found row is swapped into the next front slot.
			int[] order = (int[]) ArrayUtil.copyRange(found, 0, found.length, count);
			for (int i = 0; i < order.length; i++) {
				order[i] = ofs + i;
			}
			for (int i = 0; i < found.length; i++) {
				int at = ArrayUtil.indexOf(order, i, order.length, found[i]);
				if (at != i) {
					order[at] = order[i];
					order[i] = found[i];
				}
			}
			// The rows left over are sorted back to ascending index, which keeps their relative
			// order. With ofs 0, four rows and found [2, 0], order goes [2,1,0,3], then [2,0,1,3];
			// the tail [1,3] is already sorted, giving rows 2, 0, 1, 3.
			ArrayUtil.sortRange(order, found.length, order.length - found.length);
			for (int i = 0; i < order.length; i++) {
				// Only slots whose source differs are rewritten, and they read from the copies
				// taken before any change.
				if (ofs + i != order[i]) {
					values[ofs + i] = oldValues[order[i] - ofs];
					flags[ofs + i] = oldFlags[order[i] - ofs];
					positions[ofs + i] = oldPositions[order[i] - ofs];
					marks[ofs + i] = oldMarks[order[i] - ofs];
				}
			}
		}
	}
}// class RowArrays
