/*
 * Maps between Java values and JDBC SQL types: the type a value or a deferred expression has, the
 * type names and Java class names reported in metadata, and the LOB, reader and URL forms that
 * the getClob/getBlob/getNClob/getCharacterStream/getURL calls hand out.
 */
package com.valsalia.sql.common;

import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.TypeConverter;

import java.io.CharArrayReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

public final class JdbcValueConverter {

	/** The type of an expression or column whose type is not known. */
	private static final int UNKNOWN = -80298029;

	private JdbcValueConverter() {
	}

	/**
	 * The SQL type of a value as it stands: a deferred expression and a column report their own
	 * type, any other value the type inferred from its Java class.
	 */
	public static int getSqlType(Object value) {
		if (value instanceof DeferredValue)
			return ((DeferredValue) value).getSqlType();
		if (value instanceof ColumnMeta)
			return ((ColumnMeta) value).size();
		return inferSqlType(value);
	}

	/**
	 * The SQL type of a plain Java value; null gives Types.NULL.
	 */
	public static int inferSqlType(Object value) {
		if (value == null)
			return Types.NULL;
		if (value instanceof String || value instanceof char[] || value instanceof Character)
			return Types.VARCHAR;
		if (value instanceof Integer)
			return Types.INTEGER;
		if (value instanceof Long)
			return Types.BIGINT;
		if (value instanceof Short)
			return Types.SMALLINT;
		if (value instanceof Byte)
			return Types.TINYINT;
		if (value instanceof BigDecimal || value instanceof java.math.BigInteger)
			return Types.DECIMAL;
		if (value instanceof Double)
			return Types.DOUBLE;
		if (value instanceof Float)
			return Types.REAL;
		if (value instanceof Boolean)
			return Types.BIT;
		if (value instanceof java.sql.Timestamp)
			return Types.TIMESTAMP;
		if (value instanceof java.sql.Time)
			return Types.TIME;
		if (value instanceof java.sql.Date)
			return Types.DATE;
		if (value instanceof java.util.Date)
			return Types.TIMESTAMP;
		if (value instanceof byte[])
			return Types.VARBINARY;
		if (value instanceof Object[] || value instanceof java.sql.Array)
			return Types.ARRAY;
		if (value instanceof NClob)
			return Types.NCLOB;
		if (value instanceof Clob)
			return Types.CLOB;
		if (value instanceof Blob)
			return Types.BLOB;
		if (value instanceof ExtendedValue)
			return 1132;
		if (value instanceof Number)
			return Types.DOUBLE;
		if (value instanceof DeferredValue || value instanceof ColumnMeta)
			return getSqlType(value);
		return Types.JAVA_OBJECT;
	}

	public static String getTypeName(int type) {
		switch (type) {
		case 1132:
			return "JSON";
		case 1133:
			return "JSONB";
		case UNKNOWN:
			return "NULL";
		}
		try {
			// the driver's own codes are named after the nearest JDBC type
			return JDBCType.valueOf(Constants.toJdbcType(type)).getName();
		} catch (IllegalArgumentException e) {
			return "OTHER";
		}
	}

	/**
	 * The Java class that getObject returns for a column of the type.
	 */
	public static String getClassName(int type) {
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
			return "java.lang.Byte";
		case Types.SMALLINT:
		case 1116:
			return "java.lang.Short";
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case 1113:
		case 1114:
		case 1117:
			return "[B";
		case 1115:
			return "java.lang.Character";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		case Types.NCLOB:
			return "java.sql.NClob";
		case Types.ARRAY:
			return "java.sql.Array";
		case Types.JAVA_OBJECT:
		case Types.OTHER:
		case 1118:
			return "java.lang.Object";
		case 1132:
		case 1133:
			return "com.valsalia.global.ExtendedValue";
		default:
			return "java.lang.String";
		}
	}

	public static boolean isNumericType(int type) {
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
		case 1116:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True for the driver's own type codes, which java.sql.Types does not define.
	 */
	public static boolean isNonStandardType(int type) {
		return type > 1100 && type < 1200;
	}

	/**
	 * ResultSetMetaData.getPrecision: the declared precision of numeric columns, else the display
	 * size.
	 */
	public static int getPrecision(int type, ColumnMeta column) {
		switch (type) {
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
			if (column.getPrecision() > 0)
				return column.getPrecision();
			break;
		case Types.TINYINT:
			return 3;
		case Types.SMALLINT:
		case 1116:
			return 5;
		case Types.INTEGER:
			return 10;
		case Types.BIGINT:
			return 19;
		case Types.REAL:
			return 7;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 15;
		}
		return column.getDisplaySize();
	}

	public static int getScale(int type, ColumnMeta column) {
		switch (type) {
		case Types.NUMERIC:
		case Types.DECIMAL:
		case 1112:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return column.getScale() < 0 ? 0 : column.getScale();
		default:
			return 0;
		}
	}

	public static Clob toClob(Object value, String encoding) throws SQLException {
		if (value == null || value instanceof Clob)
			return (Clob) value;
		return new SerialClob(TypeConverter.toCharArray(value, encoding));
	}

	public static NClob toNClob(Object value, String encoding) throws SQLException {
		if (value == null || value instanceof NClob)
			return (NClob) value;
		return new TextNClob(TypeConverter.toCharArray(value, encoding));
	}

	public static Blob toBlob(Object value, String encoding) throws SQLException {
		if (value == null || value instanceof Blob)
			return (Blob) value;
		return new SerialBlob(TypeConverter.toByteArray(value, encoding));
	}

	public static Reader toCharReader(Object value, String encoding) throws SQLException {
		if (value == null || value instanceof Reader)
			return (Reader) value;
		if (value instanceof Clob)
			return ((Clob) value).getCharacterStream();
		if (value instanceof char[])
			return new CharArrayReader((char[]) value);
		return new StringReader(TypeConverter.toStr(value, encoding));
	}

	public static URL toUrl(Object value, String encoding) throws SQLException {
		if (value == null || value instanceof URL)
			return (URL) value;
		String text = TypeConverter.toStr(value, encoding);
		try {
			return new URL(text);
		} catch (MalformedURLException e) {
			throw DriverRegistry.newSqlException("Invalid URL: " + text, 212992);
		}
	}

	/** An in-memory NClob. */
	private static final class TextNClob extends SerialClob implements NClob {
		private static final long serialVersionUID = 1L;

		TextNClob(char[] chars) throws SQLException {
			super(chars);
		}
	}
}
