/*
 * Represents one WHERE filter term and provides static helpers that compare an encoded slice of an
 * index key against encoded bound blocks. evaluate folds the boolean kinds over an argument array,
 * buildSql renders a condition as a compact string keyed by opcode and name, and
 * adjustDecimalOperand rewrites the bounds of scaled type-8 columns before matching. The match
 * helpers return a bit code: bit 1 means the key matched, 2 or 4 is chosen by the sign of the byte
 * comparison when it did not (swapped for descending keys), and 0 means no match without a side.
 * matchAllKeys combines these codes across the columns of an index.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.ColumnMeta;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * WHERE子句过滤条件，以及将编码后的索引键与条件边界进行比较的辅助方法。
 */
public class FilterCondition extends BinaryOperation {
    /**
     * The kind steers evaluate and buildSql; KIND_NONE and any unlisted value fall through to the
     * plain binary-operation handling.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_SIMPLE = 1;
    public static final int KIND_ALL = 2;
    public static final int KIND_ANY = 3;
    public static final int KIND_NOT = 4;
    public int kind;
    public boolean descending = false;
    public boolean negated;
    /** Set when an index lookup already answers this condition. */
    public boolean applied;
    public String name;
    public int separator = 78;

    /**
     * When non-zero, buildSql writes it as a character followed by '&' before everything else.
     */
    public int prefixChar;
    /**
     * These are distinct single bits, so several can be OR-ed into one int.
     */
    public static final int FLAG_ASC = 1;
    public static final int FLAG_DESC = 2;
    public static final int FLAG_NULLS_FIRST = 4;
    public static final int FLAG_NULLS_LAST = 8;

    @Override
    public Object evaluate(int userId, String database) throws SQLException {
        switch (kind) {
        case KIND_SIMPLE:
        case KIND_ALL:
        case KIND_ANY:
            {
                // For these kinds left must be an Object[]; each element is resolved and converted
                // in order, the first one that is not true returns FALSE at once, and an empty
                // array yields TRUE.
                Object[] args = (Object[]) left;
                for (int i = 0; i < args.length; i++) {
                    if (!TypeConverter.toBooleanValue(SqlOps.resolveValue(args[i], userId, database), database) ) {
                        return Boolean.FALSE;
                    }
                }
                return Boolean.TRUE;
            }
        case KIND_NOT:
            // Resolves the single left operand and returns it converted to a Boolean object.
            return TypeConverter.toBooleanObject(SqlOps.resolveValue(left, userId, database), database);
        }
        // Any other kind defers to BinaryOperation.evaluate.
        return super.evaluate(userId, database);
    }

    /**
     * Stores kind and name; negated starts false.
     */
    public FilterCondition(int kind, int operator, Object operand, Object pending, String name, int separator) {
        super(operator, operand, pending);
        this.kind = kind;
        this.name = name;
        this.negated = false;
    }

    /**
     * The body is chosen first by kind and, for other kinds, by opcode, and the opcode is written
     * as one char cast from its int value. For SIMPLE and ALL the argument must be an
     * IndexedValues, which appends itself after the name.
     */
    public static String buildSql(FilterCondition self, final java.lang.Object argument) {
        StringBuffer buf = new StringBuffer(64);
        if (self.prefixChar != 0) {
            buf.append((char) self.prefixChar);
            buf.append('&');
        }
        switch (self.kind) {
        case KIND_SIMPLE:
        case KIND_ALL:
            buf.append(self.name);
            ((IndexedValues) argument).appendTo(buf);
            break;
        case KIND_ANY:
            buf.append((char) self.opcode);
            buf.append(self.name);
            buf.append('&');
            SqlOps.appendValue(buf, argument);
            break;
        case KIND_NOT:
            buf.append((char) self.opcode);
            buf.append(self.name);
            break;
        default:
            // Other kinds return straight from here: opcode 1071 writes the whole condition, 1093
            // writes the opcode char and name, and every other opcode writes the opcode char,
            // name, '&' and the argument.
            switch (self.opcode) {
            case 1071:
                SqlOps.appendValue(buf, self);
                return buf.toString();
            case 1093:
                buf.append((char) self.opcode);
                SqlOps.appendValue(buf, self.name);
                return buf.toString();
            default:
                buf.append((char) self.opcode);
                SqlOps.appendValue(buf, self.name);
                buf.append('&');
                SqlOps.appendValue(buf, argument);
                return buf.toString();
            }

        }
        return buf.toString();
    }

