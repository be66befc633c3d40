/*
 * Accumulates one SQL aggregate (MAX, MIN, AVG, COUNT, SUM, standard deviation, FIRST, LAST,
 * GROUP_CONCAT, GROUPING, XMLAGG, ARRAY_AGG, STRING_AGG) over a group of rows and produces its
 * value. A caller builds it with newAggregate or newAggregateByName, calls update once per row,
 * and reads the outcome with evaluate. update resolves the argument and folds it in through
 * accumulate. DISTINCT aggregates and the list-building ones collect values in an ObjectList held
 * in state, while the rest keep a running result and count. serializeState, writeState,
 * restoreState, mergeRow and updateRowBuffer move partial state to and from byte arrays through a
 * lazily created ColumnCodec, so partial groups can be stored and later combined.
 */
package com.valsalia.aggregate;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.common.JdbcValueConverter;
import com.valsalia.xml.XmlValueHolder;
import com.valsalia.xml.XmlDeclaration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;

public final class AggregateFunction implements DeferredValue, Serializable {
    /**
     * Index order matters: the lookup built from this array returns a name's position, and that
     * position is the aggregate's type code.
     */
    private static final String[] functionNames = new String[] { "MAX", "MIN", "AVG", "COUNT", "SUM", "STD", "STDDEV", "FIRST", "LAST", "GROUP_CONCAT", "GROUPING", "XMLAGG", "ARRAY_AGG", "STRING_AGG" };
    /**
     * Each TYPE_ value is the index of its name in functionNames; the methods below switch on the
     * bare numbers, so a reorder must change both the array and every switch.
     */
    protected static final int TYPE_MAX = 0;
    protected static final int TYPE_MIN = 1;
    protected static final int TYPE_AVG = 2;
    public static final int TYPE_COUNT = 3;
    protected static final int TYPE_SUM = 4;
    protected static final int TYPE_STD = 5;
    protected static final int TYPE_STDDEV = 6;
    protected static final int TYPE_FIRST = 7;
    protected static final int TYPE_LAST = 8;
    protected static final int TYPE_GROUP_CONCAT = 9;
    public static final int TYPE_GROUPING = 10;
    protected static final int TYPE_XMLAGG = 11;
    protected static final int TYPE_ARRAY_AGG = 12;
    protected static final int TYPE_STRING_AGG = 13;
    /**
     * -1 marks an aggregate with no named function: accumulate keeps the latest argument as its
     * result, getLength reads value as the length, and serializeState writes the held result.
     */
    protected static final int TYPE_NONE = -1;
    private static ChangeTracker functionLookup = ChangeTracker.newLookup(functionNames, true);
    /**
     * One of the TYPE_ codes; together with distinct and value it is all that writeObject sends.
     */
    private transient int type;
    private transient boolean distinct;
    /**
     * The argument expression. For GROUP_CONCAT, XMLAGG and STRING_AGG it is an Object[] of
     * parameters whose first element is the argument, and for COUNT(*) it is null.
     */
    private transient Object value;
    /**
     * Once true, evaluate returns result as it stands; set by setResult (also through
     * restoreState) and cleared only by reset.
     */
    private boolean hasResult;
    /**
     * Non-null rows folded into the sum for AVG, SUM and the deviations; every row, null included,
     * for MIN and MAX; the running total for COUNT.
     */
    private transient int count;
    /**
     * Running value: the sum, the current minimum or maximum, the first or last argument, or a
     * cached final value.
     */
    private transient Object result;
    /**
     * Holds the ObjectList for list-keeping aggregates, the running sum of squares for the
     * standard deviation, or the mask/aggregate pair read by GROUPING.
     */
    private transient Object state;
    /**
     * Encoder for partial state stored in byte arrays, created on the first storeRow and reused
     * afterwards. mergeRow, updateRowBuffer and the codec branches of restoreState read it without
     * creating it, so a storeRow must come first.
     */
    private ColumnCodec rowBuffer;

    /**
     * Returns the type code for a function name, or a negative value that newAggregate turns into
     * null.
     */
    protected static int lookupId(String functionName) {
        return functionLookup.indexOf(functionName);
    }

    protected static String functionName(int id) {
        return functionNames[id];
    }

    public static AggregateFunction newAggregateByName(String functionName, boolean distinct, Object[] parameters) throws SQLException {
        return newAggregate(lookupId(functionName), distinct, parameters);
    }

    /**
     * Builds the aggregate for a type code and its call parameters. STRING_AGG keeps its whole
     * parameter array when it has one or two entries, because evaluate reads the optional
     * separator from the second. Every other accepted call has exactly one parameter, which
     * becomes the value. With any other count, MAX, MIN, FIRST and LAST give null rather than an
     * error, so the caller gets no aggregate; all other types throw. For example SUM(a, b) throws,
     * while MAX(a, b) returns null.
     */
    public static AggregateFunction newAggregate(int type, boolean distinct, Object[] parameters) throws SQLException {
        // Unknown names arrive here as a negative id.
        if (type < 0) {
            return null;
        }
        switch (type) {
            case 13: {
                if (parameters.length != 1 && parameters.length != 2) {
                    break;
                }
                return new AggregateFunction(type, distinct, parameters);
            }
        }
        switch (parameters.length) {
            case 1: {
                return new AggregateFunction(type, distinct, parameters[0]);
            }
            default: {
                switch (type) {
                    case 7:
                    case 8:
                    case 0:
                    case 1: {
                        break;
                    }
                    default: {
                        throw DriverRegistry.newSqlException("aggregate function " + functionName(type) + "(" + SqlOps.appendQuotedList(new StringBuffer(), parameters, 0, parameters.length) + ")" + " has an error parameters list", 139299);
                    }
                }
                break;
            }
        }
        return null;
    }

