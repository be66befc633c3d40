package com.valsalia.global;

/**
 * Base of the index-addressed object lists (ObjectList, ReferenceList): only the first count
 * slots are live.
 */
public abstract class ColumnNameList {
   protected int count;

   public int size() {
      return this.count;
   }

   public boolean isEmpty() {
      return this.count == 0;
   }

   public boolean contains(Object value) {
      return this.indexOf(value) >= 0;
   }

   public abstract int indexOf(Object value);

   public abstract int lastIndexOf(Object value);

   public abstract Object[] toArray();

   public abstract void copyInto(Object[] target);

   public abstract Object get(int index);

   public abstract Object set(int index, Object value);

   public abstract void put(int index, Object value);

   public abstract void add(Object value);

   public abstract void insert(int index, Object value);

   public abstract Object remove(int index);

   public abstract void delete(int index);

   public abstract boolean removeElement(Object value);

   public abstract void clear();
}
