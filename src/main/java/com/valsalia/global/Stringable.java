/*
 * Writes an object's text into the given buffer and returns the buffer.
 */
package com.valsalia.global;

public interface Stringable {
   StringBuffer appendTo(StringBuffer buffer);
}
