package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A library of user functions that SQL can call by name; FunctionCall asks it for the return and
 * parameter types once and for the result on each evaluation.
 */
public interface ExtendedFunctionInterface
{
	/**
	 * The SQL type (java.sql.Types) that the function returns.
	 */
	public int getType(String functionName);

	/**
	 * The SQL types the arguments are cast to before the call; null, or 0 for an argument, leaves
	 * that argument as it is.
	 */
	public int[] getParameterTypes(String functionName);

	/**
	 * The largest size in bytes of a result of a function whose return type has no fixed length.
	 */
	public int estimateValueSize(String functionName);

	public Object evaluate(String functionName, Object[] arguments) throws SQLException;
}
