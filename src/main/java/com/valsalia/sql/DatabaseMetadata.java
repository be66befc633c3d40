/*
 * Answers JDBC database-metadata queries for one BaseConnection, either with fixed values, with
 * limits chosen by the connection's configured database type, or by asking the connection. Each
 * result-set query first builds a column layout (an array of ColumnInfo, listed here or produced
 * by ColumnInfo.metadataColumns). It then wraps that layout with rows from the connection, or with
 * an empty ObjectList, in a new ResultSetImpl. The connection and source string are set once in
 * the constructor and shared by every method. No call order is needed after construction, and
 * nothing here changes that state. The type codes passed to ColumnInfo are java.sql.Types values:
 * 12 is VARCHAR, 5 SMALLINT, 4 INTEGER and -7 BIT.
 */
package com.valsalia.sql;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.AbstractDatabaseMetaData;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.AbstractConnection;
import com.valsalia.sql.common.ResultSetImpl;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Holds no row data itself. Every result set it returns is a fresh ResultSetImpl, so closing or
 * scrolling one never affects another.
 */
public class DatabaseMetadata extends AbstractDatabaseMetaData {
  /**
   * The connection every delegating method reads from. It is also returned by getConnection and
   * getCommonConnection, so it must be both a java.sql.Connection and an AbstractConnection.
   */
  private BaseConnection connection = null;
  /**
   * Passed unchanged as the last argument to every ColumnInfo and ResultSetImpl built here, so all
   * columns and result sets from one metadata object carry the same source value.
   */
  private String source = null;
  
  
  /**
   * Holds the same value as DatabaseMetaData.sqlStateXOpen, and inside this class it hides that
   * interface constant. Because it is non-final and package-private, other classes in
   * com.valsalia.sql can change what getSQLStateType reports.
   */
  int sqlStateXOpen = 1;
  int sqlStateSQL99 = 2;

  /**
   * Gives the shared superclass the same connection object that getConnection hands to callers.
   */
  @Override
  protected AbstractConnection getCommonConnection() {
    return this.connection;
  }

