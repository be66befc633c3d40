package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * a pair of index and object.
 * 索引与对象的配对
 */
public final class IndexedValue implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/** 
	 * index of value
     * 索引值
	 */
	private transient int index;
	
	/** 
	 * wrapped object
     * 被绑定的对象
	 */
	private transient Object value;
	
	/** 
	 * 构造函数
	 * @param i index 索引值
	 * @param o 被绑定的对象
	 */
	public IndexedValue(int i, Object o) {
		index = i;
		value = o;
	}

	/**
	 * index of this pair
     * 索引值
	 * @return index number 索引值
	 */
	public final int getIndex() {
		return index;
	}
	
	/**
	 * set index number
     * 设置索引值
	 * @param i index 指定索引值
	 */
	public final void setIndex(int i) {
		index = i;
	}

	/**
	 * get wrapped object.
     * 获取被绑定的对象
	 * @return the object
	 */
	public final Object getValue() {
		return value;
	}
	
	/**
	 * set object
     * 设置对象值
	 * @param o the object 设置指定值
	 */
	public final void setValue(Object o) {
		value = o;
	}
	
	/** 
	 * the clone method of this class.
     * 类的克隆方法
	 * @return new IndexedValue 新索引值
	 */
	public final Object clone() {
		// The clone is shallow: the new pair shares the same value object.
		return new IndexedValue(index, value);
	}

	/**
	 * @param obj 基于对象的比较
	 * @return true if both index and object are equal 索引与对象都相等时返回true
	 */
	public final boolean equals(Object obj) {
		if (obj instanceof IndexedValue) {
			IndexedValue iv = (IndexedValue) obj;
			// A null value throws a NullPointerException here. No hashCode is defined to match
			// this equals.
			return (index == iv.getIndex() && value.equals(iv.getValue()));
		}
		return false;
	}
	
	private synchronized void writeState(
	    ObjectOutputStream outputStream) throws IOException
	{
	    // readState must read the fields in the same order and with the same types as written
	    // here.
	    outputStream.writeInt(index);
	    outputStream.writeObject(value);
	}
	
	private synchronized void readState(
	    ObjectInputStream inputStream)
	    throws 
	        IOException, ClassNotFoundException
	{
	    index = inputStream.readInt();
	    value = inputStream.readObject();
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
	    out.defaultWriteObject();
	    writeState(out);
	}
	
	private void readObject(ObjectInputStream in)
	    throws IOException, ClassNotFoundException
	{
	    in.defaultReadObject();
	    readState(in);
	}
}
