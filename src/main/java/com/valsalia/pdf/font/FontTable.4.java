package com.valsalia.pdf.font;

import com.valsalia.global.ByteUtil;

public class FontTable {

    protected final static String[] names = ByteUtil.readStringsFromString( "" );

    protected final static short[][] tables2 = ByteUtil.readShortArraysFromString( "" );

}
