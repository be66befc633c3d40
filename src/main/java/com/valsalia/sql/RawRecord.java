/*
 * An abstract Operation that adds two public byte-array fields, oldData and newData, for
 * subclasses.
 */
package com.valsalia.sql;

/**
可尝试的记录.
*/
abstract class RawRecord extends Operation
{
	public byte[] oldData, newData;
}
