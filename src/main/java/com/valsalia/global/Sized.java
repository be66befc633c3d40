package com.valsalia.global;

/**
 * Something with a size.
 */
public interface Sized {
   int size();
}
