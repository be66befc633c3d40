/*
 * The static operations of the SQL expression engine. Parse-time builders (evaluateBinary,
 * applyUnary, callFunction, callAggregate) fold constant operands to values and wrap the rest in
 * expression nodes; evaluation helpers resolve deferred values for the current row (resolveValue,
 * asBoolean, castToType) and compute operators over plain values (evaluateTyped); comparisons
 * involving null are false. Operator codes
 * are those in /work/coord/operator-codes.md: 1031-1037 comparisons, 1042/1043 AND/OR, 1051-1055
 * arithmetic, 1061 concatenation, 1062 bitwise AND, 1101-1106 JSON access, 1201 subscripts. The
 * evaluation flags p and the string st are handed through unchanged to every deferred value;
 * flag 8 makes text comparison case-insensitive.
 */
package com.valsalia.aggregate;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.json.JsonArray;
import com.valsalia.json.JsonNode;
import com.valsalia.json.parse.JsonParser;
import com.valsalia.sql.SubqueryValue;
import com.valsalia.sql.common.JdbcValueConverter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

public final class SqlOps {

	/** The type of an expression whose type is not fixed or not known. */
	private static final int UNKNOWN = -80298029;

	private SqlOps() {
	}

	// ---------------------------------------------------------------- resolution

	/**
	 * The value of an operand for the current row: deferred values are evaluated, row values
	 * element by element, anything else is already a value.
	 */
	public static Object resolveValue(Object value, int p, String st) throws SQLException {
		if (value instanceof DeferredValue)
			return ((DeferredValue) value).evaluate(p, st);
		if (value instanceof Object[])
			return mapArray((Object[]) value, p, st);
		return value;
	}

	/** Evaluates an expression once, as resolveValue does. */
	public static Object evaluate(Object value, int p, String st) throws SQLException {
		return resolveValue(value, p, st);
	}

	/**
	 * A condition holds only when it resolves to true; null (unknown) and false do not hold.
	 */
	public static boolean asBoolean(Object condition, int p, String st) throws SQLException {
		Object value = resolveValue(condition, p, st);
		if (value == null)
			return false;
		return TypeConverter.toBooleanValue(value, st);
	}

	public static boolean isTrue(Object condition, int p, String st) throws SQLException {
		return asBoolean(condition, p, st);
	}

	public static Object[] mapArray(Object[] values, int p, String st) throws SQLException {
		if (values == null)
			return null;
		Object[] result = new Object[values.length];
		mapArrayInto(values, result, p, st);
		return result;
	}

	/** Resolves each element of values into the same slot of result (which may be values). */
	public static void mapArrayInto(Object[] values, Object[] result, int p, String st) throws SQLException {
		for (int i = 0; i < values.length; i++)
			result[i] = resolveValue(values[i], p, st);
	}

