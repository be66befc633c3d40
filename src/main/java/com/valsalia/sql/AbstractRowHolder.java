/*
 * Operation holding two public row arrays, voidRow and rowValues.
 */
package com.valsalia.sql;

abstract class AbstractRowHolder extends Operation {
	public Object[] voidRow;
	public Object[] rowValues;
}
