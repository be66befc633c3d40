package com.valsalia.global;

/**
 * Compares keys stored at positions of a byte array: offsetOf gives where entry n starts.
 */
public interface KeyedComparator {
   int offsetOf(int entry);

   int compare(byte[] data, int offset, byte[] key);
}
