/*
 * Mutable holder of a byte array, its used count and a completion flag.
 */
package com.valsalia.concurrent;

public class BufferHolder {
	public int count = 0;
	public byte[] data = null;
	public boolean complete = false;
}