	/**
	 * True when the value can't be computed before execution: a deferred value (a column, a
	 * parameter, a function, an operation), a subquery, or a row holding one of them.
	 */
	public static boolean hasUnresolvedParam(Object value) {
		if (value instanceof DeferredValue || value instanceof SubqueryValue)
			return true;
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			for (int i = 0; i < values.length; i++)
				if (hasUnresolvedParam(values[i]))
					return true;
		}
		return false;
	}

	public static boolean isUnresolved(Object value) {
		return hasUnresolvedParam(value);
	}

	/** True when some item of a condition depends on the row. */
	public static boolean hasNonConstant(Object value) {
		if (value instanceof ObjectList) {
			ObjectList list = (ObjectList) value;
			for (int i = 0; i < list.size(); i++)
				if (hasUnresolvedParam(list.get(i)))
					return true;
			return false;
		}
		return hasUnresolvedParam(value);
	}

	/**
	 * A constant expression is computed now; with a deferred part it is returned as it is.
	 */
	public static Object evaluateExpression(Object value, int p, String st) throws SQLException {
		if (hasUnresolvedParam(value))
			return value;
		return resolveValue(value, p, st);
	}

	public static boolean isEmpty(Object value) {
		if (value == null)
			return true;
		if (value instanceof Object[])
			return ((Object[]) value).length == 0;
		if (value instanceof ObjectList)
			return ((ObjectList) value).size() == 0;
		if (value instanceof String)
			return ((String) value).length() == 0;
		return false;
	}

	/** The position of value in values from offset on, by SQL text equality; -1 if absent. */
	public static int indexOfValue(Object[] values, Object value, int offset) {
		for (int i = offset; i < values.length; i++) {
			if (values[i] == value || TypeConverter.valuesEqual(values[i], value, false))
				return i;
		}
		return -1;
	}

	public static ObjectList toObjectList(Object value, int operator) {
		ObjectList list = new ObjectList();
		collectOperands(list, value, operator);
		return list;
	}

	/**
	 * Splits a condition into the operands of its top-level operator (1042 splits an AND chain).
	 */
	public static ObjectList splitConditions(Object condition, int operator) {
		if (condition == null)
			return null;
		return toObjectList(condition, operator);
	}

	/**
	 * The operands of a chain of one operator as a list; a single operand gives a one-element
	 * list.
	 */
	public static ObjectList flattenOperand(Object value, int operator) {
		if (value == null)
			return null;
		return toObjectList(value, operator);
	}

	private static void collectOperands(ObjectList list, Object value, int operator) {
		if (value instanceof CompositeKey && ((CompositeKey) value).seed == operator) {
			Object[] values = ((CompositeKey) value).values;
			for (int i = 0; i < values.length; i++)
				collectOperands(list, values[i], operator);
		} else if (value instanceof BinaryOperation && ((BinaryOperation) value).opcode == operator) {
			collectOperands(list, ((BinaryOperation) value).left, operator);
			collectOperands(list, ((BinaryOperation) value).right, operator);
		} else {
			list.add(value);
		}
	}

	// ---------------------------------------------------------------- builders

	/**
	 * Builds the operation op over two operands: with constant operands it is computed at once,
	 * otherwise an expression node is returned. AND and OR chains become one CompositeKey.
	 */
	public static Object evaluateBinary(int op, Object left, Object right, int p, String st) throws SQLException {
		if (!hasUnresolvedParam(left) && !hasUnresolvedParam(right)) {
			if (!(left instanceof Object[] && right instanceof Object[]))
				return evaluateTyped(op, JdbcValueConverter.inferSqlType(left), left,
						JdbcValueConverter.inferSqlType(right), right, p, st);
		}
		switch (op) {
		case 1042:
		case 1043: {
			// a constant side decides or drops out: FALSE AND x is FALSE, TRUE AND x is x
			Object constant = !hasUnresolvedParam(left) ? left : !hasUnresolvedParam(right) ? right : null;
			if (constant instanceof Boolean) {
				Object other = constant == left ? right : left;
				boolean b = ((Boolean) constant).booleanValue();
				if (op == 1042)
					return b ? other : Boolean.FALSE;
				return b ? Boolean.TRUE : other;
			}
			Object[] values;
			if (left instanceof CompositeKey && ((CompositeKey) left).seed == op)
				values = ArrayUtil.append(((CompositeKey) left).values, right);
			else
				values = new Object[] { left, right };
			return new CompositeKey(op, values);
		}
		default:
			return new BinaryOperation(op, left, right);
		}
	}

	/**
	 * Applies a unary operator: a constant operand is computed now, otherwise an UnaryOperation
	 * is built. UnaryOperation.evaluate calls back here with the resolved operand.
	 */
	public static Object applyUnary(int op, Object value) throws SQLException {
		if (hasUnresolvedParam(value))
			return new UnaryOperation(op, value);
		switch (op) {
		case 1076:
			return value != null ? Boolean.TRUE : Boolean.FALSE;
		case 1077:
			return value == null ? Boolean.TRUE : Boolean.FALSE;
		}
		if (value == null)
			return null;
		switch (op) {
		case 1041:
			return TypeConverter.toBooleanValue(value, null) ? Boolean.FALSE : Boolean.TRUE;
		case 1057:
			return value;
		case 1058: {
			Number n = toNumber(value, null);
			if (n instanceof Integer)
				return n.intValue() == Integer.MIN_VALUE ? (Object) Long.valueOf(-(long) n.intValue())
						: (Object) Integer.valueOf(-n.intValue());
			if (n instanceof Long || n instanceof Short || n instanceof Byte)
				return Long.valueOf(-n.longValue());
			if (n instanceof BigDecimal)
				return ((BigDecimal) n).negate();
			if (n instanceof Float)
				return Float.valueOf(-n.floatValue());
			return Double.valueOf(-n.doubleValue());
		}
		case 1026: {
			Number n = toNumber(value, null);
			if (n instanceof Integer || n instanceof Short || n instanceof Byte)
				return Integer.valueOf(~n.intValue());
			return Long.valueOf(~n.longValue());
		}
		default:
			throw DriverRegistry.newSqlException("Unsupported unary operator " + op, 270336);
		}
	}

	/**
	 * A call of name with the arguments: an aggregate when the name is one (COUNT(*) comes with a
	 * single null argument), else a scalar function of NativeFunction.
	 */
	public static Object callFunction(String name, Object[] args) throws SQLException {
		AggregateFunction aggregate = AggregateFunction.newAggregateByName(name.toUpperCase(java.util.Locale.ROOT), false, args);
		if (aggregate != null)
			return aggregate;
		return NativeFunction.create(name, args);
	}

	/** A call with no arguments, name(). */
	public static Object resolveFunction(String name) throws SQLException {
		return NativeFunction.create(name, new Object[0]);
	}

	/**
	 * A call written with an argument list, an optional DISTINCT (distinct non-null), an ORDER BY
	 * list (DESC keys wrapped in a one-element array) and a SEPARATOR text. GROUP_CONCAT keeps
	 * {columns, order, separator}, XMLAGG {columns, order}; the other aggregates take their
	 * argument as it is, and any other name is a scalar function.
	 */
	public static Object callAggregate(String name, Boolean distinct, ObjectList args, ObjectList orderBy, String separator)
			throws SQLException {
		Object[] arguments = args == null ? new Object[0] : args.toArray();
		Object[] order = orderBy == null ? null : orderBy.toArray();
		int type = AggregateFunction.lookupId(name.toUpperCase(java.util.Locale.ROOT));
		switch (type) {
		case AggregateFunction.TYPE_GROUP_CONCAT:
			return new AggregateFunction(type, distinct != null, new Object[] { arguments, order, separator });
		case 11:
			return new AggregateFunction(type, distinct != null, new Object[] { arguments, order });
		}
		if (type >= 0) {
			// MAX, MIN, FIRST and LAST keep no list of values, and DISTINCT changes nothing for them
			boolean collect = distinct != null && type != 0 && type != 1 && type != 7 && type != 8;
			AggregateFunction aggregate = AggregateFunction.newAggregate(type, collect, arguments);
			if (aggregate != null)
				return aggregate;
		}
		if (distinct != null || order != null || separator != null)
			throw DriverRegistry.newSqlException("Syntax Error: " + name + " isn't an aggregate function.", 270336);
		return NativeFunction.create(name, arguments);
	}

	// ---------------------------------------------------------------- operators

	/**
	 * Computes op over two values (deferred operands are resolved first) whose SQL types are tl
	 * and tr. Arithmetic with null gives null, a comparison with null false; AND and OR use
	 * three-valued logic.
	 */
	public static Object evaluateTyped(int op, int tl, Object l, int tr, Object r, int p, String st) throws SQLException {
		l = resolveValue(l, p, st);
		r = resolveValue(r, p, st);
		switch (op) {
		case 1042: {
			Boolean a = l == null ? null : TypeConverter.toBooleanObject(l, st);
			Boolean b = r == null ? null : TypeConverter.toBooleanObject(r, st);
			if (Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b))
				return Boolean.FALSE;
			return a == null || b == null ? null : Boolean.TRUE;
		}
		case 1043: {
			Boolean a = l == null ? null : TypeConverter.toBooleanObject(l, st);
			Boolean b = r == null ? null : TypeConverter.toBooleanObject(r, st);
			if (Boolean.TRUE.equals(a) || Boolean.TRUE.equals(b))
				return Boolean.TRUE;
			return a == null || b == null ? null : Boolean.FALSE;
		}
		case 1031:
		case 1032:
		case 1033:
		case 1034:
		case 1035:
		case 1036:
		case 1037:
		case 1082: {
			if (l instanceof Object[] && r instanceof Object[])
				return compareArrays(op, (Object[]) l, (Object[]) r, p, st);
			// a comparison with null never holds (IN and BETWEEN rely on a Boolean result)
			if (l == null || r == null)
				return Boolean.FALSE;
			return compareResult(op, compareValues(l, r, (p & 8) != 0, st));
		}
		case 1061:
			if (l == null || r == null)
				return null;
			return TypeConverter.toStr(l, st).concat(TypeConverter.toStr(r, st));
		case 1051:
		case 1052:
		case 1053:
		case 1054:
		case 1055:
		case 1062:
			if (l == null || r == null)
				return null;
			return arithmetic(op, l, r, st);
		case 1101:
		case 1103:
		case 1105:
		case 1106: {
			if (l == null || r == null)
				return null;
			ExtendedValue json = l instanceof ExtendedValue ? (ExtendedValue) l : toJsonValue(l, p, st, true);
			return getProperty(op, json, r, p, st);
		}
		case 1201: {
			// l[i][j]...: 1-based subscripts over arrays; out of range gives null
			Object[] indexes = r instanceof Object[] ? (Object[]) r : new Object[] { r };
			Object v = l;
			for (int i = 0; i < indexes.length; i++) {
				if (v instanceof java.sql.Array)
					v = ((java.sql.Array) v).getArray();
				if (v instanceof JsonArray) {
					int index = TypeConverter.toInt(resolveValue(indexes[i], p, st), st);
					v = index >= 1 && index <= ((JsonArray) v).size() ? ((JsonArray) v).getItem(index - 1) : null;
					continue;
				}
				if (!(v instanceof Object[]))
					return null;
				Object ix = resolveValue(indexes[i], p, st);
				if (ix == null)
					return null;
				int index = TypeConverter.toInt(ix, st);
				Object[] array = (Object[]) v;
				v = index >= 1 && index <= array.length ? array[index - 1] : null;
			}
			return v;
		}
		default:
			throw DriverRegistry.newSqlException("Unsupported operator " + op, 270336);
		}
	}

	/**
	 * Arithmetic for the aggregates' running sums (1051) and averages (1054, divided exactly as
	 * a decimal).
	 */
	public static Object arithmeticOrCompare(int op, Object l, Object r) throws SQLException {
		// a running sum skips nulls: null plus x is x
		if (op == 1051 && (l == null || r == null))
			return l == null ? r : l;
		if (l == null || r == null)
			return null;
		if (op == 1054 && l instanceof Number && r instanceof Number && !isFloating((Number) l) && !isFloating((Number) r)) {
			// an average is exact: the sum is divided as a decimal, not as an integer
			BigDecimal y = toDecimal((Number) r);
			if (y.signum() == 0)
				return null;
			return toDecimal((Number) l).divide(y, Math.max(toDecimal((Number) l).scale(), 0) + 10, BigDecimal.ROUND_HALF_UP)
					.stripTrailingZeros();
		}
		return arithmetic(op, l, r, null);
	}

	private static Object arithmetic(int op, Object l, Object r, String st) throws SQLException {
		if (l instanceof Date && (op == 1051 || op == 1052) && !(r instanceof Date)) {
			// date plus or minus a number of days
			double days = toNumber(r, st).doubleValue();
			long millis = ((Date) l).getTime() + (long) ((op == 1051 ? days : -days) * 86400000L);
			if (l instanceof java.sql.Date)
				return new java.sql.Date(millis);
			if (l instanceof java.sql.Time)
				return new java.sql.Time(millis);
			return new java.sql.Timestamp(millis);
		}
		if (l instanceof Date && r instanceof Date && op == 1052)
			return Long.valueOf((((Date) l).getTime() - ((Date) r).getTime()) / 86400000L);
		if (op == 1051 && (isText(l) || isText(r)) && !(isNumeric(l, st) && isNumeric(r, st)))
			return TypeConverter.toStr(l, st).concat(TypeConverter.toStr(r, st));
		Number a = toNumber(l, st);
		Number b = toNumber(r, st);
		if (op == 1062)
			return integral(a) && integral(b) && !(a instanceof Long) && !(b instanceof Long)
					? (Object) Integer.valueOf(a.intValue() & b.intValue())
					: (Object) Long.valueOf(a.longValue() & b.longValue());
		if (isFloating(a) || isFloating(b)) {
			double x = a.doubleValue(), y = b.doubleValue();
			switch (op) {
			case 1051: return Double.valueOf(x + y);
			case 1052: return Double.valueOf(x - y);
			case 1053: return Double.valueOf(x * y);
			case 1054:
				if (y == 0)
					return null;
				return Double.valueOf(x / y);
			default:
				if (y == 0)
					return null;
				return Double.valueOf(x % y);
			}
		}
		if (integral(a) && integral(b)) {
			long x = a.longValue(), y = b.longValue();
			boolean wide = a instanceof Long || b instanceof Long;
			long v;
			switch (op) {
			case 1051: v = x + y; break;
			case 1052: v = x - y; break;
			case 1053: v = x * y; break;
			case 1054:
				if (y == 0)
					return null;
				v = x / y;
				break;
			default:
				if (y == 0)
					return null;
				v = x % y;
				break;
			}
			if (!wide && v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE)
				return Integer.valueOf((int) v);
			return Long.valueOf(v);
		}
		BigDecimal x = toDecimal(a), y = toDecimal(b);
		switch (op) {
		case 1051: return x.add(y);
		case 1052: return x.subtract(y);
		case 1053: return x.multiply(y);
		case 1054:
			if (y.signum() == 0)
				return null;
			return x.divide(y, Math.max(x.scale(), 0) + Math.max(y.scale(), 0) + 10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		default:
			if (y.signum() == 0)
				return null;
			return x.remainder(y);
		}
	}

	private static boolean isText(Object v) {
		return v instanceof String || v instanceof char[] || v instanceof Character;
	}

	private static boolean isNumeric(Object v, String st) {
		if (v instanceof Number)
			return true;
		try {
			new BigDecimal(TypeConverter.toStr(v, st).trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean integral(Number n) {
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte || n instanceof BigInteger;
	}

	private static boolean isFloating(Number n) {
		return n instanceof Double || n instanceof Float;
	}

	public static boolean isIntegral(Object value) {
		return value instanceof Number && integral((Number) value);
	}

	private static BigDecimal toDecimal(Number n) {
		if (n instanceof BigDecimal)
			return (BigDecimal) n;
		if (n instanceof BigInteger)
			return new BigDecimal((BigInteger) n);
		if (integral(n))
			return BigDecimal.valueOf(n.longValue());
		return BigDecimal.valueOf(n.doubleValue());
	}

	/** The number a value stands for; text is parsed, booleans are 1 and 0, dates their millis. */
	static Number toNumber(Object v, String st) throws SQLException {
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
		if (v instanceof Date)
			return Long.valueOf(((Date) v).getTime());
		String s = TypeConverter.toStr(v, st).trim();
		try {
			BigDecimal d = new BigDecimal(s);
			if (d.scale() <= 0 && d.precision() - d.scale() < 19) {
				long n = d.longValueExact();
				return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (Number) Integer.valueOf((int) n) : (Number) Long.valueOf(n);
			}
			return d;
		} catch (NumberFormatException e) {
			throw DriverRegistry.newSqlException("Can't convert '" + s + "' to a number.", 139264);
		} catch (ArithmeticException e) {
			return new BigDecimal(s);
		}
	}

	private static Boolean compareResult(int op, int c) {
		switch (op) {
		case 1031: return c > 0 ? Boolean.TRUE : Boolean.FALSE;
		case 1032: return c < 0 ? Boolean.TRUE : Boolean.FALSE;
		case 1033: return c >= 0 ? Boolean.TRUE : Boolean.FALSE;
		case 1034: return c <= 0 ? Boolean.TRUE : Boolean.FALSE;
		case 1035: return c != 0 ? Boolean.TRUE : Boolean.FALSE;
		default: return c == 0 ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	/**
	 * Orders two non-null values: numbers numerically, dates by time, text as text (ignoring
	 * case when asked), mixed pairs after converting the text side to the other side's kind.
	 */
	public static int compareValues(Object l, Object r, boolean ignoreCase, String st) throws SQLException {
		if (l instanceof Number && r instanceof Number)
			return compareNumbers((Number) l, (Number) r);
		if (l instanceof Date && r instanceof Date)
			return Long.compare(((Date) l).getTime(), ((Date) r).getTime());
		if (l instanceof Date || r instanceof Date) {
			Date a = l instanceof Date ? (Date) l : TypeConverter.toTimestamp(l, st, null);
			Date b = r instanceof Date ? (Date) r : TypeConverter.toTimestamp(r, st, null);
			return Long.compare(a.getTime(), b.getTime());
		}
		if (l instanceof Boolean || r instanceof Boolean) {
			boolean a = TypeConverter.toBooleanValue(l, st), b = TypeConverter.toBooleanValue(r, st);
			return a == b ? 0 : a ? 1 : -1;
		}
		if (l instanceof Number || r instanceof Number) {
			if (isNumeric(l, st) && isNumeric(r, st))
				return compareNumbers(toNumber(l, st), toNumber(r, st));
		}
		if (l instanceof byte[] && r instanceof byte[]) {
			byte[] a = (byte[]) l, b = (byte[]) r;
			for (int i = 0; i < a.length && i < b.length; i++)
				if (a[i] != b[i])
					return (a[i] & 0xff) - (b[i] & 0xff);
			return a.length - b.length;
		}
		String a = TypeConverter.toStr(l, st), b = TypeConverter.toStr(r, st);
		return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
	}

	private static int compareNumbers(Number a, Number b) {
		if (integral(a) && integral(b) && !(a instanceof BigInteger) && !(b instanceof BigInteger))
			return Long.compare(a.longValue(), b.longValue());
		if ((isFloating(a) || isFloating(b)) && (Double.isNaN(a.doubleValue()) || Double.isNaN(b.doubleValue())
				|| Double.isInfinite(a.doubleValue()) || Double.isInfinite(b.doubleValue())))
			return Double.compare(a.doubleValue(), b.doubleValue());
		return toDecimal(a).compareTo(toDecimal(b));
	}

	/**
	 * Compares two rows of equal length element by element: = and == need all pairs equal, <>
	 * any pair unequal, the orderings compare at the first unequal pair. A null in a pair makes
	 * the comparison false.
	 */
	public static Boolean compareArrays(int op, Object[] l, Object[] r, int p, String st) throws SQLException {
		if (l.length != r.length)
			throw DriverRegistry.newSqlException("Row values have different sizes.", 270336);
		for (int i = 0; i < l.length; i++) {
			Object a = resolveValue(l[i], p, st);
			Object b = resolveValue(r[i], p, st);
			if (a == null || b == null)
				return Boolean.FALSE;
			int c = compareValues(a, b, (p & 8) != 0, st);
			if (c != 0) {
				if (op == 1036 || op == 1037 || op == 1082)
					return Boolean.FALSE;
				return compareResult(op, c);
			}
		}
		return compareResult(op, 0);
	}

	// ---------------------------------------------------------------- JSON

	/**
	 * The JSON form of an operand: a JSON value as it is, text parsed as JSON. lenient parses
	 * with the extended options (custom objects).
	 */
	public static ExtendedValue toJsonValue(Object value, int p, String st, boolean lenient) throws SQLException {
		Object v = resolveValue(value, p, st);
		if (v == null || v instanceof ExtendedValue)
			return (ExtendedValue) v;
		return JsonParser.parseString(TypeConverter.toStr(v, st), lenient, false);
	}

	/**
	 * JSON access: 1101/1103 take a field (or, on an array, a 0-based item), 1105/1106 follow a
	 * path written {a,b,0}; 1103 and 1106 give the result as text.
	 */
	public static Object getProperty(int op, ExtendedValue json, Object key, int p, String st) throws SQLException {
		Object k = resolveValue(key, p, st);
		Object v = json;
		if (op == 1105 || op == 1106) {
			String path = TypeConverter.toStr(k, st).trim();
			if (path.startsWith("{") && path.endsWith("}"))
				path = path.substring(1, path.length() - 1);
			String[] steps = path.length() == 0 ? new String[0] : path.split(",");
			for (int i = 0; i < steps.length && v != null; i++)
				v = property(v, steps[i].trim());
		} else {
			v = property(v, k);
		}
		if ((op == 1103 || op == 1106) && v != null && !(v instanceof String))
			return v.toString();
		return v;
	}

	private static Object property(Object v, Object key) {
		if (v instanceof JsonNode)
			return ((JsonNode) v).getValue(String.valueOf(key), false);
		if (v instanceof JsonArray) {
			int index;
			try {
				index = key instanceof Number ? ((Number) key).intValue() : Integer.parseInt(String.valueOf(key));
			} catch (NumberFormatException e) {
				return null;
			}
			JsonArray array = (JsonArray) v;
			return index >= 0 && index < array.size() ? array.getItem(index) : null;
		}
		return null;
	}

	// ---------------------------------------------------------------- types and casts

	/** Resolves value and converts it to the SQL type. */
	public static Object castToType(int sqlType, Object value, int p, String st) throws SQLException {
		return convert(sqlType, resolveValue(value, p, st), p, st);
	}

	/**
	 * Converts a value to the Java form of an SQL type; null stays null and an unknown type
	 * leaves the value as it is.
	 */
	public static Object convert(int sqlType, Object value, int p, String st) throws SQLException {
		value = resolveValue(value, p, st);
		if (value == null)
			return null;
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
			return value instanceof String ? value : TypeConverter.toStr(value, st);
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			// long text is held as char[] (a Clob stays as it is)
			if (value instanceof char[] || (sqlType != Types.LONGVARCHAR && value instanceof java.sql.Clob))
				return value;
			return TypeConverter.toCharArray(value, st);
		case Types.TINYINT:
			return value instanceof Byte ? value : (Object) Byte.valueOf(TypeConverter.toByte(value, st));
		case Types.SMALLINT:
		case 1116:
			return value instanceof Short ? value : (Object) Short.valueOf(TypeConverter.toShort(value, st));
		case Types.INTEGER:
			return value instanceof Integer ? value : TypeConverter.toIntegerObject(value, st);
		case Types.BIGINT:
			return value instanceof Long ? value : TypeConverter.toLongObject(value, st);
		case Types.REAL:
			return value instanceof Float ? value : TypeConverter.toFloatObject(value, st);
		case Types.FLOAT:
		case Types.DOUBLE:
			return value instanceof Double ? value : TypeConverter.toDoubleObject(value, st, null);
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
			return value instanceof BigDecimal ? value : TypeConverter.toBigDecimal(value, st);
		case Types.BIT:
		case Types.BOOLEAN:
			return value instanceof Boolean ? value : TypeConverter.toBooleanObject(value, st);
		case Types.DATE:
			return value instanceof java.sql.Date ? value : TypeConverter.toSqlDate(value, st, null);
		case Types.TIME:
			return value instanceof java.sql.Time ? value : TypeConverter.toSqlTime(value, st, null);
		case Types.TIMESTAMP:
			return value instanceof java.sql.Timestamp ? value : TypeConverter.toTimestamp(value, st, null);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
		case 1113:
		case 1114:
		case 1117:
			return value instanceof byte[] ? value : TypeConverter.toByteArray(value, st);
		case 1115:
			return value instanceof Character ? value : TypeConverter.toCharacterObject(value);
		case 1132:
		case 1133:
			return value instanceof ExtendedValue ? value : toJsonValue(value, p, st, false);
		case Types.ARRAY:
			return value instanceof Object[] ? value : new Object[] { value };
		default:
			return value;
		}
	}

	/**
	 * Converts a value to an array typed by typeArgs ({elementType, precision, scale, ...,
	 * dimensions}): each element is converted to the element type; text in {a,b} or [a,b] form
	 * is split first. deep converts nested arrays too.
	 */
	public static Object[] convertToArray(int[] typeArgs, Object value, boolean deep, String st) throws SQLException {
		if (value == null)
			return null;
		if (value instanceof java.sql.Array)
			value = ((java.sql.Array) value).getArray();
		Object[] array;
		if (value instanceof Object[]) {
			array = (Object[]) value;
		} else if (value instanceof String) {
			String s = ((String) value).trim();
			if ((s.startsWith("{") && s.endsWith("}")) || (s.startsWith("[") && s.endsWith("]")))
				s = s.substring(1, s.length() - 1);
			array = s.length() == 0 ? new Object[0] : (Object[]) s.split(",");
			for (int i = 0; i < array.length; i++)
				array[i] = ((String) array[i]).trim();
		} else {
			array = new Object[] { value };
		}
		Object[] result = new Object[array.length];
		int elementType = typeArgs == null || typeArgs.length == 0 ? Types.OTHER : typeArgs[0];
		for (int i = 0; i < array.length; i++) {
			if (deep && array[i] instanceof Object[])
				result[i] = convertToArray(typeArgs, array[i], true, st);
			else
				result[i] = convert(elementType, array[i], 96, st);
		}
		return result;
	}

	/**
	 * The result type an operator fixes: BIT for predicates and logic (the parser accepts a
	 * condition only when its type is BIT or unknown), VARCHAR for
	 * concatenation and the JSON text operators; UNKNOWN when the operands decide.
	 */
	public static int normalizeType(int op) {
		switch (op) {
		case 1031: case 1032: case 1033: case 1034: case 1035: case 1036: case 1037:
		case 1041: case 1042: case 1043:
		case 1071: case 1072: case 1076: case 1077: case 1078:
		case 1081: case 1082: case 1083: case 1084:
			return Types.BIT;
		case 1061:
		case 1103:
		case 1106:
			return Types.VARCHAR;
		case 1101:
		case 1105:
			return 1132;
		default:
			return UNKNOWN;
		}
	}

	/**
	 * The type of op over operands of types t1 and t2: numeric promotion (DOUBLE, then DECIMAL,
	 * then BIGINT, then INTEGER), a date for date plus or minus a number, text for '+' on text.
	 */
	public static int commonType(int op, int t1, int t2) {
		int fixed = normalizeType(op);
		if (fixed != UNKNOWN)
			return fixed;
		if (t1 == UNKNOWN || t1 == Types.NULL)
			return t2;
		if (t2 == UNKNOWN || t2 == Types.NULL)
			return t1;
		if (op == 1051 || op == 1052) {
			if (isDateType(t1) && !isDateType(t2))
				return t1;
			if (op == 1052 && isDateType(t1) && isDateType(t2))
				return Types.BIGINT;
		}
		boolean n1 = JdbcValueConverter.isNumericType(t1), n2 = JdbcValueConverter.isNumericType(t2);
		if (n1 && n2) {
			if (t1 == Types.DOUBLE || t2 == Types.DOUBLE || t1 == Types.FLOAT || t2 == Types.FLOAT
					|| t1 == Types.REAL || t2 == Types.REAL)
				return Types.DOUBLE;
			if (t1 == Types.DECIMAL || t2 == Types.DECIMAL || t1 == Types.NUMERIC || t2 == Types.NUMERIC
					|| t1 == 1112 || t2 == 1112)
				return Types.DECIMAL;
			if (t1 == Types.BIGINT || t2 == Types.BIGINT)
				return Types.BIGINT;
			return Types.INTEGER;
		}
		if (op == 1051 && (isTextType(t1) || isTextType(t2)))
			return Types.VARCHAR;
		return n1 ? t1 : n2 ? t2 : t1;
	}

	private static boolean isDateType(int t) {
		return t == Types.DATE || t == Types.TIME || t == Types.TIMESTAMP;
	}

	private static boolean isTextType(int type) {
		return com.valsalia.sql.common.ColumnMeta.isTextType(type) && type != Types.BOOLEAN && type != UNKNOWN;
	}

	/**
	 * Binding strength of an operator, higher binds tighter; used to parenthesize operands when
	 * SQL text is written back.
	 */
	public static int precedenceOf(int op) {
		switch (op) {
		case 1043: return 1;
		case 1042: return 2;
		case 1041: return 3;
		case 1076: case 1077: return 4;
		case 1031: case 1032: case 1033: case 1034: case 1035: case 1036: case 1037:
		case 1071: case 1072: case 1078: case 1081: case 1082: case 1083: case 1084:
			return 5;
		case 1062: return 7;
		case 1061: return 8;
		case 1051: case 1052: return 9;
		case 1053: case 1054: case 1055: return 10;
		case 1101: case 1103: case 1105: case 1106: return 11;
		case 1057: case 1058: return 12;
		case 1026: return 13;
		case 1201: return 14;
		default: return 15;
		}
	}

	// ---------------------------------------------------------------- sizes

	/** The byte size of a value of a fixed-size type, or -1 for types whose values vary. */
	public static int fixedLength(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			return 1;
		case Types.SMALLINT:
		case 1116:
			return 2;
		case Types.INTEGER:
		case Types.REAL:
			return 4;
		case Types.BIGINT:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case 1112:
			return 8;
		case 1115:
			return 2;
		default:
			return -1;
		}
	}

	public static boolean isVariableLength(int sqlType) {
		return fixedLength(sqlType) < 0;
	}

	/**
	 * The largest size a value can take: a deferred value answers for itself, text and bytes by
	 * their length, other values by the size of their type. maxLength is handed on.
	 */
	public static int valueLength(Object value, int maxLength) throws SQLException {
		if (value == null)
			return 0;
		if (value instanceof DeferredValue)
			return ((DeferredValue) value).getLength(maxLength);
		if (value instanceof String)
			return ((String) value).length();
		if (value instanceof char[])
			return ((char[]) value).length;
		if (value instanceof byte[])
			return ((byte[]) value).length;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).precision() + 2;
		if (value instanceof Object[]) {
			int total = 0;
			Object[] values = (Object[]) value;
			for (int i = 0; i < values.length; i++)
				total += valueLength(values[i], maxLength) + 1;
			return total;
		}
		int length = fixedLength(JdbcValueConverter.inferSqlType(value));
		return length > 0 ? length : value.toString().length();
	}

	public static int lengthOfValue(int sqlType, Object value, int maxLength) throws SQLException {
		int length = fixedLength(sqlType);
		return length > 0 ? length : valueLength(value, maxLength);
	}

	/**
	 * The size of an operation's result over its operands: the fixed size of its type, else the
	 * sum of the operands' sizes for text (concatenation can hold all), else the largest.
	 */
	public static int totalLength(int sqlType, Object[] values, int maxLength, DeferredValue owner) throws SQLException {
		int length = fixedLength(sqlType);
		if (length > 0)
			return length;
		int sum = 0, max = 0;
		for (int i = 0; i < values.length; i++) {
			int l = valueLength(values[i], maxLength);
			sum += l;
			max = Math.max(max, l);
		}
		return com.valsalia.sql.common.ColumnMeta.isTextType(sqlType) ? sum : max;
	}

	/** The display width of a text, in characters. */
	public static int getDisplaySize(Object text, int maxLength) throws SQLException {
		int length = valueLength(text, maxLength);
		return maxLength > 0 && length > maxLength ? maxLength : length;
	}

	// ---------------------------------------------------------------- SQL text

	/**
	 * Appends the SQL text of a value: expressions as written, text quoted with doubled quotes,
	 * dates as JDBC escapes, rows in parentheses, bytes as X'..', null as NULL.
	 */
	public static StringBuffer appendValue(StringBuffer sb, Object value) {
		if (value == null)
			return sb.append("NULL");
		if (value instanceof DeferredValue)
			return ((DeferredValue) value).appendTo(sb);
		if (value instanceof String || value instanceof Character || value instanceof char[]) {
			String s = value instanceof char[] ? new String((char[]) value) : value.toString();
			sb.append('\'');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\'')
					sb.append('\'');
				sb.append(c);
			}
			return sb.append('\'');
		}
		if (value instanceof java.sql.Timestamp)
			return sb.append("{ts '").append(value).append("'}");
		if (value instanceof java.sql.Time)
			return sb.append("{t '").append(value).append("'}");
		if (value instanceof java.sql.Date)
			return sb.append("{d '").append(value).append("'}");
		if (value instanceof Date)
			return sb.append("{ts '").append(new java.sql.Timestamp(((Date) value).getTime())).append("'}");
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			sb.append("X'");
			for (int i = 0; i < bytes.length; i++) {
				sb.append(Character.forDigit((bytes[i] >> 4) & 15, 16));
				sb.append(Character.forDigit(bytes[i] & 15, 16));
			}
			return sb.append('\'');
		}
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			sb.append('(');
			appendList(sb, values, 0, values.length);
			return sb.append(')');
		}
		if (value instanceof ObjectList) {
			Object[] values = ((ObjectList) value).toArray();
			return appendList(sb, values, 0, values.length);
		}
		if (value instanceof Boolean)
			return sb.append(((Boolean) value).booleanValue() ? "TRUE" : "FALSE");
		return sb.append(value.toString());
	}

	/**
	 * Appends the short, readable form of a value (toString of expressions); quote puts text in
	 * quotes.
	 */
	public static StringBuffer appendFormatted(StringBuffer sb, Object value, boolean quote) {
		if (value instanceof DeferredValue || value instanceof DottedName)
			return sb.append(value.toString());
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			sb.append('(');
			appendQuotedList(sb, values, 0, values.length);
			return sb.append(')');
		}
		if (!quote && value instanceof String)
			return sb.append((String) value);
		return appendValue(sb, value);
	}

	/** Appends count values from offset, comma-separated, in their SQL text form. */
	public static StringBuffer appendList(StringBuffer sb, Object[] values, int offset, int count) {
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(',');
			appendValue(sb, values[offset + i]);
		}
		return sb;
	}

	/** Appends count values from offset, comma-separated, in their readable form. */
	public static StringBuffer appendQuotedList(StringBuffer sb, Object[] values, int offset, int count) {
		for (int i = 0; i < count; i++) {
			if (i > 0)
				sb.append(',');
			appendFormatted(sb, values[offset + i], true);
		}
		return sb;
	}

	public static String toSqlString(Object value) {
		return appendValue(new StringBuffer(), value).toString();
	}
}
