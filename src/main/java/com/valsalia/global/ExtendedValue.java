package com.valsalia.global;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Base of the structured values (JSON objects, arrays and scalars) that SQL handles as one value.
 * Its text form is built by writeTo and kept until the value, or a value nested in it, changes
 * (setCachedText(null)).
 */
public abstract class ExtendedValue implements Serializable, Cloneable {
   /** Counts the changes of all values: each change and each kept text takes its count. */
   private static final java.util.concurrent.atomic.AtomicLong changes = new java.util.concurrent.atomic.AtomicLong();

   private transient String cachedText;

   private transient long changedAt;

   private transient long cachedAt;

   /**
    * The tag that tells the kind of value in its binary form.
    */
   public abstract byte getTypeCode();

   protected abstract void writeTo(StringBuffer appendTo) throws SQLException;

   /**
    * A shallow copy; subclasses copy their contents on top of it.
    */
   @Override
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e);
      }
   }

   public void setCachedText(String text) {
      this.cachedText = text;
      if(text == null) {
         this.changedAt = changes.incrementAndGet();
      } else {
         this.cachedAt = changes.get();
      }
   }

   /**
    * Keeps the text the value was parsed from as its text form.
    */
   public void setSource(String text) {
      setCachedText(text);
   }

   /**
    * Whether this value changed after the given count; a container asks its nested values too.
    */
   public boolean changedSince(long count) {
      return this.changedAt > count;
   }

   /**
    * Whether any of the values is an ExtendedValue that changed after the given count.
    */
   protected static boolean anyChangedSince(Object[] values, long count) {
      for(int i = 0; i < values.length; ++i) {
         if(values[i] instanceof ExtendedValue && ((ExtendedValue)values[i]).changedSince(count)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public String toString() {
      // a text kept before a nested value changed is stale as well
      if(this.cachedText == null || changedSince(this.cachedAt)) {
         long count = changes.get();
         StringBuffer text = new StringBuffer();
         try {
            this.writeTo(text);
         } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
         }
         this.cachedText = text.toString();
         this.cachedAt = count;
      }
      return this.cachedText;
   }

   /**
    * Appends text as a JSON string: in double quotes, with quotes, backslashes and control
    * characters escaped.
    */
   public static void appendQuoted(StringBuffer appendTo, String text) {
      appendTo.append('"');
      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         switch(c) {
         case '"':
            appendTo.append("\\\"");
            break;
         case '\\':
            appendTo.append("\\\\");
            break;
         case '\b':
            appendTo.append("\\b");
            break;
         case '\f':
            appendTo.append("\\f");
            break;
         case '\n':
            appendTo.append("\\n");
            break;
         case '\r':
            appendTo.append("\\r");
            break;
         case '\t':
            appendTo.append("\\t");
            break;
         default:
            if(c < 0x20) {
               appendTo.append("\\u").append(String.format("%04x", (int)c));
            } else {
               appendTo.append(c);
            }
         }
      }
      appendTo.append('"');
   }
}
