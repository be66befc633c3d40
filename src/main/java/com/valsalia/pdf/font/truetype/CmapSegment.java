/*
 * Holds one character-code range, startCode through endCode, with its short idDelta.
 */
package com.valsalia.pdf.font.truetype;

class CmapSegment {
	int startCode;
	int endCode;
	short idDelta;
	
	protected CmapSegment(int startCode, int endCode, short idDelta) {
		this.startCode = startCode;
		this.endCode = endCode;
		this.idDelta = idDelta;
	}
}
