/*
 * Holds list elements in a growable array; once the list is longer than wrapperCount, each new
 * Serializable element is stored as a LazyHolder bound to the shared CachedRecordFile. A
 * fixed-size ring, wrappers, tracks the holders most recently stored or read, and a holder pushed
 * out of its ring slot is reset. Reads return the holder's snapshot rather than the holder itself,
 * so callers see plain values. Only wrapperCount survives serialization, and releaseResources
 * drops every reference, closing the record file only when this list created it.
 */
package com.valsalia.concurrent;

import com.valsalia.global.CloneInterface;
import com.valsalia.global.CustomSerializer;
import com.valsalia.global.ThreadPool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * A list that wraps Serializable elements in LazyHolder objects once its size exceeds the cache size.
 */
public class ReferenceList extends com.valsalia.global.ColumnNameList implements CloneInterface, Serializable {
	private static final long SERIAL_VERSION = 1L;

	/**
	 * Backing store; a slot holds either the plain value or the Pooled holder standing in for it,
	 * and only the first count slots are in use.
	 */
	protected transient Object  [] elements;
	/**
	 * Ring of active holders, indexed by a position modulo wrapperCount; its length grows toward
	 * wrapperCount but never past it.
	 */
	protected transient Pooled []  wrappers;
	private transient StorageConfig context;
	private transient int wrapperCount;
	private transient ThreadPool owner;
	private transient CachedRecordFile lifecycle;
	/**
	 * Set only when the constructor created the CachedRecordFile itself; lists built from another
	 * list share its record file and leave it open on release.
	 */
	private transient boolean ownsLifecycle;

	@Override
	protected void finalize() {
		releaseResources();
	}

	/**
	 * closes open resources
	 */
	public void releaseResources() {
		context = null;
		if (elements != null) {
			elements = null;
		}
		wrappers = null;
		if (ownsLifecycle && this.lifecycle != null) {
			this.lifecycle.close();
		}
		lifecycle = null;
		owner = null;
	}

	public ReferenceList(int cacheSize, ThreadPool dbPool, StorageConfig context, CustomSerializer refFactory) {
			this(cacheSize, dbPool, context, null, refFactory);
	}

	public ReferenceList(ThreadPool owner, StorageConfig context, CustomSerializer refFactory) {
		// Takes the wrap threshold from the context's maxCachePages.
		this(context.maxCachePages, owner, context, null, refFactory);
	}

	/**
	 * Creates an empty list with the same settings as the given one.
	 */
	public ReferenceList(ReferenceList toClone) {
			// Passes the other list's record file, so the new list shares it and does not own it.
			this(toClone.context.maxCachePages, toClone.owner, toClone.context, toClone.lifecycle, toClone.lifecycle == null ? null : toClone.lifecycle.context_);
	}

			private ReferenceList(int objectCacheSize, ThreadPool pool, StorageConfig context, CachedRecordFile mapperFactory, CustomSerializer refFactory) {
					this.wrapperCount = objectCacheSize;
					this.elements = new Object[5];
					this.wrappers = new Pooled[5];
					this.owner = pool;
					this.context = context;
					this.lifecycle = mapperFactory;
					// For an in-memory context no record file is made, and with wrapperCount at
					// its maximum, shouldWrap can never be true, so lifecycle is never used.
					if( this.lifecycle==null ) {
									if( context.isMemory() )
										this.wrapperCount = Integer.MAX_VALUE; // in-memory storage never wraps elements
									else{
										this.lifecycle = new CachedRecordFile(pool, context, false, refFactory);
										this.ownsLifecycle = true;
									}
					}
			}

	@Override
	public int indexOf(Object objectOrWrapper) {
			// get already turns a holder into its snapshot; a WeakReference is then unwrapped too,
			// so the search compares the referent with the argument.
			for( int loc=0; loc<count; loc++ ) if( com.valsalia.global.TypeConverter.valuesEqual((get(loc) instanceof WeakReference ? ((WeakReference) get(loc)).get() : get(loc)),objectOrWrapper,false) )
				return loc;
			return -1;
	}

	@Override
	public int lastIndexOf(Object objectOrWrapper) {
			for( int i=count-1; i>=0; i-- )
			if( com.valsalia.global.TypeConverter.valuesEqual(objectOrWrapper,get(i),false) != false)
				return i;
			return -1;
	}

	@Override
	public Object clone() {
		CustomSerializer objects= lifecycle==null ? null : lifecycle.context_;
		// The copy gets its own record file from the same serializer, and every element is
		// re-added through add, so the wrapping threshold applies again in the copy.
		ReferenceList set = new ReferenceList(wrapperCount, owner, context, objects);
		for( int i=0; i<count; i++ ) {
			set.add(get(i));
		}
		return set;
	}

			@Override
			public Object[] toArray() {
					Object[] array= new Object[count];
					copyInto(array);
					return array;
			}

