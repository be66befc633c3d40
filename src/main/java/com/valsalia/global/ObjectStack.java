package com.valsalia.global;

import java.util.EmptyStackException;

/**
 * A last-in first-out stack over an ObjectList; get(i) reads from the bottom (0) upward.
 */
public class ObjectStack extends ObjectList {

   public ObjectStack() {
      super();
   }

   public ObjectStack(int capacity) {
      super(capacity);
   }

   public Object push(Object value) {
      this.add(value);
      return value;
   }

   public Object pop() {
      if(this.count == 0) {
         throw new EmptyStackException();
      }
      return this.remove(this.count - 1);
   }

   public Object peek() {
      if(this.count == 0) {
         throw new EmptyStackException();
      }
      return this.elements[this.count - 1];
   }

   public int getSize() {
      return this.count;
   }
}