    /**
     * Turns a three-way comparison result into a match code: 1 where the operator accepts that
     * sign, 9 (bit 1 plus bit 8) on equality for 1033 and 1034, 0 for 1035 on equality and for any
     * unlisted operator, otherwise 2 or 4 by sign; for example 1036 gives 2 for a positive
     * compareTo and 4 for a negative one.
     */
    public static final int compareCode(int compareTo, int operator) {
        switch (operator) {
        case 1031:
            if (compareTo > 0) {
                return 1;
            }
            return 4;
        case 1032:
            if (compareTo < 0) {
                return 1;
            }
            return 2;
        case 1033:
            if (compareTo > 0) {
                return 1;
            }
            if (compareTo == 0) {
                return 9;
            }
            return 4;
        case 1034:
            if (compareTo < 0) {
                return 1;
            }
            if (compareTo == 0) {
                return 9;
            }
            return 2;
        case 1035:
            if (compareTo != 0) {
                return 1;
            }
            return 0;
        case 1036:
        case 1082:
            if (compareTo == 0) {
                return 1;
            }
            if (compareTo > 0) {
                return 2;
            }
            return 4;
        case 1037:
            // Integer.MAX_VALUE from the byte comparison counts as a match here, just like zero.
            if (compareTo == 0 || compareTo == Integer.MAX_VALUE) {
                return 1;
            } else if (compareTo > 0) {
                return 2;
            } else {
                return 4;
            }
        }
        return 0;
    }// compareCode()

    /**
     * Uses the same table as compareCode with codes 2 and 4 swapped in every case, for keys stored
     * in descending order; for example 1031 with compareTo 0 yields 2 here but 4 there.
     */
    public static final int compareCodeReversed(int compareTo, int operator) {
        switch (operator) {
        case 1031:
            if (compareTo > 0) {
                return 1;
            }
            return 2;
        case 1032:
            if (compareTo < 0) {
                return 1;
            }
            return 4;
        case 1033:
            if (compareTo > 0) {
                return 1;
            }
            if (compareTo == 0) {
                return 9;
            }
            return 2;
        case 1034:
            if (compareTo < 0) {
                return 1;
            }
            if (compareTo == 0) {
                return 9;
            }
            return 4;
        case 1035:
            if (compareTo != 0) {
                return 1;
            }
            return 0;
        case 1036:
        case 1082:
            if (compareTo == 0) {
                return 1;
            }
            if (compareTo > 0) {
                return 4;
            }
            return 2;
        case 1037:
            if (compareTo == 0 || compareTo == Integer.MAX_VALUE) {
                return 1;
            } else if (compareTo > 0) {
                return 4;
            } else {
                return 2;
            }
        }
        return 0;
    }// compareCodeReversed()

    /**
     * Builds "0." plus decimals-1 zeros plus num: makeDecimal(5, 3) gives 0.005, and a multi-digit
     * num adds places, so makeDecimal(12, 2) gives 0.012.
     */
    private static BigDecimal makeDecimal(int num, int decimals) {
        StringBuffer buf = new StringBuffer(decimals + 2);
        buf.append('0');
        buf.append('.');
        for (int i = 1; i < decimals; i++) {
            buf.append('0');
        }
        buf.append("" + num);
        return new BigDecimal(buf.toString());
    }

    /**
     * For type-8 columns with a positive scale, turns comparisons into open or between bounds that
     * are widened by half a unit in the last place, so that rounded stored values still compare
     * correctly. It rewrites self.opcode and self.right in place.
     */
    protected final static Object adjustDecimalOperand(FilterCondition self, Object optimizedValue, int userId,
            String database) throws SQLException {
        // The rewrite applies only when left is a Cell holding a ColumnMeta; otherwise meta stays
        // null, the instanceof test fails and the value comes back unchanged.
        ColumnMeta meta = null;
        if (self.left instanceof Cell && ((Cell) self.left).getValue() instanceof ColumnMeta) {
            meta = (ColumnMeta) ((Cell) self.left).getValue();
        }
        if (meta instanceof ColumnMeta && meta.getType() == 8
                && meta.getScale() > 0) {
            switch (self.opcode) {
            // 1033 becomes 1031 with the bound combined with half by operation 1052. The shifted
            // value is computed now for the return value, while a DeferredValue operand gets a
            // BinaryOperation instead, keeping the shift as an expression over the unresolved
            // operand.
            case 1033:
                {
                    BigDecimal half = makeDecimal(5, meta.getScale());
                    optimizedValue = SqlOps.evaluateBinary(1052, optimizedValue, half,
                            userId, database);
                    self.opcode = 1031;
                    if (self.right instanceof DeferredValue) {
                        self.right = new BinaryOperation(1052, self.right, half);
                    } else {
                        self.right = optimizedValue;
                    }
                }
                break;
            // Mirrors the 1033 case with operation 1051 and the new opcode 1032.
            case 1034:
                {
                    BigDecimal half = makeDecimal(5, meta.getScale());
                    optimizedValue = SqlOps.evaluateBinary(1051, optimizedValue, half,
                            userId, database);
                    self.opcode = 1032;
                    if (self.right instanceof DeferredValue) {
                        self.right = new BinaryOperation(1051, self.right, half);
                    } else {
                        self.right = optimizedValue;
                    }
                }
                break;
            case 1036:
            case 1037:
            case 1082:
                {
                    BigDecimal half = makeDecimal(5, meta.getScale());
                    // These three opcodes become 1078 with a two-element bound: the value combined
                    // with half by 1052, then by 1051.
                    optimizedValue = new Object[] {
                            SqlOps.evaluateBinary(1052, optimizedValue, half, userId, database),
                            SqlOps.evaluateBinary(1051, optimizedValue, half, userId, database)
                    };
                    self.opcode = 1078;
                    if (self.right instanceof DeferredValue) {
                        self.right = new Object[] {
                                new BinaryOperation(1052, self.right, half),
                                new BinaryOperation(1051, self.right, half)
                        };
                    } else {
                        self.right = optimizedValue;
                    }
                }
                break;
            }
        }
        // Returns the original value, a single shifted value or the two-element array; other
        // columns and other opcodes leave self untouched.
        return optimizedValue;
    }// adjustDecimalOperand()

