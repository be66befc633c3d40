package com.valsalia.json.parse;

import com.valsalia.global.ByteUtil;

class ParseTables {
    protected final static short STATE_TABLE[] =
    	JsonLexerTables.ARRAY_CHAR_CLASSES;
        
}
