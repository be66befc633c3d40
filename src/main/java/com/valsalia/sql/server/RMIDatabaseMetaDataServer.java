package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteDatabaseMetaData2;
import com.valsalia.sql.remote.RemoteResultSet2;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * RMI server wrapper around the DatabaseMetaData of a local connection; result sets go back as
 * exported RMIResultSetServer objects.
 */
public class RMIDatabaseMetaDataServer extends UnicastRemoteObject implements RemoteDatabaseMetaData2, Unreferenced {
  private DatabaseMetaData metaData;

  public RMIDatabaseMetaDataServer(DatabaseMetaData metaData) throws RemoteException {
    this.metaData = metaData;
  }

  @Override
  public void unreferenced() {
    Runtime.getRuntime().gc();
  }

  @Override
  public boolean allProceduresAreCallable() throws RemoteException, SQLException {
    return metaData.allProceduresAreCallable();
  }

  @Override
  public boolean allTablesAreSelectable() throws RemoteException, SQLException {
    return metaData.allTablesAreSelectable();
  }

  @Override
  public String getURL() throws RemoteException, SQLException {
    return metaData.getURL();
  }

  @Override
  public String getUserName() throws RemoteException, SQLException {
    return metaData.getUserName();
  }

  @Override
  public boolean isReadOnly() throws RemoteException, SQLException {
    return metaData.isReadOnly();
  }

  @Override
  public boolean nullsAreSortedHigh() throws RemoteException, SQLException {
    return metaData.nullsAreSortedHigh();
  }

  @Override
  public boolean nullsAreSortedLow() throws RemoteException, SQLException {
    return metaData.nullsAreSortedLow();
  }

  @Override
  public boolean nullsAreSortedAtStart() throws RemoteException, SQLException {
    return metaData.nullsAreSortedAtStart();
  }

  @Override
  public boolean nullsAreSortedAtEnd() throws RemoteException, SQLException {
    return metaData.nullsAreSortedAtEnd();
  }

  @Override
  public String getDatabaseProductName() throws RemoteException, SQLException {
    return metaData.getDatabaseProductName();
  }

  @Override
  public String getDatabaseProductVersion() throws RemoteException, SQLException {
    return metaData.getDatabaseProductVersion();
  }

  @Override
  public String getDriverName() throws RemoteException, SQLException {
    return metaData.getDriverName();
  }

  @Override
  public String getDriverVersion() throws RemoteException, SQLException {
    return metaData.getDriverVersion();
  }

  @Override
  public int getDriverMajorVersion() throws RemoteException, SQLException {
    return metaData.getDriverMajorVersion();
  }

  @Override
  public int getDriverMinorVersion() throws RemoteException, SQLException {
    return metaData.getDriverMinorVersion();
  }

