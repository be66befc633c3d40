package com.valsalia.global;

/**
 * An ObjectList used as a queue or deque: add at either end, take from the front.
 */
public class LinkedObjectList extends ObjectList {

   public LinkedObjectList() {
      super();
   }

   public LinkedObjectList(int capacity) {
      super(capacity);
   }

   public LinkedObjectList(ObjectList source) {
      super(source);
   }

   public void addFirst(Object value) {
      this.insert(0, value);
   }

   /**
    * Removes and returns the first element, or null when the list is empty.
    */
   public Object removeFirst() {
      return this.count == 0 ? null : this.remove(0);
   }

   public Object removeLast() {
      return this.count == 0 ? null : this.remove(this.count - 1);
   }

   public Object getFirst() {
      return this.count == 0 ? null : this.elements[0];
   }

   public boolean remove(Object value) {
      return this.removeElement(value);
   }
}
