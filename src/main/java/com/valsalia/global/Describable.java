package com.valsalia.global;

/**
 * Something that can describe itself in a short text for messages.
 */
public interface Describable {
   String describe();
}
