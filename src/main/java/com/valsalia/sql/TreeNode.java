package com.valsalia.sql;

/**
 * A page of an index tree, loaded from the index file at position. parent is the page that
 * references this one (null for the root), tree the index that owns the page and its cache.
 */
abstract class TreeNode {
	protected AbstractIndex tree;
	protected TreeNode parent;
	protected int position;

	protected TreeNode(AbstractIndex tree, TreeNode parent, int position) {
		this.tree = tree;
		this.parent = parent;
		this.position = position;
	}

	/**
	 * Entry index at which a full page of count entries splits when an entry goes in at index:
	 * an insert past the last entry keeps the left page full (ascending loads), any other splits
	 * in the middle.
	 */
	protected static int splitPoint(int index, int count) {
		if (index >= count && count > 1)
			return count - 1;
		return (count + 1) / 2;
	}
}
