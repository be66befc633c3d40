/*
 * Wraps another RowSource under a new name and forwards sizing, reset, iteration, current-value
 * and finish calls to it, so iterating the wrapper moves the delegate itself. The superclass is
 * built with the delegate's type and a zero third argument.
 */
package com.valsalia.sql;

class DelegatingIndex extends RowSource {
	RowSource delegate;

	public DelegatingIndex(String name, RowSource delegate) {
		super(name, delegate.type, 0);
		this.delegate = delegate;
	}

    /* 返回delegate的length */
	@Override
	public int byteSize() {
		return delegate.byteSize();
	}

	@Override
	public KeyEntry finish(int ndx) {
		return delegate.finish(ndx);
	}

	@Override
	public int size() {
		return delegate.size();
	}

	@Override
	public void reset() {
		delegate.reset();
	}

	@Override
	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	@Override
	public byte[] currentBytes() {
		return delegate.currentBytes();
	}

	@Override
	protected int currentInt() {
		return delegate.currentInt();
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}
}// class DelegatingIndex
