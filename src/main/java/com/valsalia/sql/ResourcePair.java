package com.valsalia.sql;

/**
 * Holds a cursor together with its owner.
 */
class ResourcePair {
  /**
   * Instance of the database cursor.
   */
  protected FilterPlan cursor = null;
  /**
   * The owner of the cursor.
   */
  protected transient RowArrays owner = null;

  /**
   * Creates a pair of cursor and owner.
   */
  protected ResourcePair(FilterPlan cursor, RowArrays owner) {
    this.cursor = cursor;
    // owner is transient, so it is not kept if this object is serialized.
    this.owner = owner;
  }
}
