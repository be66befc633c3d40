/*
 * Contract for values that report an integer type code and a null-value check.
 */
package com.valsalia.aggregate;

public interface Placeholder 
{
	public int getTypeCode();
	public boolean hasNullValue();
}
