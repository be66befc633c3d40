package com.valsalia.sql;

import com.valsalia.global.TypeConverter;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Converts the text of a cell to the value of its column's date or time type.
 */
public class TextValues {
	private TextValues() {
	}

	public static Object convert(String text, AbstractColumn column, String charset) throws SQLException {
		switch (column.getSqlType()) {
			case Types.DATE:
				return TypeConverter.toSqlDate(text, charset, column.format);
			case Types.TIME:
				return TypeConverter.toSqlTime(text, charset, column.format);
			case Types.TIMESTAMP:
				return TypeConverter.toTimestamp(text, charset, column.format);
			default:
				return text;
		}
	}
}
