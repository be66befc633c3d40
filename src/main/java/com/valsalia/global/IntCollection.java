package com.valsalia.global;

/**
 * A read-only view of a collection of ints by position.
 */
public interface IntCollection {
   int size();

   int get(int position);

   void add(int value);
}
