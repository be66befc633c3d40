/*
 * Keeps its elements ordered by SortableValue.compareTo so every lookup is a binary search. put
 * and putRange add an index to a matching entry, or insert a new holder at the position encoded in
 * a negative search result.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

public class SortedKeyList extends ObjectList
{

    public void put(Object obj, int i)
    {
        int j = binarySearch(elements, 0, count, obj);
        if(j >= 0)
        {
            ((SortableValue)elements[j]).add(i);
        } else
        {
            BatchHolder batchholder = new BatchHolder(obj, i);
            insert(-(j + 1), batchholder);
        }
    }

    public void touch(Object obj, int i)
    {
        int j = binarySearch(elements, 0, count, obj);
        if(j >= 0)
            ((SortableValue)elements[j]).setIndex(i);
    }

    public void putRange(Object obj, int i, int j)
    {
        int k = binarySearch(elements, 0, count, obj);
        if(k >= 0)
        {
            ((SortableValue)elements[k]).add(i);
        } else
        {
            BatchCounter batchcounter = new BatchCounter(obj, i, j);
            insert(-(k + 1), batchcounter);
        }
    }

    public int indexOf(Object obj)
    {
        return binarySearch(elements, 0, count, obj);
    }

    /**
     * The length is count - i, so the search covers positions i through count - 1.
     */
    public int indexOfFrom(int i, Object obj)
    {
        return binarySearch(elements, i, count - i, obj);
    }

    /**
     * Searches entries[i] to entries[i+j-1] and returns the match's position, or -(insertion point
     * + 1). For example, if elements 0 and 1 compare below obj and element 2 above it, the result
     * is -3 and put inserts at 2.
     */
    private static int binarySearch(Object entries[], int i, int j, Object obj)
    {
        int k = i;
        int l = (i + j) - 1;
        do
        {
            if(k > l)
                break;
            int i1 = (k + l) / 2;
            int j1 = ((SortableValue)entries[i1]).compareTo(obj);
            if(j1 < 0)
                k = i1 + 1;
            else
            if(j1 > 0)
                l = i1 - 1;
            else
                return i1;
        } while(true);
        return -(k + 1);
    }
}
