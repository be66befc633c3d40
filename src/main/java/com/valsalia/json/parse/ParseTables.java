/*
 * Re-exports the array character-class table that JsonArrayLexer reads as charClasses.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ByteUtil;

class ParseTables {
    protected final static short CHAR_CLASSES[] =
    	JsonLexerTables.ARRAY_CHAR_CLASSES;
        
}
