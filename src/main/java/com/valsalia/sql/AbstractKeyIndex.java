/*
 * Defines a base for key indexes whose subclasses supply packet building, length reading, and
 * value encoding and checking. The two concrete helpers, validate and encodeAndCheck, both take
 * the byte buffer returned by the inherited getPositionBytes() and pass it to the abstract hooks,
 * so the subclass decides how those bytes are read.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractKeyIndex extends AbstractMetaData {
	protected AbstractKeyIndex(final String cn) {
		super(cn);
	}

	protected abstract byte[] buildPacket(final int[] idxs, final Object[] keys, final QueryResult result) throws SQLException;

	protected void sendPacket(final int[] idxs, final Object[] keys, final QueryResult result) throws SQLException {
		buildPacket(idxs, keys, result);
	}

	protected abstract int readLength(final int[] idxs, ResultSet rs) throws SQLException;

	protected abstract byte[] encodeValue(byte[] b, Object val, Object[] keys, Object[] list, int[] idxs, boolean forUpdate) throws SQLException;

	protected abstract boolean checkValue(byte[] b, boolean forUpdate) throws SQLException;

	protected boolean validate(boolean forUpdate) throws SQLException {
		return checkValue(getPositionBytes(), forUpdate);
	}

	/**
	 * Reports success whenever encodeValue returns any non-null array, whatever that array holds.
	 */
	protected boolean encodeAndCheck(final Object val, final Object[] keys, final Object[] list, final int[] idxs, final boolean forUpdate) throws SQLException {
		return encodeValue(getPositionBytes(), val, keys, list, idxs, forUpdate) != null;
	}
}// class AbstractKeyIndex
