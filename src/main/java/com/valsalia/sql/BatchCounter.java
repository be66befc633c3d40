/*
 * Pairs a sortable value with a bit set of counts, filled either from a BatchHolder's count list
 * or from a single first count. add sets a bit and setIndex clears one. The static helpers merge a
 * counter's counts into a given bit set, reading the bit set of a BatchCounter or else the count
 * list of a BatchHolder.
 */
package com.valsalia.sql;

import com.valsalia.global.BitSet;
import com.valsalia.global.FlagSet;
import com.valsalia.global.IntSequence;

public class BatchCounter extends SortableValue
{
	BitSet counts;
	
	public BatchCounter(BatchHolder value, int capacity)
	{
		super(value.value);
		counts = new BitSet(capacity);
		FlagSet set = value.countList;
        for(int i=set.size()-1;i>=0;i--)this.counts.add(set.get(i));
	}
	
	public BatchCounter(Object value,int firstCount,int capacity)
	{
		super(value);
		counts = new BitSet(capacity);
		counts.add(firstCount);
	}
	
	public void add(int count)
	{
		this.counts.add(count);
	}
	
	public void setIndex(int pos)
	{
		this.counts.clear(pos);
	}
	
	public final static void appendCounts(BitSet countSet, SortableValue counter)
	{
		if(counter instanceof BatchCounter)countSet.or(((BatchCounter)counter).counts);
		else countSet.addAll(((BatchHolder)counter).countList);
	}

	public final static void loadCounts(BitSet countSet, SortableValue counter)
	{
		if(counter instanceof BatchCounter)((BatchCounter)counter).counts.forEachSetBit((IntSequence)countSet);
		else countSet.addFirst(((BatchHolder)counter).countList);
	}
	
}
