package com.valsalia.sql;

/**
 * What the planner knows about one condition that an index might answer: for each side of the
 * condition the column name (names), its column group (columnGroups, the columns the side reads),
 * and a flag that is cleared once the side may no longer go to an index; columns are the columns
 * of the whole condition, sources what an index plan reads its keys from.
 */
public class IndexCandidate {
	public String[] names;
	public int[] flags;
	public int[][] columnGroups;
	public int[] columns;
	public Object[] sources;

	/** Swaps the two sides, after the condition's operands were swapped. */
	public void reset() {
		if (names != null && names.length == 2) {
			String n = names[0];
			names[0] = names[1];
			names[1] = n;
		}
		if (flags != null && flags.length == 2) {
			int f = flags[0];
			flags[0] = flags[1];
			flags[1] = f;
		}
		if (columnGroups != null && columnGroups.length == 2) {
			int[] g = columnGroups[0];
			columnGroups[0] = columnGroups[1];
			columnGroups[1] = g;
		}
	}
}
