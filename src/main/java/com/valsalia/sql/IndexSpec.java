package com.valsalia.sql;

/**
 * The definition of one index: its name (tag), key expression (SQL text, a parsed expression or
 * an array of columns), kind (1 plain, 2 unique, 4 candidate/primary key, 8 compact), descending
 * flags per key column, the FOR condition, and the key length in bytes with the length of each
 * key column. CREATE INDEX builds it; the index files read and write it in their headers.
 */
public class IndexSpec {
	public String name;
	public Object expression;
	public int kind = 1;
	public boolean[] descending = new boolean[] { false };
	public int order;
	/** The FOR condition, parsed, and its text. */
	public Object condition;
	public String conditionExpr;
	public int keyLength;
	public int[] keyLengths;
	public String remarks;

	/** Takes over the settings of other, not its name and expression. */
	public void copyFrom(IndexSpec other) {
		this.kind = other.kind;
		this.descending = other.descending;
		this.order = other.order;
		this.condition = other.condition;
		this.conditionExpr = other.conditionExpr;
		this.keyLength = other.keyLength;
		this.keyLengths = other.keyLengths;
		this.remarks = other.remarks;
	}

	/** Sets the index name (tag). */
	public void setExpression(Object name) {
		this.name = name == null ? null : name.toString();
	}

	public String getName(String charset) {
		return name;
	}

	/** The value stored for this index in a directory of indexes: its name. */
	public Object evaluate(String charset) {
		return name;
	}

	public boolean isUnique() {
		return (kind & 6) != 0;
	}

	/** A condition flag that asks for the keys in descending order. */
	public static boolean isDescending(int flag) {
		return (flag & 2) != 0;
	}

	/** Listener kinds with bit 1 keep their values in an array instead of a sorted index. */
	public static boolean isListenerType(int kind) {
		return (kind & 1) != 0;
	}

	public String toString() {
		return name != null ? name : String.valueOf(expression);
	}
}
