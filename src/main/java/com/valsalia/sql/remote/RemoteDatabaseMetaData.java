/*
 * Implements JDBC DatabaseMetaData on the client by handing almost every query to the
 * RemoteDatabaseMetaData2 stub in remoteMetaData, passing arguments through unchanged and
 * returning its answer. Each delegating method except getDriverMajorVersion and
 * getDriverMinorVersion catches RemoteException, passes it to DriverRegistry.toSqlException with
 * the fixed code 655616, and throws the result; those two return 0 instead when the stub throws
 * RemoteException or SQLException. Most ResultSet-returning methods wrap the remote result in a
 * new CachedResultSet, but getSchemas(String, String), getClientInfoProperties, getFunctions and
 * getFunctionColumns return the remote ResultSet directly. usesLocalFiles and
 * usesLocalFilePerTable answer false locally, and getConnection and getCommonConnection return the
 * RemoteConnectionImpl given to the constructor. Both fields are assigned only in the constructor,
 * so an instance stays bound to one connection and one remote metadata object.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.DriverRegistry;
import com.valsalia.sql.common.AbstractConnection;
import com.valsalia.sql.common.AbstractDatabaseMetaData;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Client-side DatabaseMetaData that forwards every call to a remote metadata object
 * and turns RemoteExceptions into SQLExceptions.
 */
