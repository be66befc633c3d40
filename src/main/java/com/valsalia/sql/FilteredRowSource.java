package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ChangeTracker;
import com.valsalia.util.ByteArrayList;

/**
 * Rows kept as a list of row keys (encoded record numbers or physical positions), as found by
 * re-checking rows one by one.
 */
public class FilteredRowSource extends RowSource {
	protected ByteArrayList rows;

	public FilteredRowSource(String name, ByteArrayList rows, int type) {
		super(name, type, rows.size() << 3);
		this.rows = rows;
	}

	public int size() {
		return rows.size();
	}

	public void reset() {
		position = -1;
	}

	public boolean hasNext() {
		return ++position < rows.size();
	}

	protected int currentInt() {
		return ByteUtil.readUnsignedArray(rows.get(position));
	}

	public byte[] currentBytes() {
		return rows.get(position);
	}

	public void fillInto(ByteArrayList target) {
		for (int i = 0; i < rows.size(); i++)
			target.add(rows.get(i));
	}

	/** Row key to its position in the list. */
	public ChangeTracker getTracker() {
		return rows.asTable();
	}

	public KeyEntry finish(int mode) {
		return new JoinResult(rows, true, cursorFor(this, mode));
	}

	/** The rows of both sources that occur in each. */
	protected static final RowSource concat(String name, FilteredRowSource first, FilteredRowSource second) throws java.sql.SQLException {
		return new FilteredRowSource(name, ByteArrayList.intersect(first.rows, second.rows), first.type);
	}
}
