package com.valsalia.global;

/**
 * A value that can make a deep copy of itself, copying the values it holds as well.
 */
public interface Copyable {
   Object deepCopy();
}
