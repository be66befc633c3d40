/*
 * Keeps a growable array of byte[] rows, of which only the first size slots are in use, and
 * getRows returns that backing array itself. Rows can be added, inserted, removed, sorted and
 * binary-searched. intersect keeps those rows of the larger list that occur in a sorted copy of
 * the smaller one.
 */
package com.valsalia.util;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.TypeConverter;

import java.sql.SQLException;

/**
 * <p>Title: 字节数组队列</p>
 */
public class ByteArrayList {
	private transient int size;

	private transient byte[][] rows;

	public int getSize() {
		return size;
	}

	public int size() {
		return size;
	}

	public byte[][] getRows() {
		return rows;
	}

	/**
	 * Adopts data as the backing array without copying; size must not exceed its length.
	 */
	public ByteArrayList(byte[][] data, int size) {
		this.rows = data;
		this.size = size;
	}

	public ByteArrayList(int initialCapacity) {
		rows = new byte[initialCapacity][];
	}

	/**
	 * Locks the source while copying. Only row references are copied, into an array exactly size
	 * long.
	 */
	public ByteArrayList(ByteArrayList copyOffList) {
		synchronized (copyOffList) {
			size = copyOffList.size;
			rows = new byte[size][];
			System.arraycopy(copyOffList.rows, 0, rows, 0, size);
		}
	}

	public synchronized Object[] toArray() {
		return ArrayUtil.copyHead(rows, size);
	}

	// 下标操作
	public synchronized byte[] get(int i) {
		return rows[i];
	}

	public synchronized void set(int i, byte[] listElement) {
		rows[i] = listElement;
	}

	private void checkIndex(int i) {
		if (i >= size || i < 0)
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: "
					+ size);
	}

	public synchronized void add(byte[] listElement) {
		ensureCapacity(size + 1);
		rows[size++] = listElement;
	}

	public synchronized void insert(int i, byte[] listElement) {
		ensureCapacity(size + 1);
		System.arraycopy(rows, i, rows, i + 1, size - i);
		rows[i] = listElement;
		size++;
	}

	public void addAll(int i, ByteArrayList c) {
		insertAll(i, c.rows, 0, c.size);
	}

	public synchronized void insertAll(int i, Object a[], int startIndex, int len) {
		// i may equal size, which appends. Inserting 2 rows at 1 into 3 rows moves rows 1-2 to
		// 3-4, then fills 1-2.
		if (i > size || i < 0)
			throw new IndexOutOfBoundsException("Index: " + i + ", Size: "
					+ size);
		ensureCapacity(size + len);
		int numMoved = size - i;
		System.arraycopy(rows, i, rows, i + len, numMoved);
		System.arraycopy(a, startIndex, rows, i, len);
		size += len;
	}

	public synchronized boolean removeElement(Object value) {
		for (int i = 0; i < size; i++) {
			if (TypeConverter.valuesEqual(value, rows[i], false)) {
				removeAt(i);
				return true;
			}
		}
		return false;
	}

	public synchronized void removeAt(int index) {
		checkIndex(index);
		// Rows after index shift left by one; removing index 1 of 5 moves 3.
		int numMoved = size - index - 1;
		if (numMoved > 0)
			System.arraycopy(rows, index + 1, rows, index, numMoved);
		size--;
		if (numMoved > 0)
			rows[size] = null; // Let gc do its work
	}

	public synchronized void removeRange(int fromIndex, int toIndex) {
		// Removes rows from fromIndex up to but not including toIndex. With size 6, fromIndex 1
		// and toIndex 3, it moves 3 rows down, drops size to 4 and nulls slots 5 and 4.
		int numMoved = size - toIndex;
		System.arraycopy(rows, toIndex, rows, fromIndex, numMoved);
		// Let gc do its work
		int newSize = size - (toIndex - fromIndex);
		while (size != newSize)
			rows[--size] = null;
	}

	public synchronized void clear() {
		for (int i = 0; i < size; i++)
			rows[i] = null;
		size = 0;
	}
	

	private void ensureCapacity(int minCapacity) {
		int oldCapacity = rows.length;
		if (minCapacity > oldCapacity) {
			// Grows by half plus one, e.g. 10 to 16, or straight to minCapacity when larger; only
			// the first size rows are copied.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			rows = (byte[][]) ArrayUtil.copyRange(rows, 0, size, newCapacity);
		}
	}

	public boolean contains(Object elem) {
		int index=indexOf(elem);
		return index >= 0;
	}

	public synchronized int indexOf(Object value) {
		return ArrayUtil.indexOfObject(rows, 0, size, value);
	}
	public synchronized void sort(){
	    ArrayUtil.sortByteArrays(rows, 0, size);
	}
	public synchronized void fillNull(){
	    ArrayUtil.sortByteArrays(rows);
	}
	public synchronized int indexOfBytes(byte[] bytes){
        // Binary search over the used rows, so they must already be in the order sortByteArrays
        // gives.
        return ArrayUtil.binarySearchByteArrays(rows, 0, size, bytes);
    }
	public static final ByteArrayList intersect(ByteArrayList s1, ByteArrayList s2) throws SQLException {
        ByteArrayList as3 = new ByteArrayList((s1.getSize() + s2.getSize()) / 5);
        // 复制较小的队列并排序，再用较大队列的每个元素在其中查找
        if(s1.size > s2.getSize()) {
            // The copy constructor sizes the array exactly to size, so fillNull sorts only real
            // rows. The result keeps the larger list's order and duplicates, and on equal sizes s1
            // is the one copied.
            ByteArrayList sposition_a = new ByteArrayList(s2);
            sposition_a.fillNull();
            for(int i = 0; i < s1.getSize(); i++) {
                int i1 = sposition_a.indexOfBytes(s1.get(i));
                if(i1 >= 0)
                    as3.add(s1.get(i));
            }
        } else {
            ByteArrayList sposition_b = new ByteArrayList(s1);
            sposition_b.fillNull();
            for(int j = 0; j < s2.getSize(); j++) {
                int j1 = sposition_b.indexOfBytes(s2.get(j));
                if(j1 >= 0)
                    as3.add(s2.get(j));
            }
        }
        return as3;
    }
	public ChangeTracker asTable(){
	    return ChangeTracker.of(rows, 0, size);
	}

	public void remove(int index) {
		removeAt(index);
	}
}
