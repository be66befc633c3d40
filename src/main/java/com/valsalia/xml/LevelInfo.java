/*
 * A plain holder: the constructor stores a level number, a value, a bound and the owning
 * StaticContext as given.
 */
package com.valsalia.xml;

public class LevelInfo {
	protected int level;
	protected Object value;
	protected Object bound;
	private StaticContext owner = null;

	public LevelInfo(int level, Object value, Object bound, StaticContext owner) {
		this.level = level;
		this.value = value;
		this.bound = bound;
		this.owner = owner;
	}

}
