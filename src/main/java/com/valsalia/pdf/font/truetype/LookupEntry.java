/*
 * Bundles an offset, length and count as plain package-visible fields.
 */
package com.valsalia.pdf.font.truetype;

class LookupEntry {
	int offset;
	int length;
	int count;
	
	protected LookupEntry(int offset, int length, int count) {
		this.offset = offset;
		this.length = length;
		this.count = count;
	}
}
