package com.valsalia.xml.xquery;

import com.valsalia.global.ByteUtil;

class XQueryConstants {

    // Static table of short values, decoded from packed string data.
    final static protected short[] table2 =
            ByteUtil.readShortArraysFromString("")[0];
}