    public int getType() {
        return this.type;
    }

    public boolean isDistinct() {
        return this.distinct;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Clears accumulated state so the same instance can start a new group. type, distinct, value
     * and rowBuffer stay, so partial rows already encoded still decode.
     */
    public void reset() {
        this.hasResult = false;
        this.count = 0;
        this.result = null;
        this.state = null;
    }

    /**
     * value is stored as given; accumulated fields and the row buffer start empty.
     */
    public AggregateFunction(int type, boolean distinct, Object value) {
        super();
        this.type = -1;
        this.distinct = false;
        this.value = null;
        this.count = 0;
        this.result = null;
        this.state = null;
        this.rowBuffer = null;
        this.type = type;
        this.distinct = distinct;
        this.value = value;
    }

    @Override
    public Object clone() {
        // The copy starts with no accumulated state and no row buffer, so it is a fresh
        // accumulator for the same call.
        return new AggregateFunction(this.type, this.distinct, TypeConverter.copyValue(this.value));
    }

    @Override
    public String toString() {
        // Uses the formatted and quoted output form of appendAggregate, while appendTo and
        // hashCode use the rendering form.
        return appendAggregate(new StringBuffer(), this.type, this.distinct, this.value, false).toString();
    }

    @Override
    public int hashCode() {
        // Hashes the rendered text, so two aggregates that render the same way share a hash.
        return this.appendTo(new StringBuffer()).toString().hashCode();
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return appendAggregate(sb, this.type, this.distinct, this.value, true);
    }

    /**
     * Writes NAME(...) for the aggregate. randering picks appendValue and appendList output over
     * appendFormatted and appendQuotedList. COUNT with a null value prints as COUNT(*) and skips
     * DISTINCT, so a distinct COUNT(*) still renders as COUNT(*). GROUP_CONCAT and XMLAGG read
     * ORDER BY items from the second parameter.
     */
    private static final StringBuffer appendAggregate(StringBuffer sb, int type, boolean distinct, Object o, boolean randering) {
        sb.append(functionName(type));
        sb.append('(');
        if (type == 3 && o == null) {
            return sb.append("*)");
        }
        if (distinct) {
            sb.append("DISTINCT ");
        }
        switch (type) {
            case 13: {
                Object[] ps = (Object[])o;
                if (randering) {
                    SqlOps.appendList(sb, ps, 0, ps.length);
                    break;
                }
                SqlOps.appendQuotedList(sb, ps, 0, ps.length);
                break;
            }
            // XMLAGG: the first parameter is the argument, the second, if set, the ORDER BY list.
            case 11: {
                Object[] ps = (Object[])o;
                Object arg = ps[0];
                if (randering) {
                    SqlOps.appendValue(sb, arg);
                }
                else {
                    SqlOps.appendFormatted(sb, arg, true);
                }
                if (ps[1] != null) {
                    sb.append(" ORDER BY ");
                    Object[] orderby = (Object[])ps[1];
                    if (orderby != null) {
                        for (int h = 0; h < orderby.length; ++h) {
                            boolean desc = false;
                            Object value;
                            // A wrapping array marks a descending key whose value is its first
                            // element; a bare value is an ascending key.
                            if (orderby[h] instanceof Object[]) {
                                value = ((Object[])orderby[h])[0];
                                desc = true;
                            }
                            else {
                                value = orderby[h];
                            }
                            if (h > 0) {
                                sb.append(',');
                            }
                            if (randering) {
                                SqlOps.appendValue(sb, value);
                            }
                            else {
                                SqlOps.appendFormatted(sb, value, true);
                            }
                            if (desc) {
                                sb.append(" DESC");
                            }
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            // GROUP_CONCAT: parameters are columns, ORDER BY list and separator, printed in that
            // order, each optional part left out when null.
            case 9: {
                Object[] ps = (Object[])o;
                Object[] columns = (Object[])ps[0];
                if (randering) {
                    SqlOps.appendList(sb, columns, 0, columns.length);
                }
                else {
                    SqlOps.appendQuotedList(sb, columns, 0, columns.length);
                }
                if (ps[1] != null) {
                    sb.append(" ORDER BY ");
                    Object[] orderby = (Object[])ps[1];
                    if (orderby != null) {
                        for (int h = 0; h < orderby.length; ++h) {
                            boolean desc = false;
                            Object value;
                            if (orderby[h] instanceof Object[]) {
                                value = ((Object[])orderby[h])[0];
                                desc = true;
                            }
                            else {
                                value = orderby[h];
                            }
                            if (h > 0) {
                                sb.append(',');
                            }
                            if (randering) {
                                SqlOps.appendValue(sb, value);
                            }
                            else {
                                SqlOps.appendFormatted(sb, value, true);
                            }
                            if (desc) {
                                sb.append(" DESC");
                            }
                        }
                    }
                }
                if (ps[2] != null) {
                    sb.append(" SEPARATOR ");
                    if (randering) {
                        SqlOps.appendValue(sb, ps[2]);
                    }
                    else {
                        SqlOps.appendFormatted(sb, ps[2], true);
                    }
                    break;
                }
                break;
            }
            // Other types print their single argument.
            default: {
                if (randering) {
                    SqlOps.appendValue(sb, o);
                }
                else {
                    SqlOps.appendFormatted(sb, o, true);
                }
                break;
            }
        }
        return sb.append(')');
    }

    @Override
    public boolean equals(Object obj) {
        // Unwraps nested Cell values first, so a cell holding an aggregate compares equal to it.
        while (obj instanceof Cell) {
            obj = ((Cell)obj).getValue();
        }
        if (obj instanceof AggregateFunction) {
            AggregateFunction other = (AggregateFunction)obj;
            if (this.getType() == other.getType() && this.distinct == other.distinct) {
                // Only type, distinct flag and argument take part; accumulated values are ignored.
                return TypeConverter.valuesEqual(this.value, other.value, false);
            }
        }
        return false;
    }

    /**
     * Fixes the value evaluate returns until reset.
     */
    public void setResult(Object result) {
        this.result = result;
        this.hasResult = true;
    }

    @Override
    public Object evaluate(int max_byte, String charSet) throws SQLException {
        if (this.hasResult) {
            return this.result;
        }
        switch (this.type) {
            default: {
                break;
            }
            // STRING_AGG joins the collected values with the cast second parameter, or ',' when
            // there is none. For example, values a, b, c with separator '; ' give 'a; b; c'. A
            // null cast result joins with no separator, and an empty or missing list gives null.
            case 13: {
                Object[] parameters = (Object[])this.value;
                ObjectList list = (ObjectList)this.state;
                if (list == null || list.size() == 0) {
                    return null;
                }
                String separator;
                if (parameters.length == 2) {
                    separator = (String)SqlOps.castToType(12, parameters[1], max_byte, charSet);
                }
                else {
                    separator = ",";
                }
                StringBuffer sb = new StringBuffer(2048);
                for (int i = 0; i < list.size(); ++i) {
                    Object value = list.get(i);
                    if (i > 0 && separator != null) {
                        sb.append(separator);
                    }
                    sb.append(TypeConverter.toStr(value, charSet));
                }
                this.setResult(sb.toString());
                break;
            }
            // ARRAY_AGG returns the collected values as an array in collection order, or null when
            // none were collected.
            case 12: {
                ObjectList list = (ObjectList)this.state;
                if (list == null || list.size() == 0) {
                    return null;
                }
                this.setResult(list.toArray());
                break;
            }
            // With DISTINCT, sum and count are rebuilt from the distinct list so each value counts
            // once: 2, 2, 4 leave 2 and 4 in the list, giving 6 / 2 = 3. With no non-null rows
            // count stays 0 and the null result is returned.
            case 2: {
                if (this.distinct) {
                    ObjectList list = (ObjectList)this.state;
                    if (list == null || list.size() == 0) {
                        return null;
                    }
                    this.result = null;
                    for (int i = 0; i < list.size(); ++i) {
                        this.result = (Number)SqlOps.arithmeticOrCompare(1051, (Number)this.result, (Number)list.get(i));
                    }
                    this.count = list.size();
                }
                if (this.count > 0) {
                    return (Number)SqlOps.arithmeticOrCompare(1054, (Number)this.result, TypeConverter.boxInt(this.count));
                }
                break;
            }
            // DISTINCT counts the deduplicated list; without it the total kept by accumulate is
            // returned, 0 for an empty group.
            case 3: {
                if (this.distinct) {
                    ObjectList list = (ObjectList)this.state;
                    if (list == null || list.size() == 0) {
                        return TypeConverter.boxInt(0);
                    }
                    this.count = list.size();
                }
                return TypeConverter.boxInt(this.count);
            }
            // DISTINCT SUM recomputes the sum over the distinct list on every call, giving null
            // when nothing was collected.
            case 4: {
                if (this.distinct) {
                    ObjectList list = (ObjectList)this.state;
                    if (list == null || list.size() == 0) {
                        return null;
                    }
                    this.result = null;
                    for (int i = 0; i < list.size(); ++i) {
                        this.result = (Number)SqlOps.arithmeticOrCompare(1051, (Number)this.result, (Number)list.get(i));
                    }
                    break;
                }
                break;
            }
            case 5:
            case 6: {
                // standard deviation from the running sum (result) and sum of squares (state)
                if (this.count > 1 && this.result != null) {
                    // Population variance (sumSq - sum*sum/n) / n, with the local named count
                    // holding the sum, its square over n, then the variance. Values 2 and 4 give
                    // sum 6, squares 20 and n 2, so (20 - 36/2) / 2 = 1 and the root 1.0. Fewer
                    // than two values gives null.
                    BigDecimal count = TypeConverter.toBigDecimal(this.result, charSet);
                    int scale = count.scale();
                    // Ten extra decimal places keep the two divisions precise; rounding mode 4 is
                    // BigDecimal's half-up. The extra places are skipped once the scale is above
                    // 32767.
                    if (scale <= 32767) {
                        scale += 10;
                    }
                    count = count.multiply(count);
                    count = count.divide(BigDecimal.valueOf(this.count), scale, 4);
                    count = TypeConverter.toBigDecimal(this.state, charSet).subtract(count);
                    count = count.divide(BigDecimal.valueOf(this.count), scale, 4);
                    double d = count.doubleValue();
                    // Rounding can leave a tiny negative variance, which is clamped to 0.0 before
                    // the square root.
                    if (d < 0.0) {
                        return new Double(0.0);
                    }
                    return new Double(Math.sqrt(d));
                }
                else {
                    return null;
                }
            }
            // GROUP_CONCAT joins rows of one or more column values, optionally sorted by ORDER BY
            // keys that must be among those columns.
            case 9: {
                Object[] parameters = (Object[])this.value;
                Object[] columns = (Object[])parameters[0];
                ObjectList list = (ObjectList)this.state;
                if (list != null) {
                    list.setArray(new Object[columns.length]);
                }
                if (list == null || list.size() == 0) {
                    return null;
                }
                // ORDER BY keys are mapped to column positions. Keys not among the argument
                // columns are dropped, so h counts the usable keys.
                Object[] orderby = (Object[])parameters[1];
                if (orderby != null) {
                    int[] orderbyIndexes = new int[orderby.length];
                    boolean[] orderbyDesc = new boolean[orderby.length];
                    int h = 0;
                    for (int i = 0; i < orderby.length; ++i) {
                        boolean desc = false;
                        Object value;
                        if (orderby[i] instanceof Object[]) {
                            value = ((Object[])orderby[i])[0];
                            desc = true;
                        }
                        else {
                            value = orderby[i];
                        }
                        int index = ArrayUtil.indexOf(columns, value);
                        if (index >= 0) {
                            orderbyIndexes[h] = index;
                            orderbyDesc[h] = desc;
                            ++h;
                        }
                    }
                    if (this.distinct) {
                        // an ascending order on the leading columns is already given by the distinct list
                        int i;
                        // Example: columns (a, b) ordered by a give index 0 ascending, which
                        // matches position 0, so h becomes 0 and no sort runs.
                        for (i = 0; i < h; ++i) {
                            if (orderbyIndexes[i] != i || orderbyDesc[i]) {
                                break;
                            }
                        }
                        if (i == h) {
                            h = 0;
                        }
                    }
                    if (h > 0) {
                        // The arrays are trimmed to the h usable keys before the list is sorted by
                        // them.
                        if (h != orderbyIndexes.length) {
                            orderbyIndexes = ArrayUtil.copyRange(orderbyIndexes, 0, h);
                            orderbyDesc = ArrayUtil.copyRange(orderbyDesc, 0, h);
                        }
                        list.indexesOfFlagged(orderbyIndexes, orderbyDesc, charSet);
                    }
                }
                // Only the first character of the separator is used, so '; ' joins with ';'. A
                // null or empty separator falls back to ','.
                String separator = (String)parameters[2];
                char separatorChar;
                if (separator != null && separator.length() != 0) {
                    separatorChar = separator.charAt(0);
                }
                else {
                    separatorChar = ',';
                }
                StringBuffer sb = new StringBuffer(2048);
                for (int h = 0; h < list.size(); ++h) {
                    Object[] values = (Object[])list.get(h);
                    if (h > 0) {
                        sb.append(separatorChar);
                    }
                    // A single column prints bare; several columns print each row as {x,y}.
                    if (columns.length == 1) {
                        sb.append(TypeConverter.toStr(values[0], charSet));
                    }
                    else {
                        sb.append('{');
                        for (int j = 0; j < values.length; ++j) {
                            if (j > 0) {
                                sb.append(',');
                            }
                            sb.append(TypeConverter.toStr(values[j], charSet));
                        }
                        sb.append('}');
                    }
                }
                this.setResult(sb.toString());
                break;
            }
            // state pairs an integer mask with another aggregate whose result is read as an
            // integer; ONE is returned when they share a set bit. Mask 2 with result 3 gives 2 & 3
            // = 2, so ONE; with result 1 it gives 0, so ZERO. No state gives ZERO.
            case 10: {
                if (this.state == null) {
                    return Constants.ZERO;
                }
                Object[] os = (Object[])this.state;
                int maxValue = TypeConverter.toInt(os[0], charSet);
                int result = TypeConverter.toInt(((AggregateFunction)os[1]).result, charSet);
                return (maxValue & result) == 0x0 ? Constants.ZERO : Constants.ONE;
            }
            // XMLAGG sorts like GROUP_CONCAT, then appends every column of every row to one XML
            // output list, with appendXmlValue passing along the declaration it has found so far.
            case 11: {
                Object[] parameters = (Object[])this.value;
                Object[] columns = (Object[])parameters[0];
                ObjectList list = (ObjectList)this.state;
                if (list != null) {
                    list.setArray(new Object[columns.length]);
                }
                if (list == null || list.size() == 0) {
                    return null;
                }
                Object[] orderby = (Object[])parameters[1];
                if (orderby != null) {
                    int[] orderbyIndexes = new int[orderby.length];
                    boolean[] orderbyDesc = new boolean[orderby.length];
                    int h = 0;
                    for (int i = 0; i < orderby.length; ++i) {
                        boolean desc = false;
                        Object value;
                        if (orderby[i] instanceof Object[]) {
                            value = ((Object[])orderby[i])[0];
                            desc = true;
                        }
                        else {
                            value = orderby[i];
                        }
                        int index = ArrayUtil.indexOf(columns, value);
                        if (index >= 0) {
                            orderbyIndexes[h] = index;
                            orderbyDesc[h] = desc;
                            ++h;
                        }
                    }
                    if (this.distinct) {
                        int i;
                        for (i = 0; i < h; ++i) {
                            if (orderbyIndexes[i] != i || orderbyDesc[i]) {
                                break;
                            }
                        }
                        if (i == h) {
                            h = 0;
                        }
                    }
                    if (h > 0) {
                        if (h != orderbyIndexes.length) {
                            orderbyIndexes = ArrayUtil.copyRange(orderbyIndexes, 0, h);
                            orderbyDesc = ArrayUtil.copyRange(orderbyDesc, 0, h);
                        }
                        list.indexesOfFlagged(orderbyIndexes, orderbyDesc, charSet);
                    }
                }
                ObjectList output = new ObjectList();
                XmlDeclaration decl = null;
                for (int h = 0; h < list.size(); ++h) {
                    Object[] values = (Object[])list.get(h);
                    for (int j = 0; j < values.length; ++j) {
                        decl = NativeFunction.appendXmlValue(output, decl, values[j], charSet);
                    }
                }
                // A declaration that has standalone but no version gets version 1.0.
                if (decl != null && decl.standalone != null && decl.version == null) {
                    decl.version = "1.0";
                }
                this.setResult(new XmlValueHolder(output));
                break;
            }
        }
        return this.result;
    }

    /**
     * Replaces state directly; GROUPING reads it as a two-element array of mask and aggregate.
     */
    protected void setState(Object state) {
        this.state = state;
    }

    // aggregates that keep every collected value instead of a running total
    private boolean needsRowBuffer() {
        // DISTINCT alone is enough, so a DISTINCT SUM or COUNT also keeps a list.
        return this.distinct || this.type == 9 || this.type == 11 || this.type == 12 || this.type == 13;
    }

    /**
     * Synchronized on this instance, so the lazy codec creation and the write happen under one
     * lock.
     */
    private synchronized void storeRow(Object object, byte[] array, int offset, StorageConfig sc) throws SQLException {
        if (this.rowBuffer == null) {
            this.rowBuffer = new ColumnCodec(true, sc);
        }
        this.rowBuffer.writeValue(object, array, offset);
    }

    /**
     * Feeds the current row: resolves the argument, which is the first parameter for GROUP_CONCAT,
     * XMLAGG and STRING_AGG, and passes it to accumulate.
     */
    public void update(int max_byte, String charSet) throws SQLException {
        Object arg = null;
        switch (this.type) {
            case 9:
            case 11:
            case 13: {
                arg = ((Object[])this.value)[0];
                break;
            }
            default: {
                arg = this.value;
                break;
            }
        }
        Object value = SqlOps.resolveValue(arg, max_byte, charSet);
        // COUNT(*) counts every row as ONE. A plain COUNT turns any non-null value into ONE, while
        // DISTINCT keeps the value itself so the list can drop repeats; null stays null and is not
        // counted.
        if (this.type == 3) {
            if (this.value == null) {
                value = Constants.ONE;
            }
            else if (value != null && !this.distinct) {
                value = Constants.ONE;
            }
        }
        this.accumulate(value, max_byte, charSet);
    }

    /**
     * Encodes one row's contribution as partial state; apart from creating the row buffer, the
     * function's accumulated fields are not touched. List aggregates store a one-element
     * ObjectList through the row buffer. AVG and SUM store a present flag and the value, and the
     * deviations also store its square, so mergeRow can add these to other partial rows. COUNT
     * writes ONE or ZERO, GROUPING writes nothing, and other types write the resolved value
     * directly into dataLen bytes.
     */
    protected static void serializeState(AggregateFunction function, int dataType, byte[] dataBuf, int dataOff, int dataLen, StorageConfig sc) throws SQLException {
        if (function.needsRowBuffer()) {
            ObjectList list = new ObjectList();
            switch (function.type) {
                case 9:
                case 11:
                case 13: {
                    list.add(SqlOps.resolveValue(((Object[])function.value)[0], sc.cachePages, sc.charSet));
                    break;
                }
                default: {
                    list.add(SqlOps.resolveValue(function.value, sc.cachePages, sc.charSet));
                    break;
                }
            }
            function.storeRow(list, dataBuf, dataOff, sc);
        }
        else {
            switch (function.getType()) {
                case 10: {
                    break;
                }
                case 5:
                case 6: {
                    Object value = SqlOps.resolveValue(function.getValue(), sc.cachePages, sc.charSet);
                    BigDecimal bigValue = TypeConverter.toBigDecimal(value, sc.charSet);
                    if (bigValue != null) {
                        bigValue = bigValue.multiply(bigValue);
                    }
                    // Value 3 stores flag ONE, 3 and 9; a null value stores flag ZERO, so merging
                    // counts it as no row.
                    function.storeRow(new Object[] { value == null ? Constants.ZERO : Constants.ONE, value, bigValue }, dataBuf, dataOff, sc);
                    break;
                }
                case 2:
                case 4: {
                    Object value = SqlOps.resolveValue(function.getValue(), sc.cachePages, sc.charSet);
                    function.storeRow(new Object[] { value == null ? Constants.ZERO : Constants.ONE, value }, dataBuf, dataOff, sc);
                    break;
                }
                case 3: {
                    Object arg;
                    // COUNT(*) has a null value and always counts the row; a null argument counts
                    // zero.
                    if (function.getValue() == null) {
                        arg = Constants.ONE;
                    }
                    else if (SqlOps.resolveValue(function.getValue(), sc.cachePages, sc.charSet) == null) {
                        arg = Constants.ZERO;
                    }
                    else {
                        arg = Constants.ONE;
                    }
                    ValueCodec.writeValueSized(dataType, arg, dataBuf, dataOff, dataLen, sc.charSet);
                    break;
                }
                case -1: {
                    // The no-name type writes its held result.
                    ValueCodec.writeValueSized(dataType, function.result, dataBuf, dataOff, dataLen, sc.charSet);
                    break;
                }
                default: {
                    ValueCodec.writeValueSized(dataType, SqlOps.resolveValue(function.getValue(), sc.cachePages, sc.charSet), dataBuf, dataOff, dataLen, sc.charSet);
                    break;
                }
            }
        }
    }

    /**
     * Folds one stored partial row into this accumulator, reading what serializeState or
     * writeState stored.
     */
    protected void mergeRow(int targetType, byte[] srcData, int srcOffset, int dataLen, int max_byte, String charSet) throws SQLException {
        if (this.needsRowBuffer()) {
            // Each stored value is replayed through accumulate, so DISTINCT lists go through
            // addWithContext again.
            ObjectList list = (ObjectList)this.rowBuffer.readValue(srcData, srcOffset);
            for (int h = 0; h < list.size(); ++h) {
                this.accumulate(list.get(h), max_byte, charSet);
            }
        }
        else {
            switch (this.type) {
                case 2:
                case 4: {
                    Object[] cols = (Object[])this.rowBuffer.readValue(srcData, srcOffset);
                    // An empty accumulator takes the stored count and sum as they are, even a
                    // count of 0. Otherwise a stored row with a positive count adds its count and,
                    // when both sums exist, their BigDecimal sum. Example: count 2 and sum 5
                    // merged with {3, 7} give count 5 and sum 12.
                    if (this.count == 0) {
                        this.count = ((Number)cols[0]).intValue();
                        this.result = cols[1];
                        break;
                    }
                    if (((Number)cols[0]).intValue() > 0) {
                        this.count += ((Number)cols[0]).intValue();
                        if (this.result == null) {
                            this.result = cols[1];
                            break;
                        }
                        if (cols[1] == null) {
                            break;
                        }
                        this.result = TypeConverter.toBigDecimal(this.result, charSet).add(TypeConverter.toBigDecimal(cols[1], charSet));
                        break;
                    }
                    break;
                }
                case 5:
                case 6: {
                    // Same as AVG and SUM, with the sum of squares in state added alongside.
                    Object[] cols = (Object[])this.rowBuffer.readValue(srcData, srcOffset);
                    if (this.count == 0) {
                        this.count = ((Number)cols[0]).intValue();
                        this.result = cols[1];
                        this.state = cols[2];
                        break;
                    }
                    if (((Number)cols[0]).intValue() > 0) {
                        this.count += ((Number)cols[0]).intValue();
                        if (this.result == null) {
                            this.result = cols[1];
                            this.state = cols[2];
                            break;
                        }
                        if (cols[1] == null) {
                            break;
                        }
                        this.result = TypeConverter.toBigDecimal(this.result, charSet).add(TypeConverter.toBigDecimal(cols[1], charSet));
                        this.state = TypeConverter.toBigDecimal(this.state, charSet).add(TypeConverter.toBigDecimal(cols[2], charSet));
                        break;
                    }
                    break;
                }
                default: {
                    // Other types decode the stored value and replay it: COUNT adds the stored
                    // total, MIN and MAX compare it with their result, FIRST and LAST apply their
                    // own rule.
                    this.accumulate(ValueCodec.bytesToValue(targetType, srcData, srcOffset, dataLen, charSet), max_byte, charSet);
                    break;
                }
            }
        }
    }

    /**
     * Decodes the stored value at srcOffset and writes it back at the same place through the
     * codec, for list aggregates and AVG, SUM and the deviations; other types leave the bytes
     * alone.
     */
    protected void updateRowBuffer(int targetType, byte[] srcData, int srcOffset, int dataLen, int max_byte) throws SQLException {
        if (this.needsRowBuffer()) {
            this.rowBuffer.writeValue(this.rowBuffer.decodeValue(srcData, srcOffset), srcData, srcOffset);
        }
        else {
            switch (this.type) {
                case 2:
                case 4:
                case 5:
                case 6: {
                    this.rowBuffer.writeValue(this.rowBuffer.decodeValue(srcData, srcOffset), srcData, srcOffset);
                    break;
                }
            }
        }
    }

    /**
     * Loads stored partial state into this instance. List aggregates reset first and take the
     * decoded list as state, or stay empty when srcData is null. AVG and SUM load count and sum,
     * and the deviations also the sum of squares. Other types set the decoded value as a fixed
     * result, which evaluate then returns unchanged.
     */
    protected void restoreState(int targetType, byte[] srcData, int srcOffset, int dataLen, String charSet) throws SQLException {
        if (this.needsRowBuffer()) {
            this.reset();
            if (srcData != null) {
                this.state = this.rowBuffer.decodeValue(srcData, srcOffset);
            }
        }
        else {
            switch (this.type) {
                case 2:
                case 4: {
                    Object[] columnData = (Object[])this.rowBuffer.decodeValue(srcData, srcOffset);
                    this.count = ((Number)columnData[0]).intValue();
                    this.result = columnData[1];
                    break;
                }
                case 5:
                case 6: {
                    Object[] columnData = (Object[])this.rowBuffer.decodeValue(srcData, srcOffset);
                    this.count = ((Number)columnData[0]).intValue();
                    this.result = columnData[1];
                    this.state = columnData[2];
                    break;
                }
                default: {
                    this.setResult(ValueCodec.bytesToValue(targetType, srcData, srcOffset, dataLen, charSet));
                    break;
                }
            }
        }
    }

    /**
     * Stores this accumulator's partial state at srcOffset, the counterpart of restoreState. List
     * aggregates store the list and drop state. AVG, SUM and the deviations write count, sum and
     * squares, then clear them for the next group. Other types write the evaluated value into
     * dataLen bytes and keep their fields.
     */
    protected void writeState(int targetType, byte[] srcData, int srcOffset, int dataLen, int max_byte, String charSet, StorageConfig sc) throws SQLException {
        if (this.needsRowBuffer()) {
            this.storeRow(this.state, srcData, srcOffset, sc);
            this.state = null;
        }
        else {
            switch (this.type) {
                case 2:
                case 4: {
                    this.rowBuffer.writeValue(new Object[] { TypeConverter.boxInt(this.count), this.result }, srcData, srcOffset);
                    this.count = 0;
                    this.result = null;
                    break;
                }
                case 5:
                case 6: {
                    this.rowBuffer.writeValue(new Object[] { TypeConverter.boxInt(this.count), this.result, this.state }, srcData, srcOffset);
                    this.count = 0;
                    this.result = null;
                    this.state = null;
                    break;
                }
                default: {
                    ValueCodec.writeValueSized(targetType, this.evaluate(max_byte, charSet), srcData, srcOffset, dataLen, charSet);
                    break;
                }
            }
        }
    }

    /**
     * Adds one resolved argument. DISTINCT and list aggregates append to the ObjectList in state;
     * the others update result and count in place.
     */
    private void accumulate(Object argument, int max_byte, String charSet) throws SQLException {
        // numeric aggregates work on BigDecimal when the argument is not already a number
        switch (this.type) {
            // Only AVG, SUM and the deviations reach this conversion, so a string '2.5' becomes
            // BigDecimal 2.5. The default falls into the listed cases, which do nothing.
            default: {
                if (argument == null || argument instanceof Number) {
                    break;
                }
                argument = TypeConverter.toBigDecimal(argument, charSet);
            }
            case -1:
            case 0:
            case 1:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: {}
        }
        if (this.needsRowBuffer()) {
            // The list is created on the first argument of each group, after reset or writeState
            // has cleared state.
            if (this.state == null) {
                this.state = new ObjectList();
            }
            ObjectList list = (ObjectList)this.state;
            switch (this.type) {
                case 2:
                case 4: {
                    // addWithContext is used for every DISTINCT list and plain add otherwise.
                    // evaluate takes the size of this list as the distinct count, so the list must
                    // reject duplicates and leave out nulls for DISTINCT results to hold.
                    if (argument != null)
                        list.addWithContext(argument, charSet);
                    break;
                }
                // DISTINCT COUNT keeps non-null values, and evaluate counts them.
                case 3: {
                    if (argument == null) {
                        break;
                    }
                    list.addWithContext(argument, charSet);
                    break;
                }
                case 9:
                case 11:
                case 13: {
                    // a GROUP_CONCAT row with a null in it is left out, like a null argument
                    if (argument != null && !(this.type == 9 && ArrayUtil.indexOf((Object[])argument, null) >= 0)) {
                        if (this.distinct) {
                            list.addWithContext(argument, charSet);
                            break;
                        }
                        list.add(argument);
                        break;
                    }
                    break;
                }
                // Without DISTINCT, ARRAY_AGG adds null arguments as elements too.
                case 12: {
                    if (this.distinct) {
                        list.addWithContext(argument, charSet);
                        break;
                    }
                    list.add(argument);
                    break;
                }
            }
        }
        else {
            switch (this.type) {
                // LAST, GROUPING and the no-name type keep the latest argument, null included.
                case 8:
                case 10:
                case -1: {
                    this.result = argument;
                    break;
                }
                case 1: {
                    ++this.count;
                    // While there is no result yet (first row, or only nulls so far) the
                    // comparison is skipped. After that, the argument replaces the result only
                    // when the comparison holds, which a null argument never does.
                    if (this.count == 1 || this.result == null || (boolean)SqlOps.evaluateBinary(1031, this.result, argument, max_byte, charSet)) {
                        this.result = argument;
                        break;
                    }
                    break;
                }
                case 0: {
                    ++this.count;
                    // MAX follows the same steps as MIN with the other comparison code.
                    if (this.count == 1 || this.result == null || (boolean)SqlOps.evaluateBinary(1032, this.result, argument, max_byte, charSet)) {
                        this.result = argument;
                        break;
                    }
                    break;
                }
                case 2:
                case 4: {
                    // Only non-null arguments are counted; evaluate divides the sum by this count
                    // for AVG.
                    Number arg = (Number)argument;
                    if (arg == null) {
                        break;
                    }
                    ++this.count;
                    // The first value seeds the sum, and a non-integral one becomes a BigDecimal
                    // so later additions keep decimals. For 1 then 2.5, 1 stays integral and 2.5
                    // is then folded in.
                    if (this.count == 1) {
                        this.result = arg;
                        if (!SqlOps.isIntegral(this.result)) {
                            this.result = TypeConverter.toBigDecimal(this.result, charSet);
                        }
                        break;
                    }
                    this.result = (Number)SqlOps.arithmeticOrCompare(1051, (Number)this.result, arg);
                    break;
                }
                case 3: {
                    if (argument != null) {
                        // Adds the per-row count supplied by update or by a stored row: ONE per
                        // counted row in the plain case, a partial total when merging.
                        this.count += (int)argument;
                        break;
                    }
                    break;
                }
                case 5:
                case 6: {
                    Number arg = (Number)argument;
                    if (arg == null) {
                        break;
                    }
                    ++this.count;
                    // The first value sets both sum and square; later ones add to both. For 2 then
                    // 4, sum is 6 and squares 4 + 16 = 20.
                    if (this.count == 1) {
                        BigDecimal ad = TypeConverter.toBigDecimal(arg, charSet);
                        this.result = ad;
                        this.state = ad.multiply(ad);
                        break;
                    }
                    final BigDecimal ad = TypeConverter.toBigDecimal(arg, charSet);
                    this.result = TypeConverter.toBigDecimal(this.result, charSet).add(ad);
                    this.state = TypeConverter.toBigDecimal(this.state, charSet).add(ad.multiply(ad));
                    break;
                }
                case 7: {
                    // FIRST keeps the first non-null argument: null, 5, 7 gives 5.
                    if (this.result == null) {
                        this.result = argument;
                        break;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int getLength(int max_byte) throws SQLException {
        switch (this.type) {
            case -1: {
                return (int)this.value;
            }
            case 4:
            case 2:
            case 5:
            case 6:
            case 9:
            case 12:
            case 13:
            case 11: {
                return 4;
            }
            case 3: {
                if (this.distinct) {
                    return 4;
                }
                break;
            }
        }
        return SqlOps.lengthOfValue(this.getSqlType(), this.value, max_byte);
    }

    @Override
    public int getSqlType() {
        switch (this.type) {
            case 3:
            case 10:
            case -1: {
                return 4;
            }
            case 2: {
                return 3;
            }
            case 5:
            case 6: {
                return 3;
            }
            case 12: {
                return 2003;
            }
            case 9:
            case 13: {
                return 12;
            }
            case 11: {
                return 2009;
            }
            default: {
                int vst = JdbcValueConverter.getSqlType(this.value);
                if (this.type == 0 || this.type == 1 || this.type == 7 || this.type == 8) {
                    return vst;
                }
                if (vst == -5 || vst == 4 || vst == 5 || vst == -6 || vst == 1116) {
                    return -5;
                }
                return 3;
            }
        }
    }

    /**
     * Writes only the call shape. Accumulated fields, hasResult and rowBuffer are not written, so
     * a deserialized instance starts as a fresh accumulator.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(this.type);
        out.writeBoolean(this.distinct);
        out.writeObject(this.value);
    }

    /**
     * Reads the fields in the order writeObject wrote them.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.type = in.readInt();
        this.distinct = in.readBoolean();
        this.value = in.readObject();
    }
}
