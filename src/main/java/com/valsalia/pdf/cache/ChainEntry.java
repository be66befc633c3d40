/*
 * Holds one node of a singly linked chain: a stored int hash, an object key, a float value and the
 * next node.
 */
package com.valsalia.pdf.cache;

class ChainEntry {

    protected int hash;
    protected Object key;
    protected float value;
    protected ChainEntry next;

    protected ChainEntry(int hash, Object key, float value, ChainEntry next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }
}
