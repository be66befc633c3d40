package com.valsalia.global;

import java.util.EmptyStackException;

/**
 * A last-in first-out stack of ints.
 */
public class IntStack {
   private int[] values;
   private int count;

   public IntStack() {
      this(10);
   }

   public IntStack(int capacity) {
      this.values = new int[capacity > 0 ? capacity : 1];
   }

   public void push(int value) {
      if(this.count == this.values.length) {
         int[] grown = new int[this.count * 2];
         System.arraycopy(this.values, 0, grown, 0, this.count);
         this.values = grown;
      }
      this.values[this.count++] = value;
   }

   public int pop() {
      if(this.count == 0) {
         throw new EmptyStackException();
      }
      return this.values[--this.count];
   }

   public int peek() {
      if(this.count == 0) {
         throw new EmptyStackException();
      }
      return this.values[this.count - 1];
   }

   public boolean isEmpty() {
      return this.count == 0;
   }

   public int size() {
      return this.count;
   }

   public void clear() {
      this.count = 0;
   }
}