  @Override
  public boolean supportsMixedCaseIdentifiers() throws RemoteException, SQLException {
    return metaData.supportsMixedCaseIdentifiers();
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws RemoteException, SQLException {
    return metaData.storesUpperCaseIdentifiers();
  }

  @Override
  public boolean storesLowerCaseIdentifiers() throws RemoteException, SQLException {
    return metaData.storesLowerCaseIdentifiers();
  }

  @Override
  public boolean storesMixedCaseIdentifiers() throws RemoteException, SQLException {
    return metaData.storesMixedCaseIdentifiers();
  }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws RemoteException, SQLException {
    return metaData.supportsMixedCaseQuotedIdentifiers();
  }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws RemoteException, SQLException {
    return metaData.storesUpperCaseQuotedIdentifiers();
  }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws RemoteException, SQLException {
    return metaData.storesLowerCaseQuotedIdentifiers();
  }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws RemoteException, SQLException {
    return metaData.storesMixedCaseQuotedIdentifiers();
  }

  @Override
  public String getIdentifierQuoteString() throws RemoteException, SQLException {
    return metaData.getIdentifierQuoteString();
  }

  @Override
  public String getSQLKeywords() throws RemoteException, SQLException {
    return metaData.getSQLKeywords();
  }

  @Override
  public String getNumericFunctions() throws RemoteException, SQLException {
    return metaData.getNumericFunctions();
  }

  @Override
  public String getStringFunctions() throws RemoteException, SQLException {
    return metaData.getStringFunctions();
  }

  @Override
  public String getSystemFunctions() throws RemoteException, SQLException {
    return metaData.getSystemFunctions();
  }

  @Override
  public String getTimeDateFunctions() throws RemoteException, SQLException {
    return metaData.getTimeDateFunctions();
  }

  @Override
  public String getSearchStringEscape() throws RemoteException, SQLException {
    return metaData.getSearchStringEscape();
  }

  @Override
  public String getExtraNameCharacters() throws RemoteException, SQLException {
    return metaData.getExtraNameCharacters();
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws RemoteException, SQLException {
    return metaData.supportsAlterTableWithAddColumn();
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws RemoteException, SQLException {
    return metaData.supportsAlterTableWithDropColumn();
  }

  @Override
  public boolean supportsColumnAliasing() throws RemoteException, SQLException {
    return metaData.supportsColumnAliasing();
  }

  @Override
  public boolean nullPlusNonNullIsNull() throws RemoteException, SQLException {
    return metaData.nullPlusNonNullIsNull();
  }

  @Override
  public boolean supportsConvert() throws RemoteException, SQLException {
    return metaData.supportsConvert();
  }

  @Override
  public boolean supportsConvert(int paramInt1, int paramInt2) throws RemoteException, SQLException {
    return metaData.supportsConvert(paramInt1, paramInt2);
  }

  @Override
  public boolean supportsTableCorrelationNames() throws RemoteException, SQLException {
    return metaData.supportsTableCorrelationNames();
  }

  @Override
  public boolean supportsDifferentTableCorrelationNames() throws RemoteException, SQLException {
    return metaData.supportsDifferentTableCorrelationNames();
  }

  @Override
  public boolean supportsExpressionsInOrderBy() throws RemoteException, SQLException {
    return metaData.supportsExpressionsInOrderBy();
  }

  @Override
  public boolean supportsOrderByUnrelated() throws RemoteException, SQLException {
    return metaData.supportsOrderByUnrelated();
  }

  @Override
  public boolean supportsGroupBy() throws RemoteException, SQLException {
    return metaData.supportsGroupBy();
  }

  @Override
  public boolean supportsGroupByUnrelated() throws RemoteException, SQLException {
    return metaData.supportsGroupByUnrelated();
  }

  @Override
  public boolean supportsGroupByBeyondSelect() throws RemoteException, SQLException {
    return metaData.supportsGroupByBeyondSelect();
  }

  @Override
  public boolean supportsLikeEscapeClause() throws RemoteException, SQLException {
    return metaData.supportsLikeEscapeClause();
  }

  @Override
  public boolean supportsMultipleResultSets() throws RemoteException, SQLException {
    return metaData.supportsMultipleResultSets();
  }

  @Override
  public boolean supportsMultipleTransactions() throws RemoteException, SQLException {
    return metaData.supportsMultipleTransactions();
  }

  @Override
  public boolean supportsNonNullableColumns() throws RemoteException, SQLException {
    return metaData.supportsNonNullableColumns();
  }

  @Override
  public boolean supportsMinimumSQLGrammar() throws RemoteException, SQLException {
    return metaData.supportsMinimumSQLGrammar();
  }

  @Override
  public boolean supportsCoreSQLGrammar() throws RemoteException, SQLException {
    return metaData.supportsCoreSQLGrammar();
  }

  @Override
  public boolean supportsExtendedSQLGrammar() throws RemoteException, SQLException {
    return metaData.supportsExtendedSQLGrammar();
  }

  @Override
  public boolean supportsANSI92EntryLevelSQL() throws RemoteException, SQLException {
    return metaData.supportsANSI92EntryLevelSQL();
  }

  @Override
  public boolean supportsANSI92IntermediateSQL() throws RemoteException, SQLException {
    return metaData.supportsANSI92IntermediateSQL();
  }

  @Override
  public boolean supportsANSI92FullSQL() throws RemoteException, SQLException {
    return metaData.supportsANSI92FullSQL();
  }

  @Override
  public boolean supportsIntegrityEnhancementFacility() throws RemoteException, SQLException {
    return metaData.supportsIntegrityEnhancementFacility();
  }

  @Override
  public boolean supportsOuterJoins() throws RemoteException, SQLException {
    return metaData.supportsOuterJoins();
  }

  @Override
  public boolean supportsFullOuterJoins() throws RemoteException, SQLException {
    return metaData.supportsFullOuterJoins();
  }

  @Override
  public boolean supportsLimitedOuterJoins() throws RemoteException, SQLException {
    return metaData.supportsLimitedOuterJoins();
  }

  @Override
  public String getSchemaTerm() throws RemoteException, SQLException {
    return metaData.getSchemaTerm();
  }

  @Override
  public String getProcedureTerm() throws RemoteException, SQLException {
    return metaData.getProcedureTerm();
  }

  @Override
  public String getCatalogTerm() throws RemoteException, SQLException {
    return metaData.getCatalogTerm();
  }

  @Override
  public boolean isCatalogAtStart() throws RemoteException, SQLException {
    return metaData.isCatalogAtStart();
  }

  @Override
  public String getCatalogSeparator() throws RemoteException, SQLException {
    return metaData.getCatalogSeparator();
  }

  @Override
  public boolean supportsSchemasInDataManipulation() throws RemoteException, SQLException {
    return metaData.supportsSchemasInDataManipulation();
  }

  @Override
  public boolean supportsSchemasInProcedureCalls() throws RemoteException, SQLException {
    return metaData.supportsSchemasInProcedureCalls();
  }

  @Override
  public boolean supportsSchemasInTableDefinitions() throws RemoteException, SQLException {
    return metaData.supportsSchemasInTableDefinitions();
  }

  @Override
  public boolean supportsSchemasInIndexDefinitions() throws RemoteException, SQLException {
    return metaData.supportsSchemasInIndexDefinitions();
  }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws RemoteException, SQLException {
    return metaData.supportsSchemasInPrivilegeDefinitions();
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() throws RemoteException, SQLException {
    return metaData.supportsCatalogsInDataManipulation();
  }

  @Override
  public boolean supportsCatalogsInProcedureCalls() throws RemoteException, SQLException {
    return metaData.supportsCatalogsInProcedureCalls();
  }

  @Override
  public boolean supportsCatalogsInTableDefinitions() throws RemoteException, SQLException {
    return metaData.supportsCatalogsInTableDefinitions();
  }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws RemoteException, SQLException {
    return metaData.supportsCatalogsInIndexDefinitions();
  }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws RemoteException, SQLException {
    return metaData.supportsCatalogsInPrivilegeDefinitions();
  }

  @Override
  public boolean supportsPositionedDelete() throws RemoteException, SQLException {
    return metaData.supportsPositionedDelete();
  }

  @Override
  public boolean supportsPositionedUpdate() throws RemoteException, SQLException {
    return metaData.supportsPositionedUpdate();
  }

  @Override
  public boolean supportsSelectForUpdate() throws RemoteException, SQLException {
    return metaData.supportsSelectForUpdate();
  }

  @Override
  public boolean supportsStoredProcedures() throws RemoteException, SQLException {
    return metaData.supportsStoredProcedures();
  }

  @Override
  public boolean supportsSubqueriesInComparisons() throws RemoteException, SQLException {
    return metaData.supportsSubqueriesInComparisons();
  }

  @Override
  public boolean supportsSubqueriesInExists() throws RemoteException, SQLException {
    return metaData.supportsSubqueriesInExists();
  }

  @Override
  public boolean supportsSubqueriesInIns() throws RemoteException, SQLException {
    return metaData.supportsSubqueriesInIns();
  }

  @Override
  public boolean supportsSubqueriesInQuantifieds() throws RemoteException, SQLException {
    return metaData.supportsSubqueriesInQuantifieds();
  }

  @Override
  public boolean supportsCorrelatedSubqueries() throws RemoteException, SQLException {
    return metaData.supportsCorrelatedSubqueries();
  }

  @Override
  public boolean supportsUnion() throws RemoteException, SQLException {
    return metaData.supportsUnion();
  }

  @Override
  public boolean supportsUnionAll() throws RemoteException, SQLException {
    return metaData.supportsUnionAll();
  }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws RemoteException, SQLException {
    return metaData.supportsOpenCursorsAcrossCommit();
  }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws RemoteException, SQLException {
    return metaData.supportsOpenCursorsAcrossRollback();
  }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws RemoteException, SQLException {
    return metaData.supportsOpenStatementsAcrossCommit();
  }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws RemoteException, SQLException {
    return metaData.supportsOpenStatementsAcrossRollback();
  }

  @Override
  public int getMaxBinaryLiteralLength() throws RemoteException, SQLException {
    return metaData.getMaxBinaryLiteralLength();
  }

  @Override
  public int getMaxCharLiteralLength() throws RemoteException, SQLException {
    return metaData.getMaxCharLiteralLength();
  }

  @Override
  public int getMaxColumnNameLength() throws RemoteException, SQLException {
    return metaData.getMaxColumnNameLength();
  }

  @Override
  public int getMaxColumnsInGroupBy() throws RemoteException, SQLException {
    return metaData.getMaxColumnsInGroupBy();
  }

  @Override
  public int getMaxColumnsInIndex() throws RemoteException, SQLException {
    return metaData.getMaxColumnsInIndex();
  }

  @Override
  public int getMaxColumnsInOrderBy() throws RemoteException, SQLException {
    return metaData.getMaxColumnsInOrderBy();
  }

  @Override
  public int getMaxColumnsInSelect() throws RemoteException, SQLException {
    return metaData.getMaxColumnsInSelect();
  }

  @Override
  public int getMaxColumnsInTable() throws RemoteException, SQLException {
    return metaData.getMaxColumnsInTable();
  }

  @Override
  public int getMaxConnections() throws RemoteException, SQLException {
    return metaData.getMaxConnections();
  }

  @Override
  public int getMaxCursorNameLength() throws RemoteException, SQLException {
    return metaData.getMaxCursorNameLength();
  }

  @Override
  public int getMaxIndexLength() throws RemoteException, SQLException {
    return metaData.getMaxIndexLength();
  }

  @Override
  public int getMaxSchemaNameLength() throws RemoteException, SQLException {
    return metaData.getMaxSchemaNameLength();
  }

  @Override
  public int getMaxProcedureNameLength() throws RemoteException, SQLException {
    return metaData.getMaxProcedureNameLength();
  }

  @Override
  public int getMaxCatalogNameLength() throws RemoteException, SQLException {
    return metaData.getMaxCatalogNameLength();
  }

  @Override
  public int getMaxRowSize() throws RemoteException, SQLException {
    return metaData.getMaxRowSize();
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws RemoteException, SQLException {
    return metaData.doesMaxRowSizeIncludeBlobs();
  }

  @Override
  public int getMaxStatementLength() throws RemoteException, SQLException {
    return metaData.getMaxStatementLength();
  }

  @Override
  public int getMaxStatements() throws RemoteException, SQLException {
    return metaData.getMaxStatements();
  }

  @Override
  public int getMaxTableNameLength() throws RemoteException, SQLException {
    return metaData.getMaxTableNameLength();
  }

  @Override
  public int getMaxTablesInSelect() throws RemoteException, SQLException {
    return metaData.getMaxTablesInSelect();
  }

  @Override
  public int getMaxUserNameLength() throws RemoteException, SQLException {
    return metaData.getMaxUserNameLength();
  }

  @Override
  public int getDefaultTransactionIsolation() throws RemoteException, SQLException {
    return metaData.getDefaultTransactionIsolation();
  }

  @Override
  public boolean supportsTransactions() throws RemoteException, SQLException {
    return metaData.supportsTransactions();
  }

  @Override
  public boolean supportsTransactionIsolationLevel(int paramInt) throws RemoteException, SQLException {
    return metaData.supportsTransactionIsolationLevel(paramInt);
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws RemoteException, SQLException {
    return metaData.supportsDataDefinitionAndDataManipulationTransactions();
  }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws RemoteException, SQLException {
    return metaData.supportsDataManipulationTransactionsOnly();
  }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws RemoteException, SQLException {
    return metaData.dataDefinitionCausesTransactionCommit();
  }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws RemoteException, SQLException {
    return metaData.dataDefinitionIgnoredInTransactions();
  }

  @Override
  public RemoteResultSet2 getProcedures(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getProcedures(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getProcedureColumns(String paramString1, String paramString2, String paramString3, String paramString4) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getProcedureColumns(paramString1, paramString2, paramString3, paramString4));
  }

  @Override
  public RemoteResultSet2 getTables(String paramString1, String paramString2, String paramString3, String[] paramArrayOfString) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getTables(paramString1, paramString2, paramString3, paramArrayOfString));
  }

  @Override
  public RemoteResultSet2 getSchemas() throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getSchemas());
  }

  @Override
  public RemoteResultSet2 getCatalogs() throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getCatalogs());
  }

