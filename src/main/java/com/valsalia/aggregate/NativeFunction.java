/*
 * The built-in scalar functions of SQL. A call holds a function id and its argument expressions;
 * evaluation resolves the arguments for the current row and computes the result. Most functions
 * are found by name (create); CAST, TRIM, CASE and the ODBC escapes {d ...}, {t ...}, {ts ...},
 * {escape ...} have factories of their own. Context functions (RECNO, RECCOUNT, ALIAS, ROWID,
 * SCHEMA, DATABASE, NEXTVAL, CURRVAL, ISEMPTY, ENV) need a table, a schema, a connection or an
 * environment, which the statement binds through bindObject/bindValue before evaluation.
 * Ids fixed by the callers: -2 CASE, 66 RECNO, 67 SCHEMA, 68 UPPER, 69 LOWER, 74 ROWID,
 * 90 ALIAS, 91 RECCOUNT, 103 VALUES, 107 DATABASE, 149 NEXTVAL, 150 CURRVAL, 186 ISEMPTY,
 * 238 ENV, 244 JSON_SET (set a JSON path), 246 ARRAY_SET (set an array element).
 */
package com.valsalia.aggregate;

import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.json.JsonArray;
import com.valsalia.json.JsonNode;
import com.valsalia.sql.AbstractMetaData;
import com.valsalia.sql.ColumnValueSource;
import com.valsalia.sql.CursorUtil;
import com.valsalia.sql.SqlDataType;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlValueHolder;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeFunction implements DeferredValue, Serializable {

	private static final int UNKNOWN = -80298029;

	/** Names by id (the first name registered for an id is the one written back). */
	private static final String[] names = new String[251];
	/** Result type by id; UNKNOWN takes the type of the first argument. */
	private static final int[] resultTypes = new int[251];
	/** By name: {id, fewest arguments, most arguments (-1 for any number)}. */
	private static final Map<String, int[]> ids = new HashMap<String, int[]>();

	private static void define(int id, String name, int min, int max, int type) {
		if (names[id] == null)
			names[id] = name;
		resultTypes[id] = type;
		ids.put(name, new int[] { id, min, max });
	}

	static {
		// numeric
		define(1, "ABS", 1, 1, UNKNOWN);
		define(2, "ACOS", 1, 1, Types.DOUBLE);
		define(3, "ASIN", 1, 1, Types.DOUBLE);
		define(4, "ATAN", 1, 1, Types.DOUBLE);
		define(5, "ATAN2", 2, 2, Types.DOUBLE);
		define(6, "CEILING", 1, 1, UNKNOWN);
		define(6, "CEIL", 1, 1, UNKNOWN);
		define(7, "COS", 1, 1, Types.DOUBLE);
		define(8, "COT", 1, 1, Types.DOUBLE);
		define(9, "DEGREES", 1, 1, Types.DOUBLE);
		define(10, "EXP", 1, 1, Types.DOUBLE);
		define(11, "FLOOR", 1, 1, UNKNOWN);
		define(12, "LOG", 1, 2, Types.DOUBLE);
		define(12, "LN", 1, 1, Types.DOUBLE);
		define(13, "LOG10", 1, 1, Types.DOUBLE);
		define(14, "MOD", 2, 2, UNKNOWN);
		define(15, "PI", 0, 0, Types.DOUBLE);
		define(16, "POWER", 2, 2, Types.DOUBLE);
		define(16, "POW", 2, 2, Types.DOUBLE);
		define(17, "RADIANS", 1, 1, Types.DOUBLE);
		define(18, "RAND", 0, 1, Types.DOUBLE);
		define(19, "ROUND", 1, 2, UNKNOWN);
		define(20, "SIGN", 1, 1, Types.INTEGER);
		define(21, "SIN", 1, 1, Types.DOUBLE);
		define(22, "SQRT", 1, 1, Types.DOUBLE);
		define(23, "TAN", 1, 1, Types.DOUBLE);
		define(24, "TRUNCATE", 1, 2, UNKNOWN);
		define(24, "TRUNC", 1, 2, UNKNOWN);
		// text
		define(30, "ASCII", 1, 1, Types.INTEGER);
		define(31, "CHAR", 1, -1, Types.VARCHAR);
		define(31, "CHR", 1, 1, Types.VARCHAR);
		define(32, "CONCAT", 1, -1, Types.VARCHAR);
		define(33, "INSERT", 4, 4, Types.VARCHAR);
		define(34, "LEFT", 2, 2, Types.VARCHAR);
		define(35, "LENGTH", 1, 1, Types.INTEGER);
		define(35, "LEN", 1, 1, Types.INTEGER);
		define(36, "LOCATE", 2, 3, Types.INTEGER);
		define(37, "LTRIM", 1, 1, Types.VARCHAR);
		define(38, "REPEAT", 2, 2, Types.VARCHAR);
		define(38, "REPLICATE", 2, 2, Types.VARCHAR);
		define(39, "REPLACE", 2, 3, Types.VARCHAR);
		define(40, "RIGHT", 2, 2, Types.VARCHAR);
		define(41, "RTRIM", 1, 1, Types.VARCHAR);
		define(42, "SPACE", 1, 1, Types.VARCHAR);
		define(43, "SUBSTRING", 2, 3, Types.VARCHAR);
		define(43, "SUBSTR", 2, 3, Types.VARCHAR);
		define(43, "MID", 2, 3, Types.VARCHAR);
		define(44, "LPAD", 2, 3, Types.VARCHAR);
		define(45, "RPAD", 2, 3, Types.VARCHAR);
		define(46, "REVERSE", 1, 1, Types.VARCHAR);
		define(47, "INSTR", 2, 2, Types.INTEGER);
		define(48, "POSITION", 2, 2, Types.INTEGER);
		define(49, "OCTET_LENGTH", 1, 1, Types.INTEGER);
		define(50, "TRIM", 1, 3, Types.VARCHAR);
		define(51, "INITCAP", 1, 1, Types.VARCHAR);
		define(52, "CONCAT_WS", 2, -1, Types.VARCHAR);
		define(68, "UPPER", 1, 1, Types.VARCHAR);
		define(68, "UCASE", 1, 1, Types.VARCHAR);
		define(69, "LOWER", 1, 1, Types.VARCHAR);
		define(69, "LCASE", 1, 1, Types.VARCHAR);
		define(53, "CHAR_LENGTH", 1, 1, Types.INTEGER);
		define(53, "CHARACTER_LENGTH", 1, 1, Types.INTEGER);
		// VALUES(expr): the value of its argument for the row at hand
		define(103, "VALUES", 1, 1, UNKNOWN);
		// date and time
		define(110, "NOW", 0, 0, Types.TIMESTAMP);
		define(110, "CURRENT_TIMESTAMP", 0, 0, Types.TIMESTAMP);
		define(110, "SYSDATE", 0, 0, Types.TIMESTAMP);
		define(110, "GETDATE", 0, 0, Types.TIMESTAMP);
		define(111, "CURDATE", 0, 0, Types.DATE);
		define(111, "CURRENT_DATE", 0, 0, Types.DATE);
		define(112, "CURTIME", 0, 0, Types.TIME);
		define(112, "CURRENT_TIME", 0, 0, Types.TIME);
		define(113, "YEAR", 1, 1, Types.INTEGER);
		define(114, "MONTH", 1, 1, Types.INTEGER);
		define(115, "DAYOFMONTH", 1, 1, Types.INTEGER);
		define(115, "DAY", 1, 1, Types.INTEGER);
		define(116, "HOUR", 1, 1, Types.INTEGER);
		define(117, "MINUTE", 1, 1, Types.INTEGER);
		define(118, "SECOND", 1, 1, Types.INTEGER);
		define(119, "DAYOFWEEK", 1, 1, Types.INTEGER);
		define(120, "DAYOFYEAR", 1, 1, Types.INTEGER);
		define(121, "WEEK", 1, 1, Types.INTEGER);
		define(122, "QUARTER", 1, 1, Types.INTEGER);
		define(123, "DAYNAME", 1, 1, Types.VARCHAR);
		define(124, "MONTHNAME", 1, 1, Types.VARCHAR);
		define(125, "TIMESTAMPADD", 3, 3, Types.TIMESTAMP);
		define(125, "DATEADD", 3, 3, Types.TIMESTAMP);
		define(126, "TIMESTAMPDIFF", 3, 3, Types.BIGINT);
		define(126, "DATEDIFF", 2, 3, Types.BIGINT);
		define(127, "EXTRACT", 2, 2, Types.INTEGER);
		define(128, "DATE", 1, 1, Types.DATE);
		// null handling, conditions and conversion
		define(130, "COALESCE", 1, -1, UNKNOWN);
		define(131, "IFNULL", 2, 2, UNKNOWN);
		define(131, "NVL", 2, 2, UNKNOWN);
		define(131, "ISNULL", 2, 2, UNKNOWN);
		define(132, "NULLIF", 2, 2, UNKNOWN);
		define(133, "IIF", 3, 3, UNKNOWN);
		define(133, "IF", 3, 3, UNKNOWN);
		define(134, "GREATEST", 1, -1, UNKNOWN);
		define(135, "LEAST", 1, -1, UNKNOWN);
		// MAX and MIN with two or more arguments (the aggregates take one)
		define(134, "MAX", 2, -1, UNKNOWN);
		define(135, "MIN", 2, -1, UNKNOWN);
		define(136, "CAST", 4, 4, UNKNOWN);
		define(137, "CONVERT", 2, 2, UNKNOWN);
		define(140, "ARRAY", 0, -1, Types.ARRAY);
		// context functions
		define(66, "RECNO", 0, 1, Types.INTEGER);
		define(67, "SCHEMA", 0, 0, Types.VARCHAR);
		define(67, "CURRENT_SCHEMA", 0, 0, Types.VARCHAR);
		define(74, "ROWID", 0, 1, Types.INTEGER);
		define(90, "ALIAS", 0, 1, Types.VARCHAR);
		define(91, "RECCOUNT", 0, 1, Types.INTEGER);
		define(107, "DATABASE", 0, 0, Types.VARCHAR);
		define(107, "CATALOG", 0, 0, Types.VARCHAR);
		define(107, "CURRENT_CATALOG", 0, 0, Types.VARCHAR);
		define(149, "NEXTVAL", 1, 1, Types.BIGINT);
		define(150, "CURRVAL", 1, 2, Types.BIGINT);
		define(186, "ISEMPTY", 1, 1, Types.BIT);
		define(238, "ENV", 0, 1, Types.VARCHAR);
		define(244, "JSON_SET", 3, 3, 1132);
		define(246, "ARRAY_SET", 2, 2, Types.ARRAY);
	}

	private int functionId;
	private Object[] parameters;
	/** The table, connection or environment a context function was bound to. */
	private transient Object bound;
	private transient boolean valueBound;

	public NativeFunction(int functionId, Object[] parameters) {
		this.functionId = functionId;
		this.parameters = parameters;
	}

	// ---------------------------------------------------------------- factories

	/**
	 * A call of the named function; an unknown name or a wrong argument count is an error.
	 */
	public static NativeFunction create(String name, Object[] args) throws SQLException {
		int[] id = ids.get(name.toUpperCase(Locale.ENGLISH));
		if (id == null)
			throw DriverRegistry.newSqlException("Unknown function: " + name, 270336);
		int n = args == null ? 0 : args.length;
		if (n < id[1] || (id[2] >= 0 && n > id[2]))
			throw DriverRegistry.newSqlException("Wrong number of arguments for function " + name + ": " + n, 270336);
		// TIMESTAMPADD(SQL_TSI_DAY, ..) and CONVERT(x, SQL_INTEGER) name their unit or type with an
		// identifier, as EXTRACT does
		int named = id[0] == 137 ? 1 : 0;
		if ((id[0] == 125 || id[0] == 126 || id[0] == 137) && n == id[2] && args[named] instanceof Cell)
			args[named] = ((Cell) args[named]).getSource().toString();
		return new NativeFunction(id[0], args);
	}

	/**
	 * The keyword forms name(a IN b), name(a FROM b): POSITION, SUBSTRING, EXTRACT and the like.
	 */
	public static NativeFunction create(String name, Object a, Object b) throws SQLException {
		return create(name, new Object[] { fieldName(name, a), b });
	}

	/** The forms name(a FROM b FOR c) and name(a FROM b USING unit). */
	public static NativeFunction create(String name, Object a, Object b, Object c) throws SQLException {
		if (c instanceof String && name.equalsIgnoreCase("SUBSTRING") && !(b instanceof String))
			return create(name, new Object[] { a, b });
		return create(name, new Object[] { fieldName(name, a), b, c });
	}

	/** EXTRACT(YEAR FROM d) names its field with an identifier, which is taken as text. */
	private static Object fieldName(String name, Object a) {
		if (name.equalsIgnoreCase("EXTRACT") && a instanceof Cell)
			return ((Cell) a).getSource().toString();
		return a;
	}

	/**
	 * CAST(operand AS typeName[(precision[, scale])]); an unknown type name is an error.
	 */
	public static NativeFunction cast(Object operand, String typeName, int precision, int scale) throws SQLException {
		int type = typeOf(typeName);
		if (type == UNKNOWN)
			throw DriverRegistry.newSqlException("Unknown data type in CAST: " + typeName, 270336);
		return new NativeFunction(136, new Object[] { operand, Integer.valueOf(type), Integer.valueOf(precision),
				Integer.valueOf(scale) });
	}

	private static int typeOf(String typeName) {
		String name = typeName.toUpperCase(Locale.ENGLISH);
		if (name.startsWith("SQL_"))
			name = name.substring(4);
		if (name.equals("SIGNED") || name.equals("LONG"))
			return Types.BIGINT;
		if (name.equals("UNSIGNED"))
			return Types.BIGINT;
		int[] kind = SqlDataType.lookupType(name);
		return kind == null ? UNKNOWN : kind[1];
	}

	/** TRIM([LEADING|TRAILING|BOTH] [chars] FROM operand). */
	public static NativeFunction trim(Object operand, String chars, String side) {
		return new NativeFunction(50, new Object[] { operand, chars, side });
	}

	/**
	 * The escape {name value}: d, t and ts give a date, time or timestamp literal, escape a
	 * character, fn and oj their content, v a reference to the column the string names.
	 */
	public static Object fromName(String name, Object value) throws SQLException {
		String n = name.toLowerCase(Locale.ENGLISH);
		if (n.equals("fn") || n.equals("oj"))
			return value;
		if (n.equals("escape")) {
			String s = TypeConverter.toStr(value, null);
			if (s == null || s.length() != 1)
				throw DriverRegistry.newSqlException("Syntax Error: {escape 'escape-character'} needs one character", 270336);
			return Character.valueOf(s.charAt(0));
		}
		if (n.equals("v"))
			return new Cell(TypeConverter.toStr(value, null));
		if (SqlOps.hasUnresolvedParam(value)) {
			int type = n.equals("d") || n.equals("date") ? Types.DATE
					: n.equals("t") || n.equals("time") ? Types.TIME : Types.TIMESTAMP;
			return new NativeFunction(136, new Object[] { value, Integer.valueOf(type), Constants.ZERO, Constants.ZERO });
		}
		if (n.equals("d") || n.equals("date"))
			return TypeConverter.toSqlDate(value, null, null);
		if (n.equals("t") || n.equals("time"))
			return TypeConverter.toSqlTime(value, null, null);
		if (n.equals("ts") || n.equals("timestamp"))
			return TypeConverter.toTimestamp(value, null, null);
		throw DriverRegistry.newSqlException("Syntax Error: unknown escape {" + name + " ...}", 270336);
	}

	/**
	 * value::type (or value followed by a type name) casts to that type; any other modifier
	 * leaves the value as it is.
	 */
	public static Object applyModifier(Object value, String modifier) throws SQLException {
		int type = typeOf(modifier);
		if (type == UNKNOWN)
			return value;
		if (!SqlOps.hasUnresolvedParam(value))
			return SqlOps.convert(type, value, 96, null);
		return new NativeFunction(136, new Object[] { value, Integer.valueOf(type), Constants.ZERO, Constants.ZERO });
	}

	/** Functions that need a table, connection or environment bound before they evaluate. */
	public static boolean isContextFunction(NativeFunction f) {
		switch (f.functionId) {
		case 66: case 67: case 74: case 90: case 91: case 107: case 149: case 150: case 186: case 238:
			return true;
		default:
			return false;
		}
	}

	public static boolean isDeferred(NativeFunction f) {
		return isContextFunction(f);
	}

	/**
	 * Functions without a column in them whose value still changes from row to row (RAND), so
	 * they are evaluated against the rows of the first table.
	 */
	public static boolean isNullFunction(NativeFunction f) {
		return f.functionId == 18;
	}

	// ---------------------------------------------------------------- members

	public int getFunctionId() {
		return functionId;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public Object getParameter(int i) {
		return parameters == null || i >= parameters.length ? null : parameters[i];
	}

	public void setParameter(int i, Object value) {
		parameters[i] = value;
	}

	public void addArgument(Object value) {
		if (parameters == null) {
			parameters = new Object[] { value };
		} else {
			Object[] p = new Object[parameters.length + 1];
			System.arraycopy(parameters, 0, p, 0, parameters.length);
			p[parameters.length] = value;
			parameters = p;
		}
	}

	/** Binds the table, sequence, connection or environment a context function reads. */
	public void bindObject(Object object) {
		bound = object;
		valueBound = false;
	}

	/** Binds the value a context function returns as it is (SCHEMA, DATABASE). */
	public void bindValue(Object value) {
		bound = value;
		valueBound = true;
	}

	/** The bound connection or table, for the functions CursorUtil implements. */
	public Object getDatabase() {
		return bound;
	}

	public String getName() {
		return functionId >= 0 && functionId < names.length && names[functionId] != null ? names[functionId] : "CASE";
	}

	// ---------------------------------------------------------------- evaluation

	public Object evaluate(int p, String st) throws SQLException {
		switch (functionId) {
		case -2:
			return evaluateCase(p, st);
		case 130: {
			for (int i = 0; i < parameters.length; i++) {
				Object v = SqlOps.resolveValue(parameters[i], p, st);
				if (v != null)
					return v;
			}
			return null;
		}
		case 131: {
			Object v = SqlOps.resolveValue(parameters[0], p, st);
			return v != null ? v : SqlOps.resolveValue(parameters[1], p, st);
		}
		case 133:
			return SqlOps.asBoolean(parameters[0], p, st) ? SqlOps.resolveValue(parameters[1], p, st)
					: SqlOps.resolveValue(parameters[2], p, st);
		case 136:
			return evaluateCast(SqlOps.resolveValue(parameters[0], p, st), p, st);
		case 66: case 67: case 74: case 90: case 91: case 107: case 149: case 150: case 186: case 238:
			return evaluateContext(p, st);
		case 244:
			return setJsonPath(p, st);
		case 246:
			return setArrayElement(p, st);
		}
		Object[] args = parameters == null ? new Object[0] : SqlOps.mapArray(parameters, p, st);
		return compute(functionId, args, p, st);
	}

	/**
	 * CASE: slot 0 holds the operand of a simple CASE (null for a searched CASE), then WHEN and
	 * THEN expressions in pairs, then an optional ELSE expression.
	 */
	private Object evaluateCase(int p, String st) throws SQLException {
		Object operand = parameters[0] == null ? null : SqlOps.resolveValue(parameters[0], p, st);
		int i = 1;
		for (; i + 1 < parameters.length; i += 2) {
			boolean hit;
			if (parameters[0] == null) {
				hit = SqlOps.asBoolean(parameters[i], p, st);
			} else {
				Object when = SqlOps.resolveValue(parameters[i], p, st);
				hit = operand != null && when != null && SqlOps.compareValues(operand, when, (p & 8) != 0, st) == 0;
			}
			if (hit)
				return SqlOps.resolveValue(parameters[i + 1], p, st);
		}
		return i < parameters.length ? SqlOps.resolveValue(parameters[i], p, st) : null;
	}

	private Object evaluateCast(Object v, int p, String st) throws SQLException {
		int type = ((Number) parameters[1]).intValue();
		int precision = ((Number) parameters[2]).intValue();
		int scale = ((Number) parameters[3]).intValue();
		Object r = SqlOps.convert(type, v, p, st);
		if (r instanceof String && precision > 0 && ((String) r).length() > precision)
			r = ((String) r).substring(0, precision);
		else if (r instanceof BigDecimal && (type == Types.DECIMAL || type == Types.NUMERIC) && precision > 0)
			r = ((BigDecimal) r).setScale(scale, BigDecimal.ROUND_HALF_UP);
		return r;
	}

	private Object evaluateContext(int p, String st) throws SQLException {
		if (valueBound)
			return bound;
		Object source = bound != null ? bound : getParameter(0);
		switch (functionId) {
		case 66:
		case 74:
			if (source instanceof ColumnValueSource)
				return Integer.valueOf(((ColumnValueSource) source).getIndex());
			break;
		case 90:
			if (source instanceof AbstractMetaData)
				return ((AbstractMetaData) source).appendTo(new StringBuffer()).toString();
			break;
		case 91:
			if (source instanceof AbstractMetaData)
				return Integer.valueOf(((AbstractMetaData) source).getCount(true));
			break;
		case 149:
		case 150:
			if (bound instanceof DeferredValue)
				return ((DeferredValue) bound).evaluate(p, st);
			if (bound != null)
				return CursorUtil.lookupTableValue(this);
			break;
		case 186:
			if (bound != null)
				return CursorUtil.checkTable(this);
			break;
		case 238:
			if (bound instanceof Map) {
				Object key = SqlOps.resolveValue(getParameter(0), p, st);
				return key == null ? bound.toString() : ((Map<?, ?>) bound).get(key.toString());
			}
			return bound == null ? null : bound.toString();
		}
		throw DriverRegistry.newSqlException("Function " + getName() + " isn't bound to a table or connection.", 212992);
	}

	/** JSON_SET(target, '{a,b}', value): a copy of the JSON target with the path set. */
	private Object setJsonPath(int p, String st) throws SQLException {
		ExtendedValue json = SqlOps.toJsonValue(parameters[0], p, st, false);
		if (json == null)
			return null;
		json = (ExtendedValue) TypeConverter.copyValueDeep(json);
		String path = TypeConverter.toStr(SqlOps.resolveValue(parameters[1], p, st), st).trim();
		if (path.startsWith("{") && path.endsWith("}"))
			path = path.substring(1, path.length() - 1);
		String[] chain = path.split(",");
		for (int i = 0; i < chain.length; i++)
			chain[i] = chain[i].trim();
		Object value = SqlOps.resolveValue(parameters[2], p, st);
		Object result = setProperty(json, value, chain, 0, true, p, st);
		if (result == Constants.NO_VALUE)
			throw DriverRegistry.newSqlException("Can't set " + path + " in " + json, 213250);
		return json;
	}

	/** ARRAY_SET(target[i]..., value): a copy of the array with the element set. */
	private Object setArrayElement(int p, String st) throws SQLException {
		BinaryOperation target = (BinaryOperation) parameters[0];
		Object base = SqlOps.resolveValue(target.left, p, st);
		Object[] indexes = (Object[]) target.right;
		Object value = SqlOps.resolveValue(parameters[1], p, st);
		Object[] array = base instanceof Object[] ? ((Object[]) base).clone() : new Object[0];
		Object[] current = array;
		Object[] parent = null;
		int parentIndex = 0;
		for (int i = 0; i < indexes.length; i++) {
			int index = TypeConverter.toInt(SqlOps.resolveValue(indexes[i], p, st), st);
			if (index < 1)
				throw DriverRegistry.newSqlException("Invalid array index " + index, 213250);
			if (index > current.length) {
				Object[] grown = new Object[index];
				System.arraycopy(current, 0, grown, 0, current.length);
				if (current == array)
					array = grown;
				else
					parent[parentIndex] = grown;
				current = grown;
			}
			if (i == indexes.length - 1) {
				current[index - 1] = value;
			} else {
				Object next = current[index - 1] instanceof Object[] ? ((Object[]) current[index - 1]).clone() : new Object[0];
				current[index - 1] = next;
				parent = current;
				parentIndex = index - 1;
				current = (Object[]) next;
			}
		}
		return array;
	}

	/**
	 * Sets the property chain[offset..] of a JSON value to newValue; missing objects on the way
	 * are created when create is true. Returns the value set, or Constants.NO_VALUE when the chain
	 * can't be followed.
	 */
	public static Object setProperty(Object v, Object newValue, String[] chain, int offset, boolean create, int p, String st)
			throws SQLException {
		for (int i = offset; i < chain.length; i++) {
			String key = chain[i];
			boolean last = i == chain.length - 1;
			if (v instanceof JsonNode) {
				JsonNode node = (JsonNode) v;
				if (last) {
					node.put(key, newValue, false);
					return newValue;
				}
				Object next = node.getValue(key, false);
				if (next == null) {
					if (!create)
						return Constants.NO_VALUE;
					next = new com.valsalia.json.JsonObject();
				}
				// put again, so the node drops the text it cached for the old content
				node.put(key, next, false);
				v = next;
			} else if (v instanceof JsonArray) {
				JsonArray array = (JsonArray) v;
				int index;
				try {
					index = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					return Constants.NO_VALUE;
				}
				if (index < 0 || index > array.size())
					return Constants.NO_VALUE;
				if (last) {
					if (index == array.size())
						array.insertItem(index, newValue);
					else
						array.setItem(index, newValue);
					return newValue;
				}
				v = index < array.size() ? array.getItem(index) : null;
				if (v != null)
					array.setItem(index, v);
			} else {
				return Constants.NO_VALUE;
			}
		}
		return Constants.NO_VALUE;
	}

	private static Object compute(int id, Object[] a, int p, String st) throws SQLException {
		// every scalar function but those handled above gives null for a null argument
		for (int i = 0; i < a.length; i++)
			if (a[i] == null && id != 32 && id != 52 && id != 132 && id != 134 && id != 135 && id != 140 && id != 31)
				return null;
		switch (id) {
		// numeric
		case 1: {
			Number n = SqlOps.toNumber(a[0], st);
			return SqlOps.compareValues(n, Constants.ZERO, false, st) < 0 ? SqlOps.applyUnary(1058, n) : n;
		}
		case 2: return Double.valueOf(Math.acos(d(a[0], st)));
		case 3: return Double.valueOf(Math.asin(d(a[0], st)));
		case 4: return Double.valueOf(Math.atan(d(a[0], st)));
		case 5: return Double.valueOf(Math.atan2(d(a[0], st), d(a[1], st)));
		case 6:
		case 11: {
			Number n = SqlOps.toNumber(a[0], st);
			if (SqlOps.isIntegral(n))
				return n;
			if (n instanceof BigDecimal)
				return ((BigDecimal) n).setScale(0, id == 6 ? BigDecimal.ROUND_CEILING : BigDecimal.ROUND_FLOOR);
			return Double.valueOf(id == 6 ? Math.ceil(n.doubleValue()) : Math.floor(n.doubleValue()));
		}
		case 7: return Double.valueOf(Math.cos(d(a[0], st)));
		case 8: return Double.valueOf(1.0 / Math.tan(d(a[0], st)));
		case 9: return Double.valueOf(Math.toDegrees(d(a[0], st)));
		case 10: return Double.valueOf(Math.exp(d(a[0], st)));
		case 12:
			if (a.length == 2)
				return Double.valueOf(Math.log(d(a[1], st)) / Math.log(d(a[0], st)));
			return Double.valueOf(Math.log(d(a[0], st)));
		case 13: return Double.valueOf(Math.log10(d(a[0], st)));
		case 14: return SqlOps.arithmeticOrCompare(1055, SqlOps.toNumber(a[0], st), SqlOps.toNumber(a[1], st));
		case 15: return Double.valueOf(Math.PI);
		case 16: return Double.valueOf(Math.pow(d(a[0], st), d(a[1], st)));
		case 17: return Double.valueOf(Math.toRadians(d(a[0], st)));
		case 18:
			return Double.valueOf(a.length == 1 ? new java.util.Random(TypeConverter.toLong(a[0], st)).nextDouble() : Math.random());
		case 19:
		case 24: {
			Number n = SqlOps.toNumber(a[0], st);
			int places = a.length > 1 ? TypeConverter.toInt(a[1], st) : 0;
			int mode = id == 19 ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN;
			if (SqlOps.isIntegral(n) && places >= 0)
				return n;
			BigDecimal b = n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
			b = b.setScale(places, mode);
			if (n instanceof Double || n instanceof Float)
				return Double.valueOf(b.doubleValue());
			return b;
		}
		case 20: return Integer.valueOf(SqlOps.compareValues(SqlOps.toNumber(a[0], st), Constants.ZERO, false, st) < 0 ? -1
				: SqlOps.compareValues(SqlOps.toNumber(a[0], st), Constants.ZERO, false, st) > 0 ? 1 : 0);
		case 21: return Double.valueOf(Math.sin(d(a[0], st)));
		case 22: return Double.valueOf(Math.sqrt(d(a[0], st)));
		case 23: return Double.valueOf(Math.tan(d(a[0], st)));
		// text
		case 30: {
			String s = s(a[0], st);
			return s.length() == 0 ? null : Integer.valueOf(s.charAt(0));
		}
		case 31: {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < a.length; i++)
				if (a[i] != null)
					sb.append((char) TypeConverter.toInt(a[i], st));
			return sb.toString();
		}
		case 32: {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < a.length; i++)
				if (a[i] != null)
					sb.append(s(a[i], st));
			return sb.toString();
		}
		case 52: {
			if (a[0] == null)
				return null;
			String sep = s(a[0], st);
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i < a.length; i++) {
				if (a[i] == null)
					continue;
				if (sb.length() > 0)
					sb.append(sep);
				sb.append(s(a[i], st));
			}
			return sb.toString();
		}
		case 33: {
			String s = s(a[0], st);
			int start = Math.max(TypeConverter.toInt(a[1], st), 1) - 1;
			int len = Math.max(TypeConverter.toInt(a[2], st), 0);
			if (start > s.length())
				return s;
			return s.substring(0, start) + s(a[3], st) + s.substring(Math.min(s.length(), start + len));
		}
		case 34: {
			String s = s(a[0], st);
			int n = Math.max(TypeConverter.toInt(a[1], st), 0);
			return n >= s.length() ? s : s.substring(0, n);
		}
		case 40: {
			String s = s(a[0], st);
			int n = Math.max(TypeConverter.toInt(a[1], st), 0);
			return n >= s.length() ? s : s.substring(s.length() - n);
		}
		case 35:
		case 53:
			return Integer.valueOf(s(a[0], st).length());
		case 103:
			return a[0];
		case 49:
			return Integer.valueOf(a[0] instanceof byte[] ? ((byte[]) a[0]).length : TypeConverter.toByteArray(a[0], st).length);
		case 36: {
			// LOCATE(search, text[, start])
			String search = s(a[0], st), s = s(a[1], st);
			int from = a.length > 2 ? Math.max(TypeConverter.toInt(a[2], st), 1) - 1 : 0;
			return Integer.valueOf(s.indexOf(search, from) + 1);
		}
		case 47:
			// INSTR(text, search)
			return Integer.valueOf(s(a[0], st).indexOf(s(a[1], st)) + 1);
		case 48:
			// POSITION(search IN text)
			return Integer.valueOf(s(a[1], st).indexOf(s(a[0], st)) + 1);
		case 37: return trimText(s(a[0], st), " ", true, false);
		case 41: return trimText(s(a[0], st), " ", false, true);
		case 50: {
			String side = a.length > 2 ? s(a[2], st).toUpperCase(Locale.ENGLISH) : "BOTH";
			String chars = a.length > 1 ? s(a[1], st) : " ";
			return trimText(s(a[0], st), chars, !side.equals("TRAILING"), !side.equals("LEADING"));
		}
		case 38: {
			String s = s(a[0], st);
			int n = TypeConverter.toInt(a[1], st);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < n; i++)
				sb.append(s);
			return sb.toString();
		}
		case 39: {
			String s = s(a[0], st), from = s(a[1], st);
			String to = a.length > 2 ? s(a[2], st) : "";
			return from.length() == 0 ? s : s.replace(from, to);
		}
		case 42: {
			int n = TypeConverter.toInt(a[0], st);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < n; i++)
				sb.append(' ');
			return sb.toString();
		}
		case 43: {
			// SUBSTRING(text, start[, length]) with a 1-based start
			String s = s(a[0], st);
			int start = TypeConverter.toInt(a[1], st);
			int end = a.length > 2 ? start + TypeConverter.toInt(a[2], st) : Integer.MAX_VALUE;
			if (start < 1)
				start = 1;
			if (end <= start || start > s.length())
				return "";
			return s.substring(start - 1, (int) Math.min((long) end - 1, s.length()));
		}
		case 44:
		case 45: {
			String s = s(a[0], st);
			int n = TypeConverter.toInt(a[1], st);
			String pad = a.length > 2 ? s(a[2], st) : " ";
			if (n <= s.length())
				return s.substring(0, Math.max(n, 0));
			if (pad.length() == 0)
				return s;
			StringBuffer fill = new StringBuffer();
			while (fill.length() < n - s.length())
				fill.append(pad);
			fill.setLength(n - s.length());
			return id == 44 ? fill + s : s + fill;
		}
		case 46: return new StringBuffer(s(a[0], st)).reverse().toString();
		case 51: {
			String s = s(a[0], st).toLowerCase();
			StringBuffer sb = new StringBuffer(s.length());
			boolean start = true;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				sb.append(start ? Character.toUpperCase(c) : c);
				start = !Character.isLetterOrDigit(c);
			}
			return sb.toString();
		}
		case 68: return s(a[0], st).toUpperCase();
		case 69: return s(a[0], st).toLowerCase();
		// date and time
		case 110: return new java.sql.Timestamp(System.currentTimeMillis());
		case 111: return java.sql.Date.valueOf(new java.sql.Date(System.currentTimeMillis()).toString());
		case 112: return java.sql.Time.valueOf(new java.sql.Time(System.currentTimeMillis()).toString());
		case 113: return field(a[0], Calendar.YEAR, st);
		case 114: return Integer.valueOf(((Integer) field(a[0], Calendar.MONTH, st)).intValue() + 1);
		case 115: return field(a[0], Calendar.DAY_OF_MONTH, st);
		case 116: return field(a[0], Calendar.HOUR_OF_DAY, st);
		case 117: return field(a[0], Calendar.MINUTE, st);
		case 118: return field(a[0], Calendar.SECOND, st);
		case 119: return field(a[0], Calendar.DAY_OF_WEEK, st);
		case 120: return field(a[0], Calendar.DAY_OF_YEAR, st);
		case 121: return field(a[0], Calendar.WEEK_OF_YEAR, st);
		case 122: return Integer.valueOf(((Integer) field(a[0], Calendar.MONTH, st)).intValue() / 3 + 1);
		case 123: return String.format(Locale.ENGLISH, "%tA", date(a[0], st));
		case 124: return String.format(Locale.ENGLISH, "%tB", date(a[0], st));
		case 125: {
			// TIMESTAMPADD(unit, count, timestamp)
			Calendar c = Calendar.getInstance();
			c.setTime(date(a[2], st));
			int u = unit(s(a[0], st));
			int n = TypeConverter.toInt(a[1], st);
			c.add(u == -Calendar.MONTH ? Calendar.MONTH : u, u == -Calendar.MONTH ? n * 3 : n);
			return new java.sql.Timestamp(c.getTimeInMillis());
		}
		case 126: {
			// TIMESTAMPDIFF(unit, from, to); DATEDIFF(to, from) counts days
			String u = a.length == 3 ? s(a[0], st) : "DAY";
			java.util.Date from = date(a[1], st);
			java.util.Date to = date(a.length == 3 ? a[2] : a[0], st);
			return Long.valueOf(difference(unit(u), from, to));
		}
		case 127: {
			String f = s(a[0], st).toUpperCase(Locale.ENGLISH);
			int u = unit(f);
			Integer v = (Integer) field(a[1], u == -Calendar.MONTH ? Calendar.MONTH
					: u == Calendar.DAY_OF_MONTH && f.contains("DAYOFWEEK") ? Calendar.DAY_OF_WEEK : u, st);
			if (u == -Calendar.MONTH)
				return Integer.valueOf(v.intValue() / 3 + 1);
			return u == Calendar.MONTH ? Integer.valueOf(v.intValue() + 1) : v;
		}
		case 128: return TypeConverter.toSqlDate(a[0], st, null);
		// conditions and conversion
		case 132:
			if (a[0] == null)
				return null;
			return a[1] != null && SqlOps.compareValues(a[0], a[1], (p & 8) != 0, st) == 0 ? null : a[0];
		case 134:
		case 135: {
			Object best = null;
			for (int i = 0; i < a.length; i++) {
				if (a[i] == null)
					return null;
				if (best == null || (SqlOps.compareValues(a[i], best, (p & 8) != 0, st) > 0) == (id == 134))
					best = a[i];
			}
			return best;
		}
		case 137: {
			int type = typeOf(s(a[1], st));
			if (type == UNKNOWN)
				throw DriverRegistry.newSqlException("Unknown data type in CONVERT: " + a[1], 270336);
			return SqlOps.convert(type, a[0], p, st);
		}
		case 140:
			return a;
		default:
			throw DriverRegistry.newSqlException("Unsupported function id " + id, 270336);
		}
	}

	private static double d(Object v, String st) throws SQLException {
		return SqlOps.toNumber(v, st).doubleValue();
	}

	private static String s(Object v, String st) throws SQLException {
		return TypeConverter.toStr(v, st);
	}

	private static String trimText(String s, String chars, boolean leading, boolean trailing) {
		int b = 0, e = s.length();
		if (chars == null || chars.length() == 0)
			return s;
		while (leading && b < e && chars.indexOf(s.charAt(b)) >= 0)
			b++;
		while (trailing && e > b && chars.indexOf(s.charAt(e - 1)) >= 0)
			e--;
		return s.substring(b, e);
	}

	private static java.util.Date date(Object v, String st) throws SQLException {
		if (v instanceof java.util.Date)
			return (java.util.Date) v;
		String s = s(v, st).trim();
		if (s.length() <= 10 && s.indexOf(':') < 0)
			return TypeConverter.toSqlDate(s, st, null);
		if (s.length() <= 8 && s.indexOf('-') < 0)
			return TypeConverter.toSqlTime(s, st, null);
		return TypeConverter.toTimestamp(s, st, null);
	}

	private static Object field(Object v, int field, String st) throws SQLException {
		Calendar c = Calendar.getInstance();
		c.setTime(date(v, st));
		return Integer.valueOf(c.get(field));
	}

	private static int unit(String name) throws SQLException {
		String u = name.toUpperCase(Locale.ENGLISH);
		if (u.startsWith("SQL_TSI_"))
			u = u.substring(8);
		if (u.endsWith("S") && u.length() > 3)
			u = u.substring(0, u.length() - 1);
		if (u.equals("YEAR") || u.equals("YY") || u.equals("YYYY"))
			return Calendar.YEAR;
		if (u.equals("QUARTER"))
			return -Calendar.MONTH;
		if (u.equals("MONTH") || u.equals("MM"))
			return Calendar.MONTH;
		if (u.equals("WEEK") || u.equals("WK"))
			return Calendar.WEEK_OF_YEAR;
		if (u.equals("DAY") || u.equals("DD") || u.equals("DAYOFMONTH") || u.equals("DAYOFWEEK"))
			return Calendar.DAY_OF_MONTH;
		if (u.equals("DAYOFYEAR"))
			return Calendar.DAY_OF_YEAR;
		if (u.equals("HOUR") || u.equals("HH"))
			return Calendar.HOUR_OF_DAY;
		if (u.equals("MINUTE") || u.equals("MI"))
			return Calendar.MINUTE;
		if (u.equals("SECOND") || u.equals("SS"))
			return Calendar.SECOND;
		if (u.equals("FRAC_SECOND") || u.equals("MILLISECOND") || u.equals("MS"))
			return Calendar.MILLISECOND;
		throw DriverRegistry.newSqlException("Unknown date part: " + name, 270336);
	}

	private static long difference(int unit, java.util.Date from, java.util.Date to) {
		long ms = to.getTime() - from.getTime();
		switch (unit) {
		case Calendar.MILLISECOND: return ms;
		case Calendar.SECOND: return ms / 1000L;
		case Calendar.MINUTE: return ms / 60000L;
		case Calendar.HOUR_OF_DAY: return ms / 3600000L;
		case Calendar.WEEK_OF_YEAR: return ms / (7 * 86400000L);
		case Calendar.DAY_OF_MONTH:
		case Calendar.DAY_OF_YEAR: return Math.floorDiv(to.getTime(), 86400000L) - Math.floorDiv(from.getTime(), 86400000L);
		default: {
			Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
			a.setTime(from);
			b.setTime(to);
			long months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12L + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
			if (unit == Calendar.YEAR)
				return months / 12;
			if (unit == -Calendar.MONTH)
				return months / 3;
			return months;
		}
		}
	}

	/**
	 * XMLAGG: appends the XML content of one aggregated value to output. An XML value's items are
	 * appended one by one, and its XML declaration is merged into decl (the first value given for
	 * version, encoding and standalone wins); text is appended as it is.
	 */
	public static XmlDeclaration appendXmlValue(ObjectList output, XmlDeclaration decl, Object value, String charSet) {
		if (value == null)
			return decl;
		if (value instanceof XmlValueHolder) {
			XmlValueHolder holder = (XmlValueHolder) value;
			for (int i = 0; i < holder.size(); i++)
				decl = appendXmlValue(output, decl, holder.getItem(i), charSet);
			return decl;
		}
		if (value instanceof XmlDeclaration) {
			XmlDeclaration d = (XmlDeclaration) value;
			if (decl == null) {
				decl = new XmlDeclaration();
				decl.version = null;
			}
			if (decl.version == null)
				decl.version = d.version;
			if (decl.encoding == null)
				decl.encoding = d.encoding;
			if (decl.standalone == null)
				decl.standalone = d.standalone;
			return decl;
		}
		output.add(value);
		return decl;
	}

	// ---------------------------------------------------------------- DeferredValue

	public int getSqlType() {
		switch (functionId) {
		case -2:
			for (int i = 2; i < parameters.length; i += 2) {
				int t = com.valsalia.sql.common.JdbcValueConverter.getSqlType(parameters[i]);
				if (t != UNKNOWN && t != Types.NULL)
					return t;
			}
			return parameters.length % 2 == 0 ? com.valsalia.sql.common.JdbcValueConverter.getSqlType(parameters[parameters.length - 1]) : Types.VARCHAR;
		case 136:
			return ((Number) parameters[1]).intValue();
		case 131:
		case 130:
		case 134:
		case 135:
		case 133: {
			int from = functionId == 133 ? 1 : 0;
			for (int i = from; i < parameters.length; i++) {
				int t = com.valsalia.sql.common.JdbcValueConverter.getSqlType(parameters[i]);
				if (t != UNKNOWN && t != Types.NULL)
					return t;
			}
			return Types.VARCHAR;
		}
		case 149:
		case 150:
			if (bound instanceof DeferredValue)
				return ((DeferredValue) bound).getSqlType();
			return Types.BIGINT;
		case 137:
			if (parameters.length > 1 && parameters[1] instanceof String && typeOf((String) parameters[1]) != UNKNOWN)
				return typeOf((String) parameters[1]);
			break;
		}
		int t = functionId >= 0 && functionId < resultTypes.length ? resultTypes[functionId] : UNKNOWN;
		if (t == UNKNOWN && parameters != null && parameters.length > 0)
			t = com.valsalia.sql.common.JdbcValueConverter.getSqlType(parameters[0]);
		return t == Types.NULL ? UNKNOWN : t;
	}

	public int getLength(int maxLength) throws SQLException {
		int type = getSqlType();
		int length = SqlOps.fixedLength(type);
		if (length > 0)
			return length;
		switch (functionId) {
		case 136:
			if (((Number) parameters[2]).intValue() > 0)
				return ((Number) parameters[2]).intValue();
			break;
		case 42:
			// SPACE(n), LPAD/RPAD(s, n): n characters; REPEAT(s, n): n copies
			return constant(0) >= 0 ? constant(0) : 255;
		case 44:
		case 45:
			return constant(1) >= 0 ? constant(1) : 255;
		case 38:
			return constant(1) >= 0 ? SqlOps.valueLength(parameters[0], maxLength) * constant(1) : 255;
		case 39:
			// REPLACE may put a longer text in place of each character
			return SqlOps.valueLength(parameters[0], maxLength)
					* Math.max(1, parameters.length > 2 ? SqlOps.valueLength(parameters[2], maxLength) : 1);
		case 123:
		case 124:
			return 9;
		}
		return SqlOps.totalLength(type, parameters == null ? new Object[0] : parameters, maxLength, this);
	}

	/** A whole-number argument written as a constant, else -1. */
	private int constant(int i) {
		Object v = getParameter(i);
		return v instanceof Number && SqlOps.isIntegral(v) ? ((Number) v).intValue() : -1;
	}

	public StringBuffer appendTo(StringBuffer sb) {
		return appendCall(sb, true);
	}

	public String toString() {
		return appendCall(new StringBuffer(), false).toString();
	}

	private StringBuffer appendCall(StringBuffer sb, boolean sql) {
		switch (functionId) {
		case -2: {
			sb.append("CASE");
			if (parameters[0] != null)
				appendArg(sb.append(' '), parameters[0], sql);
			int i = 1;
			for (; i + 1 < parameters.length; i += 2) {
				appendArg(sb.append(" WHEN "), parameters[i], sql);
				appendArg(sb.append(" THEN "), parameters[i + 1], sql);
			}
			if (i < parameters.length)
				appendArg(sb.append(" ELSE "), parameters[i], sql);
			return sb.append(" END");
		}
		case 136: {
			sb.append("CAST(");
			appendArg(sb, parameters[0], sql);
			sb.append(" AS ").append(com.valsalia.sql.common.JdbcValueConverter.getTypeName(((Number) parameters[1]).intValue()));
			int precision = ((Number) parameters[2]).intValue();
			if (precision > 0) {
				sb.append('(').append(precision);
				if (((Number) parameters[3]).intValue() > 0)
					sb.append(',').append(parameters[3]);
				sb.append(')');
			}
			return sb.append(')');
		}
		case 50: {
			if (parameters.length < 3)
				break;
			sb.append("TRIM(").append(parameters[2]).append(' ');
			SqlOps.appendValue(sb, parameters[1]);
			sb.append(" FROM ");
			appendArg(sb, parameters[0], sql);
			return sb.append(')');
		}
		}
		sb.append(getName()).append('(');
		if (parameters != null) {
			if (sql)
				SqlOps.appendList(sb, parameters, 0, parameters.length);
			else
				SqlOps.appendQuotedList(sb, parameters, 0, parameters.length);
		}
		return sb.append(')');
	}

	private static void appendArg(StringBuffer sb, Object v, boolean sql) {
		if (sql)
			SqlOps.appendValue(sb, v);
		else
			SqlOps.appendFormatted(sb, v, true);
	}

	public int hashCode() {
		return appendTo(new StringBuffer()).toString().hashCode();
	}

	public boolean equals(Object o) {
		while (o instanceof Cell)
			o = ((Cell) o).getValue();
		if (!(o instanceof NativeFunction) || ((NativeFunction) o).functionId != functionId)
			return false;
		if (isContextFunction(this) && bound != ((NativeFunction) o).bound)
			return false;
		return TypeConverter.arraysEqual(parameters, ((NativeFunction) o).parameters, false);
	}

	public Object clone() {
		NativeFunction f = new NativeFunction(functionId, (Object[]) TypeConverter.copyValue(parameters));
		f.bound = bound;
		f.valueBound = valueBound;
		return f;
	}
}
