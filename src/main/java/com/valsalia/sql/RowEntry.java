package com.valsalia.sql;

/**
 * A row a TempRowStore keeps in memory until its transaction ends: the record number
 * (negative for a row not stored yet), its bytes now and, for a changed row, its bytes before.
 */
public class RowEntry extends AbstractCounter {
	public int recordId;
	public byte[] data;
	public byte[] oldData;

	public RowEntry(int recordId, byte[] data, byte[] oldData) {
		this.recordId = recordId;
		this.data = data;
		this.oldData = oldData;
	}

	@Override
	public int count() {
		return recordId;
	}
}
