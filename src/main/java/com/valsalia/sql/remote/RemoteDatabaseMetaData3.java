/*
 * Serves JDBC metadata for a RemoteConnection2: capability questions get fixed answers, and
 * catalog queries get a ResultSetImpl built from a column layout plus rows. Each query method
 * follows one path. It allocates a ColumnInfo array, sometimes clears the schema filter, calls one
 * connection method that returns an ObjectList, and hands layout, rows and catalogName to
 * ResultSetImpl. The connection and catalog name set in the constructor are the only state this
 * class declares, and every result set it builds carries that catalog name. getSuperTypes,
 * getSuperTables, getAttributes and getClientInfoProperties wrap a new empty ObjectList, so
 * callers get column headers but no rows. getImportedKeys, getExportedKeys and getCrossReference
 * share one 14-column layout built by importedKeyColumns.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ObjectList;
import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.common.AbstractConnection;
import com.valsalia.sql.common.AbstractDatabaseMetaData;
import com.valsalia.sql.common.ResultSetImpl;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Metadata view over a RemoteConnection2. Most queries build a fixed column layout and wrap the
 * connection's ObjectList rows in a ResultSetImpl. Every column carries catalogName so the
 * result set reports the catalog this metadata object was created for.
 */
public class RemoteDatabaseMetaData3 extends AbstractDatabaseMetaData {

