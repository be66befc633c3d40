package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.global.FlagSet;

import java.sql.SQLException;

/**
 * Index over a sorted list of unique values; each value refers to the records
 * of the table that hold it, so a search returns record numbers without
 * testing the records one by one.
 */
class SortedIndexFilter extends IndexListener {

	@Override
	protected Object getSource() {
		return source;
	}

	@Override
	public int getResultCode() {
		// Bit 1 is always set; 256 marks an active index and 128 an inactive one.
		return 1 | (active ? 256
				: 128);
	}

	@Override
	public byte[] toBytes(Object value, int ts, String encoding)
			throws SQLException {
		return encodeValue(this, value, ts, encoding);
	}

	@Override
	protected synchronized void reset() {
		// Once flushed, the index stays inactive, and later add, insert and remove calls are
		// ignored.
		if(active) {
			active = false;
			index.clear();
		}
	}

	@Override
	protected synchronized void accept(Object data, int parentRow, int ts,
			String encoding) throws SQLException {
		if (! active) return;
		index.put(toBytes(data, ts, encoding),
				parentRow);
	}

	protected synchronized void insertAt(Object data, int parentRow, int ts,
			String encoding, int dest) throws SQLException {
		if (! active) return;
		index.putRange(
				toBytes(data, ts, encoding), parentRow, dest);
	}

	@Override
	protected synchronized void update(Object data, int parentRow, int ts,
			String encoding) throws SQLException {
		if (!active)
			return;
		index.touch(toBytes(data, ts, encoding), parentRow);
	}
	
	private SortedKeyList index; // List of unique sortable
														// values

	private Object source;

	/**
	 * Create new index based on other table record source
	 * 
	 * @param source
	 *            Record data source
	 */
	protected SortedIndexFilter(Object source) {
		this.source = source;
		index = new SortedKeyList();
	}        

	// Utility to collect a range of records into FlagSet
	private void collectRange(FlagSet result, int start, int count) {
		int end = count + start;
		for (int idx = start; idx < end; idx++)
			BatchHolder
					.collectInto(result, (SortableValue) index.get(idx));
	}

	// Same range walk, handing each value to the other collector
	private void collectRangeAlt(FlagSet result, int start, int count) {
		int end = count + start;
		for (int idx = start; idx < end; idx++)
			BatchHolder.collectAltInto(result, (SortableValue) index.get(idx));
	}

	@Override
	protected synchronized FlagSet search(BinaryOperation node, Object[] mmm,
			int whereStart) throws SQLException {
		int pos, endIdx;
		FlagSet result = new FlagSet(5);
		SortableValue sv;
		switch (node.opcode) {
		case 1031: // ">"
			// A negative search result encodes the insertion point as -(point+1). A match is
			// skipped with pos++ so that ">" leaves out the equal value. For example, -3 gives
			// position 2.
			if ((pos = index.indexOf(mmm[0])) < 0)
				pos = -(pos + 1);

			else
				pos++;

			if (pos < index.size())
				collectRange(result, pos, index.size() - pos);
			break;

		case 1032: // "<"
			// The insertion point, or the matched position, is the count of values strictly below
			// the key, so the range is [0, pos).
			if ((pos = index.indexOf(mmm[0])) < 0)
				pos = -(pos + 1);
			if (pos > 0)
				collectRange(result, 0, pos);
			break;

		case 1033: // ">="
			// An exact match is kept, so ">=" starts at the match itself.
			if ((pos = index.indexOf(mmm[0])) < 0)
				pos = -(pos + 1);
			if (pos < index.size())
				collectRange(result, pos, index.size() - pos);
			break;

		case 1034: // "<="
			// On a match, pos++ widens the range to take in the equal value.
			if ((pos = index.indexOf(mmm[0])) < 0)
				pos = -(pos + 1);
			else
				pos++;
			if (pos > 0)
				collectRange(result, 0, pos);
			break;

		case 1035: //  "<>"
			// Collects everything except the matched entry. With no match, every value differs, so
			// the whole list is taken.
			if ((pos = index.indexOf(mmm[0])) >= 0) {
				if (pos > 0) {
					collectRange(result, 0, pos);
				}
				if (pos + 1 < index.size()) {
					collectRange(result, pos + 1, index.size() - pos - 1);
				}
			} else {
				collectRange(result, 0, index.size());
			}
			break;

		case 1036: // '='
		case 1037:
			if ((pos = index.indexOf(mmm[0])) >= 0) {
				collectRange(result, pos, 1);
			}
			break;

		case 1071: // matching values, filtered by the remaining condition
			if ((pos = index.indexOf(mmm[0])) < 0) {
				pos = -(pos + 1);
			}
			// Walks forward while entries compare equal, or compare as MAX_VALUE, which is treated
			// here as not ordered. The remaining operands are then tested on each value.
			for (; pos < index.size(); pos++) {
				sv = (SortableValue) index.get(pos);
				int rs = sv.compareTo(mmm[0]);
				if (rs != 0 && rs != Integer.MAX_VALUE) {
					break;
				}
				Boolean res = BinaryOperation.matchLike(sv
						.value, (Object[]) node.right,
						whereStart, null);
				if (res instanceof Boolean && res.booleanValue()) {
					collectRange(result, pos, 1);
				}
			}
			break;

		case 1078: // 'between'
			if ((pos = index.indexOf(mmm[0])) < 0) {
				pos = -(pos + 1);
			}
			if (pos < index.size()) {
				// The upper search starts at the lower bound. On a match, endIdx++ makes the upper
				// bound inclusive.
				endIdx = index.indexOfFrom(pos, mmm[1]);
				if (endIdx < 0) {
					endIdx = -(endIdx + 1);
				} else {
					endIdx++;
				}
				if (endIdx >= pos)
					collectRange(result, pos, endIdx - pos);
			}
			break;

		case 1081: // 'in'
			// Each later search starts where the last one ended. This assumes the IN values are in
			// ascending order. The loop stops early once a value falls past the end of the list.
			for (int i = pos = 0; i < mmm.length; i++) {
				pos = index.indexOfFrom(pos, mmm[i]);
				if (pos >= 0) {
					collectRange(result, pos, 1);
					pos++;
				} else {
					pos = -(pos + 1);
					if (pos >= index.size())
						break;
				}
			}
			break;

		case 1082:
			if ((pos = index.indexOf(mmm[0])) >= 0) {
				collectRangeAlt(result, pos, 1);
			}
			break;

		case 1091:
			collectRangeAlt(result, 0, index.size());
			break;

		case 1093:
			collectRange(result, 0, index.size());
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Get the number of records which have same sortable data value as the
	 * given value.
	 * 
	 * @param data
	 *            Value which is to be searched inside index
	 * @return The number of records having such sortable data, or 0
	 */
	@Override
	protected int run(Object data, int ts, String encoding)
			throws SQLException {
		byte[] value = toBytes(data, ts, encoding);
		SortableValue sv;
		int rc;
		if ((rc = index.indexOf(value)) >= 0) {
			sv = (SortableValue) index.get(rc);
		} else {
			return 0; // No such value
		}

		// For a BatchHolder, the count comes from its first records entry. For a BatchCounter, it
		// comes from counts, and a negative count is reported as 0.
		if (sv instanceof BatchHolder) {
			if (((BatchHolder) sv).countList.size() > 0) {
				return ((BatchHolder) sv).countList.get(0);
			}
		} else {
			if ((rc = ((BatchCounter) sv).counts.value()) >= 0)
				return rc;
		}
		return 0;
	}
}
