/*
 * Names type codes as byte constants for other code to compare against. There is no logic here, so
 * code that stores or switches on these values depends on each number staying as it is.
 */
package com.valsalia.sql.common;

public class TypeCodes
{
    /**
     * The values in this first group repeat values used below (0, 2 and 3). A byte equal to 2
     * therefore matches both NUMERIC_TYPE and INTEGER_TYPE, and the value alone cannot tell which
     * was meant.
     */
    public static final byte NULL_TYPE          = 0;
    public static final byte NUMERIC_TYPE       = 2;
    public static final byte DECIMAL_TYPE       = 3;
    
    public static final byte UNKNOWN_TYPE       = 0;
    public static final byte CHAR_TYPE          = 1;
    public static final byte INTEGER_TYPE       = 2;
    public static final byte FLOAT_TYPE         = 3;
    public static final byte BIGINT_TYPE        = 4;
    public static final byte SMALLINT_TYPE      = 5;
    public static final byte REAL_TYPE          = 6;
    public static final byte DOUBLE_TYPE        = 7;
    public static final byte BINARY_TYPE        = 8;
    public static final byte VARBINARY_TYPE     = 9;
    public static final byte LONGVARCHAR_TYPE   = 10;
    public static final byte BIT_TYPE           = 11;
    public static final byte TINYINT_TYPE       = 12;
    public static final byte DATE_TYPE          = 13;
    public static final byte TIME_TYPE          = 14;
    public static final byte TIMESTAMP_TYPE     = 15;
    public static final byte VARCHAR_TYPE       = 16;
    /**
     * The numbering skips 17 and 18 here and 23 to 26 below, so these codes do not form a gap-free
     * range of indexes.
     */
    public static final byte BOOLEAN_TYPE       = 19;
    public static final byte LONGVARBINARY_TYPE = 20;
    public static final byte NCHAR_TYPE         = 21;
    public static final byte NVARCHAR_TYPE      = 22;
    public static final byte CLOB_TYPE          = 27;
    public static final byte BLOB_TYPE          = 28;
    public static final byte ARRAY_TYPE         = 29;
    public static final byte REF_TYPE           = 30;
    public static final byte STRUCT_TYPE        = 31;
    public static final byte JAVA_OBJECT_TYPE   = 32;
    public static final byte ROWID_TYPE         = 33;
}
