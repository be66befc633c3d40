package com.valsalia.sql;

/**
 * Follows the row a column buffer holds (the LOB state of that row): told when a new row was
 * written into the buffer, and when the row was copied over from another buffer's row.
 */
public interface Listener {
	void onComplete();

	void onValue(Listener source);
}
