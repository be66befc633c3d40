/*
 * Two private ints; the constructor leaves both at zero and does not use its index argument.
 */
package com.valsalia.xml;

class IntPair {
	private int first;
	private int second;

	protected IntPair(int index) {
	}

}
