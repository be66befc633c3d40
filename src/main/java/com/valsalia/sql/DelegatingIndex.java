package com.valsalia.sql;

/**
 * Passes every overridden call to delegate; only the name differs, and the parent is taken from
 * delegate.
 */
class DelegatingIndex extends RowSource {
	RowSource delegate;

	public DelegatingIndex(String name, RowSource delegate) {
		// This dereferences delegate, so a null delegate throws NullPointerException.
		super(name, delegate.parent, 0);
		this.delegate = delegate;
	}

    /* 返回delegate的length */
	@Override
	public int getLength() {
		return delegate.getLength();
	}

	@Override
	public KeyEntry getColumn(int ndx) {
		return delegate.getColumn(ndx);
	}

	@Override
	public int getCount() {
		return delegate.getCount();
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
	protected byte[] buildKey() {
		return delegate.buildKey();
	}

	@Override
	protected int getKeyLength() {
		return delegate.getKeyLength();
	}
}// class DelegatingIndex
