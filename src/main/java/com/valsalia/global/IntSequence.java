package com.valsalia.global;

/**
 * Something ints can be added to, one at a time.
 */
public interface IntSequence {
   void add(int value);
}
