/*
 * Maps int keys to FlagSet values in a chained hash table whose slots hold singly linked HashEntry
 * lists, with each new key linked in at the head of its chain. A key's slot is the key with its
 * sign bit cleared, modulo the current table length. put and addValue compare count with threshold
 * before linking a new key, and call rehash first if the table must grow. Replacing or merging
 * into an existing key never grows the table.
 */
package com.valsalia.util;

import com.valsalia.global.FlagSet;

/**
 * <p>Title: 整型哈希表</p>
 */
public class IntHashTable {
   
    private transient HashEntry[] table;
    private transient int count;
    /**
     * Count at which the next new key triggers rehash. With 11 slots and load factor 0.75 it is 8,
     * so 8 keys fit before growth.
     */
    private int threshold;
    private float loadFactor;
    private transient int capacity;

    public synchronized int getCount() {
        return count;
    }

    /**
     * A negative capacity becomes 11 and zero becomes 1, while a non-positive or NaN load factor
     * becomes 0.75. With capacity 1 the threshold is 0, so the first new key grows the table to 3
     * slots.
     */
    public IntHashTable( int capacity, float loadFactor) {
        if (capacity < 0) {
            capacity = 11;
        }
        else if (capacity == 0) {
            capacity = 1;
        }
        this.capacity = capacity;
        if ((loadFactor <= 0.0F) || Float.isNaN(loadFactor)) {
            loadFactor = 0.75F;
        }
        this.loadFactor = loadFactor;
        table = new HashEntry[capacity];
        threshold = (int) (capacity * loadFactor);
    }

    public IntHashTable( int capacity) {
        this(capacity, 0.75F);
    }

    /**
     * 容量扩大为原来的两倍加一，并把所有条目重新分配到新槽中
     */
    private void rehash() {
        int oldCapacity = table.length;
        HashEntry[] oldTable = table;
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry[] newTable = new HashEntry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;
        int i = oldCapacity, index;
        HashEntry old,e;
        while (i-- > 0) {
            old = oldTable[i];
            while (old != null) {
                e = old;
                old = old.next;
                // Each node's slot is recomputed against the new length, because a remainder does
                // not carry across sizes. Nodes are relinked at chain heads, so order within a
                // chain can change.
                index = (e.key  & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }
    /*
     * 对key计算槽号，如果找到相同的key，则替换并返回旧值；如果没有找到，并且条目数达到门限，
     * 则扩大容量后重新计算槽号，然后插入
     */
    public synchronized FlagSet put(int key, FlagSet value) {
        // 得到槽号
        int index = (key & 0x7FFFFFFF) % table.length;
        HashEntry entry = table[index];
        // 查找index号槽的entry，找到相同就返回
        while (entry != null) {
            // A matching key only swaps the value and returns the previous one, leaving count
            // unchanged with no rehash. A new key returns null.
            if (entry.key == key) {
                FlagSet old = entry.value;
                entry.value = value;
                return old;
            }
            entry = entry.next;
        }
        // 如果count>=threshold，扩大容量并计算新值的槽号
        if (count >= threshold) {
            rehash();
            index = (key & 0x7FFFFFFF) % table.length;
        }
        // 计算得到的槽号index，值value存入该槽的下一个元素
        HashEntry e = new HashEntry(key, value, table[index]);
        table[index] = e;
        count++;
        return null;
    }
    /**
     * For an existing key the int is added to that key's FlagSet; otherwise a new entry gets a
     * fresh FlagSet holding only this int.
     */
    public synchronized void addValue(int key, int value) {
        // 得到槽号
        int index = (key & 0x7FFFFFFF) % table.length;
        HashEntry entry = table[index];
        // 查找index号槽的entry，找到相同就加入该值
        while (entry != null) {
            if (entry.key == key) {
                entry.value.add(value);
                return;
            }
            entry = entry.next;
        }
        // 如果count>=threshold，扩大容量并计算新值的槽号
        if (count >= threshold) {
            rehash();
            index = (key & 0x7FFFFFFF) % table.length;
        }
        // 计算得到的槽号index，值value存入该槽的下一个元素
        HashEntry e = new HashEntry(key, value, table[index]);
        table[index] = e;
        count++;
    }

    /**
     * Goes through put for each entry of t, so existing keys are overwritten and the FlagSet
     * objects are shared between both tables.
     */
    public synchronized void putAll(IntHashTable t) {
        for (int i = 0; i < t.table.length; i++) {
            HashEntry e = t.table[i];
            while (e != null) {
                put(e.key, e.value);
                e = e.next;
            }
        }
    }

    public synchronized void clear() {
        if( count > 0) {
            for (int i = table.length; --i >= 0; ){
                table[i] = null;
            }
            count = 0;
        }
    }

    public synchronized FlagSet get(int key) {
        if( count > 0){
            // Clearing the sign bit keeps the remainder non-negative: key -5 becomes 2147483643,
            // which is slot 8 of an 11-slot table.
            int index = (key  & 0x7FFFFFFF) % table.length;
            HashEntry e = table[index];
            while (e != null) {
                if (e.key == key) {
                    return e.value;
                }
                e = e.next;
            }
        }
        return null;
    }

    public synchronized FlagSet remove(int key) {
        int index =(key  & 0x7FFFFFFF) % table.length;
        HashEntry e = table[index];
        HashEntry prev = null;
        while (e != null) {
            if (e.key == key) {
                // Links the predecessor, or the slot itself for a chain head, past the match. The
                // table never shrinks.
                if (prev != null) {
                    prev.next = e.next;
                }
                else {
                    table[index] = e.next;
                }
                count--;
                return e.value;
            }
            prev = e;
            e = e.next;
        }
        return null;
    }

    public synchronized int[] keys(){
        // Holds exactly count keys, in slot order and then chain order, unrelated to key order.
        int[] rlt = new int[count];
        if( count > 0) {
            int k=0;
            HashEntry e;
            for (int i = 0; i < table.length; i++) {
                e = table[i];
                while (e != null) {
                    rlt[k++] =e.key;
                    e = e.next;
                }
            }

        }
        return rlt;
    }
   }
