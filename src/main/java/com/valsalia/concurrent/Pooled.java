/*
 * Implementers supply reset() and snapshot(), and snapshot returns an Object.
 */
package com.valsalia.concurrent;

public interface Pooled {

    public void reset();

    public Object snapshot();
}
