/*
 * Holds one node of an IntFloatHashMap bucket chain: an int key, its float value and the next
 * node.
 */
package com.valsalia.pdf.cache;

class IntFloatEntry {

    protected int key;
    protected float value;
    protected IntFloatEntry next;

    protected IntFloatEntry(int key, float value, IntFloatEntry next) {
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