	/**
	 * Source of every row-fetching call and every live property read here; getConnection and
	 * getCommonConnection both return this same object, so the base class and callers see the
	 * connection these queries use.
	 */
	private RemoteConnection2 connection 	= null;
	/**
	 * Label passed to each ColumnInfo and each ResultSetImpl built here; it is fixed at
	 * construction and is never replaced by the catalog argument any query receives.
	 */
	private String catalogName 				= null;
	/**
	 * Gives the base class the connection typed as AbstractConnection; it returns whatever the
	 * constructor stored, null included, because the field is never reassigned afterwards.
	 */
	@Override
	protected AbstractConnection getCommonConnection() {return connection;}
	/**
	 * Package-private, so instances are created from code in com.valsalia.sql.remote; neither
	 * argument is checked, so a null connection only fails when a method later dereferences it.
	 */
	RemoteDatabaseMetaData3(RemoteConnection2 connection, String catalogName) {
		this.connection = connection;
		this.catalogName = catalogName;
	}
	/**
	 * Read from the connection on every call rather than cached, so a change of read-only state on
	 * the connection shows up at once.
	 */
	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}
	/**
	 * Uses the runtime class of the connection, so a subclass of RemoteConnection2 in another
	 * package yields that package's path instead.
	 */
	public String getDatabaseProductName() throws SQLException {
		String name = connection.getClass().getName();
		// Worked example for a packaged class name such as
		// "com.valsalia.sql.remote.RemoteConnection2": begin is 4, just past the first dot, and end is
		// the last dot, so the result is "HXTT.SQL.REMOTE". The leading package segment and the
		// simple class name are both dropped.
		int begin = name.indexOf('.') + 1;
		int end = name.lastIndexOf('.');
		// No dot means an unpackaged class: end is -1, so the whole name is upper-cased, for
		// example "Conn" becomes "CONN".
		if (end < 0)
			return name.toUpperCase();
		// Exactly one dot puts begin one past end, for example "pkg.Conn" gives begin 4 and end 3,
		// so begin resets to 0 and the result is "PKG" instead of an exception from substring.
		if (begin > end)
			begin = 0;
		// substring stops before index end, so the dot in front of the simple class name is
		// excluded along with the name itself.
		return name.substring(begin, end).toUpperCase();
	}
	/**
	 * Joins the derived package name and the connection's getProductName value with one space; any
	 * SQLException from either call propagates unchanged.
	 */
	public String getDatabaseProductVersion() throws SQLException {
		return getDatabaseProductName() + " " + connection.getProductName();
	}
	/**
	 * Reports the connection's getProductVersion value; getProductName, by contrast, feeds both
	 * getDriverVersion and getDatabaseProductVersion, so those two change together.
	 */
	public String getDriverName() throws SQLException {
		return connection.getProductVersion();
	}
	public String getDriverVersion() throws SQLException {
		return connection.getProductName();
	}
	/**
	 * Driver and database version numbers all come from row 0 of DriverRegistry.emptyIntTable:
	 * column 0 for major, column 1 for minor, the same cells getDatabaseMajorVersion and
	 * getDatabaseMinorVersion read.
	 */
	public int getDriverMajorVersion() {
		return DriverRegistry.emptyIntTable[0][0];
	}
	public int getDriverMinorVersion() {
		return DriverRegistry.emptyIntTable[0][1];
	}
	/**
	 * Both file-location flags are constant true and do not consult the connection.
	 */
	public boolean usesLocalFiles() throws SQLException {
		return true;
	}
	public boolean usesLocalFilePerTable() throws SQLException {
		return true;
	}
	public Connection getConnection() throws SQLException {
		return connection;
	}
	/**
	 * Fixed isolation level; it is not read from the connection's current setting.
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_READ_UNCOMMITTED;
	}
	/**
	 * Read together with dataDefinitionIgnoredInTransactions returning false: DDL inside a
	 * transaction is reported as executed and as committing that transaction.
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return true;
	}
	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}
	/**
	 * Eight columns whose rows come from connection.getFunctions; slots 3 to 5 carry one identical
	 * label, so only their position tells them apart.
	 */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[8];
		// columnNullable and columnNoNulls are the DatabaseMetaData interface constants; every
		// column in this class passes the same three zeros after its width.
		resultColumns[0] = new ColumnInfo(null, 0, "PROCEDURE_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "PROCEDURE_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "PROCEDURE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "reserved for future use", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "reserved for future use", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "reserved for future use", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "REMARKS", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "PROCEDURE_TYPE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		// Reference comparison: the schema filter is cleared only when the caller passes the very
		// same String object for catalog and schemaPattern, for example one variable for both;
		// equal but distinct strings keep the filter, and a null schemaPattern stays null.
		if (catalog == schemaPattern && schemaPattern != null)
			schemaPattern = null;
		// The connection receives the filter after the reference test, so clearing must happen
		// before this call to take effect.
		return new ResultSetImpl(resultColumns, connection.getFunctions(catalog, schemaPattern, procedureNamePattern),catalogName);
	}
	/**
	 * Thirteen columns whose rows come from connection.getFunctionColumns; unlike getProcedures,
	 * the schema pattern reaches the connection unchanged even when it is the same object as
	 * catalog.
	 */
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[13];
		resultColumns[0] = new ColumnInfo(null, 0, "PROCEDURE_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "PROCEDURE_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "PROCEDURE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "COLUMN_TYPE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "DATA_TYPE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "TYPE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "PRECISION", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[8] = new ColumnInfo(null, 8, "LENGTH", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[9] = new ColumnInfo(null, 9, "SCALE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[10] = new ColumnInfo(null, 10, "RADIX", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[11] = new ColumnInfo(null, 11, "NULLABLE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[12] = new ColumnInfo(null, 12, "REMARKS", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getFunctionColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern),catalogName);
	}
	/**
	 * The column layout comes from the shared ColumnInfo.metadataColumns helper with selector 21
	 * and the connection's info, not built inline; the types array goes to the connection as
	 * given, null included.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		ColumnInfo[] resultColumns = ColumnInfo.metadataColumns(21, connection.getConnectionInfo(), catalogName);
		// Same reference test as getProcedures, done before the fetch so the connection sees the
		// cleared value.
		if (catalog == schemaPattern && schemaPattern != null)
			schemaPattern = null;
		return new ResultSetImpl(resultColumns, connection.getTables(catalog, schemaPattern, tableNamePattern, types),catalogName);
	}
	/**
	 * Same two-column layout as getSchemas(catalog, schemaPattern), with rows from
	 * connection.getProcedures(null, null), meaning that call with no filters.
	 */
	public ResultSet getSchemas() throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[2];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_CATALOG", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getProcedures(null, null),catalogName);
	}
	/**
	 * Single nullable column whose rows come from connection.getTableTypes.
	 */
	public ResultSet getCatalogs() throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[1];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getTableTypes(),catalogName);
	}
	/**
	 * Single column declared non-null, unlike the nullable one in getCatalogs, with rows from
	 * connection.getCatalogs.
	 */
	public ResultSet getTableTypes() throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[1];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_TYPE", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getCatalogs(),catalogName);
	}
	/**
	 * Eighteen columns; REMARKS is declared 254 wide while the other VARCHAR columns here use 128,
	 * and SQL_DATA_TYPE and ORDINAL_POSITION are declared non-null.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[18];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_CAT", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TABLE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "DATA_TYPE", Types.SMALLINT, columnNoNulls, 6,0,0,catalogName);

		resultColumns[5] = new ColumnInfo(null, 5, "TYPE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "COLUMN_SIZE", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "BUFFER_LENGTH", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[8] = new ColumnInfo(null, 8, "DECIMAL_DIGITS", Types.SMALLINT, columnNullable,6,0,0,catalogName);
		resultColumns[9] = new ColumnInfo(null, 9, "NUM_PREC_RADIX", Types.SMALLINT, columnNullable,6,0,0,catalogName);
		resultColumns[10] = new ColumnInfo(null, 10, "NULLABLE", Types.SMALLINT,columnNoNulls, 6,0,0,catalogName);
		resultColumns[11] = new ColumnInfo(null, 11, "REMARKS", Types.VARCHAR, 	columnNullable,254,0,0,catalogName);
		resultColumns[12] = new ColumnInfo(null, 12, "COLUMN_DEF", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[13] = new ColumnInfo(null, 13, "SQL_DATA_TYPE", Types.SMALLINT, columnNoNulls, 6,0,0,catalogName);
		resultColumns[14] = new ColumnInfo(null, 14, "SQL_DATETIME_SUB", Types.SMALLINT, 	columnNullable, 6,0,0,catalogName);
		resultColumns[15] = new ColumnInfo(null, 15, "CHAR_OCTET_LENGTH", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[16] = new ColumnInfo(null, 16, "ORDINAL_POSITION", Types.INTEGER, 	columnNoNulls,11,0,0,catalogName);
		resultColumns[17] = new ColumnInfo(null, 17, "IS_NULLABLE", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		// Same reference test as getProcedures; it has to come before the fetch below, which
		// receives whatever schemaPattern holds at that point.
		if (catalog == schemaPattern && schemaPattern != null)
			schemaPattern = null;
		// All four filters reach connection.getColumns; nothing here filters or sorts the returned
		// rows.
		ObjectList list = connection.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
		return new ResultSetImpl(resultColumns,list,catalogName);
	}
	/**
	 * Eight columns whose rows come from connection.getIndexInfo, which receives the four
	 * arguments unchanged; GRANTOR, GRANTEE and PRIVILEGE are 64 wide and IS_GRANTABLE 3.
	 */
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[8];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TABLE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "GRANTOR", Types.VARCHAR,columnNullable,  64,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "GRANTEE", Types.VARCHAR, columnNoNulls, 64,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "PRIVILEGE", Types.VARCHAR, columnNoNulls,64,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "IS_GRANTABLE", Types.VARCHAR, columnNullable, 3,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection
				.getIndexInfo(catalog, schema, table, columnNamePattern),catalogName);
	}

	/**
	 * Seven columns whose rows come from connection.getExportedKeys; no schema clearing happens
	 * here, so the pattern is passed as given.
	 */
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[7];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_CAT", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TABLE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "GRANTOR", Types.VARCHAR, 	columnNullable, 128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "GRANTEE", Types.VARCHAR,columnNoNulls,254,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "PRIVILEGE", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "IS_GRANTABLE", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getExportedKeys(catalog, schemaPattern, tableNamePattern),catalogName);
	}
	/**
	 * Rows come from connection.getVersionColumns, which also receives scope and nullable; this
	 * method applies neither argument itself.
	 */
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[8];
		resultColumns[0] = new ColumnInfo(null, 0, "SCOPE", Types.SMALLINT, columnNullable, 6,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "COLUMN_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "DATA_TYPE", Types.SMALLINT,columnNoNulls, 6,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "TYPE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "COLUMN_SIZE", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "BUFFER_LENGTH", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "DECIMAL_DIGITS", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "PSEUDO_COLUMN", Types.SMALLINT, 	columnNoNulls,6,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getVersionColumns(catalog, schema, table, scope, nullable),catalogName);
	}
	/**
	 * Same eight-column layout as getBestRowIdentifier but built separately, so editing one layout
	 * does not change the other; rows come from connection.getPrimaryKeys.
	 */
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[8];
		resultColumns[0] = new ColumnInfo(null, 0, "SCOPE", Types.SMALLINT, columnNullable, 6,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "COLUMN_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "DATA_TYPE", Types.SMALLINT, columnNoNulls, 6,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "TYPE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "COLUMN_SIZE", Types.INTEGER, columnNullable, 11,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "BUFFER_LENGTH", Types.INTEGER, columnNullable, 11,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "DECIMAL_DIGITS", Types.SMALLINT, columnNoNulls, 6,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "PSEUDO_COLUMN", Types.SMALLINT, columnNoNulls, 6,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection
				.getPrimaryKeys(catalog, schema, table),catalogName);
	}
	/**
	 * Six columns whose rows come from connection.getImportedKeys after the schema reference test.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[6];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_CAT", Types.VARCHAR, 	columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", Types.VARCHAR, 	columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TABLE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "KEY_SEQ", Types.SMALLINT,columnNoNulls, 6,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "PK_NAME", Types.VARCHAR, 	columnNullable,128,0,0,catalogName);
		// Cleared before the fetch so the connection receives null instead of a schema that is the
		// same object as catalog.
		if (catalog == schema && schema != null)
			schema = null;
		ObjectList list = connection.getImportedKeys(catalog, schema, table);
		return new ResultSetImpl(resultColumns,list,catalogName);
	}
	/**
	 * Same reference test as the other clearing methods, then rows from
	 * connection.getCrossReference laid out in the shared 14-column key layout.
	 */
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		if (catalog == schema && schema != null)
			schema = null;
		ObjectList list = connection.getCrossReference(catalog, schema, table);
		return new ResultSetImpl(importedKeyColumns(catalogName), list,catalogName);
	}
	/**
	 * Static so getImportedKeys, getExportedKeys and getCrossReference share one definition;
	 * catalogName is a parameter because a static method cannot read the field. Each call builds a
	 * fresh array, so no ColumnInfo is shared between result sets.
	 */
	private static ColumnInfo[] importedKeyColumns(String catalogName) {
		ColumnInfo[] resultColumns = new ColumnInfo[14];
		resultColumns[0] = new ColumnInfo(null, 0, "PKTABLE_CAT", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "PKTABLE_SCHEM", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "PKTABLE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "PKCOLUMN_NAME", Types.VARCHAR,columnNoNulls,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "FKTABLE_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "FKTABLE_SCHEM", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "FKTABLE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "FKCOLUMN_NAME", Types.VARCHAR,columnNoNulls,128,0,0,catalogName);
		resultColumns[8] = new ColumnInfo(null, 8, "KEY_SEQ", Types.SMALLINT, columnNoNulls, 6,0,0,catalogName);
		resultColumns[9] = new ColumnInfo(null, 9, "UPDATE_RULE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[10] = new ColumnInfo(null, 10, "DELETE_RULE", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[11] = new ColumnInfo(null, 11, "PK_NAME", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[12] = new ColumnInfo(null, 12, "FK_NAME", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[13] = new ColumnInfo(null, 13, "DEFERRABILITY", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		return resultColumns;
	}
	/**
	 * Shares the 14-column key layout and takes its rows from connection.getSuperTypes; no schema
	 * clearing happens here.
	 */
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		ObjectList list = connection.getSuperTypes(catalog, schema, table);
		return new ResultSetImpl(importedKeyColumns(catalogName), list,catalogName);
	}
	/**
	 * The six arguments reach connection.getAttributes unchanged, parent triple first and foreign
	 * triple second; final only prevents reassignment inside the method.
	 */
	public ResultSet getCrossReference(final String parentCatalog,
			final String parentSchema, final String parentTable, final String foreignCatalog,
			final String foreignSchema, final String foreignTable) throws SQLException {
		ObjectList list = connection.getAttributes(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
		return new ResultSetImpl(importedKeyColumns(catalogName), list,catalogName);
	}
	/**
	 * Eighteen columns with rows from connection.getTypeInfo, which takes no filter; the four BIT
	 * flag columns are declared one wide.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[18];
		resultColumns[0] = new ColumnInfo(null, 0, "TYPE_NAME", Types.VARCHAR,columnNoNulls,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "DATA_TYPE", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "PRECISION", Types.INTEGER,columnNoNulls,11,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "LITERAL_PREFIX", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "LITERAL_SUFFIX", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "CREATE_PARAMS", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "NULLABLE", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "CASE_SENSITIVE", Types.BIT,columnNoNulls,1,0,0,catalogName);
		resultColumns[8] = new ColumnInfo(null, 8, "SEARCHABLE", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[9] = new ColumnInfo(null, 9, "UNSIGNED_ATTRIBUTE", Types.BIT,columnNullable,1,0,0,catalogName);
		resultColumns[10] = new ColumnInfo(null, 10, "FIXED_PREC_SCALE", Types.BIT,columnNoNulls,1,0,0,catalogName);
		resultColumns[11] = new ColumnInfo(null, 11, "AUTO_INCREMENT", Types.BIT,columnNullable,1,0,0,catalogName);
		resultColumns[12] = new ColumnInfo(null, 12, "LOCAL_TYPE_NAME", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[13] = new ColumnInfo(null, 13, "MINIMUM_SCALE", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[14] = new ColumnInfo(null, 14, "MAXIMUM_SCALE", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[15] = new ColumnInfo(null, 15, "SQL_DATA_TYPE", Types.INTEGER,columnNullable,11,0,0,catalogName);
		resultColumns[16] = new ColumnInfo(null, 16, "SQL_DATETIME_SUB", Types.INTEGER,columnNullable,11,0,0,catalogName);
		resultColumns[17] = new ColumnInfo(null, 17, "NUM_PREC_RADIX", Types.INTEGER,columnNullable,11,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getTypeInfo(),catalogName);
	}
	/**
	 * Thirteen columns with rows from connection.getSuperTables, which also receives unique and
	 * approximate; no schema clearing happens here.
	 */
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[13];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_CAT", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TABLE_NAME", Types.VARCHAR,columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "NON_UNIQUE", Types.BIT,columnNoNulls,1,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "INDEX_QUALIFIER", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "INDEX_NAME", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "TYPE", Types.SMALLINT,columnNoNulls,6,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "ORDINAL_POSITION", Types.SMALLINT,columnNullable,6,0,0,catalogName);
		resultColumns[8] = new ColumnInfo(null, 8, "COLUMN_NAME", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		resultColumns[9] = new ColumnInfo(null, 9, "ASC_OR_DESC", Types.VARCHAR,columnNullable,1,0,0,catalogName);
		resultColumns[10] = new ColumnInfo(null, 10, "CARDINALITY", Types.INTEGER,columnNullable,11,0,0,catalogName);
		resultColumns[11] = new ColumnInfo(null, 11, "PAGES", Types.INTEGER,columnNullable,11,0,0,catalogName);
		resultColumns[12] = new ColumnInfo(null, 12, "FILTER_CONDITION", Types.VARCHAR,columnNullable,128,0,0,catalogName);
		// The boolean arguments are applied only by the connection call; the rows it returns are
		// wrapped as they come.
		ObjectList list = connection.getSuperTables(catalog, schema, table, unique, approximate);
		return new ResultSetImpl(resultColumns,list,catalogName);
	}
	/**
	 * All seven columns are declared VARCHAR 128; rows come from connection.getUDTsByTypes, which
	 * receives the types array unchanged, null included.
	 */
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[7];
		resultColumns[0] = new ColumnInfo(null, 0, "TYPE_CAT", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TYPE_NAME", Types.VARCHAR, 	columnNoNulls, 128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "CLASS_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "DATA_TYPE", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "REMARKS", Types.VARCHAR, 	columnNoNulls, 128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "BASE_TYPE", Types.VARCHAR, 	columnNoNulls, 128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getUDTsByTypes(catalog, schemaPattern, typeNamePattern, types),catalogName);
	}
	/**
	 * Constant false for any type argument, including values that are not result-set type
	 * constants.
	 */
	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}
	/**
	 * This and the next three capability flags are constants and never consult the connection.
	 */
	public boolean supportsSavepoints() throws SQLException {
		return true;
	}
	public boolean supportsNamedParameters() throws SQLException {
		return true;
	}
	public boolean supportsMultipleOpenResults() throws SQLException {
		return true;
	} 
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	}
	/**
	 * Headers only: the rows are a new ObjectList(0), so the result always has six columns and
	 * zero rows, and the arguments are not used.
	 */
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[6];
		resultColumns[0] = new ColumnInfo(null, 0, "TYPE_CAT", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TYPE_NAME", Types.VARCHAR, 	columnNoNulls, 128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "SUPERTYPE_CAT", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "SUPERTYPE_SCHEM", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "SUPERTYPE_NAME", Types.VARCHAR,columnNoNulls, 128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, new ObjectList(0),catalogName);
	}
	/**
	 * Same pattern as getSuperTypes: four columns, zero rows, arguments unused.
	 */
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[4];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_CAT", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", Types.VARCHAR, columnNullable, 128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TABLE_NAME", Types.VARCHAR, 	columnNoNulls, 128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "SUPERTABLE_NAME", Types.VARCHAR, columnNoNulls, 128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, new ObjectList(0),catalogName);
	}
	/**
	 * Twenty-one columns and a new empty row list, so the result is always empty whatever patterns
	 * are passed.
	 */
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[21];
		resultColumns[0] = new ColumnInfo(null, 0, "TYPE_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "TYPE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "ATTR_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 4, "DATA_TYPE", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 5, "ATTR_TYPE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 6, "ATTR_SIZE", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 7, "DECIMAL_DIGITS", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[8] = new ColumnInfo(null, 8, "NUM_PREC_RADIX", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[9] = new ColumnInfo(null, 9, "NULLABLE", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[10] = new ColumnInfo(null, 10, "REMARKS", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[11] = new ColumnInfo(null, 11, "ATTR_DEF", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[12] = new ColumnInfo(null, 12, "SQL_DATA_TYPE", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[13] = new ColumnInfo(null, 13, "SQL_DATETIME_SUB", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[14] = new ColumnInfo(null, 14, "CHAR_OCTET_LENGTH", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[15] = new ColumnInfo(null, 15, "ORDINAL_POSITION", Types.INTEGER, columnNoNulls,1,0,0,catalogName);
		resultColumns[16] = new ColumnInfo(null, 16, "IS_NULLABLE", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[17] = new ColumnInfo(null, 17, "SCOPE_CATALOG", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[18] = new ColumnInfo(null, 18, "SCOPE_SCHEMA", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[19] = new ColumnInfo(null, 19, "SCOPE_TABLE", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[20] = new ColumnInfo(null, 20, "SOURCE_DATA_TYPE", Types.SMALLINT, columnNullable,6,0,0,catalogName);
		return new ResultSetImpl(resultColumns, new ObjectList(0),catalogName);
	}
	/**
	 * Exactly the two standard holdability constants give true; any other int gives false.
	 */
	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		switch (holdability) {
		case ResultSet.HOLD_CURSORS_OVER_COMMIT:
		case ResultSet.CLOSE_CURSORS_AT_COMMIT:
			return true;
		default:
			return false;
		}
	}
	/**
	 * Close-at-commit is reported as the default even though hold-over-commit is also accepted by
	 * supportsResultSetHoldability.
	 */
	@Override
	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}
	/**
	 * Reads the same cells as getDriverMajorVersion and getDriverMinorVersion, so driver and
	 * database versions report the same numbers.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return DriverRegistry.emptyIntTable[0][0];
	}
	public int getDatabaseMinorVersion() throws SQLException {
		return DriverRegistry.emptyIntTable[0][1];
	}
	/**
	 * Fixed at JDBC 4.1; the running Java version is not consulted.
	 */
	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}
	public int getJDBCMinorVersion() throws SQLException {
		return 1;
	} 
	/**
	 * Uses the sqlStateXOpen constant from the DatabaseMetaData interface as a fixed answer.
	 */
	public int getSQLStateType() throws SQLException {
		return sqlStateXOpen;
	} 
	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}
	public boolean supportsStatementPooling() throws SQLException {
		return true;
	}
	/**
	 * Class.cast returns this when it is an instance of iface and throws ClassCastException
	 * otherwise; that exception becomes a SQLException carrying code 217353 and the interface
	 * name.
	 */
	public Object unwrap(Class iface) throws SQLException {
		try {
		return iface.cast(this);
		} catch (ClassCastException cce) {
			throw DriverRegistry.newSqlException("Unable to unwrap to "
					+ iface.toString(), 217353);
		}
	}
	/**
	 * A null interface yields false instead of throwing, and any type this object is an instance
	 * of yields true.
	 */
	public boolean isWrapperFor(Class iface) throws SQLException {
		return (iface != null && iface.isInstance(this));
	}
	/**
	 * Constant answer that does not depend on the connection.
	 */
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}
	/**
	 * Two columns with rows from connection.getProcedures, which receives both filters unchanged;
	 * getSchemas() without arguments makes the same call with both set to null.
	 */
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[2];
		resultColumns[0] = new ColumnInfo(null, 0, "TABLE_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "TABLE_CATALOG", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection.getProcedures(catalog, schemaPattern),catalogName);
	}
	/**
	 * Constant; the connection is not consulted for this or for
	 * autoCommitFailureClosesAllResultSets.
	 */
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}
	/**
	 * Four columns and zero rows: no client-info property rows are ever returned.
	 */
	public ResultSet getClientInfoProperties() throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[4];
		resultColumns[0] = new ColumnInfo(null, 0, "NAME", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "MAX_LEN", Types.INTEGER, columnNullable,11,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "DEFAULT_VALUE", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "DESCRIPTION", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, new ObjectList(0),catalogName);
	}
	/**
	 * Six columns whose rows come from connection.getProcedureColumns, which receives the three
	 * arguments unchanged.
	 */
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[6];
		resultColumns[0] = new ColumnInfo(null, 0, "FUNCTION_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "FUNCTION_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "FUNCTION_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "REMARKS", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 3, "FUNCTION_TYPE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 3, "SPECIFIC_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection
				.getProcedureColumns(catalog, schemaPattern, functionNamePattern),catalogName);
	}
	/**
	 * Seventeen columns whose rows come from connection.getColumnPrivileges, which receives all
	 * four patterns unchanged.
	 */
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		ColumnInfo[] resultColumns = new ColumnInfo[17];
		resultColumns[0] = new ColumnInfo(null, 0, "FUNCTION_CAT", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[1] = new ColumnInfo(null, 1, "FUNCTION_SCHEM", Types.VARCHAR, columnNullable,128,0,0,catalogName);
		resultColumns[2] = new ColumnInfo(null, 2, "FUNCTION_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[4] = new ColumnInfo(null, 3, "COLUMN_TYPE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[5] = new ColumnInfo(null, 3, "DATA_TYPE", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[6] = new ColumnInfo(null, 3, "TYPE_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[7] = new ColumnInfo(null, 3, "PRECISION", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[8] = new ColumnInfo(null, 3, "LENGTH", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[9] = new ColumnInfo(null, 3, "SCALE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[10] = new ColumnInfo(null, 3, "RADIX", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[11] = new ColumnInfo(null, 3, "NULLABLE", Types.SMALLINT, columnNoNulls,6,0,0,catalogName);
		resultColumns[12] = new ColumnInfo(null, 3, "REMARKS", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[13] = new ColumnInfo(null, 3, "CHAR_OCTET_LENGTH", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[14] = new ColumnInfo(null, 3, "ORDINAL_POSITION", Types.INTEGER, columnNoNulls,11,0,0,catalogName);
		resultColumns[15] = new ColumnInfo(null, 3, "IS_NULLABLE", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		resultColumns[16] = new ColumnInfo(null, 3, "SPECIFIC_NAME", Types.VARCHAR, columnNoNulls,128,0,0,catalogName);
		return new ResultSetImpl(resultColumns, connection
				.getColumnPrivileges(catalog, schemaPattern,functionNamePattern,columnNamePattern),catalogName);
	}}
