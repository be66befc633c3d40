/*
 * Plain holder for one table's offset, length and checksum, all stored as longs.
 */
package com.valsalia.pdf.font.truetype;

class TableRecord {
	long tableOffset;
	long tableLength;
	long tableChecksum;

	protected TableRecord(long tableOffset2, long tableLength2,
			long tableChecksum2) {
		tableOffset = tableOffset2;
		tableLength = tableLength2;
		tableChecksum = tableChecksum2;
	}
}
