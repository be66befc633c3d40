package com.valsalia.collection;

import com.valsalia.util.ByteArrayList;

import java.nio.ByteBuffer;
import java.util.HashSet;

/**
 * A list of byte keys that holds each key once, in the order first added. contains compares
 * the keys' contents.
 */
public class ByteKeySet extends ByteArrayList {
	private final HashSet<ByteBuffer> keys;

	public ByteKeySet(int initialCapacity) {
		super(Math.max(initialCapacity, 1));
		keys = new HashSet<ByteBuffer>(Math.max(initialCapacity, 16));
	}

	/** Adds key unless an equal key is already held. */
	public synchronized void add(byte[] key) {
		if (keys.add(ByteBuffer.wrap(key)))
			super.add(key);
	}

	public synchronized boolean contains(byte[] key) {
		return keys.contains(ByteBuffer.wrap(key));
	}
}
