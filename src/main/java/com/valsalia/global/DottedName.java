package com.valsalia.global;

import java.io.Serializable;

/**
 * A qualified name of one or more components, such as table.column or schema.table.column.
 */
public class DottedName implements Serializable {
   private String[] components;

   public DottedName(String name) {
      this.components = new String[]{name};
   }

   public DottedName(DottedName name) {
      this.components = name.components.clone();
   }

   private DottedName(String[] components) {
      this.components = components;
   }

   public int size() {
      return this.components.length;
   }

   public String getComponent(int index) {
      return this.components[index];
   }

   public String getPart(int index) {
      return this.components[index];
   }

   /**
    * The last component: the column of table.column.
    */
   public String getName() {
      return this.components[this.components.length - 1];
   }

   /**
    * The name without its first component: column for table.column.
    */
   public DottedName getParent() {
      if(this.components.length <= 1) {
         return this;
      }
      String[] rest = new String[this.components.length - 1];
      System.arraycopy(this.components, 1, rest, 0, rest.length);
      return new DottedName(rest);
   }

   public DottedName append(String component) {
      String[] grown = new String[this.components.length + 1];
      System.arraycopy(this.components, 0, grown, 0, this.components.length);
      grown[this.components.length] = component;
      this.components = grown;
      return this;
   }

   /**
    * When the first of two or more components is oldPrefix (ignoring case), the same name with
    * newPrefix in its place, or without it when newPrefix is null; otherwise this name.
    */
   public DottedName replacePrefix(String newPrefix, String oldPrefix) {
      if(this.components.length < 2 || oldPrefix == null || !oldPrefix.equalsIgnoreCase(this.components[0])) {
         return this;
      }
      if(newPrefix == null) {
         return this.getParent();
      }
      String[] replaced = this.components.clone();
      replaced[0] = newPrefix;
      return new DottedName(replaced);
   }

   public boolean equalsIgnoreCaseComponents(DottedName other) {
      if(other == null || other.components.length != this.components.length) {
         return false;
      }
      for(int i = 0; i < this.components.length; ++i) {
         if(this.components[i] == null ? other.components[i] != null : !this.components[i].equalsIgnoreCase(other.components[i])) {
            return false;
         }
      }
      return true;
   }

   /**
    * Equal, ignoring case, to another dotted name or to a string of the same dotted text.
    */
   public boolean equalsIgnoreCase(Object other) {
      if(other instanceof DottedName) {
         return this.equalsIgnoreCaseComponents((DottedName)other);
      }
      return other instanceof String && this.toString().equalsIgnoreCase((String)other);
   }

   @Override
   public boolean equals(Object other) {
      if(other instanceof DottedName) {
         return java.util.Arrays.equals(this.components, ((DottedName)other).components);
      }
      return other instanceof String && this.toString().equals(other);
   }

   @Override
   public int hashCode() {
      return this.toString().hashCode();
   }

   @Override
   public String toString() {
      if(this.components.length == 1) {
         return this.components[0];
      }
      StringBuilder text = new StringBuilder();
      for(int i = 0; i < this.components.length; ++i) {
         if(i > 0) {
            text.append('.');
         }
         text.append(this.components[i]);
      }
      return text.toString();
   }

   /** Drops the component at index and returns it. */
   public String remove(int index) {
      String removed = this.components[index];
      String[] rest = new String[this.components.length - 1];
      System.arraycopy(this.components, 0, rest, 0, index);
      System.arraycopy(this.components, index + 1, rest, index, rest.length - index);
      this.components = rest;
      return removed;
   }

   /** True for a one-part name equal to name, ignoring case. */
   public boolean isNamed(String name) {
      return this.components.length == 1 && this.components[0].equalsIgnoreCase(name);
   }
}
