package com.valsalia.sql;

import com.valsalia.global.Stringable;

/**
 * Field values together with their positions.
 */
public abstract class IndexedValues implements Stringable {
	/**
	 * The field values, in the order of {@link #indexes}.
	 */
	public Object[] values = null;

	/**
	 * Positions of the fields.
	 */
	public int[] indexes;
}
