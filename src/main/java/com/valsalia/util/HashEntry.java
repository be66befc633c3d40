/*
 * Chain node for IntHashTable slots. The int constructor wraps its value in a new FlagSet, while
 * the FlagSet constructor keeps the given object.
 */
package com.valsalia.util;

import com.valsalia.global.FlagSet;

/**
 * <p>Title: IntHashTable 槽中的链表节点</p>
 */
class HashEntry {
    protected int key;
    protected FlagSet value;
    protected HashEntry next;

    protected HashEntry(int key, int value, HashEntry next) {
        this.key = key;
        this.value = new FlagSet();
        this.value.add(value);
        this.next = next;
    }
    protected HashEntry(int key, FlagSet value, HashEntry next) {
        this.key = key;
        this.value =  value ;
        this.next = next;
    }
}
