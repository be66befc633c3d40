package com.valsalia.sql;

/**
 * A pair of integers.
 */
public class IntPair {
  /**
   * The first value.
   */
  public final int start;
  /**
   * The second value.
   */
  public final int end;

  /**
   * Instantiate a new <code>IntPair</code> object.
   */
  public IntPair(int start, int end) {
    // No order between start and end is enforced.
    this.start = start;
    this.end = end;
  }
}
