/*
 * Adds an int array sized to the capacity passed to the superclass, where ensureCapacity stores a
 * value at an index and lengthAt reads it back.
 */
package com.valsalia.sql;

public class IntArrayTable extends ByteColumnBuffer {
    protected int[] recordNumbers;

    protected IntArrayTable(int capacity, int width, int offset) {
        super(capacity, width, offset);
        this.recordNumbers = new int[capacity];
    }

    protected int lengthAt(int index) {
        return this.recordNumbers[index];
    }

    protected void ensureCapacity(int index, int value) {
        this.recordNumbers[index] = value;
    }
}