public class RemoteDatabaseMetaData
  extends AbstractDatabaseMetaData
  implements DatabaseMetaData
{
  /**
   * Returned by getConnection and getCommonConnection and used for nothing else here; no method
   * calls into it, so a null passed to the constructor is simply handed back to callers.
   */
  private RemoteConnectionImpl connection = null;
  /**
   * Target of every forwarded call; a null passed to the constructor surfaces as an unchecked
   * NullPointerException on the first delegating call, which the RemoteException catches do not
   * convert.
   */
  private RemoteDatabaseMetaData2 remoteMetaData = null;
  
  /**
   * Package-private, so only classes in com.valsalia.sql.remote can build one; it stores both
   * references without validation or any remote call, so construction never costs a round trip.
   */
  RemoteDatabaseMetaData(RemoteConnectionImpl paramRemoteConnectionImpl, RemoteDatabaseMetaData2 paramRemoteDatabaseMetaData2)
  {
    this.connection = paramRemoteConnectionImpl;
    this.remoteMetaData = paramRemoteDatabaseMetaData2;
  }

  /**
   * Hands the base class the same object getConnection returns; returning a RemoteConnectionImpl
   * as AbstractConnection compiles only because it is a subtype of that class.
   */
  protected AbstractConnection getCommonConnection()
  {
    return this.connection;
  }
  
  /**
   * Pattern shared by the delegators that follow: one stub call, its value returned as is, and
   * only RemoteException caught, so any other exception from the stub reaches the caller
   * unchanged.
   */
  public boolean allProceduresAreCallable()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.allProceduresAreCallable();
    }
    catch (RemoteException localRemoteException)
    {
      // The RemoteException is the input for DriverRegistry.toSqlException together with 655616,
      // and the exception it builds is thrown here, so JDBC callers do not handle RemoteException
      // themselves.
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Nothing is stored locally, so every call asks the remote object again and costs one round
   * trip.
   */
  public boolean allTablesAreSelectable()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.allTablesAreSelectable();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The URL string comes straight from the stub; a null reply is returned as null without
   * substitution.
   */
  public String getURL()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getURL();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The user name is fetched remotely on each call; no copy is kept in this object.
   */
  public String getUserName()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getUserName();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Reflects what the remote object reports at call time, not a value captured when this wrapper
   * was created.
   */
  public boolean isReadOnly()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.isReadOnly();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The four null-ordering queries here and below are separate remote calls, and no check is made
   * that their answers agree with one another.
   */
  public boolean nullsAreSortedHigh()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.nullsAreSortedHigh();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Independent of nullsAreSortedHigh; each answer comes from its own round trip.
   */
  public boolean nullsAreSortedLow()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.nullsAreSortedLow();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; the boolean is returned exactly as the stub sends it.
   */
  public boolean nullsAreSortedAtStart()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.nullsAreSortedAtStart();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the null-ordering group; same conversion of RemoteException with code 655616.
   */
  public boolean nullsAreSortedAtEnd()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.nullsAreSortedAtEnd();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Product name is the remote database's own answer, not a constant held by this client class.
   */
  public String getDatabaseProductName()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getDatabaseProductName();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Version text is a string from the stub; the int forms come from getDatabaseMajorVersion and
   * getDatabaseMinorVersion, each a separate call.
   */
  public String getDatabaseProductVersion()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getDatabaseProductVersion();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Driver name is also obtained remotely, so it describes whatever the remote side reports rather
   * than this client code.
   */
  public String getDriverName()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getDriverName();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * String driver version; unlike the int getters below, a failure here is thrown as SQLException
   * rather than answered with 0.
   */
  public String getDriverVersion()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getDriverVersion();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Declares no SQLException; if the stub throws RemoteException or SQLException the catch body is
   * empty and 0 is returned, so a caller gets 0 both for a failed call and for a remote answer of
   * 0.
   */
  public int getDriverMajorVersion()
  {
    try
    {
      return this.remoteMetaData.getDriverMajorVersion();
    }
    catch (RemoteException | java.sql.SQLException localRemoteException) {}
    // Reached only after the catch ran, because a successful call returns from inside the try.
    return 0;
  }
  
  /**
   * Same handling as getDriverMajorVersion: either exception type from the stub is dropped and the
   * method falls through to return 0.
   */
  public int getDriverMinorVersion()
  {
    try
    {
      return this.remoteMetaData.getDriverMinorVersion();
    }
    catch (RemoteException | java.sql.SQLException localRemoteException) {}
    // Fallback value after a caught exception; a successful stub call never gets here.
    return 0;
  }
  
  /**
   * Answered locally with a constant, so no round trip and no exception conversion happen; the
   * remote object is never asked.
   */
  public boolean usesLocalFiles()
    throws SQLException
  {
    return false;
  }
  
  /**
   * Also a local constant false, independent of anything the remote side would report.
   */
  public boolean usesLocalFilePerTable()
    throws SQLException
  {
    return false;
  }
  
  /**
   * Case-handling queries from here on are each forwarded individually; their answers are not
   * combined or cross-checked.
   */
  public boolean supportsMixedCaseIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsMixedCaseIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean forwarded unchanged; a RemoteException becomes the converted SQLException as in the
   * other delegators.
   */
  public boolean storesUpperCaseIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.storesUpperCaseIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * One remote call per invocation, nothing cached between calls.
   */
  public boolean storesLowerCaseIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.storesLowerCaseIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding as the neighbouring unquoted-identifier queries.
   */
  public boolean storesMixedCaseIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.storesMixedCaseIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Quoted-identifier variant; a separate stub method from supportsMixedCaseIdentifiers, so the
   * two answers may differ.
   */
  public boolean supportsMixedCaseQuotedIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsMixedCaseQuotedIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded as is; the four quoted-identifier queries each make their own round trip.
   */
  public boolean storesUpperCaseQuotedIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.storesUpperCaseQuotedIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean passed back from the stub with no local adjustment.
   */
  public boolean storesLowerCaseQuotedIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.storesLowerCaseQuotedIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the quoted-identifier queries; same exception handling with code 655616.
   */
  public boolean storesMixedCaseQuotedIdentifiers()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.storesMixedCaseQuotedIdentifiers();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The quote string is returned exactly as the stub gives it, including a space or null if that
   * is what comes back.
   */
  public String getIdentifierQuoteString()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getIdentifierQuoteString();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Keyword list is a single string from the remote side; no splitting or trimming happens here.
   */
  public String getSQLKeywords()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getSQLKeywords();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The function-list getters from here return the remote string unparsed.
   */
  public String getNumericFunctions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getNumericFunctions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded with no arguments; the string is passed through unchanged.
   */
  public String getStringFunctions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getStringFunctions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * One round trip per call; no local copy is kept.
   */
  public String getSystemFunctions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getSystemFunctions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same pass-through of the remote string as the other function-list getters.
   */
  public String getTimeDateFunctions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getTimeDateFunctions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The escape string comes from the remote side, so code building LIKE patterns with it relies on
   * the remote answer.
   */
  public String getSearchStringEscape()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getSearchStringEscape();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Extra name characters as reported remotely; an empty or null string is passed through as
   * received.
   */
  public String getExtraNameCharacters()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getExtraNameCharacters();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The ALTER TABLE capability queries here are forwarded unchanged and answered only by the
   * remote object.
   */
  public boolean supportsAlterTableWithAddColumn()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsAlterTableWithAddColumn();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Separate remote call from the add-column query; both can be true, false or mixed.
   */
  public boolean supportsAlterTableWithDropColumn()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsAlterTableWithDropColumn();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub returned as is.
   */
  public boolean supportsColumnAliasing()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsColumnAliasing();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; RemoteException converted with code 655616.
   */
  public boolean nullPlusNonNullIsNull()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.nullPlusNonNullIsNull();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * No-argument form asks about conversion in general; the two-argument overload below is a
   * separate remote call.
   */
  public boolean supportsConvert()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsConvert();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Both type codes, per JDBC java.sql.Types values for the source and target types, are forwarded
   * in the same order with no local range check.
   */
  public boolean supportsConvert(int paramInt1, int paramInt2)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsConvert(paramInt1, paramInt2);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The two correlation-name queries are independent remote calls.
   */
  public boolean supportsTableCorrelationNames()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsTableCorrelationNames();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Answer depends entirely on the stub; no relation to supportsTableCorrelationNames is enforced
   * here.
   */
  public boolean supportsDifferentTableCorrelationNames()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsDifferentTableCorrelationNames();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * ORDER BY capability queries are forwarded one per call.
   */
  public boolean supportsExpressionsInOrderBy()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsExpressionsInOrderBy();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean returned exactly as received from the remote object.
   */
  public boolean supportsOrderByUnrelated()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsOrderByUnrelated();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The GROUP BY queries here are independent round trips.
   */
  public boolean supportsGroupBy()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsGroupBy();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded unchanged; no consistency with supportsGroupBy is checked.
   */
  public boolean supportsGroupByUnrelated()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsGroupByUnrelated();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same pass-through and RemoteException conversion as the other GROUP BY queries.
   */
  public boolean supportsGroupByBeyondSelect()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsGroupByBeyondSelect();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * LIKE escape support as the remote side reports it.
   */
  public boolean supportsLikeEscapeClause()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsLikeEscapeClause();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; each call costs one round trip.
   */
  public boolean supportsMultipleResultSets()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsMultipleResultSets();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub, passed back unchanged.
   */
  public boolean supportsMultipleTransactions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsMultipleTransactions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned directly; nothing is assumed locally.
   */
  public boolean supportsNonNullableColumns()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsNonNullableColumns();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The grammar-level queries here are each answered remotely and independently.
   */
  public boolean supportsMinimumSQLGrammar()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsMinimumSQLGrammar();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded as is; no check that core support implies minimum support.
   */
  public boolean supportsCoreSQLGrammar()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsCoreSQLGrammar();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Separate remote call, answered only by the stub.
   */
  public boolean supportsExtendedSQLGrammar()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsExtendedSQLGrammar();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The ANSI92 level queries are forwarded individually, one round trip each.
   */
  public boolean supportsANSI92EntryLevelSQL()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsANSI92EntryLevelSQL();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean passed through from the remote object.
   */
  public boolean supportsANSI92IntermediateSQL()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsANSI92IntermediateSQL();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding and exception conversion as the other ANSI92 queries.
   */
  public boolean supportsANSI92FullSQL()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsANSI92FullSQL();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned unchanged.
   */
  public boolean supportsIntegrityEnhancementFacility()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsIntegrityEnhancementFacility();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The outer join queries here are independent remote calls.
   */
  public boolean supportsOuterJoins()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsOuterJoins();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; no relation to supportsOuterJoins is enforced.
   */
  public boolean supportsFullOuterJoins()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsFullOuterJoins();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub returned as is.
   */
  public boolean supportsLimitedOuterJoins()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsLimitedOuterJoins();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Vendor term strings from here come from the remote side with no default supplied locally.
   */
  public String getSchemaTerm()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getSchemaTerm();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Procedure term as the stub reports it; a null reply is returned as null.
   */
  public String getProcedureTerm()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getProcedureTerm();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Catalog term string passed through unchanged.
   */
  public String getCatalogTerm()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getCatalogTerm();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Placement of the catalog name is decided remotely; this wrapper adds nothing.
   */
  public boolean isCatalogAtStart()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.isCatalogAtStart();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Separator string returned as received, used by callers that assemble qualified names.
   */
  public String getCatalogSeparator()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getCatalogSeparator();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Schema usage queries are each one remote call with no arguments.
   */
  public boolean supportsSchemasInDataManipulation()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSchemasInDataManipulation();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded unchanged; RemoteException converted with code 655616.
   */
  public boolean supportsSchemasInProcedureCalls()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSchemasInProcedureCalls();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub returned as is.
   */
  public boolean supportsSchemasInTableDefinitions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSchemasInTableDefinitions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding as the other schema usage queries.
   */
  public boolean supportsSchemasInIndexDefinitions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSchemasInIndexDefinitions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last schema usage query; answer comes only from the remote object.
   */
  public boolean supportsSchemasInPrivilegeDefinitions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSchemasInPrivilegeDefinitions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Catalog usage queries mirror the schema group and are likewise separate round trips.
   */
  public boolean supportsCatalogsInDataManipulation()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsCatalogsInDataManipulation();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; the boolean passes through unchanged.
   */
  public boolean supportsCatalogsInProcedureCalls()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsCatalogsInProcedureCalls();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned directly.
   */
  public boolean supportsCatalogsInTableDefinitions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsCatalogsInTableDefinitions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same pass-through and exception conversion as its neighbours.
   */
  public boolean supportsCatalogsInIndexDefinitions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsCatalogsInIndexDefinitions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the catalog usage queries.
   */
  public boolean supportsCatalogsInPrivilegeDefinitions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsCatalogsInPrivilegeDefinitions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Positioned delete support is reported by the remote side only.
   */
  public boolean supportsPositionedDelete()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsPositionedDelete();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Separate remote call from supportsPositionedDelete.
   */
  public boolean supportsPositionedUpdate()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsPositionedUpdate();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub, returned unchanged.
   */
  public boolean supportsSelectForUpdate()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSelectForUpdate();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; one round trip per call.
   */
  public boolean supportsStoredProcedures()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsStoredProcedures();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The subquery queries here are answered individually by the stub.
   */
  public boolean supportsSubqueriesInComparisons()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSubqueriesInComparisons();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean passed back as received.
   */
  public boolean supportsSubqueriesInExists()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSubqueriesInExists();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding as the other subquery queries.
   */
  public boolean supportsSubqueriesInIns()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSubqueriesInIns();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned unchanged.
   */
  public boolean supportsSubqueriesInQuantifieds()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSubqueriesInQuantifieds();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the subquery group; RemoteException converted with code 655616.
   */
  public boolean supportsCorrelatedSubqueries()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsCorrelatedSubqueries();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * UNION and UNION ALL support are two separate remote calls.
   */
  public boolean supportsUnion()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsUnion();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * No local rule ties this answer to supportsUnion.
   */
  public boolean supportsUnionAll()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsUnionAll();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The four cursor and statement persistence queries across commit and rollback are each
   * forwarded separately.
   */
  public boolean supportsOpenCursorsAcrossCommit()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsOpenCursorsAcrossCommit();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub, returned as is.
   */
  public boolean supportsOpenCursorsAcrossRollback()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsOpenCursorsAcrossRollback();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same pass-through as the cursor variants.
   */
  public boolean supportsOpenStatementsAcrossCommit()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsOpenStatementsAcrossCommit();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the persistence queries; each call costs a round trip.
   */
  public boolean supportsOpenStatementsAcrossRollback()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsOpenStatementsAcrossRollback();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Limit getters from here return the remote int unchanged; under JDBC 0 means no limit or
   * unknown, and no translation of that value is done here.
   */
  public int getMaxBinaryLiteralLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxBinaryLiteralLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote limit passed through, including 0.
   */
  public int getMaxCharLiteralLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxCharLiteralLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; the int is not clamped or checked.
   */
  public int getMaxColumnNameLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxColumnNameLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Column-count limits here are each a separate remote call.
   */
  public int getMaxColumnsInGroupBy()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxColumnsInGroupBy();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Int from the stub returned as is.
   */
  public int getMaxColumnsInIndex()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxColumnsInIndex();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding as the other column-count limits.
   */
  public int getMaxColumnsInOrderBy()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxColumnsInOrderBy();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned unchanged.
   */
  public int getMaxColumnsInSelect()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxColumnsInSelect();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last column-count limit; RemoteException converted with code 655616.
   */
  public int getMaxColumnsInTable()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxColumnsInTable();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Connection limit as the remote side reports it, not a limit enforced by this client.
   */
  public int getMaxConnections()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxConnections();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Name-length limits from here are forwarded one per call.
   */
  public int getMaxCursorNameLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxCursorNameLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Int passed through from the stub.
   */
  public int getMaxIndexLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxIndexLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned directly.
   */
  public int getMaxSchemaNameLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxSchemaNameLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same pass-through as the other name-length limits.
   */
  public int getMaxProcedureNameLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxProcedureNameLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments.
   */
  public int getMaxCatalogNameLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxCatalogNameLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Row size limit returned as received; its relation to BLOBs comes from the next query.
   */
  public int getMaxRowSize()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxRowSize();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Qualifies getMaxRowSize but is a separate remote call, so the two answers are fetched
   * independently.
   */
  public boolean doesMaxRowSizeIncludeBlobs()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.doesMaxRowSizeIncludeBlobs();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Statement length limit passed through unchanged.
   */
  public int getMaxStatementLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxStatementLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Statement count limit as reported remotely; this client does not enforce it.
   */
  public int getMaxStatements()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxStatements();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded without arguments; the int is returned as is.
   */
  public int getMaxTableNameLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxTableNameLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same pass-through as the other limits.
   */
  public int getMaxTablesInSelect()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxTablesInSelect();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the limit getters; remote value returned directly.
   */
  public int getMaxUserNameLength()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getMaxUserNameLength();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The int is one of the Connection.TRANSACTION_ constants as reported remotely; no mapping is
   * done here.
   */
  public int getDefaultTransactionIsolation()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getDefaultTransactionIsolation();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Transaction support is decided by the remote object.
   */
  public boolean supportsTransactions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsTransactions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The isolation level is forwarded with no local validation, so an unknown value is judged by
   * the remote side.
   */
  public boolean supportsTransactionIsolationLevel(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsTransactionIsolationLevel(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The transaction scope queries here are independent remote calls.
   */
  public boolean supportsDataDefinitionAndDataManipulationTransactions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsDataDefinitionAndDataManipulationTransactions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub returned unchanged.
   */
  public boolean supportsDataManipulationTransactionsOnly()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsDataManipulationTransactionsOnly();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same pass-through as the other transaction scope queries.
   */
  public boolean dataDefinitionCausesTransactionCommit()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.dataDefinitionCausesTransactionCommit();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the group; RemoteException converted with code 655616.
   */
  public boolean dataDefinitionIgnoredInTransactions()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.dataDefinitionIgnoredInTransactions();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Creates a new CachedResultSet around the remote result on every call; the three pattern
   * arguments, nulls included, are forwarded unchanged.
   */
  public ResultSet getProcedures(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      // The stub call finishes before the CachedResultSet constructor runs, and a RemoteException
      // raised in either step lands in the catch below.
      return new CachedResultSet(this.remoteMetaData.getProcedures(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Four arguments forwarded in order; the result is wrapped like getProcedures.
   */
  public ResultSet getProcedureColumns(String paramString1, String paramString2, String paramString3, String paramString4)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getProcedureColumns(paramString1, paramString2, paramString3, paramString4));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The String array of table types is passed by reference to the stub, and null is forwarded as
   * null.
   */
  public ResultSet getTables(String paramString1, String paramString2, String paramString3, String[] paramArrayOfString)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getTables(paramString1, paramString2, paramString3, paramArrayOfString));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The no-argument form wraps its result; the two-argument overload below does not.
   */
  public ResultSet getSchemas()
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getSchemas());
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Wrapped in a new CachedResultSet per call; nothing is reused between calls.
   */
  public ResultSet getCatalogs()
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getCatalogs());
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same wrapping as getCatalogs.
   */
  public ResultSet getTableTypes()
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getTableTypes());
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Catalog, schema, table pattern and column pattern forwarded in order, then wrapped.
   */
  public ResultSet getColumns(String paramString1, String paramString2, String paramString3, String paramString4)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getColumns(paramString1, paramString2, paramString3, paramString4));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Four arguments forwarded unchanged; the result is wrapped.
   */
  public ResultSet getColumnPrivileges(String paramString1, String paramString2, String paramString3, String paramString4)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getColumnPrivileges(paramString1, paramString2, paramString3, paramString4));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Three arguments forwarded; the result is wrapped in a CachedResultSet.
   */
  public ResultSet getTablePrivileges(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getTablePrivileges(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The scope int and nullable flag go to the stub unchanged, with no local range check, and the
   * result is wrapped.
   */
  public ResultSet getBestRowIdentifier(String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getBestRowIdentifier(paramString1, paramString2, paramString3, paramInt, paramBoolean));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded with three arguments; a new wrapper is made for the result.
   */
  public ResultSet getVersionColumns(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getVersionColumns(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same three-argument forwarding and wrapping as getVersionColumns.
   */
  public ResultSet getPrimaryKeys(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getPrimaryKeys(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Imported keys are looked up remotely and returned wrapped.
   */
  public ResultSet getImportedKeys(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getImportedKeys(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding and wrapping as getImportedKeys.
   */
  public ResultSet getExportedKeys(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getExportedKeys(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Six arguments in JDBC order, parent catalog, schema and table then foreign catalog, schema and
   * table, forwarded unchanged and wrapped.
   */
  public ResultSet getCrossReference(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getCrossReference(paramString1, paramString2, paramString3, paramString4, paramString5, paramString6));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Type catalogue fetched remotely and wrapped in a new CachedResultSet.
   */
  public ResultSet getTypeInfo()
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getTypeInfo());
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The unique and approximate flags are forwarded in that order; the result is wrapped.
   */
  public ResultSet getIndexInfo(String paramString1, String paramString2, String paramString3, boolean paramBoolean1, boolean paramBoolean2)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getIndexInfo(paramString1, paramString2, paramString3, paramBoolean1, paramBoolean2));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The int array of type codes is passed to the stub as is, null included, and the result is
   * wrapped.
   */
  public ResultSet getUDTs(String paramString1, String paramString2, String paramString3, int[] paramArrayOfInt)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getUDTs(paramString1, paramString2, paramString3, paramArrayOfInt));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Visibility queries from here take a ResultSet type constant that is forwarded with no local
   * check.
   */
  public boolean deletesAreDetected(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.deletesAreDetected(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Int argument forwarded; boolean returned unchanged.
   */
  public boolean insertsAreDetected(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.insertsAreDetected(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same single-argument forwarding as the other visibility queries.
   */
  public boolean othersDeletesAreVisible(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.othersDeletesAreVisible(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer for the given result set type, returned as is.
   */
  public boolean othersInsertsAreVisible(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.othersInsertsAreVisible(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Forwarded with its argument; one round trip per call.
   */
  public boolean othersUpdatesAreVisible(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.othersUpdatesAreVisible(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Own-change visibility queries are separate remote calls from the others-change ones.
   */
  public boolean ownDeletesAreVisible(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.ownDeletesAreVisible(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Int argument passed through; boolean returned unchanged.
   */
  public boolean ownInsertsAreVisible(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.ownInsertsAreVisible(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Last of the own-change queries; RemoteException converted with code 655616.
   */
  public boolean ownUpdatesAreVisible(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.ownUpdatesAreVisible(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Batch update support as the remote side reports it.
   */
  public boolean supportsBatchUpdates()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsBatchUpdates();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Result set type and concurrency are forwarded in that order, unchecked locally.
   */
  public boolean supportsResultSetConcurrency(int paramInt1, int paramInt2)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsResultSetConcurrency(paramInt1, paramInt2);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Type constant forwarded; the remote object decides support.
   */
  public boolean supportsResultSetType(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsResultSetType(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same single-argument forwarding as deletesAreDetected.
   */
  public boolean updatesAreDetected(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.updatesAreDetected(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Local answer with no round trip: the constructor's RemoteConnectionImpl, also returned by
   * getCommonConnection; the declared SQLException is never thrown here.
   */
  public Connection getConnection()
    throws SQLException
  {
    return this.connection;
  }
  
  /**
   * Savepoint support forwarded; no arguments.
   */
  public boolean supportsSavepoints()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsSavepoints();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub returned unchanged.
   */
  public boolean supportsNamedParameters()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsNamedParameters();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding as the neighbouring capability queries.
   */
  public boolean supportsMultipleOpenResults()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsMultipleOpenResults();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned directly.
   */
  public boolean supportsGetGeneratedKeys()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsGetGeneratedKeys();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Three arguments forwarded; the result is wrapped in a new CachedResultSet.
   */
  public ResultSet getSuperTypes(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getSuperTypes(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same forwarding and wrapping as getSuperTypes.
   */
  public ResultSet getSuperTables(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getSuperTables(paramString1, paramString2, paramString3));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Four arguments forwarded in order, result wrapped.
   */
  public ResultSet getAttributes(String paramString1, String paramString2, String paramString3, String paramString4)
    throws SQLException
  {
    try
    {
      return new CachedResultSet(this.remoteMetaData.getAttributes(paramString1, paramString2, paramString3, paramString4));
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Holdability constant forwarded unchecked; boolean returned as is.
   */
  public boolean supportsResultSetHoldability(int paramInt)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsResultSetHoldability(paramInt);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Holdability int from the remote object, passed through without mapping.
   */
  public int getResultSetHoldability()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getResultSetHoldability();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Database version ints, unlike the driver version ints, convert failures to SQLException
   * instead of returning 0.
   */
  public int getDatabaseMajorVersion()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getDatabaseMajorVersion();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Same exception handling as getDatabaseMajorVersion.
   */
  public int getDatabaseMinorVersion()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getDatabaseMinorVersion();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * JDBC version as reported by the remote object, not by this client class.
   */
  public int getJDBCMajorVersion()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getJDBCMajorVersion();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Int from the stub returned unchanged.
   */
  public int getJDBCMinorVersion()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getJDBCMinorVersion();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * SQLSTATE type constant from the remote side, passed through.
   */
  public int getSQLStateType()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getSQLStateType();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean from the stub returned as is.
   */
  public boolean locatorsUpdateCopy()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.locatorsUpdateCopy();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Statement pooling support as reported remotely.
   */
  public boolean supportsStatementPooling()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsStatementPooling();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * The Class is sent to the remote object, so the answer concerns that object and never this
   * wrapper; the raw Class parameter means no generic type check happens here.
   */
  public Object unwrap(Class paramClass)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.unwrap(paramClass);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Also asked of the remote object only; this wrapper's own type is never checked.
   */
  public boolean isWrapperFor(Class paramClass)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.isWrapperFor(paramClass);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * RowIdLifetime value returned as the stub delivers it.
   */
  public RowIdLifetime getRowIdLifetime()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getRowIdLifetime();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Unlike getSchemas(), the remote ResultSet is returned directly without a CachedResultSet
   * wrapper; both arguments are forwarded unchanged.
   */
  public ResultSet getSchemas(String paramString1, String paramString2)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getSchemas(paramString1, paramString2);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Boolean forwarded from the stub unchanged.
   */
  public boolean supportsStoredFunctionsUsingCallSyntax()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.supportsStoredFunctionsUsingCallSyntax();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Remote answer returned directly; one round trip per call.
   */
  public boolean autoCommitFailureClosesAllResultSets()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.autoCommitFailureClosesAllResultSets();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Returned directly from the stub with no CachedResultSet wrapper.
   */
  public ResultSet getClientInfoProperties()
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getClientInfoProperties();
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Three arguments forwarded; like getClientInfoProperties, the remote ResultSet is returned
   * without wrapping.
   */
  public ResultSet getFunctions(String paramString1, String paramString2, String paramString3)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getFunctions(paramString1, paramString2, paramString3);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
  
  /**
   * Four arguments forwarded in order; the remote ResultSet is returned as is, and a
   * RemoteException is converted with code 655616.
   */
  public ResultSet getFunctionColumns(String paramString1, String paramString2, String paramString3, String paramString4)
    throws SQLException
  {
    try
    {
      return this.remoteMetaData.getFunctionColumns(paramString1, paramString2, paramString3, paramString4);
    }
    catch (RemoteException localRemoteException)
    {
      throw DriverRegistry.toSqlException(localRemoteException, 655616);
    }
  }
}