			@Override
			public void copyInto(Object[] array) {
					for( int i=0; i<count; i++) {
							array[i] = get(i);
					}
			}

			@Override
			public Object get(int indexTop) {
					checkIndex(indexTop);
					Object e1 = elements[indexTop];
					if( e1 instanceof Pooled ) {
							// The ring slot depends on the index: with wrapperCount 4, reading
							// index 9 uses slot 1, resetting whichever other holder sat there
							// before this one takes it.
							int loc = indexTop % wrapperCount;
							if( wrappers[loc]!=e1 ) {
									if( wrappers[loc]!=null )
											wrappers[loc].reset();
									wrappers[loc] = (Pooled) e1;
							}
							e1 = ((Pooled)e1).snapshot();
					}
					return e1;
			}

	private boolean shouldWrap(Object e) {
		// Example: with wrapperCount 3, the fourth and later elements are wrapped once count is 4;
		// a non-Serializable value is always stored as is.
		return	(count>wrapperCount)
				&& (e instanceof Serializable);
	}

	@Override
	public Object set(int index1, Object desc) {
			checkIndex(index1);
			Object old = elements[index1];
			if( shouldWrap(desc) ) {
					Object oldWrapper = null;
					Pooled oldContext;
					if( desc instanceof Pooled )
							oldContext = (Pooled) desc;
					else{
							oldContext = new LazyHolder(desc,lifecycle);
							desc = oldContext;
					}

					// The ring slot here is taken from count, not from the index being replaced;
					// the previous occupant is reset unless it is the old element or this same
					// holder.
					int slot = count % wrapperCount;
					if( wrappers[slot]!=null && wrappers[slot]!=old && wrappers[slot]!=oldContext )
							wrappers[slot].reset();
					wrappers[slot] = oldContext;
			}
			elements[index1] = desc;

			// Returns the replaced value as a snapshot when it was a holder, matching what get
			// would have returned.
			return old instanceof Pooled ? ((Pooled)old).snapshot() : old;
	}

			@Override
			public void put(int index1, Object desc) {
					checkIndex(index1);
					Object old = elements[index1];
					if( shouldWrap(desc) ) {
							Object oldWrapper=null;
							Pooled oldContext;
							if ( desc instanceof Pooled ) {
									oldContext = (Pooled) desc;
							} else{
									oldContext = new LazyHolder(desc,lifecycle);
									desc = oldContext;
							}

							int slot = count % wrapperCount;
							if( wrappers[slot]!=null && wrappers[slot]!=old && wrappers[slot]!=oldContext )
									wrappers[slot].reset();
							wrappers[slot] = oldContext;
					}
					elements[index1] = desc;
			}

	@Override
	public void add(Object desc) {
		ensureCapacity(count+1);
		if ( shouldWrap(desc) ) {
			Pooled oldContext;
			if ( desc instanceof Pooled ) {
				oldContext = (Pooled) desc;
			}	else{
				oldContext = new LazyHolder(desc,lifecycle);
				desc = oldContext;
			}

			int slot = count % wrapperCount;
			// A holder already in the slot is left alone; any other occupant is reset before it is
			// dropped from the ring.
			if( wrappers[slot]!=null && wrappers[slot]!=oldContext )
				wrappers[slot].reset();
			wrappers[slot] = oldContext;
		}
		// In add the element is stored as its holder, which also enters the ring.
		elements[count++] = desc;
	}

	protected void ensureCapacity(int minCapacity) {
		int oldCapacity = elements.length;
		if( minCapacity > oldCapacity ) {
			// Grows by half plus one: a capacity of 5 becomes 8, or exactly minCapacity if that is
			// larger.
			int newCapacity = (oldCapacity * 3)/2 + 1;
				if (newCapacity < minCapacity) newCapacity = minCapacity;
				elements = com.valsalia.global.ArrayUtil.copyObjects(elements, 0, count, newCapacity);
		}

		oldCapacity = wrappers.length;
		// The ring grows only while it is shorter than wrapperCount, and is capped there; with
		// wrapperCount 10 its length goes 5, 8, 10 and then stays.
		if( minCapacity > oldCapacity && wrappers.length<wrapperCount ) {
			int newCapacity = (oldCapacity * 3)/2 + 1;
		  if (newCapacity < minCapacity) newCapacity = minCapacity;
			if( newCapacity > wrapperCount )
				newCapacity = wrapperCount;
				wrappers = java.util.Arrays.copyOf(wrappers, newCapacity);
		}
	}