  @Override
  public RemoteResultSet2 getTableTypes() throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getTableTypes());
  }

  @Override
  public RemoteResultSet2 getColumns(String paramString1, String paramString2, String paramString3, String paramString4) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getColumns(paramString1, paramString2, paramString3, paramString4));
  }

  @Override
  public RemoteResultSet2 getColumnPrivileges(String paramString1, String paramString2, String paramString3, String paramString4) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getColumnPrivileges(paramString1, paramString2, paramString3, paramString4));
  }

  @Override
  public RemoteResultSet2 getTablePrivileges(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getTablePrivileges(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getBestRowIdentifier(String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getBestRowIdentifier(paramString1, paramString2, paramString3, paramInt, paramBoolean));
  }

  @Override
  public RemoteResultSet2 getVersionColumns(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getVersionColumns(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getPrimaryKeys(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getPrimaryKeys(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getImportedKeys(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getImportedKeys(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getExportedKeys(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getExportedKeys(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getCrossReference(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getCrossReference(paramString1, paramString2, paramString3, paramString4, paramString5, paramString6));
  }

  @Override
  public RemoteResultSet2 getTypeInfo() throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getTypeInfo());
  }

  @Override
  public RemoteResultSet2 getIndexInfo(String paramString1, String paramString2, String paramString3, boolean paramBoolean1, boolean paramBoolean2) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getIndexInfo(paramString1, paramString2, paramString3, paramBoolean1, paramBoolean2));
  }

  @Override
  public RemoteResultSet2 getUDTs(String paramString1, String paramString2, String paramString3, int[] paramArrayOfInt) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getUDTs(paramString1, paramString2, paramString3, paramArrayOfInt));
  }

  @Override
  public boolean deletesAreDetected(int paramInt) throws RemoteException, SQLException {
    return metaData.deletesAreDetected(paramInt);
  }

  @Override
  public boolean insertsAreDetected(int paramInt) throws RemoteException, SQLException {
    return metaData.insertsAreDetected(paramInt);
  }

  @Override
  public boolean othersDeletesAreVisible(int paramInt) throws RemoteException, SQLException {
    return metaData.othersDeletesAreVisible(paramInt);
  }

  @Override
  public boolean othersInsertsAreVisible(int paramInt) throws RemoteException, SQLException {
    return metaData.othersInsertsAreVisible(paramInt);
  }

  @Override
  public boolean othersUpdatesAreVisible(int paramInt) throws RemoteException, SQLException {
    return metaData.othersUpdatesAreVisible(paramInt);
  }

  @Override
  public boolean ownDeletesAreVisible(int paramInt) throws RemoteException, SQLException {
    return metaData.ownDeletesAreVisible(paramInt);
  }

  @Override
  public boolean ownInsertsAreVisible(int paramInt) throws RemoteException, SQLException {
    return metaData.ownInsertsAreVisible(paramInt);
  }

  @Override
  public boolean ownUpdatesAreVisible(int paramInt) throws RemoteException, SQLException {
    return metaData.ownUpdatesAreVisible(paramInt);
  }

  @Override
  public boolean supportsBatchUpdates() throws RemoteException, SQLException {
    return metaData.supportsBatchUpdates();
  }

  @Override
  public boolean supportsResultSetConcurrency(int paramInt1, int paramInt2) throws RemoteException, SQLException {
    return metaData.supportsResultSetConcurrency(paramInt1, paramInt2);
  }

  @Override
  public boolean supportsResultSetType(int paramInt) throws RemoteException, SQLException {
    return metaData.supportsResultSetType(paramInt);
  }

  @Override
  public boolean updatesAreDetected(int paramInt) throws RemoteException, SQLException {
    return metaData.updatesAreDetected(paramInt);
  }

  @Override
  public boolean supportsSavepoints() throws RemoteException, SQLException {
    return metaData.supportsSavepoints();
  }

  @Override
  public boolean supportsNamedParameters() throws RemoteException, SQLException {
    return metaData.supportsNamedParameters();
  }

  @Override
  public boolean supportsMultipleOpenResults() throws RemoteException, SQLException {
    return metaData.supportsMultipleOpenResults();
  }

  @Override
  public boolean supportsGetGeneratedKeys() throws RemoteException, SQLException {
    return metaData.supportsGetGeneratedKeys();
  }

  @Override
  public RemoteResultSet2 getSuperTypes(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getSuperTypes(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getSuperTables(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getSuperTables(paramString1, paramString2, paramString3));
  }

  @Override
  public RemoteResultSet2 getAttributes(String paramString1, String paramString2, String paramString3, String paramString4) throws RemoteException, SQLException {
    return RMIResultSetServer.wrap(metaData.getAttributes(paramString1, paramString2, paramString3, paramString4));
  }

  @Override
  public boolean supportsResultSetHoldability(int paramInt) throws RemoteException, SQLException {
    return metaData.supportsResultSetHoldability(paramInt);
  }

  @Override
  public int getResultSetHoldability() throws RemoteException, SQLException {
    return metaData.getResultSetHoldability();
  }

  @Override
  public int getDatabaseMajorVersion() throws RemoteException, SQLException {
    return metaData.getDatabaseMajorVersion();
  }

  @Override
  public int getDatabaseMinorVersion() throws RemoteException, SQLException {
    return metaData.getDatabaseMinorVersion();
  }

  @Override
  public int getJDBCMajorVersion() throws RemoteException, SQLException {
    return metaData.getJDBCMajorVersion();
  }

  @Override
  public int getJDBCMinorVersion() throws RemoteException, SQLException {
    return metaData.getJDBCMinorVersion();
  }

  @Override
  public int getSQLStateType() throws RemoteException, SQLException {
    return metaData.getSQLStateType();
  }

  @Override
  public boolean locatorsUpdateCopy() throws RemoteException, SQLException {
    return metaData.locatorsUpdateCopy();
  }

  @Override
  public boolean supportsStatementPooling() throws RemoteException, SQLException {
    return metaData.supportsStatementPooling();
  }

  @Override
  public Object unwrap(Class paramClass) throws RemoteException, SQLException {
    return metaData.unwrap(paramClass);
  }

  @Override
  public boolean isWrapperFor(Class paramClass) throws RemoteException, SQLException {
    return metaData.isWrapperFor(paramClass);
  }

  @Override
  public RowIdLifetime getRowIdLifetime() throws RemoteException, SQLException {
    return metaData.getRowIdLifetime();
  }

  @Override
  public ResultSet getSchemas(String paramString1, String paramString2) throws RemoteException, SQLException {
    return metaData.getSchemas(paramString1, paramString2);
  }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws RemoteException, SQLException {
    return metaData.supportsStoredFunctionsUsingCallSyntax();
  }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws RemoteException, SQLException {
    return metaData.autoCommitFailureClosesAllResultSets();
  }

  @Override
  public ResultSet getClientInfoProperties() throws RemoteException, SQLException {
    return metaData.getClientInfoProperties();
  }

  @Override
  public ResultSet getFunctions(String paramString1, String paramString2, String paramString3) throws RemoteException, SQLException {
    return metaData.getFunctions(paramString1, paramString2, paramString3);
  }

  @Override
  public ResultSet getFunctionColumns(String paramString1, String paramString2, String paramString3, String paramString4) throws RemoteException, SQLException {
    return metaData.getFunctionColumns(paramString1, paramString2, paramString3, paramString4);
  }

}
