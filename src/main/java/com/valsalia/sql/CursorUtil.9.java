/*
 * Turns statement-level requests into storage and connection work. It builds a StorageConfig from
 * a protocol and path, probes or reads tables through a DatabaseHandle, and checks a CREATE VIEW
 * column-name list against a built query plan. It also binds DECLARE and SET variables on the
 * connection and writes a ResultSet to a file as CSV or XML. Both exports follow the same steps:
 * pass the file to DbFileOps.writeBytes with no data, reopen it through openWrapped, truncate it
 * to zero and write from offset 0, then close the storage in a finally block. CSV behaviour is
 * driven by underscore-prefixed keys in StorageConfig.properties.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.NativeFunction;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Clock;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TypeConverter;
import com.valsalia.msg.Identifier;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ResultSetBase;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Properties;

// Helpers for storage configuration, table lookups, declared variables, CREATE VIEW,
// and the export of result sets as CSV or XML.
public final class CursorUtil {

	static public StorageConfig createConfig(int protocol, String path, Properties p) throws SQLException {
		// Protocols 3 and 4 are raised by two, to 5 or 6, only when DriverRegistry reports that
		// the path matches the URL prefix of the raised protocol. Every other protocol passes
		// through unchanged.
		switch (protocol){
		case 3:
		case 4:
			if (DriverRegistry.matchesUrlPrefix(protocol + 2, path))
				protocol = protocol + 2;
		break;
		}
		// The caller's Properties become the defaults of a fresh object, so lookups still see p's
		// entries while anything stored later goes into the copy and leaves p untouched.
		Properties prop = new Properties(p);

		String url = DriverRegistry.getPropertyOrDefault(prop, path);
		// The database name is resolved after the URL because parseDatabaseName takes that URL
		// alongside the protocol, path and properties.
		String databaseName = DriverRegistry.parseDatabaseName(protocol, path, prop, url);
		return new StorageConfig(protocol, url, prop, databaseName);
	}

	/**
	 * Returns null when the context has no database. It returns FALSE when the first probe reports
	 * a count above zero, and TRUE when that count is zero or less or when the probe fails with
	 * the one error code handled below.
	 */
	public static Boolean checkTable(NativeFunction context) throws SQLException {
		String tableName = (String) context.getParameter(0);
		DatabaseHandle database = (DatabaseHandle) context.getDatabase();
		if (database == null) return null;

		Identifier name = new Identifier(tableName);
		try {
			if (probeTable(name, true, database) > 0) {
				// This second probe, with the flag false, runs only after a positive first probe,
				// and its result is not used.
				probeTable(name, false, database);
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		} catch (SQLException ex) {
			// Only this error code is turned into a TRUE result; every other SQLException reaches
			// the caller unchanged.
			if (ex.getErrorCode() == 393216) return Boolean.TRUE;
			throw ex;
		}
	}

	public static Object lookupTableValue(NativeFunction context) throws SQLException {
		String tableName = (String) context.getParameter(0);
		String key = (String) context.getParameter(1);
		DatabaseHandle database = (DatabaseHandle) context.getDatabase();
		if (database == null) return null;

		// The table is opened with fixed arguments and then read by the key string from the second
		// function argument.
		AbstractMetaData table = database.openTable(63, new Identifier(tableName), 6, 0, true);
		try {
			return table.getNamedValue(key);
		} finally {
			// Closing in finally, with the configured releaseDelay, happens even when
			// getNamedValue throws.
			close(table, database.getSettings().releaseDelay);
		}
	}

	private static void setEmptyParams(Object value, StatementState state) throws SQLException {
		// The QueryState has a zero-length tables array, so expression references are resolved
		// with no table in scope. This runs before a DECLARE default is cast and before SET
		// assignments are stored.
		QueryState query = new QueryState(state);
		query.tables = new AbstractMetaData[0];
		resolveExpressionRefs(value, query);
	}

	static protected int executeCreateView(CreateViewCommand sql, StatementState state, QueryStatement ms, StorageConfig cfg) throws SQLException {
		int aff = -1;
		ObjectList columns = sql.writer;

		SelectConnector union = null;
		try {
			StatementData statements = new StatementData(state);
			SelectQuery query = sql.columns;
			try {
				// The plan is built only to learn how many columns the SELECT yields; the view
				// itself is created from the command by the connection afterwards.
				union = CursorUtil.buildPlan(0, null, query, statements, ms.getFetchSize(), true, cfg);
			} catch (SQLException ex) {
				// If buildPlan throws, union is still null and the outer finally has nothing to
				// dispose, so the statement data is released here before rethrowing.
				statements.release(-1);
				throw ex;
			}
			int minColumnLength = statements.values.length;
			// With no column-name list, the names come from the display names of the plan's
			// values, so the counts match by construction.
			if (columns == null) {
				ColumnInfo[] cis = Column.fromObjects(statements.values, cfg.encoding);
				columns = new ObjectList(cis.length);
				for (int i = 0; i < cis.length; i++) {
					ColumnInfo ci = cis[i];
					columns.add(ci.getDisplayName());
				}
			} else if (minColumnLength != columns.size()) {
				// Example: 3 SELECT columns against 5 names reports "missed 2 SELECT column",
				// while 5 columns against 3 names reports "missed 2 column-definition".
				if (minColumnLength < columns.size()) {
					throw DriverRegistry.newSqlException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (columns.size() - minColumnLength) + " SELECT column.", 135169);
				} else {
					throw DriverRegistry.newSqlException("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + (minColumnLength - columns.size()) + " column-definition.", 135169);
				}
			}
			aff = ms.connection.createView(sql);
		} finally {
			// The plan is disposed on success and on a count mismatch alike, because disposal sits
			// in finally.
			if (union != null) union.dispose(-1);
		}

		return aff;
	}

	// ~ Variables Related.

	protected static int bindVariables(DeclareVariableCommand wire, StatementState state, int threadTimeout, String encoding) throws SQLException {
		// Works out one SQL type and one value, binds that same value object under every name in
		// wire.names, and returns how many names were bound. A non-SqlDataType declaration keeps
		// its object as the value with type 1132.
		Object param;
		int sqlType;
		if (wire.declared instanceof SqlDataType) {
			SqlDataType sdt = (SqlDataType) wire.declared;
			sqlType = sdt.getType();
			switch (sqlType) {
			case -80298029:	// Takes type and value from another variable
				// This type code copies both the SQL type and the current value of an existing
				// connection variable. If that variable cannot be found, an exception is thrown
				// instead.
				ColumnValue cv = state.connection.findHandle(new DottedName(sdt.getTypeName()));
				if (cv == null) throw DriverRegistry.newSqlException("Can't find variable: " + sdt.getTypeName() + " in connection " + state.connection.getId(), 213250);
				sqlType = cv.getSqlType();
				param = TypeConverter.copyValueDeep(cv.evaluate(threadTimeout, encoding));
			break;
			case Types.OTHER:
				throw DriverRegistry.newSqlException("DECLARE variable don't know the SQL type " + sdt.getTypeName() + " of " + sdt.getDescription(), 139264);
			default:
				param = sdt.getValue();
				// A missing default stays null for every type except ARRAY, which is passed to
				// convertToArray with the declared type arguments.
				if (param == null) {
					switch (sqlType) {
					case Types.ARRAY:
						param = SqlOps.convertToArray(sdt.getTypeArgs(), param, true, encoding);
					break;
					}
				} else {
					// A given default has its expression references resolved first, then it is
					// cast to the declared type using the caller's timeout and encoding.
					setEmptyParams(param, state);
					param = SqlOps.castToType(sqlType, param, threadTimeout, encoding);
				}
			}
		} else {
			sqlType = 1132;
			param = wire.declared;
		}

		// Each name gets its own ColumnValue, but all of them hold the same param reference.
		for (int i = 0; i < wire.names.size(); i++) {
			ColumnValue cv = new ColumnValue(new DottedName((String) wire.names.get(i)), sqlType, param);
			state.connection.bindHandle(cv);
		}

		return wire.names.size();
	}

	protected static int bindArrays(SetVariables wire, StatementState state, int threadTimeout, String encoding) throws SQLException {
		// References across the whole list are resolved once, before any assignment. Each element
		// is an Object[] whose slot 0 is the variable name and slot 1 the value. The return value
		// is the number of pairs.
		setEmptyParams(wire.variables, state);
		for (int i = 0; i < wire.variables.size(); i++) {
			Object[] vars = (Object[]) wire.variables.get(i);
			state.connection.setVariable(new DottedName((String) vars[0]), vars[1], threadTimeout, encoding);
		}

		return wire.variables.size();
	}

	public static Object getRowValue(Object exp, int column, String encoding) throws SQLException {
		// When the expression resolves to null and is a Cell whose Column has AbstractMetaData,
		// the cursor is stepped with advance(-1) until it yields a non-null value or advance
		// returns false. In the second case the result stays null.
		Object value = SqlOps.resolveValue(exp, column, encoding);
		if (value == null) try {
			Cell c = ((Cell) exp);
			Column col = (Column) c.getColumn();
			if (col.getMetaData() instanceof AbstractMetaData) {
				AbstractMetaData md = (AbstractMetaData) col.getMetaData();
				byte[] state = md.saveState();
				try {
					while (md.advance(-1)) {
						value = col.evaluate(column, encoding);
						if (value != null) break;
					}
				} finally {
					// Restoring the saved state in finally leaves the caller's cursor where it
					// was, even when getValue throws partway through.
					md.restoreState(state);
				}
			}
		} catch (ClassCastException invalidArgument) {
			// Not a column reference: keep the resolved value
		}

		return value;
	}

	public static Object getRowValueNonNull(Object exp, int column, String encoding) throws SQLException {
		// Same search as getRowValue, but TypeConverter.isBlankValue decides both when to start
		// searching and when to stop, so a blank value is skipped as well as null.
		Object value = SqlOps.resolveValue(exp, column, encoding);
		if (TypeConverter.isBlankValue(value, encoding)) try {
			Cell c = ((Cell) exp);
			Column col = (Column) c.getColumn();
			if (col.getMetaData() instanceof AbstractMetaData) {
				AbstractMetaData md = (AbstractMetaData) col.getMetaData();
				byte[] state = md.saveState();
				try {
					while (md.advance(-1)) {
						value = col.evaluate(column, encoding);
						if (TypeConverter.isBlankValue(value, encoding) == false) break;
					}
				} finally {
					md.restoreState(state);
				}
			}
		} catch (ClassCastException invalidArgument) {
			// Not a column reference: keep the resolved value
		}

		return value;
	}

	static protected void exportCsv(ResultSet resultSet, AbstractFile file, ExportOptions options, StorageConfig config) throws SQLException {
		// Reads the CSV options: _CSV_Header (default true), _CSV_EOL, _CSV_Comment,
		// _CSV_Separator and _CSV_Quoter, then writes rows through writeRows.
		boolean addHeader = StorageConfig.getBooleanProperty(config.properties, "_CSV_Header", true);
		String encoding = config.encoding;
		byte rowTerminator[] = DriverRegistry.getLineSeparatorBytes();
		String temp = config.properties.getProperty("_CSV_EOL");
		if (temp != null && temp.length() > 0) {
			byte[] terminator = ByteUtil.unescapeBytes(TypeConverter.toByteArray(temp, encoding));
			// An escaped terminator such as a backslash-r backslash-n pair unescapes to two bytes
			// and is accepted. Anything three bytes or longer keeps the platform line separator.
			if (terminator.length < 3) rowTerminator = terminator;
		}

		int totalCommentLine = 0;
		String commemt = config.properties.getProperty("_CSV_Comment");
		if (commemt != null) {
			commemt = TypeConverter.charsToString(ByteUtil.unescapeChars(commemt.toCharArray()));
			try {
				// A numeric comment from 1 to 2999 becomes that many bare terminators. For example
				// "2" with CRLF yields two CRLF pairs and totalCommentLine 2. Any other text is
				// kept as the comment itself.
				int n = Integer.parseInt(commemt);
				if (n > 0 && n < 3000) {	// A number stands for that many empty comment lines
					totalCommentLine = n;
					commemt = "";
					for (int i = 0; i < n; i++)
						commemt += TypeConverter.toStr(rowTerminator, encoding);
				}
			} catch (NumberFormatException nfe) {
			}
			// A text comment's lines are counted by terminator bytes. A first byte followed
			// directly by the last byte counts once, so "a\r\nb\r\n" under CRLF gives 2. A comment
			// with no terminator byte counts 0 and is dropped.
			if (totalCommentLine == 0) {
				byte[] ccs = commemt.getBytes();
				for (int i = 0; i < ccs.length; i++) {
					if (ccs[i] == rowTerminator[rowTerminator.length - 1]) {
						totalCommentLine++;
					} else if (ccs[i] == rowTerminator[0]) {
						totalCommentLine++;

						if (i + 1 < ccs.length && ccs[i + 1] == rowTerminator[rowTerminator.length - 1]) i++;
					}
				}
				if (totalCommentLine <= 0) commemt = null;
			}
		}

		byte[] separatorChars = {','};
		String v = config.properties.getProperty("_CSV_Separator");
		if (v != null && v.length() > 0) {
			// The separator is unescaped and then encoded, so it may span several bytes;
			// multi-byte separators are matched whole by matchesAt.
			separatorChars = TypeConverter.toByteArray(TypeConverter.charsToString(ByteUtil.unescapeChars(v.toCharArray())), encoding);
		}

		Byte quoteCharacter = new Byte((byte) '\"');
		v = config.properties.getProperty("_CSV_Quoter");
		if (v != null) {
			// An empty value or the literal "null" turns quoting off. Otherwise the first
			// unescaped character, cast to a byte, becomes the quote.
			if (v.length() <= 0 || v.equals("null")) {
				quoteCharacter = null;
			} else {
				v = TypeConverter.charsToString(ByteUtil.unescapeChars(v.toCharArray()));
				quoteCharacter = new Byte((byte) v.charAt(0));
			}
		} else if (separatorChars.length == 1 && separatorChars[0] != ',' && separatorChars[0] != ';') {
			// A single separator other than ',' or ';' is exported without a quoter
			quoteCharacter = null;
		}
		// The file is passed to writeBytes with no data, then reopened and truncated to zero, so
		// the export always starts at offset 0.
		DbFileOps.writeBytes(file, null, 4096, config);
		RandomAccessStorage out = DbFileOps.openWrapped(file, 1, 4096, config);
		try {
			out.truncate(0);
			writeRows(resultSet, out, totalCommentLine, commemt, addHeader, quoteCharacter, separatorChars, rowTerminator, encoding, options, config);
		} finally {
			out.close();
			resultSet = null;
		}
	}

	private static void writeRows(ResultSet resultSet, RandomAccessStorage dbf, int commentLine, String commemt, boolean addHeader, Byte quoteCharacter, byte[] separatorChars, byte[] rowTerminator, String encoding, ExportOptions options, StorageConfig config) throws SQLException {
		// Writes any comment block at offset 0, then the optional header, then one buffered block
		// per row. Each block is written at a running position that grows by the block size.
		long position = 0;
		if (commentLine > 0) {
			byte[] data = TypeConverter.toByteArray(commemt, encoding);
			dbf.writeAt(0, data);
			position += data.length;
		}
		ResultSetMetaData rsmd = resultSet.getMetaData();
		int columnCount = rsmd.getColumnCount();
		int[] columnTypes = new int[columnCount];
		Object[] formatters = new Object[columnCount];
		// Formatters are chosen once per column before any row is read, so the per-row switch only
		// looks them up by column index.
		for (int i = 1; i <= columnCount; ++i) {
			columnTypes[i - 1] = rsmd.getColumnType(i);
			String pattern = null;
			switch (columnTypes[i - 1]) {
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				pattern = options.numberFormat;
				if (pattern == null) {
					if (options.decimalSymbols == null) {
					}
				}
			break;
			case Types.DATE:
				pattern = options.dateFormat;
				if (pattern == null) pattern = "yyyy-MM-dd";
			break;
			case Types.TIME:
				pattern = options.timeFormat;
				if (pattern == null) pattern = "HH:mm:ss";
			break;
			case Types.TIMESTAMP:
				pattern = options.timestampFormat;
				if (pattern == null) pattern = "yyyy-MM-dd HH:mm:ss";
			break;
			}

			switch (columnTypes[i - 1]) {
			case Types.DECIMAL:
			case Types.NUMERIC:
				DecimalFormat formatter = null;
				// Without decimal symbols or a numeric pattern the formatter stays null, and such
				// values are written by TypeConverter.toByteArray instead.
				if (options.decimalSymbols == null) {
					if (pattern != null) formatter = new DecimalFormat(pattern);
				} else {
					if (pattern == null) {
						formatter = new DecimalFormat();
						formatter.setDecimalFormatSymbols(options.decimalSymbols);
					} else {
						formatter = new DecimalFormat(pattern, options.decimalSymbols);
					}
				}
				formatters[i - 1] = formatter;
			break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				// Date, time and timestamp columns always get a formatter here, built from the
				// option pattern or the default shown above, with options.locale.
				formatters[i - 1] = Clock.createDateFormat(pattern, options.locale);
			break;
			}
		}
		ByteSerialBuffer outs = new ByteSerialBuffer(512);
		if (addHeader) {
			for (int i = 1; i <= columnCount; ++i) {
				String columnName = rsmd.getColumnName(i);
				byte[] bytes = TypeConverter.toByteArray(columnName, encoding);
				outs.write(bytes);

				// The separator goes only between columns, so a row of three columns holds two
				// separators before the terminator.
				if (separatorChars != null && i < columnCount) outs.write(separatorChars);
			}
			outs.write(rowTerminator);
			dbf.writeBlock(position, outs.getBuffer(), 0, outs.getSize());	// Flush!
			position += outs.getSize();
		}
		boolean GMT = false;
		Calendar calendar = config.calendar;
		final ByteSerialBuffer bos = new ByteSerialBuffer(256);	// Cache for Quoted Fragment
		while (resultSet.next()) {
			outs.reset();
			for (int i = 1; i <= columnCount; i++) {
				byte[] bytes = null;
				Object field = resultSet.getObject(i);

				if (field instanceof java.util.Date) {
					// When the config carries a calendar, each date value is converted by its
					// exact subtype before any formatting, with GMT passed as false.
					if (calendar != null) {
						if (field instanceof java.sql.Date) {
							field = Clock.toSqlDate((java.sql.Date) field, calendar, GMT);
						} else if (field instanceof Time) {
							field = Clock.toSqlTime((Time) field, calendar, GMT);
						} else {
							field = Clock.toTimestamp((java.util.Date) field, calendar, GMT);
						}
					}
				}

				// A null field writes no bytes, leaving an empty slot. Values 1, null and 3 become
				// "1,,3" plus the terminator.
				if (field != null) {
					switch (columnTypes[i - 1]) {
					case java.sql.Types.LONGVARCHAR:
					case java.sql.Types.VARCHAR:
					case java.sql.Types.CHAR:
					case java.sql.Types.INTEGER:
					case java.sql.Types.BIGINT:
					case java.sql.Types.SMALLINT:
					case java.sql.Types.TINYINT:
					case java.sql.Types.DOUBLE:
					case java.sql.Types.FLOAT:
					case java.sql.Types.REAL:
					case java.sql.Types.LONGVARBINARY:
					case java.sql.Types.BINARY:
					case java.sql.Types.VARBINARY:
					{
						bytes = TypeConverter.toByteArray(field, encoding);
					}
					break;
					case java.sql.Types.DECIMAL:
					case java.sql.Types.NUMERIC:
					{
						DecimalFormat formatter = (DecimalFormat) formatters[i - 1];
						if (formatter == null) {
							bytes = TypeConverter.toByteArray(field, encoding);
						} else {
							bytes = formatter.format(field).getBytes();
						}
					}
					break;
					case java.sql.Types.DATE:
					{
						// The value is first converted to java.sql.Date with the column's
						// formatter, then printed by that formatter; the US-locale pattern is used
						// only when the slot holds none.
						java.sql.Date date = TypeConverter.toSqlDate(field, encoding, formatters[i - 1]);
						SimpleDateFormat formatter = (SimpleDateFormat) formatters[i - 1];
						if (formatter == null) formatter = Clock.createDateFormat("yyyy-MM-dd", Locale.US);
						bytes = formatter.format(date).getBytes();
					}
					break;
					case java.sql.Types.TIME:
					{
						Time s = TypeConverter.toSqlTime(field, encoding, formatters[i - 1]);
						SimpleDateFormat formatter = (SimpleDateFormat) formatters[i - 1];
						if (formatter == null) formatter = Clock.createDateFormat("HH:mm:ss", Locale.US);
						bytes = formatter.format(s).getBytes();
					}
					break;
					case java.sql.Types.TIMESTAMP:
					{
						Timestamp s = TypeConverter.toTimestamp(field, encoding, formatters[i - 1]);
						SimpleDateFormat formatter = (SimpleDateFormat) formatters[i - 1];
						if (formatter == null) formatter = Clock.createDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						bytes = formatter.format(s).getBytes();
					}
					break;
					case java.sql.Types.BIT:
					case java.sql.Types.BOOLEAN:
					{
						// Boolean and bit columns are written as the single byte T or F.
						bytes = new byte[1];
						if (TypeConverter.toBooleanValue(field, encoding)) {
							bytes[0] = 'T';
						} else {
							bytes[0] = 'F';
						}
					}
					break;
					default:
						// Any other column type ends the export with an exception; rows already
						// flushed to storage stay in the file.
						throw DriverRegistry.newSqlException(rsmd.getColumnName(i) + " has an unsupported SQL type" + columnTypes[i - 1] + " for OUTFILE.", 139264);
					}

					writeQuotedField(outs, bos, quoteCharacter, separatorChars, rowTerminator, bytes);
				}

				if (separatorChars != null && i < columnCount) outs.write(separatorChars);
			}
			outs.write(rowTerminator);
			// Each row is written as soon as it is complete, so outs never holds more than one
			// row.
			dbf.writeBlock(position, outs.getBuffer(), 0, outs.getSize());	// Flush!
			position += outs.getSize();
		}
		// A ResultSetBase reported as forward-only is retyped as scroll-insensitive, so the
		// previous() call below runs for it; other forward-only result sets skip that call.
		if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
			if (resultSet instanceof ResultSetBase) {
				ResultSetBase base = (ResultSetBase) resultSet;
				base.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
			}
		}

		if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) resultSet.previous();
	}

	/**
	 * Writes one field to <code>out</code>. The field is quoted when it holds the quote
	 * character, a row terminator byte or a separator; quote characters are doubled.
	 *
	 * @param out ByteSerialBuffer
	 * @param bos ByteSerialBuffer
	 * @param quoteCharacter Byte
	 * @param separatorChars byte[]
	 * @param rowTerminator byte[]
	 * @param bytes byte[]
	 * @throws SQLException
	 */
	static private void writeQuotedField(final ByteSerialBuffer out, final ByteSerialBuffer bos, final Byte quoteCharacter, final byte[] separatorChars, final byte[] rowTerminator, final byte[] bytes) throws SQLException {
		// Example with quote '"' and separator ',': a"b becomes "a""b" and a,b becomes "a,b". The
		// content is gathered in bos first, because quoting is only known once every byte has been
		// scanned.
		boolean quoted = false;
		bos.reset();
		for (int j = 0; j < bytes.length; j++) {
			byte ch = bytes[j];
			if (quoteCharacter != null && ch == quoteCharacter.byteValue()) {
				// The quote byte is written here and again by the common write below, which
				// doubles it.
				bos.writeRawByte(ch);
				quoted = true;
			} else if (separatorChars != null && (containsByte(rowTerminator, ch) || matchesAt(separatorChars, bytes, j, bytes.length - j))) {
				quoted = true;
			}
			bos.writeRawByte(ch);
		}
		if (quoted) {
			if (quoteCharacter == null) {
				// If a field needs quoting but quoting was turned off, the export stops with this
				// exception instead of writing an ambiguous field.
				throw DriverRegistry.newSqlException("Hasn't defined quote character, but has a value need to be quoted", 139264);
			} else {
				out.writeRawByte(quoteCharacter.byteValue());
			}
		}
		out.write(bos.getBufferWithCapacity(0), 0, bos.getSize());
		if (quoted) {
			out.writeRawByte(quoteCharacter.byteValue());
		}
	}

	static private boolean containsByte(byte[] rowTerminator, byte ch) {
		// Returns true when ch equals any byte of the terminator. Lengths 1 and 2 are compared
		// directly, longer ones are scanned, and an empty array gives false.
		boolean found = false;
		opt: {
			switch (rowTerminator.length) {
			case 1:
				found = (ch == rowTerminator[0]);
			break opt;
			case 2:
				found = (ch == rowTerminator[0]) || (ch == rowTerminator[1]);
			break opt;
			default:
			{
				for (int k = 0; k < rowTerminator.length; k++) {
					if (ch == rowTerminator[k]) {
						found = true;
						break opt;
					}
				}
				found = false;
			}
			}
		}
		return found;
	}

	static private boolean matchesAt(byte[] separatorChars, byte[] bytes, int beginIndex, int remain) {
		// A one-byte separator is compared at beginIndex alone. A longer one matches only when at
		// least its length remains and every byte agrees: "||" matches in "a||" at index 1, but
		// not at index 2, where only one byte remains.
		boolean matches = false;
		opt: {
			switch (separatorChars.length) {
			case 1:
				matches = bytes[beginIndex] == separatorChars[0];
			break opt;
			default:
				do {
					if (remain >= separatorChars.length) {
						int k = 0;
						do {
							if (k >= separatorChars.length) {
								matches = true;	// It can separate!
								break;
							}
							if (bytes[beginIndex + k] != separatorChars[k]) {
								break;
							}
							k++;
						} while (true);
					}
				} while (false);
			}
		}

		return matches;
	}

	static protected void exportXml(ResultSet rs, AbstractFile file, ExportOptions options, StorageConfig config) throws SQLException {
		String encoding = config.encoding;
		// Output falls back to UTF-8 when the config has no encoding, and the same name goes into
		// the declaration and into every byte conversion.
		if (encoding == null) encoding = "UTF-8";
		DbFileOps.writeBytes(file, null, 4096, config);
		RandomAccessStorage dbf = DbFileOps.openWrapped(file, 1, 4096, config);

		try {
			dbf.truncate(0);
			CharStringBuilder sw = new CharStringBuilder();
			sw.appendString("<?xml");
			sw.appendString(" version=\"1.0\"");
			if (encoding != null) {
				sw.appendString(" encoding=\"");
				sw.appendString(encoding);
				sw.appendString("\"");
			}

			sw.appendString("?>");
			flushXmlHeader(dbf, sw, encoding);
			// The root element name is the file's base name after escapeXmlName has replaced
			// characters that would break the markup.
			writeResultSet(escapeXmlName(file.getBaseName()), rs, dbf, sw, encoding, options, config);
		} finally {
			dbf.close();
			rs = null;
		}
	}

	private static final void flushXmlHeader(RandomAccessStorage dbf, CharStringBuilder sw, String encoding) throws SQLException {
		// Encodes whatever the builder holds, writes it at the storage's current position, and
		// clears the builder so it can be reused. Nothing is written when it is empty.
		if (sw.getCount() > 0) {
			byte[] bytes = sw.getBytes(encoding);
			dbf.write(bytes, 0, bytes.length);
			sw.clear();
		}
	}

	/**
	 * Appends <code>decode</code> to <code>sw</code>, escaping the XML special characters
	 * as <code>&amp;apos;</code>, <code>&amp;quot;</code>, <code>&amp;amp;</code>,
	 * <code>&amp;lt;</code> and <code>&amp;gt;</code>.
	 *
	 * @param sw CharStringBuilder
	 * @param decode String
	 * @return boolean false when the text holds a control character other than tab, CR or LF
	 */
	static private boolean writeXmlEscaped(CharStringBuilder sw, String decode) {
		for (int i = 0, size = decode.length(); i < size; i++) {
			char charAt = decode.charAt(i);
			switch (charAt) {
			case '\'':
				sw.appendString("&apos;");
			break;
			case '\"':
				sw.appendString("&quot;");
			break;
			case '&':
				sw.appendString("&amp;");
			break;
			case '<':
				sw.appendString("&lt;");
			break;
			case '>':
				sw.appendString("&gt;");
			break;
			default:
			{
				// A control character below space returns false at once, leaving characters
				// already appended in sw. Other characters fall through into the tab, CR and LF
				// case and are appended as they are.
				if (charAt < ' ') return false;	// Other control characters can't be written
			}
			case '\r':
			case '\t':
			case '\n':
			{
				sw.append(charAt);
			}
			break;
			}
		}

		return true;
	}

	static private String escapeXmlName(String decode) {
		// Spaces, ampersands, double quotes and single quotes all become underscores, so "my
		// file's" turns into "my_file_s".
		decode = StringUtil.replace(decode, " ", "_");
		decode = StringUtil.replace(decode, "&", "_");
		decode = StringUtil.replace(decode, "\"", "_");
		decode = StringUtil.replace(decode, "\'", "_");
		return decode;
	}

}
