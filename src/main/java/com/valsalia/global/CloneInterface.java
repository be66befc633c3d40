/*
 * Makes clone public on any Cloneable type that implements it.
 */
package com.valsalia.global;

public interface CloneInterface extends Cloneable {
   Object clone();
}
