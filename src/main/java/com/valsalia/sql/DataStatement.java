package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.FlagSet;

import java.sql.SQLException;

/**
 * A listener that keeps its values in an index file (AbstractIndex). kind holds the listener
 * flags, spec the index definition built from the source expression and its text, table the
 * storage settings the index file is created with. setContext opens (builds) the index.
 */
abstract class DataStatement extends IndexListener {
	protected int kind;
	protected Object source;
	protected IndexSpec spec;
	protected StorageConfig table;
	protected AbstractIndex index;
	protected String charset;

	protected DataStatement(int kind, String text, Object source, StorageConfig config) throws SQLException {
		this.kind = kind;
		this.source = source;
		this.table = config;
		this.spec = new IndexSpec();
		this.spec.name = text;
		this.spec.expression = text;
		this.spec.kind = (kind & 6) != 0 ? kind & 6 : 1;
	}

	/** Creates the index file on first use. */
	protected abstract void open(String charset) throws SQLException;

	protected void setContext(String charset) throws SQLException {
		this.charset = charset;
		open(charset);
	}

	@Override
	protected Object getSource() {
		return source;
	}

	@Override
	protected Object getFilter() {
		return spec.condition;
	}

	@Override
	public Object getSortOrders() {
		return spec.descending;
	}

	@Override
	protected void accept(Object value, int row, int level, String charset) throws SQLException {
		if (active && index != null)
			index.matchesRange(value, row, level, charset);
	}

	@Override
	protected void update(Object value, int row, int level, String charset) throws SQLException {
		if (active && index != null)
			index.matchesValue(value, row, level, charset);
	}

	@Override
	protected FlagSet search(BinaryOperation condition, Object[] values, int cachePages) throws SQLException {
		byte[][] keys = new byte[values.length][];
		for (int i = 0; i < values.length; i++)
			keys[i] = index.computeKey(values[i], 0, charset);
		return index.search(condition, keys);
	}

	@Override
	protected int run(Object value, int cachePages, String charset) throws SQLException {
		return index.compareKey(index.computeKey(value, 0, charset));
	}

	@Override
	public byte[] toBytes(Object value, int level, String charset) throws SQLException {
		return index != null ? index.computeKey(value, level, charset) : super.toBytes(value, level, charset);
	}

	/** Drops the index; the next use fills a new one. */
	@Override
	protected synchronized void reset() {
		prepared = false;
		if (index != null) {
			index.clearCache();
			index = null;
		}
	}
}
