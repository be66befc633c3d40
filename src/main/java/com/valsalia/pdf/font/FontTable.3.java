package com.valsalia.pdf.font;

import com.valsalia.global.ByteUtil;

public class FontTable {
	protected static final short table[][] = ByteUtil.readShortArraysFromString("");
}