    /**
     * The entry points start a binary search at the middle block (arr.length - 1) / 2 over the
     * whole array, so arr must hold at least one block unless the operator is 1093.
     */
    public static final int matchBlocks(boolean reversed, byte[] b, int ofs, int num, byte[][] arr, int operator,
            Object compareTo) throws SQLException {
        // binary search
        return binaryMatch(reversed, b, ofs, num, arr, operator, compareTo, (arr.length - 1) / 2, 0, arr.length - 1);
    }

    /**
     * range.start serves as the offset and range.end is passed as the byte count.
     */
    public static final int matchBlocksRange(boolean reversed, byte[] b, IntPair range, byte[][] arr, int operator,
            Object compareTo) throws SQLException {
        // binary search
        return binaryMatch(reversed, b, range.start, range.end, arr, operator, compareTo, (arr.length - 1) / 2, 0,
                arr.length - 1);
    }

    /**
     * The column's direction, its offset within the key and its length come from the index's
     * parallel arrays at ndx, and ofs is added as the base of the whole key.
     */
    public static final int matchBlocksAt(byte[] b, int ofs, AbstractIndex ind, int ndx, byte[][] arr, int operator,
            Object compareTo) throws SQLException {
        // binary search
        return binaryMatch(ind.descending[ndx], b, ofs + ind.offsets[ndx], ind.keyLengths[ndx], arr, operator, compareTo,
                (arr.length - 1) / 2, 0, arr.length - 1);
    }

    private static final int binaryMatch(boolean reversed, byte[] b, int ofs, int num, byte[][] arr, int operator,
            Object compareTo, int index, int min, int max) throws SQLException {
        // 1093 matches every key without comparing it.
        if (operator == 1093) {
            return 1;
        }

        // Only b[ofs, ofs + num) is compared with the probed block.
        int rc = ArrayUtil.compareBytes(b, ofs, num, arr[index]);

        switch (operator) {
        // An exact-match binary search that, on a miss, reports a side only when the last probe
        // was the first or last block, and otherwise returns 0. With three blocks: probe 1 with rc
        // > 0 gives min 2 and center 2; probe 2 with rc > 0 again gives min 3 > max, and index 2
        // is the last block, so 2 (4 when reversed) comes back.
        case 1081: {
                if (rc == 0) { // same
                    return 1; // OK
                } else if (rc > 0) {
                    min = index + 1;
                } else {
                    max = index - 1;
                }
                int center = (min + max) / 2;
                if (min > max || center == index) { // there is no exact key
                    // which match b[ofs,num]
                    if (rc > 0) {
                        if (index >= arr.length - 1) {
                            return reversed ? 4 : 2;
                        }
                        return 0;
                    }
                    if (index <= 0) {
                        return reversed ? 2 : 4;
                    }
                    return 0;
                }

                // there are possible exact match
                return binaryMatch(reversed, b, ofs, num, arr, operator, compareTo, center, min, max);
            }
        // Runs the pattern match only when the slice compares equal or yields Integer.MAX_VALUE.
        // compareTo carries the pattern as an array, a one-element wrapper around it is unwrapped
        // first, and the slice is copied out so matchLike sees only this column's bytes.
        case 1071:
            if (rc == 0 || rc == Integer.MAX_VALUE) {
                Object[] arr2 = (Object[]) compareTo;
                if (arr2.length == 1) {
                    compareTo = arr2[0];
                }
                b = ArrayUtil.subArray(b, ofs, num);
                Boolean result = BinaryOperation.matchLike(b, (Object[]) compareTo, 96, null);
                if (result instanceof Boolean && result.booleanValue()) {
                    return 1; // OK
                }
                return 0;
            }
            if (rc > 0) {
                return reversed ? 4 : 2;
            }
            return reversed ? 2 : 4;
        // Walks upward from the probe instead of halving. With two blocks [lo, hi] the walk starts
        // at lo: a key below lo gives 4; otherwise it moves to hi, where a key not above hi gives
        // 1 and a greater key gives 2 (2 and 4 swapped when reversed).
        case 1078:
            if (rc == 0) { // same
                return 1; // OK
            } else if (index < max) {
                if (rc >= 0) {
                    return binaryMatch(reversed, b, ofs, num, arr, operator, compareTo, index + 1, min, max);
                }
                return reversed ? 2 : 4;
            } else {
                if (rc <= 0) {
                    return 1;
                }
                return reversed ? 4 : 2;
            }
        }

        // Every other operator maps the comparison through the table for the key's direction.
        return reversed ? compareCodeReversed(rc, operator) : compareCode(rc, operator);
    }// binaryMatch();

