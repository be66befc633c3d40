package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Reads columns information as a combination of function resultset metadatas and parameters metadatas.
 */
public class ProcedureColumnsReader {
	public String procedureName;
	private ResultSetMetaData resultMeta;
	private ParameterMetaData paramMeta;
	/** declared parameter count, used while no parameter metadata is available. */
	private int declaredCount;
	/** is the procedure a function */
	private boolean isFunction;

	/**
	 * The declared count is used only until collectColumns has loaded parameter metadata.
	 */
	public int getParamCount() throws SQLException {
		if (paramMeta != null)
			return paramMeta.getParameterCount();
		else
			return declaredCount;
	}

	public boolean isFunction() {
		return isFunction;
	}

	public ProcedureColumnsReader(String procedureName,
			int paramCount, boolean isFunction) {
		this.procedureName = procedureName;
		this.declaredCount = paramCount;
		this.isFunction = isFunction;
	}

	/**
	 * @param columns list the matching column rows are appended to
	 */
	public void collectColumns(Connection conn, ObjectList columns,
			String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException {
		// Metadata is fetched once by preparing the call, and the statement is closed even if a
		// lookup fails.
		if (resultMeta == null) {
			CallableStatement stmt = conn.prepareCall(procedureName);
			try {
				this.resultMeta = stmt.getMetaData();
				this.paramMeta = stmt.getParameterMetaData();
			} finally {
				stmt.close();
			}
		}

		// Result columns are added first with column type 3, then the parameters with column type
		// 1.
		if (resultMeta != null) {
			for (int i = 1; i <= resultMeta.getColumnCount(); ++i) {
				String name = resultMeta.getColumnLabel(i);
				if (BaseConnection.matchesPattern(name, columnNamePattern)) {
					Object[] row = new Object[13];
					row[0] = catalog;
					row[1] = schemaPattern; // table schema;
					row[2] = tableNamePattern; // table
					// name
					row[3] = name; // column
					// name
					row[4] = TypeConverter
							.boxInt(3); // column
					// type
					row[5] = TypeConverter.boxInt(resultMeta
							.getColumnType(i)); // local int type
					row[6] = resultMeta.getColumnTypeName(i); // local str type
					row[7] = TypeConverter.boxInt(resultMeta
							.getColumnDisplaySize(i)); // precision
					row[8] = TypeConverter.boxInt(resultMeta
							.getColumnDisplaySize(i)); // length
					row[9] = TypeConverter.boxInt(resultMeta
							.getScale(i)); // scale
					row[10] = TypeConverter.boxInt(10); // radix
					// Result columns are reported with nullable code 1 and parameters with code 2.
					row[11] = TypeConverter.boxInt(1); // nullable
					row[12] = resultMeta.getColumnName(i); // remarks
					columns.add(row);
				}
			}
		}

		if (paramMeta != null) {
			for (int i = 1; i <= paramMeta.getParameterCount(); ++i) {
				// This cast requires the parameter metadata to be the driver's
				// HxttParameterMetaData.
				String name = ((HxttParameterMetaData)paramMeta).getParameterName(i);
				if (BaseConnection.matchesPattern(name, columnNamePattern)) {
					Object[] row = new Object[13];
					row[0] = catalog;
					row[1] = schemaPattern; // table schema;
					row[2] = tableNamePattern; // table
					// name
					row[3] = name; // column
					// name
					row[4] = TypeConverter.boxInt(1); // column
					// type
					row[5] = TypeConverter.boxInt(paramMeta.getParameterType(i)); // local int
					// type
					row[6] = paramMeta.getParameterTypeName(i); // local str
					// type
					row[7] = TypeConverter.boxInt(paramMeta.getPrecision(i)); // precision
					row[8] = TypeConverter.boxInt(paramMeta.getPrecision(i)); // length
					row[9] = TypeConverter.boxInt(paramMeta.getScale(i)); // scale
					row[10] = TypeConverter.boxInt(10); // radix
					row[11] = TypeConverter.boxInt(2); // nullable
					columns.add(row);
				}
			}
		}
	}
}