	@Override
	public void insert(int location, Object v) {

		// location may equal count, which appends.
		if (location > count || location < 0)
			throw new IndexOutOfBoundsException("Index: "+location+", Size: "+count);
		ensureCapacity(count+1);
		int numMoved = count - location;
		// Elements are shifted right before the new value is stored, so the slot at location is
		// free.
		if (numMoved>0)
			System.arraycopy(elements, location, elements, location + 1, numMoved);
		if ( shouldWrap(v) ) {
			Pooled oldContext;
			if ( v instanceof Pooled ) {
				oldContext = (Pooled) v;
			}	else{
				oldContext = new LazyHolder(v,lifecycle);
				v = oldContext;
			}

			int slot = count % wrapperCount;
			if( wrappers[slot]!=null && wrappers[slot]!=oldContext )
				wrappers[slot].reset();
			wrappers[slot] = oldContext;
		}
		elements[location] = v;
		count++;
	}

	@Override
	public Object remove(int index_t) {
		checkIndex(index_t);
		Object e0 = elements[index_t];

		int numMoved = count - index_t - 1;
		if (numMoved > 0)
			System.arraycopy(elements, index_t+1, elements, index_t, numMoved);
		// Clearing the vacated last slot keeps the array holding only live elements past count.
		elements[--count] = null; // Let gc do its work

		// A holder removed here is returned as its snapshot but not reset, and it may still sit in
		// the ring.
		return e0 instanceof Pooled ? ((Pooled)e0).snapshot() : e0;
	}

	@Override
	public void delete(int index_t) {
		checkIndex(index_t);

		int numMoved = count - index_t - 1;
		if (numMoved > 0)
			System.arraycopy(elements, index_t+1, elements, index_t, numMoved);
		elements[--count] = null; // Let gc do its work
	}

	@Override
	public boolean removeElement(Object desc) {
		int ind_t = indexOf(desc);
		if( ind_t < 0 )
			return false;

		Object e0 = elements[ind_t];

		int numMoved = count - ind_t - 1;
		if (numMoved > 0)
			System.arraycopy(elements, ind_t+1, elements, ind_t, numMoved);
		elements[--count] = null; // Let gc do its work

		// The holder is reset only after it has left the array.
		if( e0 instanceof Pooled )
			((Pooled)e0).reset();
		return true;
	}

	/**
	 * Checks if the given index is in range.  If not, throws an appropriate runtime exception.
	 */
	private void checkIndex(int index_s) {
		if (index_s >= count || index_s < 0)
			throw new IndexOutOfBoundsException("Index: "+index_s+", Size: "+count);
	}


	/**
	 * Only the wrap threshold is written; every other field is transient.
	 */
	private synchronized void writeState(ObjectOutputStream s) throws IOException {
		s.writeInt(this.wrapperCount);
	}

	private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
			this.wrapperCount = s.readInt();
			try {
				// The context is rebuilt from a default configuration after reading, and an
				// SQLException from it is discarded.
				this.context = new StorageConfig(0, null, null, null);
			} catch (SQLException e) {
			}
	}

	/**
	 * Re-inserts each current element into the sorted run that follows the original elements
	 * unless it is already found there, then removes the original elements.
	 */
	public void removeMatching(InterruptState dbTable, String colNum) throws SQLException {
			// len marks the end of the original elements; the sorted copies are built in the range
			// from len to count and then the originals are removed.
			int len = count;
			for( int i=0; i<len; i++ ) {
					// A negative result encodes the insertion point, recovered as -1-jdx, so a
					// value not yet in the sorted run is inserted in order and duplicates are
					// skipped.
					int jdx = com.valsalia.global.ArrayUtil.binarySearch(this, len, count-len, get(i),colNum);
					if( jdx<0 )
							insert(-1-jdx,get(i));
					// Checked on every element, so a long pass can be interrupted partway; the
					// originals are then not yet removed.
					dbTable.checkInterrupted();
			}
			removeRange(0, len);
	}

	/**
	 * Removes all of the elements from this list.
	 */
	@Override
	public void clear() {
		int oldSize = count;

		count = 0;
		for( int i=0; i<oldSize; i++ ) {
			elements[i] = null;
			// The ring can be shorter than the old size, so only its existing slots are cleared.
			if( i<wrappers.length )
				wrappers[i] = null;
		}
	}


	/**
	 * Removes from this List all of the elements whose index is between
	 * fromIndex, inclusive and toIndex, exclusive.
	 *
	 * @param	fromIndex index of first element to be removed.
	 * @param	toIndex index after last element to be removed.
	 */

	public void removeRange(int fromIndex, int toIndex) {
		// Resets the holders among the removed range.
		int len=count-toIndex;
		// Holders in the removed range are reset before being overwritten by the shift.
		for( int i=fromIndex; i<toIndex; i++ ) {
				if( elements[i] instanceof Pooled )
						((Pooled)elements[i]).reset();
		}
		System.arraycopy(elements, toIndex, elements, fromIndex, len);
		int newLen = count - (toIndex-fromIndex);
		// Example: count 10, removing 2 to 5 gives newLen 7, so slots 9, 8 and 7 are nulled and
		// count ends at 7.
		while (count != newLen)
				elements[--count] = null;
	}
}
