/*
 * Keeps objects in a growable array whose first count slots are live, and offers both list-style
 * access and sorted-set operations. Plain lookups and equality compare with
 * TypeConverter.valuesEqual, reading a WeakReference entry through its referent. The sorted
 * methods search and order with ArrayUtil using a context string, and they expect the list to be
 * sorted already. The set operations append the surviving entries after the original ones and then
 * call removeRange(0, originalCount), so results replace the contents in place. Because the array
 * is transient, writeObject and readObject carry only count and the live entries.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ObjectList extends ColumnNameList implements Copyable, Serializable, Iterable {
   private static final long FORMAT_VERSION = 1L;
   /**
    * Slots at count and above are spare capacity; removal paths null them so they hold no
    * references.
    */
   protected transient Object[] elements;

   public ObjectList() {
      this(10);
   }

   public ObjectList(int capacity) {
      this.elements = new Object[capacity];
   }

   public ObjectList(List source) {
      this.elements = new Object[source.size()];
      source.toArray(this.elements);
      // The array is sized exactly to the source, so the first add triggers a grow.
      this.count = this.elements.length;
   }

   public ObjectList(ObjectList source) {
      this.elements = new Object[source.size()];
      this.appendAll(source);
   }

   public static ObjectList ofSize(int size) {
      // count is set without filling any slot, so get(i) returns null for every i below size
      // instead of throwing.
      ObjectList list = new ObjectList(size);
      list.count = size;
      return list;
   }

   @Override
   public boolean equals(Object other) {
      // The superclass check is tried first; if it fails, lists match when their counts are equal
      // and each pair of entries is equal after unwrapping.
      if(super.equals(other)) {
         return true;
      } else if(other instanceof ObjectList) {
         ObjectList list = (ObjectList)other;
         if(this.count != list.count) {
            return false;
         } else {
            // weak references are compared by their referents
            for(int i = 0; i < this.count; ++i) {
               if(!TypeConverter.valuesEqual(this.elements[i] instanceof WeakReference?((WeakReference)this.elements[i]).get():this.elements[i], list.elements[i] instanceof WeakReference?((WeakReference)list.elements[i]).get():list.elements[i], false)) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public int indexOf(Object value) {
      return this.indexOf(value, 0);
   }

   public int indexOf(Object value, int start) {
      // A negative start is clamped to 0; a start at or past count finds nothing and returns -1.
      if(start < 0) {
         start = 0;
      }

      for(int i = start; i < this.count; ++i) {
         if(TypeConverter.valuesEqual(this.elements[i] instanceof WeakReference?((WeakReference)this.elements[i]).get():this.elements[i], value, false)) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public int lastIndexOf(Object value) {
      for(int i = this.count - 1; i >= 0; --i) {
         // As in indexOf, referents are unwrapped only for this list's entries.
         if(TypeConverter.valuesEqual(this.elements[i] instanceof WeakReference?((WeakReference)this.elements[i]).get():this.elements[i], value, false)) {
            return i;
         }
      }

      return -1;
   }

   @Override
   public Object clone() {
      // The copy's capacity equals count, and it refers to the same element objects as this list.
      ObjectList copy = new ObjectList(this.count);
      System.arraycopy(this.elements, 0, copy.elements, 0, this.count);
      copy.count = this.count;
      return copy;
   }

   @Override
   public Object deepCopy() {
      ObjectList copy = new ObjectList(this.count);

      for(int i = 0; i < this.count; ++i) {
         // Each entry goes through TypeConverter.copyValueDeep instead of being shared.
         copy.elements[i] = TypeConverter.copyValueDeep(this.elements[i]);
      }

      copy.count = this.count;
      return copy;
   }

   @Override
   public Object[] toArray() {
      Object[] array = new Object[this.count];
      this.copyInto(array);
      return array;
   }

   /**
    * The elements in target when it is large enough, else in a new array of its type.
    */
   public Object[] toArray(Object[] target) {
      if(target.length < this.count) {
         target = (Object[])java.lang.reflect.Array.newInstance(target.getClass().getComponentType(), this.count);
      }
      System.arraycopy(this.elements, 0, target, 0, this.count);
      return target;
   }

   @Override
   public void copyInto(Object[] target) {
      System.arraycopy(this.elements, 0, target, 0, this.count);
   }

   @Override
   public Object get(int index) {
      // Accepts only 0 <= index < count; spare capacity is never readable through get.
      this.checkIndex(index);
      return this.elements[index];
   }

   @Override
   public Object set(int index, Object value) {
      this.checkIndex(index);
      Object previous = this.elements[index];
      this.elements[index] = value;
      return previous;
   }

   @Override
   public void put(int index, Object value) {
      this.checkIndex(index);
      this.elements[index] = value;
   }

   @Override
   public void add(Object value) {
      this.ensureCapacity(this.count + 1);
      this.elements[this.count] = value;
      ++this.count;
   }

   /**
    * A count of zero or less is a no-op; otherwise the same reference is stored copies times after
    * one capacity check.
    */
   public void appendCopies(int copies, Object value) {
      if(copies > 0) {
         this.ensureCapacity(this.count + copies);

         for(int i = 0; i < copies; ++i) {
            this.elements[this.count] = value;
            ++this.count;
         }
      }

   }

   public void appendRange(ObjectList source, int start, int length) {
      // length is clipped to what remains after start: source count 5, start 3, length 10 copies 2
      // entries. start itself is not checked here.
      if(length > source.count - start) {
         length = source.count - start;
      }

      this.insertRange(this.count, source.elements, start, length);
   }

   public void appendAll(ObjectList source) {
      this.insertRange(this.count, source.elements, 0, source.count);
   }

   public ObjectList subList(int from, int to) {
      // from is clamped to 0 and to to count, and the result is a new list with its own array, not
      // a view.
      if(from < 0) {
         from = 0;
      }

      // The upper end is clipped to count, so to never passes the live entries.
      if(to > this.count) {
         to = this.count;
      }

      ObjectList result = new ObjectList(to - from);
      result.insertRange(0, this.elements, from, to - from);
      return result;
   }

   public void appendFrom(Object[] source, int start) {
      // Copies from start to the end of source.
      this.insertRange(this.count, source, start, source.length - start);
   }

   public void insertRange(int index, Object[] source, int start, int length) {
      if(index > this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      } else {
         // Order matters: grow first, then shift the tail right by length, then copy the new
         // entries in. With count 3, index 1 and length 2, entries 1..2 move to 3..4, the source
         // fills 1..2, and count becomes 5.
         this.ensureCapacity(this.count + length);
         System.arraycopy(this.elements, index, this.elements, index + length, this.count - index);
         System.arraycopy(source, start, this.elements, index, length);
         this.count += length;
      }
   }

   @Override
   public void insert(int index, Object value) {
      if(index <= this.count && index >= 0) {
         this.ensureCapacity(this.count + 1);
         // index may equal count, which appends; the tail moves right by one before the slot is
         // written.
         System.arraycopy(this.elements, index, this.elements, index + 1, this.count - index);
         this.elements[index] = value;
         ++this.count;
      } else {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
   }

   @Override
   public Object remove(int index) {
      this.checkIndex(index);
      Object removed = this.elements[index];
      int moved = this.count - index - 1;
      if(moved > 0) {
         System.arraycopy(this.elements, index + 1, this.elements, index, moved);
      }

      // The freed last slot is nulled so the array keeps no stale reference.
      this.elements[--this.count] = null;
      return removed;
   }

   @Override
   public void delete(int index) {
      this.checkIndex(index);
      int moved = this.count - index - 1;
      if(moved > 0) {
         System.arraycopy(this.elements, index + 1, this.elements, index, moved);
      }

      this.elements[--this.count] = null;
   }

   @Override
   public boolean removeElement(Object value) {
      // Only the first matching entry is deleted.
      int index = this.indexOf(value);
      if(index < 0) {
         return false;
      } else {
         this.delete(index);
         return true;
      }
   }

   @Override
   public void clear() {
      if(this.count > 0) {
         // Only the live slots are nulled; capacity stays the same.
         for(int i = 0; i < this.count; ++i) {
            this.elements[i] = null;
         }

         this.count = 0;
      }
   }

   public void setSize(int size) {
      if(this.elements.length < size) {
         this.ensureCapacity(size);
      }

      // Shrinking only lowers count and leaves the dropped slots holding their references; growing
      // again exposes whatever those slots hold.
      this.count = size;
   }

   private void checkIndex(int index) {
      if(index >= this.count || index < 0) {
         throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
      }
   }

   public void ensureCapacity(int minCapacity) {
      if(minCapacity > this.elements.length) {
         // Grows to 1.5 times plus one, or to minCapacity if that is larger: length 10 needing 11
         // gives 16, needing 40 gives 40. ArrayUtil.resize is handed the live range 0..count.
         int capacity = this.elements.length * 3 / 2 + 1;
         if(capacity < minCapacity) {
            capacity = minCapacity;
         }

         this.elements = ArrayUtil.resize(this.elements, 0, this.count, capacity);
      }

   }

   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      // Spare capacity is not written; readObject sizes the array exactly to the stored count.
      stream.writeInt(this.count);

      for(int i = 0; i < this.count; ++i) {
         stream.writeObject(this.elements[i]);
      }

   }

   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.count = stream.readInt();
      this.elements = new Object[this.count];

      for(int i = 0; i < this.count; ++i) {
         this.elements[i] = stream.readObject();
      }

   }

   public void appendAllElements(ObjectList source) {
      this.insertRange(this.count, source.elements, 0, source.count);
   }

   /**
    * Each source entry is located by binary search in this list, which must be sorted. Only
    * entries not already present are inserted, at their sorted position. With normalize set,
    * removeDuplicates first sorts this list and makes it duplicate-free.
    */
   public void addAllSorted(boolean normalize, ObjectList source, String context) throws SQLException {
      if(normalize) {
         this.removeDuplicates(context);
      }

      for(int i = 0; i < source.count; ++i) {
         int position = this.indexOfSorted(source.elements[i], context);
         // a negative result encodes the insertion point
         if(position < 0) {
            // A search result of -3 gives insertion index 2.
            this.insert(-1 - position, source.elements[i]);
         }
      }

   }

   /**
    * Entries of this list that match in other are appended after the original entries, then the
    * originals are dropped, so each shared value is kept once, in this list's order.
    */
   public void intersectSorted(ObjectList other, String context) {
      int originalCount = this.count;

      int i;
      for(i = 0; i < originalCount; ++i) {
         // indexOfRange scans other linearly with ArrayUtil.compare, so other need not be sorted,
         // and compare errors count as no match.
         if(indexOfRange(other.elements, 0, other.count, this.elements[i], context) >= 0) {
            this.add(this.elements[i]);
         }
      }

      // drop the original entries, keeping only those appended above
      this.removeRange(0, originalCount);
   }

   /**
    * Binary search runs over this list's original range, so this list must be sorted. If it holds
    * duplicates, only one of a run may be marked, which is why normalize can dedupe first.
    */
   public void retainAllSorted(boolean normalize, ObjectList other, String context) throws SQLException {
      if(normalize) {
         this.removeDuplicates(context);
      }

      int originalCount = this.count;
      boolean[] found = new boolean[originalCount];

      int i;
      int position;
      for(i = 0; i < other.count; ++i) {
         position = ArrayUtil.binarySearch(this.elements, 0, originalCount, other.elements[i], context);
         if(position >= 0) {
            // Marks positions in this list, so the survivors keep this list's order: this [1, 2,
            // 3] with other [3, 1] ends as [1, 3].
            found[position] = true;
         }
      }

      for(i = 0; i < originalCount; ++i) {
         if(found[i]) {
            this.add(this.elements[i]);
         }
      }

      this.removeRange(0, originalCount);
   }

   public void removeAllIn(ObjectList other, String context) {
      // Compacts in place: kept entries slide to the front in order, then the leftover tail is
      // cleared.
      int kept = 0;

      for(int i = 0; i < this.count; ++i) {
         if(indexOfRange(other.elements, 0, other.count, this.elements[i], context) < 0) {
            this.elements[kept++] = this.elements[i];
         }
      }

      this.removeRange(kept, this.count);
   }

   /**
    * The mirror of retainAllSorted: marked entries are dropped and unmarked ones are kept, with
    * the same requirement that this list is sorted.
    */
   public void removeAllSorted(boolean normalize, ObjectList other, String context) throws SQLException {
      if(normalize) {
         this.removeDuplicates(context);
      }

      int originalCount = this.count;
      boolean[] found = new boolean[originalCount];

      int i;
      int position;
      for(i = 0; i < other.count; ++i) {
         position = ArrayUtil.binarySearch(this.elements, 0, originalCount, other.elements[i], context);
         if(position >= 0) {
            found[position] = true;
         }
      }

      for(i = 0; i < originalCount; ++i) {
         if(!found[i]) {
            this.add(this.elements[i]);
         }
      }

      this.removeRange(0, originalCount);
   }

   public void removeDuplicates(String context) throws SQLException {
      int originalCount = this.count;

      // build a sorted, duplicate-free copy after the original entries
      for(int i = 0; i < originalCount; ++i) {
         int position = ArrayUtil.binarySearch(this.elements, originalCount, this.count - originalCount, this.elements[i], context);
         if(position < 0) {
            this.insert(-1 - position, this.elements[i]);
         }
      }

      // The list now holds only the sorted copy.
      this.removeRange(0, originalCount);
   }

   /**
    * A linear scan for the first entry that compares equal under context. An SQLException from
    * compare is treated as no match, and the scan continues.
    */
   private static final int indexOfRange(Object[] array, int start, int length, Object value, String context) {
      int end = length + start;

      for(int i = start; i < end; ++i) {
         try {
            if(ArrayUtil.compare(array[i], value, context) == 0) {
               return i;
            }
         } catch (SQLException e) {
            ;
         }
      }

      return -1;
   }

   public void removeRange(int from, int to) {
      // from is inclusive and to exclusive. With count 5, removeRange(1, 3) moves entries 3..4 to
      // 1..2, nulls slots 3..4 and leaves count 3.
      int tail = this.count - to;
      System.arraycopy(this.elements, to, this.elements, from, tail);
      int newCount = this.count - (to - from);

      while(this.count != newCount) {
         this.elements[--this.count] = null;
      }

   }

   /**
    * Same shifting and nulling as removeRange, but the removed entries are returned in a new array
    * first.
    */
   public Object[] extractRange(int from, int to) {
      int tail = this.count - to;
      int length = to - from;
      Object[] extracted = new Object[length];
      System.arraycopy(this.elements, from, extracted, 0, length);
      System.arraycopy(this.elements, to, this.elements, from, tail);
      int newCount = this.count - length;

      while(this.count != newCount) {
         this.elements[--this.count] = null;
      }

      return extracted;
   }

   public static final ObjectList[] createLists(int number, int capacity) {
      ObjectList[] lists = new ObjectList[number];

      for(int i = 0; i < number; ++i) {
         lists[i] = new ObjectList(capacity);
      }

      return lists;
   }

   public void sort() throws SQLException {
      // Sorts the live range with a null context.
      ArrayUtil.sort(this.elements, 0, this.count, null);
   }

   public void sortBy(int[] keys, String context) throws SQLException {
      // Each key gets a false entry in the flags array, which is then passed to the keyed sort.
      boolean[] flags = new boolean[keys.length];
      this.indexesOfFlagged(keys, flags, context);
   }

   public void indexesOfFlagged(int[] keys, boolean[] flags, String context) throws SQLException {
      ArrayUtil.sortByKeys(this.elements, 0, this.count, keys, flags, context);
   }

   public boolean addIfAbsent(Object value, String context) throws SQLException {
      // The list must be sorted. This returns true and inserts in order only when no equal entry
      // exists.
      int position = this.indexOfSorted(value, context);
      if(position < 0) {
         this.insert(-1 - position, value);
         return true;
      } else {
         return false;
      }
   }

   public int indexOfSorted(Object value, String context) throws SQLException {
      return ArrayUtil.binarySearch(this.elements, 0, this.count, value, context);
   }

   protected void swap(int first, int second) {
      Object temp = this.elements[first];
      this.elements[first] = this.elements[second];
      this.elements[second] = temp;
   }

   protected int compareAt(int first, int second, String context) throws SQLException {
      return ArrayUtil.compare(this.elements[first], this.elements[second], context);
   }

   public int compareElementAt(int index, Object value, String context) throws SQLException {
      return ArrayUtil.compare(this.elements[index], value, context);
   }

   protected int compareAtFlagged(int first, int second, int[] keys, boolean[] flags, String context) throws SQLException {
      return ArrayUtil.compareByKeys(this.elements[first], this.elements[second], keys, flags, context);
   }

   protected int compareElementAtFlagged(int index, Object value, int[] keys, boolean[] flags, String context) throws SQLException {
      return ArrayUtil.compareByKeys(this.elements[index], value, keys, flags, context);
   }

   /**
    * These aliases forward to remove, delete, get, set, insert, add and the append methods with
    * the same arguments.
    */
   public Object removeAt(int index) {
      return this.remove(index);
   }

   public void removeElementAt(int index) {
      this.delete(index);
   }

   public Object getElement(int index) {
      return this.get(index);
   }

   public Object elementAt(int index) {
      return this.get(index);
   }

   public Object valueAt(int index) {
      return this.get(index);
   }

   public Object replace(int index, Object value) {
      return this.set(index, value);
   }

   public void insertAt(int index, Object value) {
      this.insert(index, value);
   }

   public void addElement(Object value) {
      this.add(value);
   }

   public void addLast(Object value) {
      this.add(value);
   }

   /**
    * The array is stored as one element, not spread into the list.
    */
   public void addRow(Object[] row) {
      this.add(row);
   }

   public void addAll(ObjectList source) {
      this.appendAll(source);
   }

   public void addArray(Object[] source, int start) {
      this.appendFrom(source, start);
   }

   public void addRange(ObjectList source, int start, int length) {
      this.appendRange(source, start, length);
   }

   public boolean addWithContext(Object value, String context) throws SQLException {
      return this.addIfAbsent(value, context);
   }

   public int findIndex(Object value) {
      return this.indexOf(value);
   }

   public boolean removeByName(Object name) {
      return this.removeElement(name);
   }

   /**
    * Gives the list the row shape its Object[] elements have (GROUP_CONCAT, XMLAGG). The rows are
    * added whole, so only the room for them is made here.
    */
   public void setArray(Object[] rowTemplate) {
      this.ensureCapacity(this.count);
   }

   public void copyTo(Object[] target) {
      this.copyInto(target);
   }

   public Object[] unwrap() {
      return this.toArray();
   }

   @Override
   public Iterator iterator() {
      return new ObjectList.ListIterator();
   }

   /**
    * Reads the owning list's live count and array on every call, so changes made through the list
    * show up during iteration.
    */
   private class ListIterator implements Iterator {
      int cursor;
      int lastReturned = -1;

      ListIterator() {}

      @Override
      public boolean hasNext() {
         return this.cursor != ObjectList.this.count;
      }

      @Override
      public Object next() {
         int index = this.cursor;
         if(index >= ObjectList.this.count) {
            throw new NoSuchElementException();
         } else {
            Object[] elements = ObjectList.this.elements;
            // The cursor passed the end of the current array, which can happen only after the list
            // was changed underneath.
            if(index >= elements.length) {
               throw new ConcurrentModificationException();
            } else {
               this.cursor = index + 1;
               this.lastReturned = index;
               return elements[index];
            }
         }
      }

      @Override
      public void remove() {
         if(this.lastReturned < 0) {
            throw new IllegalStateException();
         } else {
            // Allowed once per next; the cursor steps back to the removed slot so that the entry
            // shifted into it is not skipped.
            ObjectList.this.remove(this.lastReturned);
            this.cursor = this.lastReturned;
            this.lastReturned = -1;
         }
      }
   }
}
