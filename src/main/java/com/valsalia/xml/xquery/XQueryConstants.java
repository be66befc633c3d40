package com.valsalia.xml.xquery;

import com.valsalia.global.ByteUtil;

class XQueryConstants {
	// Shared short table, decoded once when the class loads
	protected final static short[] shortTable = ByteUtil.readShortArraysFromString("")[0];

    // Static table of short values, decoded from packed string data.
    final static protected short[] table2 =
            ByteUtil.readShortArraysFromString("")[0];
}
