/*
 * Immutable column descriptor holding a name, a java.sql.Types code and a validate flag, which the
 * two-argument constructor leaves false.
 */
package com.valsalia.json.page;

public class FieldInfo {
	public final String name;
	public final int type;
	public final boolean validate;

	public FieldInfo(String name, int type) {
		this(name, type, false);
	}

	public FieldInfo(String name, int type, boolean validate) {
		this.name = name;
		this.type = type;
		this.validate = validate;
	}
}