    /**
     * Matches a key from offset 0 against every column described by the encoder, using its column
     * order, operator types, encoded blocks and values.
     */
    public static int matchKeys(byte[] key, KeyGroup keys, IndexedValuesEncoder qi, AbstractIndex ind) throws SQLException {
        return matchAllKeys(key, 0, // fofs
                keys, qi.indexes, qi.types, qi.encoded, qi.values, ind);
    }

    public static int matchAllKeys(byte[] key, int fofs, KeyGroup keys, int[] vlindexes, int[] types,
            byte[][][] encoded, Object[] predicted, AbstractIndex ind) throws SQLException {
        // Starts with bit 1 set, and only the column equal to the group's first key index ORs its
        // bits in. A column without bit 1 clears bit 1 (subtracting 1 is exact while that bit is
        // set) and stops the scan, and a column with bit 2 also stops it. Example: the key column
        // returns 9, giving 9; the next returns 0, giving 8.
        int result = 1;
        // The arrays are parallel and indexed by column position; vlindexes.length sets how many
        // columns are checked.
        for (int i = 0; i < vlindexes.length; i++) {
            int m = matchBlocksAt(key, fofs, ind, i,
                    encoded[i], types[i], predicted[i]);
            if (vlindexes[i] == keys.getKeyIndex(0)) {
                result |= m;
            }
            if ((m & 1) == 0) {
                // not matched
                if ((result & 1) != 0) {
                    result--;
                }
                break;
            }
            if ((m & 2) != 0) {
                break;
            }
        }// forall index

        return result;
    }// matchAllKeys()

    /**
     * A direction-free variant that never swaps 2 and 4.
     */
    public static final int matchBlock(byte[] b, int ofs, int num, byte[][] arr, int operator) throws SQLException {
        // binary search
        return binaryMatchBlock(b, ofs, num, arr, operator, (arr.length - 1) / 2, 0, arr.length - 1);
    }

    /**
     * Follows binaryMatch case by case, except that 1071 returns 1 on an equal or
     * Integer.MAX_VALUE comparison without checking any pattern.
     */
    private static final int binaryMatchBlock(byte[] b, int ofs, int num, byte[][] arr, int operator, int index,
            int min, int max) throws SQLException {
        if (operator == 1093) {
            return 1;
        }

        int rc = ArrayUtil.compareBytes(b, ofs, num, arr[index]);

        switch (operator) {
        case 1081:
            if (rc == 0) { // there is match
                return 1;
            } else if (rc > 0) {
                min = index + 1;
            } else {
                max = index - 1;
            }
            int center = (min + max) / 2;
            if (min > max || center == index) { // there is no exact key which
                // match b[ofs,num]
                if (rc > 0) {
                    if (index >= arr.length - 1) {
                        return 2;
                    }
                    return 0;
                }
                if (index <= 0) {
                    return 4;
                }
                return 0;
            }

            // there are possible exact match
            return binaryMatchBlock(b, ofs, num, arr, operator, center, min, max);

        case 1071:
            if (rc == 0 || rc == Integer.MAX_VALUE) {
                return 1; // matched
            }
            if (rc > 0) {
                return 2;
            }
            return 4;
        case 1078:
            if (rc == 0) { // same
                return 1; // OK
            } else if (index < max) {
                if (rc >= 0) {
                    return binaryMatchBlock(b, ofs, num, arr, operator, index + 1, min, max);
                }
                return 4;
            } else {
                if (rc <= 0) {
                    return 1;
                }
                return 2;
            }
        }
        return compareCode(rc, operator);
    }// binaryMatchBlock();

}// class FilterCondition
