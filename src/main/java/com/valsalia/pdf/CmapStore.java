/*
 * An OperandHolder that carries one CacheMap, created empty with each instance.
 */
package com.valsalia.pdf;

import com.valsalia.global.CacheMap;

class CmapStore extends OperandHolder {

	CacheMap map = new CacheMap();

	public CmapStore() {
	}

}
