package com.valsalia.sql;

/**
 * A savepoint of a transaction: how many operations and open cursors the transaction held when
 * it was set, so a rollback to it reverts the later ones. The transaction's list finds it by its
 * name (equals answers true for that name); an unnamed savepoint goes by its id.
 */
class TransactionSavepoint {
	private static final Object idLock = new Object();
	private static int idCounter = 0;

	private final int id;
	private final String name;
	protected final int operationCount;
	protected final int cursorCount;

	private static int nextId() {
		synchronized (idLock) {
			if (idCounter == Integer.MAX_VALUE)
				idCounter = 0;
			return ++idCounter;
		}
	}

	TransactionSavepoint(String name, int operationCount, int cursorCount) {
		this.id = nextId();
		this.name = name;
		this.operationCount = operationCount;
		this.cursorCount = cursorCount;
	}

	public int getId() {
		return id;
	}

	/**
	 * The name it was set with, or for an unnamed savepoint its id as text.
	 */
	public String getName() {
		return name != null ? name : String.valueOf(id);
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof String)
			return getName().equalsIgnoreCase((String) other);
		return this == other;
	}

	@Override
	public int hashCode() {
		return getName().toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