  /**
   * Package-private, so only code in com.valsalia.sql creates instances. Neither argument is checked.
   * A null connection fails on the first call that reads it.
   */
  DatabaseMetadata(BaseConnection connection, String source) {
    this.connection = connection;
    this.source = source;
  }

  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    return true;
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    // Asks the connection on every call rather than caching, so a change to the connection's
    // read-only flag shows up right away.
    return this.connection.isReadOnly();
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    // Takes column 0 of the DriverRegistry.driverTable row picked by the connection's type index
    // and adds a fixed prefix. For type index 3, row 3 is used. An index outside the table throws
    // ArrayIndexOutOfBoundsException rather than SQLException.
    return "HXTT " + DriverRegistry.driverTable[this.connection.getTypeIndex()][0];
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    // Calls getDatabaseProductName again, so the table lookup above runs once more. Then it
    // appends a space and the connection's limit message, which getDriverVersion also returns
    // alone.
    return getDatabaseProductName() + " " + this.connection.getLimitMessage();
  }

  @Override
  public String getDriverName() throws SQLException {
    // Passed straight through from the connection, so the driver name can differ between
    // connection kinds.
    return this.connection.getDriverName();
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return this.connection.getLimitMessage();
  }

  @Override
  public int getDriverMajorVersion() {
    return this.connection.getMaxPrecision();
  }

  @Override
  public int getDriverMinorVersion() {
    return this.connection.getMaxScale();
  }

  @Override
  public boolean usesLocalFiles() throws SQLException {
    // This and usesLocalFilePerTable test the same type index against 9 with == and !=, so exactly
    // one of the two is true for any connection.
    return (this.connection.getTypeIndex() == 9);
  }

  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    return (this.connection.getTypeIndex() != 9);
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    // Paired with storesMixedCaseIdentifiers in the same way: type index 9 reports upper case, and
    // every other index reports mixed case.
    return (this.connection.getTypeIndex() == 9);
  }

  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    return (this.connection.getTypeIndex() != 9);
  }

  @Override
  public Connection getConnection() throws SQLException {
    // Returns the connection this object was built with, not a new one.
    return this.connection;
  }
  
  @Override
  public int getMaxColumnNameLength()throws SQLException {
    // Reads databaseType from the connection's config on each call, so a config change is picked
    // up at once. For type 10 the answer is 64. For type 3, no case matches, control falls out of
    // the switch, and 0 is returned.
    switch(this.connection.getConfig().databaseType) {
      case 2:
        return 11;
      case 8:
        return 25;
      case 10:
        return 64;
    } 
    // In JDBC, 0 from a getMax method means there is no limit or the limit is unknown, and every
    // getMax method below uses it as its fallback.
    return 0;
  }
  
  @Override
  public int getMaxColumnsInIndex()throws SQLException {
    // Only types 8 and 10 have an index-column limit; all others report 0.
    switch(this.connection.getConfig().databaseType) {
      case 8:
        return 16;
      case 10:
        return 10;
    } 
    return 0;
  }
  
  @Override
  public int getMaxColumnsInTable()throws SQLException {
    // Cases 8, 2 and 10 fall through to the same return, so all three report 255. Type 12 reports
    // 256, and any other type reports 0.
    switch(this.connection.getConfig().databaseType) {
      case 8:
      case 2:
      case 10:
        return 255;
      case 12:
        return 256;
    } 
    return 0;
  }
  
  @Override
  public int getMaxCursorNameLength()throws SQLException {
    // Only type 10 has a cursor-name limit. The procedure-name, statement-length and user-name
    // methods below follow the same pattern: one type gets a value, and every other type gets 0.
    switch(this.connection.getConfig().databaseType) {
      case 10:
        return 64;
    }   
    return 0;
  }
  
  @Override
  public int getMaxIndexLength()throws SQLException {
    // Only type 2 has an index-length limit.
    switch(this.connection.getConfig().databaseType) {
      case 2:
        return 100;
    }    
    return 0;
  }
  
  @Override
  public int getMaxProcedureNameLength()throws SQLException {
    switch(this.connection.getConfig().databaseType) {
      case 10:
        return 64;
    }     
    return 0;
  }
  
  @Override
  public int getMaxRowSize()throws SQLException {
    // Three types have row-size limits: type 2 gets 8192, type 8 gets 32750 and type 10 gets 4000.
    switch(this.connection.getConfig().databaseType) {
      case 2:
        return 8192;
      case 8:
        return 32750;
      case 10:
        return 4000;
    }     
    return 0;
  }
  
  @Override
  public int getMaxStatementLength()throws SQLException {
    switch(this.connection.getConfig().databaseType) {      
      case 10:
        return 65536;
    }     
    return 0;
  }
  
  @Override
  public int getMaxTableNameLength()throws SQLException {
    // Only types 8 and 10 have a table-name limit.
    switch(this.connection.getConfig().databaseType) {
      case 8:
        return 79;
      case 10:
        return 64; 
    }
    return 0;
  }
  
  @Override
  public int getMaxUserNameLength()throws SQLException {
    switch(this.connection.getConfig().databaseType) {
      case 10:
        return 20;
    }
    return 0;
  }  
  
  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    // 0 is Connection.TRANSACTION_NONE, and it does not depend on the database type.
    return 0;
  } 
  
  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException{
    // With dataDefinitionIgnoredInTransactions returning false, this reports that DDL inside a
    // transaction runs and commits it, rather than being skipped.
    return true;
  }
  
  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return false;
  }
 
  @Override
  public ResultSet getProcedures(String catalog, String schema,
          String procedureNamePattern) throws SQLException {
    // Eight columns in JDBC getProcedures order. VARCHAR columns have size 128. SMALLINT columns
    // have size 6, the width of "-32768", and INTEGER columns elsewhere have size 11, the width of
    // "-2147483648". The fifth argument is 1 on catalog, schema and count columns and 0 on the
    // name, remarks and type columns.
    ColumnInfo[] columns = new ColumnInfo[8];
    columns[0] = new ColumnInfo(null, 0, "PROCEDURE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "PROCEDURE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "PROCEDURE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "NUM_INPUT_PARAMS", 5, 1, 6, 0, 0, this.source);
    columns[4] = new ColumnInfo(null, 4, "NUM_OUTPUT_PARAMS", 5, 1, 6, 0, 0, this.source);
    columns[5] = new ColumnInfo(null, 5, "NUM_RESULT_SETS", 5, 1, 6, 0, 0, this.source);
    columns[6] = new ColumnInfo(null, 6, "REMARKS", 12, 0, 128, 0, 0, this.source);
    columns[7] = new ColumnInfo(null, 7, "PROCEDURE_TYPE", 5, 0, 6, 0, 0, this.source);
    // This compares references, not contents, so it drops the schema only when both arguments are
    // the same String object. For getProcedures("db", "db", p) with two identical literals
    // (interned to one object), schema becomes null. With new String("db") as the schema, the
    // check is false and both values pass through. A null schema is left alone.
    if ((catalog == schema) && (schema != null)) schema = null;
    // The connection receives the possibly cleared schema, so a procedure lookup never sees a
    // schema that is the very object passed as the catalog.
    return new ResultSetImpl(columns, this.connection.getProcedures(catalog, schema, procedureNamePattern), this.source);
  }
  
  @Override
  public ResultSet getProcedureColumns(String catalog, String schema,
          String procedureNamePattern, String columnNamePattern)
          throws SQLException {
    // Thirteen columns, with PRECISION and LENGTH as nullable INTEGER. Unlike getProcedures, this
    // method passes the catalog and schema through even when they are the same object.
    ColumnInfo[] columns = new ColumnInfo[13];
    columns[0] = new ColumnInfo(null, 0, "PROCEDURE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "PROCEDURE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "PROCEDURE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, this.source);
    columns[4] = new ColumnInfo(null, 4, "COLUMN_TYPE", 5, 0, 6, 0, 0, this.source);
    columns[5] = new ColumnInfo(null, 5, "DATA_TYPE", 5, 0, 6, 0, 0, this.source);
    columns[6] = new ColumnInfo(null, 6, "TYPE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[7] = new ColumnInfo(null, 7, "PRECISION", 4, 1, 11, 0, 0, this.source);
    columns[8] = new ColumnInfo(null, 8, "LENGTH", 4, 1, 11, 0, 0, this.source);
    columns[9] = new ColumnInfo(null, 9, "SCALE", 5, 0, 6, 0, 0, this.source);
    columns[10] = new ColumnInfo(null, 10, "RADIX", 5, 0, 6, 0, 0, this.source);
    columns[11] = new ColumnInfo(null, 11, "NULLABLE", 5, 0, 6, 0, 0, this.source);
    columns[12] = new ColumnInfo(null, 12, "REMARKS", 12, 0, 128, 0, 0, this.source);
    return new ResultSetImpl(columns, this.connection.getProcedureColumns(catalog, schema, procedureNamePattern, columnNamePattern), this.source);
  }
  
  @Override
  public ResultSet getTables(String catalog, String schema, String table, String[] types) throws SQLException {
    // The column layout comes from ColumnInfo.metadataColumns using layout code 21 and the
    // connection's config, instead of being listed here. The set of columns can therefore depend
    // on the configuration.
    ColumnInfo[] columns = ColumnInfo.metadataColumns(21, this.connection.getConfig(), this.source);

    // Same reference check as in getProcedures, applied before the table types filter reaches the
    // connection.
    if ((catalog == schema) && (schema != null))
      schema = null;
    return new ResultSetImpl(columns, this.connection.getTables(catalog, schema, table, types), this.source);
  }
  
  @Override
  public ResultSet getSchemas() throws SQLException {
    // Passes null for both filters to the same connection call that the two-argument getSchemas
    // uses, and both use layout code 1. The only difference is that nothing is filtered here.
    return new ResultSetImpl(ColumnInfo.metadataColumns(1, this.connection.getConfig(), this.source), this.connection.getSchemaObjects(null, null), this.source);
  }

  @Override
  public ResultSet getCatalogs() throws SQLException {
    ColumnInfo[] columns = new ColumnInfo[1];
    // One nullable VARCHAR column, so a catalog row may hold null.
    columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.source);
    return new ResultSetImpl(columns, this.connection.getCatalogs(), this.source);
  }  
  @Override
  public ResultSet getTableTypes() throws SQLException {
    ColumnInfo[] columns = new ColumnInfo[1];
    // Unlike TABLE_CAT, TABLE_TYPE is marked with fifth argument 0.
    columns[0] = new ColumnInfo(null, 0, "TABLE_TYPE", 12, 0, 128, 0, 0, this.source);
    return new ResultSetImpl(columns, this.connection.getTableTypes(), this.source);
  }
  
  @Override
  public ResultSet getColumns(String catalog, String schema, String tableNamePattern, String columnNamePattern) throws SQLException {
    // The check runs before the connection call, so the row lookup and the column layout both
    // follow the cleared schema.
    if ((catalog == schema) && (schema != null))
      schema = null;
    ObjectList columnRows = this.connection.getColumns(catalog, schema, tableNamePattern, columnNamePattern);
    return new ResultSetImpl(ColumnInfo.metadataColumns(31, this.connection.getConfig(), this.source), columnRows, this.source);
  }
  
  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema, String tablename, String columns) throws SQLException {
    return new ResultSetImpl(ColumnInfo.metadataColumns(32, this.connection.getConfig(), this.source), this.connection.getForeignKeys(catalog, schema, tablename, columns), this.source);
  }
  
  @Override
  public ResultSet getTablePrivileges(String catalog, String schema, String tableNamePattern) throws SQLException {
    return new ResultSetImpl(ColumnInfo.metadataColumns(22, this.connection.getConfig(), this.source), this.connection.getSuperTypes(catalog, schema, tableNamePattern), this.source);
  }
  
  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
    // Scope and nullable are not checked here. Any int scope reaches the connection as given.
    return new ResultSetImpl(ColumnInfo.metadataColumns(41, this.connection.getConfig(), this.source), this.connection.getRowIdentifiers(catalog, schema, table, scope, nullable), this.source);
  }
  
  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    // Eight columns, with SCOPE first and marked with fifth argument 1. All sizes follow the same
    // width rules as in getProcedures.
    ColumnInfo[] columns = new ColumnInfo[8];
    columns[0] = new ColumnInfo(null, 0, "SCOPE", 5, 1, 6, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "COLUMN_NAME", 12, 0, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "DATA_TYPE", 5, 0, 6, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "TYPE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[4] = new ColumnInfo(null, 4, "COLUMN_SIZE", 4, 1, 11, 0, 0, this.source);
    columns[5] = new ColumnInfo(null, 5, "BUFFER_LENGTH", 4, 1, 11, 0, 0, this.source);
    columns[6] = new ColumnInfo(null, 6, "DECIMAL_DIGITS", 5, 0, 6, 0, 0, this.source);
    columns[7] = new ColumnInfo(null, 7, "PSEUDO_COLUMN", 5, 0, 6, 0, 0, this.source);
    return new ResultSetImpl(columns, this.connection.getPseudoColumns(catalog, schema, table), this.source);
  }
         
  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    // Six columns, where KEY_SEQ is a SMALLINT and only PK_NAME, TABLE_CAT and TABLE_SCHEM carry
    // fifth argument 1.
    ColumnInfo[] columns = new ColumnInfo[6];
    columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, this.source);
    columns[4] = new ColumnInfo(null, 4, "KEY_SEQ", 5, 0, 6, 0, 0, this.source);
    columns[5] = new ColumnInfo(null, 5, "PK_NAME", 12, 1, 128, 0, 0, this.source);
    // Same reference check as in getTables, so getPrimaryKeys("db", "db", t) with identical
    // literals asks the connection with a null schema.
    if ((catalog == schema) && (schema != null))
      schema = null;
    ObjectList list = this.connection.getPrimaryKeyColumns(catalog, schema, table);
    return new ResultSetImpl(columns, list, this.source);
  } 
         
  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    // Same reference check as the other lookups, applied before the rows are fetched.
    if ((catalog == schema) && (schema != null))
      schema = null;
    ObjectList rows = this.connection.getAttributes(catalog, schema, table);
    return new ResultSetImpl(importedKeyColumns(this.source), rows, this.source);
  }
  
  /**
   * Builds the fourteen-column key layout shared by getImportedKeys, getExportedKeys and
   * getCrossReference. It is static and returns a new array on each call, so two result sets never
   * share one layout array. The parameter takes the place of the source field because a static
   * method cannot read it.
   */
  private static ColumnInfo[] importedKeyColumns(String s)
  {
    ColumnInfo[] list = new ColumnInfo[14];
    list[0] = new ColumnInfo(null, 0, "PKTABLE_CAT", 12, 1, 128, 0, 0, s);
    list[1] = new ColumnInfo(null, 1, "PKTABLE_SCHEM", 12, 1, 128, 0, 0, s);
    list[2] = new ColumnInfo(null, 2, "PKTABLE_NAME", 12, 0, 128, 0, 0, s);
    list[3] = new ColumnInfo(null, 3, "PKCOLUMN_NAME", 12, 0, 128, 0, 0, s);
    list[4] = new ColumnInfo(null, 4, "FKTABLE_CAT", 12, 1, 128, 0, 0, s);
    list[5] = new ColumnInfo(null, 5, "FKTABLE_SCHEM", 12, 1, 128, 0, 0, s);
    list[6] = new ColumnInfo(null, 6, "FKTABLE_NAME", 12, 0, 128, 0, 0, s);
    list[7] = new ColumnInfo(null, 7, "FKCOLUMN_NAME", 12, 0, 128, 0, 0, s);
    // KEY_SEQ, UPDATE_RULE, DELETE_RULE and DEFERRABILITY are SMALLINT columns with size 6.
    // FK_NAME and PK_NAME are the only name columns, other than catalog and schema, marked with
    // fifth argument 1.
    list[8] = new ColumnInfo(null, 8, "KEY_SEQ", 5, 0, 6, 0, 0, s);
    list[9] = new ColumnInfo(null, 9, "UPDATE_RULE", 5, 0, 6, 0, 0, s);
    list[10] = new ColumnInfo(null, 10, "DELETE_RULE", 5, 0, 6, 0, 0, s);
    list[11] = new ColumnInfo(null, 11, "FK_NAME", 12, 1, 128, 0, 0, s);
    list[12] = new ColumnInfo(null, 12, "PK_NAME", 12, 1, 128, 0, 0, s);
    list[13] = new ColumnInfo(null, 13, "DEFERRABILITY", 5, 0, 6, 0, 0, s);
    return list;
  }
  
  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    ObjectList list = this.connection.getUDTs(catalog, schema, table);
    // Reuses the same fourteen-column layout as getImportedKeys, so both results have identical
    // column names and positions.
    return new ResultSetImpl(importedKeyColumns(this.source), list, this.source);
  }
         
  @Override
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    ObjectList list = this.connection.getFunctionColumns(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
    // Takes six filter arguments and passes all of them to the connection without running the
    // catalog and schema reference check.
    return new ResultSetImpl(importedKeyColumns(this.source), list, this.source);
  }
  
  @Override
  public ResultSet getTypeInfo() throws SQLException {
    // Eighteen columns in JDBC getTypeInfo order. The BIT columns (-7) have size 1, and
    // UNSIGNED_ATTRIBUTE and AUTO_INCREMENT are the BIT columns marked with fifth argument 1.
    ColumnInfo[] columns = new ColumnInfo[18];

    columns[0] = new ColumnInfo(null, 0, "TYPE_NAME", 12, 0, 128, 0, 0, this.source);

    columns[1] = new ColumnInfo(null, 1, "DATA_TYPE", 5, 0, 6, 0, 0, this.source);

    columns[2] = new ColumnInfo(null, 2, "PRECISION", 4, 0, 11, 0, 0, this.source);

    columns[3] = new ColumnInfo(null, 3, "LITERAL_PREFIX", 12, 1, 128, 0, 0, this.source);

    columns[4] = new ColumnInfo(null, 4, "LITERAL_SUFFIX", 12, 1, 128, 0, 0, this.source);

    columns[5] = new ColumnInfo(null, 5, "CREATE_PARAMS", 12, 1, 128, 0, 0, this.source);
    columns[6] = new ColumnInfo(null, 6, "NULLABLE", 5, 0, 6, 0, 0, this.source);
    columns[7] = new ColumnInfo(null, 7, "CASE_SENSITIVE", -7, 0, 1, 0, 0, this.source);
    columns[8] = new ColumnInfo(null, 8, "SEARCHABLE", 5, 0, 6, 0, 0, this.source);

    columns[9] = new ColumnInfo(null, 9, "UNSIGNED_ATTRIBUTE", -7, 1, 1, 0, 0, this.source);

    columns[10] = new ColumnInfo(null, 10, "FIXED_PREC_SCALE", -7, 0, 1, 0, 0, this.source);

    columns[11] = new ColumnInfo(null, 11, "AUTO_INCREMENT", -7, 1, 1, 0, 0, this.source);

    columns[12] = new ColumnInfo(null, 12, "LOCAL_TYPE_NAME", 12, 1, 128, 0, 0, this.source);

    columns[13] = new ColumnInfo(null, 13, "MINIMUM_SCALE", 5, 0, 6, 0, 0, this.source);
    columns[14] = new ColumnInfo(null, 14, "MAXIMUM_SCALE", 5, 0, 6, 0, 0, this.source);

    columns[15] = new ColumnInfo(null, 15, "SQL_DATA_TYPE", 4, 1, 11, 0, 0, this.source);

    columns[16] = new ColumnInfo(null, 16, "SQL_DATETIME_SUB", 4, 1, 11, 0, 0, this.source);

    columns[17] = new ColumnInfo(null, 17, "NUM_PREC_RADIX", 4, 1, 11, 0, 0, this.source);

    return new ResultSetImpl(columns, this.connection.getCatalogNames(), this.source);
  }
  
  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
    // Thirteen columns. NON_UNIQUE is a BIT, and ASC_OR_DESC is a one-character VARCHAR.
    ColumnInfo[] columns = new ColumnInfo[13];

    columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, this.source);

    columns[3] = new ColumnInfo(null, 3, "NON_UNIQUE", -7, 0, 1, 0, 0, this.source);

    columns[4] = new ColumnInfo(null, 4, "INDEX_QUALIFIER", 12, 1, 128, 0, 0, this.source);
    columns[5] = new ColumnInfo(null, 5, "INDEX_NAME", 12, 1, 128, 0, 0, this.source);
    columns[6] = new ColumnInfo(null, 6, "TYPE", 5, 0, 6, 0, 0, this.source);
    columns[7] = new ColumnInfo(null, 7, "ORDINAL_POSITION", 5, 1, 6, 0, 0, this.source);
    columns[8] = new ColumnInfo(null, 8, "COLUMN_NAME", 12, 1, 128, 0, 0, this.source);
    columns[9] = new ColumnInfo(null, 9, "ASC_OR_DESC", 12, 1, 1, 0, 0, this.source);

    columns[10] = new ColumnInfo(null, 10, "CARDINALITY", 4, 1, 11, 0, 0, this.source);

    columns[11] = new ColumnInfo(null, 11, "PAGES", 4, 1, 11, 0, 0, this.source);
    columns[12] = new ColumnInfo(null, 12, "FILTER_CONDITION", 12, 1, 128, 0, 0, this.source);

    // Both flags reach the connection unchanged, and no catalog or schema check is done for index
    // lookups.
    ObjectList rows = this.connection.getIndexInfo(catalog, schema, table, unique, approximate);
    return new ResultSetImpl(columns, rows, this.source);
  }

  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
    // Seven VARCHAR columns of size 128, with only TYPE_CAT and TYPE_SCHEM marked with fifth
    // argument 1.
    ColumnInfo[] columns = new ColumnInfo[7];

    columns[0] = new ColumnInfo(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "CLASS_NAME", 12, 0, 128, 0, 0, this.source);
    columns[4] = new ColumnInfo(null, 4, "DATA_TYPE", 12, 0, 128, 0, 0, this.source);
    columns[5] = new ColumnInfo(null, 5, "REMARKS", 12, 0, 128, 0, 0, this.source);
    columns[6] = new ColumnInfo(null, 6, "BASE_TYPE", 12, 0, 128, 0, 0, this.source);
    ObjectList rows = this.connection.getVersionColumns(catalog, schemaPattern, typeNamePattern, types);
    return new ResultSetImpl(columns, rows, this.source);
  }
  
  @Override
  public boolean updatesAreDetected(int type) throws SQLException {
    // Returns false for every result-set type passed, without checking it.
    return false;
  }
  
  /**
   * This and the next three capability answers are constants. None of them reads the connection,
   * so they are the same for every database type.
   */
  @Override
  public boolean supportsSavepoints() throws SQLException {
    return true;
  }
  
  @Override
  public boolean supportsNamedParameters() throws SQLException {
    return true;
  }
  
  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    return true;
  }
  
  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    return true;
  }
    
   
  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    // The arguments are ignored. The result always has this six-column layout and zero rows, so
    // callers can still read column names but find no supertypes.
    ColumnInfo[] columns = new ColumnInfo[6];

    columns[0] = new ColumnInfo(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "SUPERTYPE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[4] = new ColumnInfo(null, 4, "SUPERTYPE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[5] = new ColumnInfo(null, 5, "SUPERTYPE_NAME", 12, 0, 128, 0, 0, this.source);

    return new ResultSetImpl(columns, new ObjectList(0), this.source);
  }

  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    // Like getSuperTypes, this returns the layout with an empty ObjectList, whatever the filters
    // are.
    ColumnInfo[] columns = new ColumnInfo[4];

    columns[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "TABLE_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "SUPERTABLE_NAME", 12, 0, 128, 0, 0, this.source);

    return new ResultSetImpl(columns, new ObjectList(0), this.source);
  }  
          
  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
    // Twenty-one columns, and the result always has zero rows because an empty ObjectList is
    // supplied and no connection call is made.
    ColumnInfo[] columns = new ColumnInfo[21];

    columns[0] = new ColumnInfo(null, 0, "TYPE_CAT", 12, 1, 128, 0, 0, this.source);

    columns[1] = new ColumnInfo(null, 1, "TYPE_SCHEM", 12, 1, 128, 0, 0, this.source);

    columns[2] = new ColumnInfo(null, 2, "TYPE_NAME", 12, 0, 128, 0, 0, this.source);

    columns[3] = new ColumnInfo(null, 3, "ATTR_NAME", 12, 0, 128, 0, 0, this.source);

    columns[4] = new ColumnInfo(null, 4, "DATA_TYPE", 4, 0, 11, 0, 0, this.source);

    columns[5] = new ColumnInfo(null, 5, "ATTR_TYPE_NAME", 12, 0, 128, 0, 0, this.source);

    columns[6] = new ColumnInfo(null, 6, "ATTR_SIZE", 4, 0, 11, 0, 0, this.source);

    columns[7] = new ColumnInfo(null, 7, "DECIMAL_DIGITS", 4, 0, 11, 0, 0, this.source);

    columns[8] = new ColumnInfo(null, 8, "NUM_PREC_RADIX", 4, 0, 11, 0, 0, this.source);

    columns[9] = new ColumnInfo(null, 9, "NULLABLE", 4, 0, 11, 0, 0, this.source);
    columns[10] = new ColumnInfo(null, 10, "REMARKS", 12, 1, 128, 0, 0, this.source);

    columns[11] = new ColumnInfo(null, 11, "ATTR_DEF", 4, 1, 11, 0, 0, this.source);

    columns[12] = new ColumnInfo(null, 12, "SQL_DATA_TYPE", 12, 0, 128, 0, 0, this.source);

    columns[13] = new ColumnInfo(null, 13, "SQL_DATETIME_SUB", 4, 0, 11, 0, 0, this.source);

    columns[14] = new ColumnInfo(null, 14, "CHAR_OCTET_LENGTH", 4, 0, 11, 0, 0, this.source);

    columns[15] = new ColumnInfo(null, 15, "ORDINAL_POSITION", 4, 0, 1, 0, 0, this.source);
    columns[16] = new ColumnInfo(null, 16, "IS_NULLABLE", 12, 0, 128, 0, 0, this.source);

    columns[17] = new ColumnInfo(null, 17, "SCOPE_CATALOG", 12, 1, 128, 0, 0, this.source);

    columns[18] = new ColumnInfo(null, 18, "SCOPE_SCHEMA", 12, 1, 128, 0, 0, this.source);

    columns[19] = new ColumnInfo(null, 19, "SCOPE_TABLE", 12, 1, 128, 0, 0, this.source);

    columns[20] = new ColumnInfo(null, 20, "SOURCE_DATA_TYPE", 5, 1, 6, 0, 0, this.source);

    return new ResultSetImpl(columns, new ObjectList(0), this.source);
  }  
  
  @Override
  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    // 1 is ResultSet.HOLD_CURSORS_OVER_COMMIT and 2 is CLOSE_CURSORS_AT_COMMIT. Both fall through
    // to true, and any other int, such as 3, returns false.
    switch (holdability) {
    case 1:
    case 2:
      return true;
    }
    return false;
  }
  
  @Override
  public int getResultSetHoldability() throws SQLException {
    // Reports CLOSE_CURSORS_AT_COMMIT, one of the two values supportsResultSetHoldability accepts.
    return 2;
  }

  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    return this.connection.getPrecision();
  }

  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    return this.connection.getScale();
  }  
  
  @Override
  public int getJDBCMajorVersion() throws SQLException {
    // This and getJDBCMinorVersion together report JDBC 4.1.
    return 4;
  }  
  
  @Override
  public int getJDBCMinorVersion() throws SQLException {
    return 1;
  }
  
  @Override
  public int getSQLStateType() throws SQLException {
    // Reads the instance field rather than the interface constant, so it returns whatever
    // sqlStateXOpen currently holds, which starts at 1.
    return this.sqlStateXOpen;
  }   
  
  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    return false;
  }
  
   
  @Override
  public boolean supportsStatementPooling() throws SQLException {
    return true;
  }
  
  @Override
  public Object unwrap(Class iface) throws SQLException {
    try {
      // Class.cast succeeds when this object is an instance of iface. For example,
      // unwrap(DatabaseMetaData.class) returns this object. For unwrap(String.class), the
      // ClassCastException is caught and turned into an SQLException built by DriverRegistry with
      // the interface name in its message.
      return iface.cast(this);
    } catch(ClassCastException e) {
      throw DriverRegistry.newSqlException("Unable to unwrap to " + iface.toString(), 217353);
    }
  }
  
  @Override
  public boolean isWrapperFor(Class iface) throws SQLException {
    // A null interface returns false here, while unwrap calls cast on it directly.
    return (iface != null) && (iface.isInstance(this));
  }
  
  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    // Reports that ROWID values are not supported, whatever the connection type.
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }  
  
   
  @Override
  public ResultSet getSchemas(String catalog, String schema) throws SQLException {
    // The same layout code and connection call as the no-argument getSchemas, but with the
    // caller's filters passed through unchanged.
    return new ResultSetImpl(ColumnInfo.metadataColumns(1, this.connection.getConfig(), this.source), this.connection.getSchemaObjects(catalog, schema), this.source);
  } 
  
  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    return false;
  }
  
  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    return false;
  }  
  
  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    // Four columns and always zero rows, so no client info properties are ever listed.
    ColumnInfo[] columns = new ColumnInfo[4];

    columns[0] = new ColumnInfo(null, 0, "NAME", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "MAX_LEN", 4, 1, 11, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "DEFAULT_VALUE", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "DESCRIPTION", 12, 0, 128, 0, 0, this.source);

    return new ResultSetImpl(columns, new ObjectList(0), this.source);
  }  
  
  @Override
  public ResultSet getFunctions(String catalog, String schema, String functionNamePattern) throws SQLException {
    // Six columns, with FUNCTION_CAT and FUNCTION_SCHEM marked with fifth argument 1, and no
    // catalog and schema reference check before the connection call.
    ColumnInfo[] columns = new ColumnInfo[6];

    columns[0] = new ColumnInfo(null, 0, "FUNCTION_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "FUNCTION_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "FUNCTION_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "REMARKS", 12, 0, 128, 0, 0, this.source);

    // In this method and in getFunctionColumns, each column's position argument equals its array
    // index. The array index fixes the order in which they are returned.
    columns[4] = new ColumnInfo(null, 4, "FUNCTION_TYPE", 5, 0, 6, 0, 0, this.source);

    columns[5] = new ColumnInfo(null, 5, "SPECIFIC_NAME", 12, 0, 128, 0, 0, this.source);

    return new ResultSetImpl(columns, this.connection.getConnectionVariables(catalog, schema, functionNamePattern), this.source);
  }

  @Override
  public ResultSet getFunctionColumns(String catalog, String schema, String functionNamePattern, String columnNamePattern) throws SQLException {
    // Seventeen columns. DATA_TYPE, PRECISION, LENGTH, CHAR_OCTET_LENGTH and ORDINAL_POSITION are
    // INTEGER columns of size 11, while SCALE, RADIX and NULLABLE are SMALLINT columns of size 6.
    ColumnInfo[] columns = new ColumnInfo[17];

    columns[0] = new ColumnInfo(null, 0, "FUNCTION_CAT", 12, 1, 128, 0, 0, this.source);
    columns[1] = new ColumnInfo(null, 1, "FUNCTION_SCHEM", 12, 1, 128, 0, 0, this.source);
    columns[2] = new ColumnInfo(null, 2, "FUNCTION_NAME", 12, 0, 128, 0, 0, this.source);
    columns[3] = new ColumnInfo(null, 3, "COLUMN_NAME", 12, 0, 128, 0, 0, this.source);

    columns[4] = new ColumnInfo(null, 4, "COLUMN_TYPE", 5, 0, 6, 0, 0, this.source);

    columns[5] = new ColumnInfo(null, 5, "DATA_TYPE", 4, 0, 11, 0, 0, this.source);

    columns[6] = new ColumnInfo(null, 6, "TYPE_NAME", 12, 0, 128, 0, 0, this.source);

    columns[7] = new ColumnInfo(null, 7, "PRECISION", 4, 0, 11, 0, 0, this.source);

    columns[8] = new ColumnInfo(null, 8, "LENGTH", 4, 0, 11, 0, 0, this.source);

    columns[9] = new ColumnInfo(null, 9, "SCALE", 5, 0, 6, 0, 0, this.source);

    columns[10] = new ColumnInfo(null, 10, "RADIX", 5, 0, 6, 0, 0, this.source);

    columns[11] = new ColumnInfo(null, 11, "NULLABLE", 5, 0, 6, 0, 0, this.source);

    columns[12] = new ColumnInfo(null, 12, "REMARKS", 12, 0, 128, 0, 0, this.source);

    columns[13] = new ColumnInfo(null, 13, "CHAR_OCTET_LENGTH", 4, 0, 11, 0, 0, this.source);

    columns[14] = new ColumnInfo(null, 14, "ORDINAL_POSITION", 4, 0, 11, 0, 0, this.source);

    columns[15] = new ColumnInfo(null, 15, "IS_NULLABLE", 12, 0, 128, 0, 0, this.source);

    columns[16] = new ColumnInfo(null, 16, "SPECIFIC_NAME", 12, 0, 128, 0, 0, this.source);

    return new ResultSetImpl(columns, this.connection.getVariableColumns(catalog, schema, functionNamePattern, columnNamePattern), this.source);
  }
}
