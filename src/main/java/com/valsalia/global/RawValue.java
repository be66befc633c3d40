package com.valsalia.global;

/**
 * A value whose text form is its toString().
 */
public interface RawValue {
}
