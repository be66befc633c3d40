/*
 * Keeps an ordered list of parameter values plus a separate name-to-index map; put ties a name to
 * the slot its value takes, while add and putIndex fill the two sides independently. Each public
 * instance method except the constructor synchronizes on the buffer itself.
 */
package com.valsalia.sql;

import com.valsalia.global.ChangeTracker;
import com.valsalia.global.ObjectList;

/**
 * 参数流。维护动态参数名称和参数值映射。
 */
public class ParameterBuffer {
	private transient ObjectList values = null;
	private transient ChangeTracker indexMap = null;

	/**清除内部缓冲区。*/
	public synchronized void clear() {
		values.clear();
		indexMap.clear();
	}

	/**返回下标取值...*/
	public synchronized Object getValue(int index) {
		return values.get(index);
	}

	/**
	 * 返回流的长度。
     */
	public synchronized int size() {
		return values.size();
	}

	/**返回参数的下标 */
	public synchronized int indexOf(String pName) {
		return indexMap.getIndex(pName);
	}

	/**构造函数，生成一个参数流，声明必备的属性..*/
	public ParameterBuffer() {
		values = new ObjectList();
		indexMap = new ChangeTracker(15);
	}

	/**
	 * Creates a buffer when pb is null, so callers can chain parameters starting from null but
	 * must keep the returned reference.
	 */
	protected static ParameterBuffer withParam(ParameterBuffer pb, String pName, Object pValue) {
		if (pb == null) {
			pb = new ParameterBuffer();
		}
		pb.put(pName, pValue);
		return pb;
	}

	/**Stores a named parameter.*/
	public synchronized void put(String pName, Object pValue) {
		// Records the size before appending, so the name maps to this value's index; on an empty
		// buffer the first put maps its name to 0.
		indexMap.put(pName, values.size());
		values.add(pValue);
	}

	/**
	 * Order number of parameter.
	 */
	public synchronized void putIndex(String pName, int index) {
		// Maps a name without storing a value, so the index can refer to a slot that add fills.
		indexMap.put(pName, index);
	}

	public synchronized void add(Object pValue) {
		values.add(pValue);
	}

	@Override
	protected void finalize() {
		release();
	}

	/**内部释放。 */
	protected void release() {
		indexMap = null;
		values = null;
	}
}// class ParameterBuffer
