package com.valsalia.pdf.cache;

public class IntFloatHashMap {

    public synchronized int size() {
        return count;
    }
    /**
     * The hash table data.
     */
    private transient IntFloatEntry[] table;
    /**
     * The total number of entries in the hash table.
     */
    private transient int count;
    /**
     * Rehashes the table when count reaches this threshold.
     */
    private int threshold;
    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    private IntFloatHashMap(int capacity, float loadFactor) {
        if (capacity < 0) {
            capacity = 11;
        } else if (capacity == 0) {
            capacity = 1;
        }
        this.capacity = capacity;
        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            loadFactor = 0.75f;
        }
        this.loadFactor = loadFactor;
        table = new IntFloatEntry[capacity];
        threshold = (int) (capacity * loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity
     * and default load factor (0.75).
     *
     * @param  initialCapacity  the initial number of buckets.
     */
    public IntFloatHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    /**
     * Rehashes the contents of the table into a bigger table.
     * This method is called automatically when the hashtable's
     * size reaches the threshold.
     */
    private void rehash() {
        int oldCapacity = table.length;
        IntFloatEntry[] oldMap = table;
        int newCapacity = (oldCapacity * 2) + 1;
        IntFloatEntry[] newMap = new IntFloatEntry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newMap;
        int index;
        IntFloatEntry old;
        IntFloatEntry e;
        for (int i = oldCapacity; i-- > 0;) {
            for (old = oldMap[i]; old != null;) {
                e = old;
                old = old.next;
                index = (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }
    /**
     * The initial number of buckets.
     */
    private transient int capacity;

    /**
     * Maps the specified key to the specified value in the hashtable.
     *
     * @param key   the hashtable key
     * @param value the value
     *
     * @return the previous value associated with <tt>key</tt>
     *         or <tt>Float.NEGATIVE_INFINITY</tt> if there was no
     *         previous value for <CODE>key</CODE>
     * @see        #get
     */
    public synchronized float put(int key, float value) {
        IntFloatEntry tab[] = table;
        int index = (key & 0x7FFFFFFF) % tab.length;
        IntFloatEntry e;
        for (e = tab[index]; e != null; e = e.next) {
            if (e.key == key) {
                float old = e.value;
                e.value = value;
                return old;
            }
        }
        if (count >= threshold) {
            rehash();
            tab = table;
            index = (key & 0x7FFFFFFF) % tab.length;
        }
        e = new IntFloatEntry(key, value, tab[index]);
        tab[index] = e;
        count++;
        return Float.NEGATIVE_INFINITY;
    }

    public synchronized void putAll(IntFloatHashMap t) {
        for (int i = 0; i < t.table.length; i++) {
            for (IntFloatEntry e = t.table[i]; e != null; e = e.next) {
                put(e.key, e.value);
            }
        }
    }

    /**
     * Clears the hashtable so that it contains no keys.
     */
    public synchronized void clear() {
        if (count > 0) {
            IntFloatEntry tab[] = table;
            int index = tab.length;
            while (--index >= 0) {
                tab[index] = null;
            }
            count = 0;
        }
    }

    /**
     * Returns the value to which the key is mapped in the hashtable.
     * Returns <tt>Float.NEGATIVE_INFINITY</tt> if the key is not mapped
     * to any value in the hashtable.
     *
     * @param key a key in the hashtable.
     * @return the value to which the key is mapped in the hashtable or
     *         <tt>Float.NEGATIVE_INFINITY</tt> if the key is not mapped
     *         to any value in the hashtable.
     * @see        #put
     */
    public synchronized float get(int key) {
        if (count > 0) {
            IntFloatEntry tab[] = table;
            int index = (key & 0x7FFFFFFF) % tab.length;
            for (IntFloatEntry e = tab[index]; e != null; e = e.next) {
                if (e.key == key) {
                    return e.value;
                }
            }
        }
        return Float.NEGATIVE_INFINITY;
    }

    /**
     * Returns the first key found that is mapped to the given value.
     * @param value value to look for.
     * @return a key mapped to the value, or <tt>Integer.MIN_VALUE</tt>
     * if no key is mapped to it.
     */
    public synchronized int getKeyByValue(float value) {
        if (count > 0) {
            IntFloatEntry tab[] = table;
            for (int i = 0; i < tab.length; i++) {
                IntFloatEntry j = tab[i];
                while (j != null) {
                    if (j.value == value) {
                        return j.key;
                    }
                    j = j.next;
                }
            }
        }

        return Integer.MIN_VALUE;
    }

    /**
     * Returns the first key found that is mapped to the given value.
     * @param value value to look for.
     * @return a key mapped to the value, or <tt>Integer.MIN_VALUE</tt>
     * if no key is mapped to it.
     */
    public synchronized int findKeyByValue(float value) {
        IntFloatEntry tab[] = table;
        for (int i = 0; i < tab.length; i++) {
            IntFloatEntry j = tab[i];
            while (j != null) {
                if (j.value == value) {
                    return j.key;
                }
                j = j.next;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not present
     * in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <tt>Float.NEGATIVE_INFINITY</tt> if the key did not have
     *          a mapping.
     */
    public synchronized float remove(int key) {
        IntFloatEntry tab[] = table;
        int index = (key & 0x7FFFFFFF) % tab.length;
        IntFloatEntry e = tab[index];
        IntFloatEntry prev = null;

        for (; e != null; e = e.next) {
            if (e.key == key) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }
                count--;
                return e.value;
            }
            prev = e;
        }
        return Float.NEGATIVE_INFINITY;
    }

    public synchronized int[] keys() {
        int a[] = new int[count];
        if (count > 0) {
            IntFloatEntry tab[] = table;
            int n = 0;
            for (int i = 0; i < tab.length; i++) {
                IntFloatEntry j = tab[i];
                while (j != null) {
                    a[n++] = j.key;
                    j = j.next;
                }
            }
        }

        return a;
    }

    public synchronized float[] values() {
        float a[] = new float[count];
        if (count > 0) {
            IntFloatEntry tab[] = table;
            int n = 0;
            for (int i = 0; i < tab.length; i++) {
                IntFloatEntry j = tab[i];
                while (j != null) {
                    a[n++] = j.value;
                    j = j.next;
                }
            }
        }

        return a;
    }
}
