package com.valsalia.util;

import java.io.Serializable;

/**
 * A mutable int.
 */
public class IntValue implements Serializable {
   public int value;

   public IntValue(int value) {
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   public void setValue(int value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return String.valueOf(this.value);
   }
}
