/*
 * Decorates a JDBC DatabaseMetaData so that each SQLException raised by the underlying driver
 * object is first reported to a ConnectionWrapper and then thrown on, unchanged, to the caller.
 * Most overridden methods follow the same path: call the matching method on the delegate inside a
 * try block, return its value directly, and on SQLException call handleException before rethrowing
 * the same exception object. Most methods that produce a ResultSet wrap a non-null result in a
 * ResultSetWrapper bound to the same ConnectionWrapper; the two-argument getSchemas,
 * getClientInfoProperties, getFunctions and getFunctionColumns return the delegate's result set
 * directly. getConnection is answered from the stored wrapper rather than the delegate, and the
 * two driver version getters call the delegate with no catch because they declare no checked
 * exception. Both fields are assigned only in the constructor and only read afterwards, so no call
 * order is required beyond construction.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * A {@link DatabaseMetaData} wrapper that forwards every call to a delegate {@link DatabaseMetaData}.
 * Exceptions thrown by the delegate are reported to the owning {@link ConnectionWrapper} before being rethrown,
 * and {@link DatabaseMetaData#getConnection()} returns that {@link ConnectionWrapper}.
 */
public class DatabaseMetaDataWrapper implements DatabaseMetaData {
	/**
	 * Underlying {@link DatabaseMetaData} object used as delegate.
	 */
	private DatabaseMetaData delegate;

	/**
	 * {@link ConnectionWrapper} object returned by {@link #getConnection()} method
	 * and notified of exceptions thrown by the delegate
	 */
	private ConnectionWrapper connection;

	/**
	 * Create new {@link DatabaseMetaDataWrapper} object, using specified delegate {@link DatabaseMetaData}
	 * and specified connection wrapper {@link ConnectionWrapper} object
	 *
	 * @param delegate {@link DatabaseMetaData} object used as delegate
	 * @param connection {@link ConnectionWrapper} object returned by {@link #getConnection()} method
	 */
	public DatabaseMetaDataWrapper(DatabaseMetaData delegate, ConnectionWrapper connection) {
		// The delegate is stored as given, with no null check. A null here surfaces later as a
		// NullPointerException from the first forwarded call, and the SQLException catch blocks do
		// not intercept it, so handleException is not run for it.
		this.delegate = delegate;
		// This same ConnectionWrapper instance is what getConnection hands out and what is passed
		// to the constructor of each ResultSetWrapper created below, so callers who go back from
		// the metadata to its connection reach the wrapper rather than the driver's own
		// connection.
		this.connection = connection;
	}

