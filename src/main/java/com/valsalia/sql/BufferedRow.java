/*
 * Abstract operation that carries a lengths array and a data array, both held as plain Object.
 */
package com.valsalia.sql;

abstract class BufferedRow extends Operation
{
  public Object lengthsArray;
  public Object dataArray;
}
