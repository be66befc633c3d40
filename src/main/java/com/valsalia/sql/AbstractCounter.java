package com.valsalia.sql;

/**
 * An entry of an EntryList, found by the number count() gives (its row or record number).
 */
public abstract class AbstractCounter {
	public abstract int count();
}
