/*
 * Holds static short tables that ByteUtil decodes from string data when the class is initialized,
 * for use within the package.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;

// Short lookup tables decoded from embedded string data.
class LookupTables {
    /**
     * Only the first decoded array is kept.
     */
    static final protected short[] primaryTable = ByteUtil
            .readShortArraysFromString(
                    ""
            )[0];
    static final protected short[] secondaryTable = ByteUtil
            .readShortArraysFromString(
                    ""
            )[0];
    /**
     * Unlike the two fields above, this keeps every decoded array, not just the first.
     */
    static final protected short[][] tables = ByteUtil
            .readShortArraysFromString(
                    ""
            );
}
