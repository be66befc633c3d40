package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The SELECT part of a subquery, registered with the statement (SqlCommand.refs) at the level it
 * stands in; refs are the subqueries nested in it. Its position in refs is the position of its
 * SubqueryValue in SqlCommand.subqueries.
 */
class SubqueryRef {
	protected SelectQuery subQuery;

	protected SubqueryRef[] refs;

	protected SubqueryRef(SelectQuery subQuery) {
		this.subQuery = subQuery;
	}

	/** The subqueries of one level, or null when there are none. */
	protected static SubqueryRef[] fromList(ObjectList list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		final SubqueryRef[] refs = new SubqueryRef[list.size()];
		list.toArray(refs);
		return refs;
	}

	/** The subqueries a query already holds followed by those of the list. */
	protected static SubqueryRef[] merge(SubqueryRef[] refs, ObjectList list) {
		final SubqueryRef[] more = fromList(list);
		if (refs == null) {
			return more;
		}
		if (more == null) {
			return refs;
		}
		final SubqueryRef[] all = new SubqueryRef[refs.length + more.length];
		System.arraycopy(refs, 0, all, 0, refs.length);
		System.arraycopy(more, 0, all, refs.length, more.length);
		return all;
	}
}
