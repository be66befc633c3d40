package com.valsalia.sql;

/**
 * Column options of a connection: the nested type (a value format) that date, time and decimal
 * columns of the driver's tables take.
 */
public class ColumnDefinition {
	public Object nestedType = null;
}