	/**
	 * Passes the exception to the connection wrapper; the caller rethrows it afterwards.
	 */
	protected void handleException(SQLException ex) {
		// Reporting happens before the exception leaves this object, so the ConnectionWrapper sees
		// the error even when the caller later swallows it. If handleError itself throws, that
		// exception replaces ex, because the caller's throw statement is never reached. A null
		// connection field turns every SQLException into a NullPointerException at this point.
		this.connection.handleError(ex);
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getURL()
	 */
	@Override
	public String getURL() throws SQLException {
		// Pattern used by most methods below: the delegate call sits inside try and only
		// SQLException is caught, so runtime exceptions from the delegate pass straight through
		// without being reported to the connection.
		try {
			// The URL string is the one the driver reports; JDBC lets it be null when the driver
			// cannot build one, and a null is returned unchanged.
			return delegate.getURL();
		} catch (SQLException ex) {
			// Notify first, then rethrow; reversing the two steps would make the notification
			// unreachable.
			handleException(ex);
			// Rethrowing the caught object itself, rather than a new exception, keeps the driver's
			// SQLState, vendor error code, chained next exceptions and stack trace intact for the
			// caller.
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() throws SQLException {
		try {
			return delegate.isReadOnly();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException {
		// Answered from the stored field without touching the delegate, so it cannot fail and
		// never triggers handleException, despite the throws clause the interface requires.
		// Callers get the ConnectionWrapper, not the connection object the driver's metadata
		// belongs to.
		return connection;
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#allProceduresAreCallable()
	 */
	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		try {
			// The boolean comes straight from the delegate with no caching, so each call reaches
			// the driver object again and can fail again.
			return delegate.allProceduresAreCallable();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#allTablesAreSelectable()
	 */
	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		try {
			return delegate.allTablesAreSelectable();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getUserName()
	 */
	@Override
	public String getUserName() throws SQLException {
		try {
			return delegate.getUserName();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedHigh()
	 */
	@Override
	public boolean nullsAreSortedHigh() throws SQLException {
		try {
			// The four null-ordering queries, this one and the three below, are independent calls
			// to the delegate; the wrapper does not check that their answers agree with each
			// other.
			return delegate.nullsAreSortedHigh();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedLow()
	 */
	@Override
	public boolean nullsAreSortedLow() throws SQLException {
		try {
			return delegate.nullsAreSortedLow();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedAtStart()
	 */
	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		try {
			return delegate.nullsAreSortedAtStart();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullsAreSortedAtEnd()
	 */
	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException {
		try {
			return delegate.nullsAreSortedAtEnd();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseProductName()
	 */
	@Override
	public String getDatabaseProductName() throws SQLException {
		try {
			return delegate.getDatabaseProductName();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseProductVersion()
	 */
	@Override
	public String getDatabaseProductVersion() throws SQLException {
		try {
			// The version here is free text from the driver; the numeric parts are available
			// separately from getDatabaseMajorVersion and getDatabaseMinorVersion further down.
			return delegate.getDatabaseProductVersion();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDriverMajorVersion()
	 */
	@Override
	public int getDriverMajorVersion() {
		// DatabaseMetaData declares getDriverMajorVersion without a throws clause, so there is no
		// SQLException to catch and no handleException call; any runtime exception from the
		// delegate reaches the caller unreported.
		return delegate.getDriverMajorVersion();
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDriverMinorVersion()
	 */
	@Override
	public int getDriverMinorVersion() {
		// Same shape as the major version getter: a catch for SQLException would not compile here,
		// because the interface method cannot throw that checked exception.
		return delegate.getDriverMinorVersion();
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDriverName()
	 */
	@Override
	public String getDriverName() throws SQLException {
		try {
			return delegate.getDriverName();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDriverVersion()
	 */
	@Override
	public String getDriverVersion() throws SQLException {
		try {
			// The driver's full version string, unlike the two int getters above, can raise
			// SQLException, so it goes through the reporting try block.
			return delegate.getDriverVersion();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#usesLocalFiles()
	 */
	@Override
	public boolean usesLocalFiles() throws SQLException {
		try {
			return delegate.usesLocalFiles();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#usesLocalFilePerTable()
	 */
	@Override
	public boolean usesLocalFilePerTable() throws SQLException {
		try {
			return delegate.usesLocalFilePerTable();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMixedCaseIdentifiers()
	 */
	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		try {
			// This and the three stores methods after it describe unquoted identifiers; the four
			// that follow describe quoted ones. Each is forwarded on its own, with nothing
			// combined here.
			return delegate.supportsMixedCaseIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesUpperCaseIdentifiers()
	 */
	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		try {
			return delegate.storesUpperCaseIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesLowerCaseIdentifiers()
	 */
	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		try {
			return delegate.storesLowerCaseIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesMixedCaseIdentifiers()
	 */
	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		try {
			return delegate.storesMixedCaseIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMixedCaseQuotedIdentifiers()
	 */
	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		try {
			return delegate.supportsMixedCaseQuotedIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesUpperCaseQuotedIdentifiers()
	 */
	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		try {
			return delegate.storesUpperCaseQuotedIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesLowerCaseQuotedIdentifiers()
	 */
	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		try {
			return delegate.storesLowerCaseQuotedIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#storesMixedCaseQuotedIdentifiers()
	 */
	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		try {
			return delegate.storesMixedCaseQuotedIdentifiers();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getIdentifierQuoteString()
	 */
	@Override
	public String getIdentifierQuoteString() throws SQLException {
		try {
			// In JDBC, a single space from this method means the database does not support
			// identifier quoting; the string passes through unchanged, so callers must handle that
			// case themselves.
			return delegate.getIdentifierQuoteString();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSQLKeywords()
	 */
	@Override
	public String getSQLKeywords() throws SQLException {
		try {
			// The keyword list is a comma-separated string produced by the driver and returned
			// without parsing or trimming.
			return delegate.getSQLKeywords();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getNumericFunctions()
	 */
	@Override
	public String getNumericFunctions() throws SQLException {
		try {
			return delegate.getNumericFunctions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getStringFunctions()
	 */
	@Override
	public String getStringFunctions() throws SQLException {
		try {
			return delegate.getStringFunctions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSystemFunctions()
	 */
	@Override
	public String getSystemFunctions() throws SQLException {
		try {
			return delegate.getSystemFunctions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getTimeDateFunctions()
	 */
	@Override
	public String getTimeDateFunctions() throws SQLException {
		try {
			return delegate.getTimeDateFunctions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSearchStringEscape()
	 */
	@Override
	public String getSearchStringEscape() throws SQLException {
		try {
			// The escape string is what callers put before _ or % to match them literally in the
			// pattern arguments of methods such as getTables; this class never applies it, since
			// it forwards patterns untouched.
			return delegate.getSearchStringEscape();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getExtraNameCharacters()
	 */
	@Override
	public String getExtraNameCharacters() throws SQLException {
		try {
			return delegate.getExtraNameCharacters();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsAlterTableWithAddColumn()
	 */
	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		try {
			return delegate.supportsAlterTableWithAddColumn();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsAlterTableWithDropColumn()
	 */
	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		try {
			return delegate.supportsAlterTableWithDropColumn();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsColumnAliasing()
	 */
	@Override
	public boolean supportsColumnAliasing() throws SQLException {
		try {
			return delegate.supportsColumnAliasing();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#nullPlusNonNullIsNull()
	 */
	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException {
		try {
			return delegate.nullPlusNonNullIsNull();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsConvert()
	 */
	@Override
	public boolean supportsConvert() throws SQLException {
		try {
			// The no-argument form asks only whether CONVERT is supported at all; specific type
			// pairs are checked by the overload that follows.
			return delegate.supportsConvert();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsConvert(int, int)
	 */
	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		try {
			// Both arguments are java.sql.Types codes and are forwarded unchanged; for example
			// supportsConvert(Types.INTEGER, Types.VARCHAR) reaches the delegate as
			// supportsConvert(4, 12). No range check is made here, so an unknown code is judged by
			// the driver alone.
			return delegate.supportsConvert(fromType, toType);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsTableCorrelationNames()
	 */
	@Override
	public boolean supportsTableCorrelationNames() throws SQLException {
		try {
			return delegate.supportsTableCorrelationNames();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsDifferentTableCorrelationNames()
	 */
	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		try {
			return delegate.supportsDifferentTableCorrelationNames();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsExpressionsInOrderBy()
	 */
	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		try {
			return delegate.supportsExpressionsInOrderBy();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOrderByUnrelated()
	 */
	@Override
	public boolean supportsOrderByUnrelated() throws SQLException {
		try {
			return delegate.supportsOrderByUnrelated();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGroupBy()
	 */
	@Override
	public boolean supportsGroupBy() throws SQLException {
		try {
			// The three GROUP BY capability flags, this one and the two below, are separate
			// delegate calls; none is derived from another.
			return delegate.supportsGroupBy();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGroupByUnrelated()
	 */
	@Override
	public boolean supportsGroupByUnrelated() throws SQLException {
		try {
			return delegate.supportsGroupByUnrelated();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGroupByBeyondSelect()
	 */
	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		try {
			return delegate.supportsGroupByBeyondSelect();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsLikeEscapeClause()
	 */
	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		try {
			return delegate.supportsLikeEscapeClause();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMultipleResultSets()
	 */
	@Override
	public boolean supportsMultipleResultSets() throws SQLException {
		try {
			return delegate.supportsMultipleResultSets();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMultipleTransactions()
	 */
	@Override
	public boolean supportsMultipleTransactions() throws SQLException {
		try {
			return delegate.supportsMultipleTransactions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsNonNullableColumns()
	 */
	@Override
	public boolean supportsNonNullableColumns() throws SQLException {
		try {
			return delegate.supportsNonNullableColumns();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMinimumSQLGrammar()
	 */
	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		try {
			// The three grammar levels and the three ANSI92 levels below are queried separately;
			// nothing is derived here, so a caller wanting the highest supported level must test
			// each one.
			return delegate.supportsMinimumSQLGrammar();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCoreSQLGrammar()
	 */
	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException {
		try {
			return delegate.supportsCoreSQLGrammar();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsExtendedSQLGrammar()
	 */
	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		try {
			return delegate.supportsExtendedSQLGrammar();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsANSI92EntryLevelSQL()
	 */
	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		try {
			return delegate.supportsANSI92EntryLevelSQL();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsANSI92IntermediateSQL()
	 */
	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		try {
			return delegate.supportsANSI92IntermediateSQL();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsANSI92FullSQL()
	 */
	@Override
	public boolean supportsANSI92FullSQL() throws SQLException {
		try {
			return delegate.supportsANSI92FullSQL();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsIntegrityEnhancementFacility()
	 */
	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		try {
			return delegate.supportsIntegrityEnhancementFacility();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOuterJoins()
	 */
	@Override
	public boolean supportsOuterJoins() throws SQLException {
		try {
			// Outer join support is reported by three separate flags, this one, full and limited,
			// each read from the delegate on its own.
			return delegate.supportsOuterJoins();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsFullOuterJoins()
	 */
	@Override
	public boolean supportsFullOuterJoins() throws SQLException {
		try {
			return delegate.supportsFullOuterJoins();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsLimitedOuterJoins()
	 */
	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		try {
			return delegate.supportsLimitedOuterJoins();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSchemaTerm()
	 */
	@Override
	public String getSchemaTerm() throws SQLException {
		try {
			// The vendor's preferred words for schema, procedure and catalog come from three
			// separate calls and are passed through as plain text.
			return delegate.getSchemaTerm();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getProcedureTerm()
	 */
	@Override
	public String getProcedureTerm() throws SQLException {
		try {
			return delegate.getProcedureTerm();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCatalogTerm()
	 */
	@Override
	public String getCatalogTerm() throws SQLException {
		try {
			return delegate.getCatalogTerm();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#isCatalogAtStart()
	 */
	@Override
	public boolean isCatalogAtStart() throws SQLException {
		try {
			// Together with getCatalogSeparator below, this tells where, and with which separator,
			// a catalog name joins a table name; the wrapper only forwards both answers.
			return delegate.isCatalogAtStart();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCatalogSeparator()
	 */
	@Override
	public String getCatalogSeparator() throws SQLException {
		try {
			return delegate.getCatalogSeparator();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInDataManipulation()
	 */
	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		try {
			// First of five schema flags, followed by five matching catalog flags; each describes
			// one kind of statement and is forwarded on its own.
			return delegate.supportsSchemasInDataManipulation();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInProcedureCalls()
	 */
	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		try {
			return delegate.supportsSchemasInProcedureCalls();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInTableDefinitions()
	 */
	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		try {
			return delegate.supportsSchemasInTableDefinitions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInIndexDefinitions()
	 */
	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		try {
			return delegate.supportsSchemasInIndexDefinitions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSchemasInPrivilegeDefinitions()
	 */
	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		try {
			return delegate.supportsSchemasInPrivilegeDefinitions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInDataManipulation()
	 */
	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		try {
			return delegate.supportsCatalogsInDataManipulation();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInProcedureCalls()
	 */
	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		try {
			return delegate.supportsCatalogsInProcedureCalls();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInTableDefinitions()
	 */
	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		try {
			return delegate.supportsCatalogsInTableDefinitions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInIndexDefinitions()
	 */
	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		try {
			return delegate.supportsCatalogsInIndexDefinitions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCatalogsInPrivilegeDefinitions()
	 */
	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		try {
			return delegate.supportsCatalogsInPrivilegeDefinitions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsPositionedDelete()
	 */
	@Override
	public boolean supportsPositionedDelete() throws SQLException {
		try {
			return delegate.supportsPositionedDelete();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsPositionedUpdate()
	 */
	@Override
	public boolean supportsPositionedUpdate() throws SQLException {
		try {
			return delegate.supportsPositionedUpdate();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSelectForUpdate()
	 */
	@Override
	public boolean supportsSelectForUpdate() throws SQLException {
		try {
			return delegate.supportsSelectForUpdate();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsStoredProcedures()
	 */
	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		try {
			return delegate.supportsStoredProcedures();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInComparisons()
	 */
	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		try {
			// Subquery support is split over comparisons, EXISTS, IN and quantified predicates,
			// plus correlated subqueries; each flag is a separate delegate call.
			return delegate.supportsSubqueriesInComparisons();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInExists()
	 */
	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		try {
			return delegate.supportsSubqueriesInExists();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInIns()
	 */
	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		try {
			return delegate.supportsSubqueriesInIns();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSubqueriesInQuantifieds()
	 */
	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		try {
			return delegate.supportsSubqueriesInQuantifieds();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsCorrelatedSubqueries()
	 */
	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		try {
			return delegate.supportsCorrelatedSubqueries();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsUnion()
	 */
	@Override
	public boolean supportsUnion() throws SQLException {
		try {
			return delegate.supportsUnion();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsUnionAll()
	 */
	@Override
	public boolean supportsUnionAll() throws SQLException {
		try {
			return delegate.supportsUnionAll();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenCursorsAcrossCommit()
	 */
	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		try {
			// Cursor and statement survival across commit and rollback is reported by four
			// separate flags, this one first; they are not related here to any holdability
			// setting.
			return delegate.supportsOpenCursorsAcrossCommit();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenCursorsAcrossRollback()
	 */
	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		try {
			return delegate.supportsOpenCursorsAcrossRollback();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenStatementsAcrossCommit()
	 */
	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		try {
			return delegate.supportsOpenStatementsAcrossCommit();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsOpenStatementsAcrossRollback()
	 */
	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		try {
			return delegate.supportsOpenStatementsAcrossRollback();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxBinaryLiteralLength()
	 */
	@Override
	public int getMaxBinaryLiteralLength() throws SQLException {
		// For this and the other getMax methods, the int is the delegate's number passed through.
		// In JDBC a result of 0 means no limit or unknown, so a caller comparing against it must
		// treat 0 as a separate case rather than as a limit of zero.
		try {
			return delegate.getMaxBinaryLiteralLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxCharLiteralLength()
	 */
	@Override
	public int getMaxCharLiteralLength() throws SQLException {
		try {
			return delegate.getMaxCharLiteralLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnNameLength()
	 */
	@Override
	public int getMaxColumnNameLength() throws SQLException {
		try {
			return delegate.getMaxColumnNameLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInGroupBy()
	 */
	@Override
	public int getMaxColumnsInGroupBy() throws SQLException {
		try {
			return delegate.getMaxColumnsInGroupBy();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInIndex()
	 */
	@Override
	public int getMaxColumnsInIndex() throws SQLException {
		try {
			return delegate.getMaxColumnsInIndex();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInOrderBy()
	 */
	@Override
	public int getMaxColumnsInOrderBy() throws SQLException {
		try {
			return delegate.getMaxColumnsInOrderBy();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInSelect()
	 */
	@Override
	public int getMaxColumnsInSelect() throws SQLException {
		try {
			return delegate.getMaxColumnsInSelect();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxColumnsInTable()
	 */
	@Override
	public int getMaxColumnsInTable() throws SQLException {
		try {
			return delegate.getMaxColumnsInTable();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxConnections()
	 */
	@Override
	public int getMaxConnections() throws SQLException {
		try {
			// The driver's figure for concurrent connections reaches the caller unchanged; nothing
			// in this class compares it against any connection count.
			return delegate.getMaxConnections();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxCursorNameLength()
	 */
	@Override
	public int getMaxCursorNameLength() throws SQLException {
		try {
			return delegate.getMaxCursorNameLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxIndexLength()
	 */
	@Override
	public int getMaxIndexLength() throws SQLException {
		try {
			return delegate.getMaxIndexLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxSchemaNameLength()
	 */
	@Override
	public int getMaxSchemaNameLength() throws SQLException {
		try {
			return delegate.getMaxSchemaNameLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxProcedureNameLength()
	 */
	@Override
	public int getMaxProcedureNameLength() throws SQLException {
		try {
			return delegate.getMaxProcedureNameLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxCatalogNameLength()
	 */
	@Override
	public int getMaxCatalogNameLength() throws SQLException {
		try {
			return delegate.getMaxCatalogNameLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxRowSize()
	 */
	@Override
	public int getMaxRowSize() throws SQLException {
		try {
			return delegate.getMaxRowSize();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#doesMaxRowSizeIncludeBlobs()
	 */
	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		try {
			// Read alongside getMaxRowSize above: it tells whether that byte limit counts
			// LONGVARCHAR and LONGVARBINARY columns, and the two values come from separate
			// delegate calls.
			return delegate.doesMaxRowSizeIncludeBlobs();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxStatementLength()
	 */
	@Override
	public int getMaxStatementLength() throws SQLException {
		try {
			// The limit counts characters of SQL text as the driver measures them; 0 passes
			// through as it does for the other limits.
			return delegate.getMaxStatementLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxStatements()
	 */
	@Override
	public int getMaxStatements() throws SQLException {
		try {
			// Maximum number of statements open at once, as reported; nothing in this class counts
			// or caps statements.
			return delegate.getMaxStatements();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxTableNameLength()
	 */
	@Override
	public int getMaxTableNameLength() throws SQLException {
		try {
			return delegate.getMaxTableNameLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxTablesInSelect()
	 */
	@Override
	public int getMaxTablesInSelect() throws SQLException {
		try {
			return delegate.getMaxTablesInSelect();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getMaxUserNameLength()
	 */
	@Override
	public int getMaxUserNameLength() throws SQLException {
		try {
			return delegate.getMaxUserNameLength();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDefaultTransactionIsolation()
	 */
	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		try {
			// The int is one of the Connection.TRANSACTION_ constants as reported by the driver,
			// for example 2 for TRANSACTION_READ_COMMITTED, and is returned as is.
			return delegate.getDefaultTransactionIsolation();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsTransactions()
	 */
	@Override
	public boolean supportsTransactions() throws SQLException {
		try {
			// Forwarded as is; when it is false, JDBC expects the default isolation above to be
			// TRANSACTION_NONE, which is 0.
			return delegate.supportsTransactions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsTransactionIsolationLevel(int)
	 */
	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		try {
			// The level is forwarded unvalidated; for example TRANSACTION_SERIALIZABLE reaches the
			// delegate as 8, and any other int is left for the driver to accept or reject.
			return delegate.supportsTransactionIsolationLevel(level);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsDataDefinitionAndDataManipulationTransactions()
	 */
	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		try {
			return delegate.supportsDataDefinitionAndDataManipulationTransactions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsDataManipulationTransactionsOnly()
	 */
	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		try {
			return delegate.supportsDataManipulationTransactionsOnly();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#dataDefinitionCausesTransactionCommit()
	 */
	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		try {
			// This flag and the next describe how data definition statements inside a transaction
			// behave, forcing a commit or being ignored; they come from separate calls and may
			// both be false.
			return delegate.dataDefinitionCausesTransactionCommit();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#dataDefinitionIgnoredInTransactions()
	 */
	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		try {
			return delegate.dataDefinitionIgnoredInTransactions();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getProcedures(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		try {
			// Pattern arguments, including nulls, go to the delegate untouched; they are not
			// escaped or validated here, so _ and % keep their wildcard meaning.
			ResultSet temp = delegate.getProcedures(catalog, schemaPattern, procedureNamePattern);
			// A null from the delegate stays null instead of being wrapped, so callers never
			// receive a ResultSetWrapper around nothing; a non-null result is wrapped together
			// with the same ConnectionWrapper this object holds.
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getProcedureColumns(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		try {
			ResultSet temp = delegate.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
			// Same null-or-wrap rule as getProcedures; the wrapping step lies inside the try
			// block, so an SQLException raised while building the wrapper would be reported as
			// well.
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getTables(java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		try {
			// The types array is handed to the delegate as given; in JDBC a null array asks for
			// all table types, and the strings usable in it are the ones listed by getTableTypes.
			ResultSet temp = delegate.getTables(catalog, schemaPattern, tableNamePattern, types);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSchemas()
	 */
	@Override
	public ResultSet getSchemas() throws SQLException {
		try {
			// Unlike the two-argument getSchemas further down, this form wraps its result.
			ResultSet temp = delegate.getSchemas();
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCatalogs()
	 */
	@Override
	public ResultSet getCatalogs() throws SQLException {
		try {
			ResultSet temp = delegate.getCatalogs();
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getTableTypes()
	 */
	@Override
	public ResultSet getTableTypes() throws SQLException {
		try {
			ResultSet temp = delegate.getTableTypes();
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getColumns(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		try {
			// A call such as getColumns(null, null, "T%", null) reaches the delegate with exactly
			// those four values, and a non-null result comes back wrapped.
			ResultSet temp = delegate.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getColumnPrivileges(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		try {
			// In JDBC, schema and table here are plain names rather than patterns and only the
			// column argument is a pattern; this class makes no such distinction and forwards all
			// four.
			ResultSet temp = delegate.getColumnPrivileges(catalog, schema, table, columnNamePattern);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getTablePrivileges(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		try {
			ResultSet temp = delegate.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getBestRowIdentifier(java.lang.String, java.lang.String, java.lang.String, int, boolean)
	 */
	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		try {
			// scope is one of the bestRow constants, 0 for temporary, 1 for transaction or 2 for
			// session, and nullable true lets the driver include nullable columns; both pass
			// unchecked to the delegate.
			ResultSet temp = delegate.getBestRowIdentifier(catalog, schema, table, scope, nullable);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getVersionColumns(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		try {
			ResultSet temp = delegate.getVersionColumns(catalog, schema, table);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getPrimaryKeys(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		try {
			// table is an exact name here, unlike the patterns accepted by getTables; it is passed
			// unchanged either way.
			ResultSet temp = delegate.getPrimaryKeys(catalog, schema, table);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getImportedKeys(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		try {
			// Imported keys are the foreign keys of the named table; exported keys, below, are
			// those in other tables that point at it. Both results are wrapped the same way.
			ResultSet temp = delegate.getImportedKeys(catalog, schema, table);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getExportedKeys(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		try {
			ResultSet temp = delegate.getExportedKeys(catalog, schema, table);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getCrossReference(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		try {
			// Six arguments go through in the same order, the first three naming the parent,
			// primary key, table and the last three the foreign key table; swapping the groups
			// would ask for the reverse relationship.
			ResultSet temp = delegate.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getTypeInfo()
	 */
	@Override
	public ResultSet getTypeInfo() throws SQLException {
		try {
			// Takes no arguments, so the only outcomes are a wrapped result set, null, or a
			// reported and rethrown SQLException.
			ResultSet temp = delegate.getTypeInfo();
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getIndexInfo(java.lang.String, java.lang.String, java.lang.String, boolean, boolean)
	 */
	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		try {
			// unique true limits the delegate to unique indexes, and approximate true allows it to
			// return estimated statistics; both flags are forwarded as received.
			ResultSet temp = delegate.getIndexInfo(catalog, schema, table, unique, approximate);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsResultSetType(int)
	 */
	@Override
	public boolean supportsResultSetType(int type) throws SQLException {
		try {
			// type is a ResultSet.TYPE_ constant, for example 1003 for TYPE_FORWARD_ONLY,
			// forwarded without checking.
			return delegate.supportsResultSetType(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsResultSetConcurrency(int, int)
	 */
	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		try {
			// concurrency is a ResultSet.CONCUR_ value such as 1007 for CONCUR_READ_ONLY or 1008
			// for CONCUR_UPDATABLE; the pair is judged by the delegate alone.
			return delegate.supportsResultSetConcurrency(type, concurrency);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#ownUpdatesAreVisible(int)
	 */
	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		try {
			// This and the eight visibility and detection queries below each take a result set
			// type and answer for that type only; callers must ask per type, since nothing is
			// combined here.
			return delegate.ownUpdatesAreVisible(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#ownDeletesAreVisible(int)
	 */
	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		try {
			return delegate.ownDeletesAreVisible(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#ownInsertsAreVisible(int)
	 */
	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		try {
			return delegate.ownInsertsAreVisible(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#othersUpdatesAreVisible(int)
	 */
	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		try {
			return delegate.othersUpdatesAreVisible(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#othersDeletesAreVisible(int)
	 */
	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		try {
			return delegate.othersDeletesAreVisible(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#othersInsertsAreVisible(int)
	 */
	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		try {
			return delegate.othersInsertsAreVisible(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#updatesAreDetected(int)
	 */
	@Override
	public boolean updatesAreDetected(int type) throws SQLException {
		try {
			return delegate.updatesAreDetected(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#deletesAreDetected(int)
	 */
	@Override
	public boolean deletesAreDetected(int type) throws SQLException {
		try {
			return delegate.deletesAreDetected(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#insertsAreDetected(int)
	 */
	@Override
	public boolean insertsAreDetected(int type) throws SQLException {
		try {
			return delegate.insertsAreDetected(type);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsBatchUpdates()
	 */
	@Override
	public boolean supportsBatchUpdates() throws SQLException {
		try {
			return delegate.supportsBatchUpdates();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getUDTs(java.lang.String, java.lang.String, java.lang.String, int[])
	 */
	@Override
	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		try {
			// types holds java.sql.Types codes such as Types.STRUCT or Types.DISTINCT; in JDBC
			// null means all user-defined types, and the array is handed on unchanged.
			ResultSet temp = delegate.getUDTs(catalog, schemaPattern, typeNamePattern, types);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseMajorVersion()
	 */
	@Override
	public int getDatabaseMajorVersion() throws SQLException {
		try {
			// Unlike the driver version getters, the database version getters declare SQLException
			// and so follow the report and rethrow path.
			return delegate.getDatabaseMajorVersion();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getDatabaseMinorVersion()
	 */
	@Override
	public int getDatabaseMinorVersion() throws SQLException {
		try {
			return delegate.getDatabaseMinorVersion();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getJDBCMajorVersion()
	 */
	@Override
	public int getJDBCMajorVersion() throws SQLException {
		try {
			return delegate.getJDBCMajorVersion();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getJDBCMinorVersion()
	 */
	@Override
	public int getJDBCMinorVersion() throws SQLException {
		try {
			return delegate.getJDBCMinorVersion();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getResultSetHoldability()
	 */
	@Override
	public int getResultSetHoldability() throws SQLException {
		try {
			// The int is ResultSet.HOLD_CURSORS_OVER_COMMIT, 1, or CLOSE_CURSORS_AT_COMMIT, 2, as
			// the driver reports; supportsResultSetHoldability further down takes the same values.
			return delegate.getResultSetHoldability();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsNamedParameters()
	 */
	@Override
	public boolean supportsNamedParameters() throws SQLException {
		try {
			return delegate.supportsNamedParameters();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsMultipleOpenResults()
	 */
	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
		try {
			return delegate.supportsMultipleOpenResults();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsGetGeneratedKeys()
	 */
	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		try {
			return delegate.supportsGetGeneratedKeys();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSuperTypes(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		try {
			ResultSet temp = delegate.getSuperTypes(catalog, schemaPattern, typeNamePattern);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSuperTables(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		try {
			ResultSet temp = delegate.getSuperTables(catalog, schemaPattern, tableNamePattern);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsResultSetHoldability(int)
	 */
	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		try {
			// holdability uses the same constants that getResultSetHoldability returns and is
			// forwarded unchecked.
			return delegate.supportsResultSetHoldability(holdability);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#locatorsUpdateCopy()
	 */
	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		try {
			return delegate.locatorsUpdateCopy();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsStatementPooling()
	 */
	@Override
	public boolean supportsStatementPooling() throws SQLException {
		try {
			return delegate.supportsStatementPooling();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getAttributes(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		try {
			ResultSet temp = delegate.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsSavepoints()
	 */
	@Override
	public boolean supportsSavepoints() throws SQLException {
		try {
			return delegate.supportsSavepoints();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSQLStateType()
	 */
	@Override
	public int getSQLStateType() throws SQLException {
		try {
			// The int tells which convention the SQLState strings of thrown exceptions follow,
			// sqlStateXOpen, 1, or sqlStateSQL, 2; it is forwarded unchanged.
			return delegate.getSQLStateType();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#unwrap(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object unwrap(Class iface) throws SQLException {
		try {
			// Unwrapping is answered entirely by the delegate, so this class never matches itself
			// here: the result is whatever the driver object returns, unwrapped, and an
			// SQLException from a failed unwrap is reported to the connection like any other. The
			// raw Class parameter is why rawtypes warnings are suppressed.
			return delegate.unwrap(iface);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#isWrapperFor(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean isWrapperFor(Class iface) throws SQLException {
		try {
			// Likewise consults only the delegate; a query about DatabaseMetaDataWrapper itself is
			// not answered true by this code.
			return delegate.isWrapperFor(iface);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getRowIdLifetime()
	 */
	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		try {
			// The RowIdLifetime enum value comes straight from the delegate and is returned
			// without any wrapping.
			return delegate.getRowIdLifetime();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getSchemas(java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		try {
			// This overload returns the delegate's ResultSet as produced, without the null check
			// and ResultSetWrapper used by the no-argument getSchemas, so the caller holds the
			// driver's object directly.
			return delegate.getSchemas(catalog, schemaPattern);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#supportsStoredFunctionsUsingCallSyntax()
	 */
	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		try {
			return delegate.supportsStoredFunctionsUsingCallSyntax();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#autoCommitFailureClosesAllResultSets()
	 */
	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		try {
			// Tells whether an SQLException while auto-commit is on closes all open result sets;
			// the report and rethrow done in this class happens regardless of that answer.
			return delegate.autoCommitFailureClosesAllResultSets();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getClientInfoProperties()
	 */
	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		try {
			// Also returned without a ResultSetWrapper, so reading or closing it goes straight to
			// the driver's result set.
			return delegate.getClientInfoProperties();
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getFunctions(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		try {
			// Returned unwrapped, as is getFunctionColumns below, in contrast to getProcedures,
			// whose result is wrapped.
			return delegate.getFunctions(catalog, schemaPattern, functionNamePattern);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see java.sql.DatabaseMetaData#getFunctionColumns(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		try {
			// Forwards all four arguments in order and hands back the driver's own result set.
			return delegate.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
		} catch (SQLException ex) {
			handleException(ex);
			throw ex;
		}
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		try {
			return delegate.generatedKeyAlwaysReturned();
		} catch (SQLException e) {
			handleException(e);
			throw e;
		}
	}

	/**
	 * p1 to p4 are forwarded in order to the delegate's getPseudoColumns, whose parameters in
	 * DatabaseMetaData are catalog, schema pattern, table name pattern and column name pattern.
	 */
	public java.sql.ResultSet getPseudoColumns(String p1, String p2, String p3, String p4) throws SQLException {
		try {
			ResultSet temp = delegate.getPseudoColumns(p1, p2, p3, p4);
			// Uses the same null-or-wrap rule as getTables, so a non-null result is tied to this
			// object's ConnectionWrapper.
			return temp == null ? null: new ResultSetWrapper(temp, connection, null);
		} catch (SQLException e) {
			// The catch variable is named e here, but the flow matches the rest of the class:
			// report, then rethrow the same object.
			handleException(e);
			throw e;
		}
	}
}
