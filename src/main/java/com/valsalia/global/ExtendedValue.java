package com.valsalia.global;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Base of the structured values (JSON objects, arrays and scalars) that SQL handles as one value.
 * Its text form is built by writeTo and kept until the value changes (setCachedText(null)).
 */
public abstract class ExtendedValue implements Serializable, Cloneable {
   private transient String cachedText;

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
   }

   /**
    * Keeps the text the value was parsed from as its text form.
    */
   public void setSource(String text) {
      this.cachedText = text;
   }

   @Override
   public String toString() {
      if(this.cachedText == null) {
         StringBuffer text = new StringBuffer();
         try {
            this.writeTo(text);
         } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
         }
         this.cachedText = text.toString();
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
