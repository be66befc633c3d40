package com.valsalia.xml.xpath;

import com.valsalia.global.ByteUtil;

class XPathTables {

	// Lookup tables decoded from encoded strings at class load.
	protected final static short primaryTable[] =  ByteUtil.readShortArraysFromString(
	""
	)[0];
	protected final static short secondaryTable[] =  ByteUtil.readShortArraysFromString(
	""
	)[0];
	protected final static short[][] tables = ByteUtil.readShortArraysFromString(
	""
	);
}
