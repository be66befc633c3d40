/*
 * Forwards calls on the client side to a remote statement object over Java RMI. Each method packs
 * its arguments into an Object array, boxing primitives, and hands that array to the RemoteRef
 * kept by the RemoteStub superclass, together with a cached reflective Method and a fixed long
 * hash. The static initializer must complete before any call, because it resolves every Method
 * from the interfaces RemotePreparedStatement and RemoteStatement once per class load, and it fails class initialization if any method
 * is missing. Results come back as Object and are cast or unboxed to the declared return type. All
 * methods share one exception policy: runtime, remote and SQL exceptions pass through unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteStatement;
import com.valsalia.sql.remote.RemotePreparedStatement;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Implements both RemotePreparedStatement and RemoteStatement, so a caller holding either interface type can use the same stub
 * instance. Every method resolved in the static block has a matching forwarding method below, and
 * the class is final so that pairing cannot be overridden.
 */
public final class RMIPreparedStatementServer_Stub
    extends RemoteStub
    implements RemotePreparedStatement, RemoteStatement, Remote
{
    /**
     * RemoteStub is Serializable, so this value is checked whenever a stub instance is
     * deserialized. A stream written with a different value fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Holds one cached Method per remote operation, shared by all instances and filled once in the
     * static block. The numeric suffix only keeps overloads apart, such as the five execute
     * variants, and each field must be paired with its own hash in the matching invoke call.
     */
    private static Method $method_addBatch_0;
    private static Method $method_addBatch_1;
    private static Method $method_cancel_2;
    private static Method $method_clearBatch_3;
    private static Method $method_clearParameters_4;
    private static Method $method_clearWarnings_5;
    private static Method $method_close_6;
    private static Method $method_execute_7;
    private static Method $method_execute_8;
    private static Method $method_execute_9;
    private static Method $method_execute_10;
    private static Method $method_execute_11;
    private static Method $method_executeBatch_12;
    private static Method $method_executeQuery_13;
    private static Method $method_executeQuery_14;
    private static Method $method_executeUpdate_15;
    private static Method $method_executeUpdate_16;
    private static Method $method_executeUpdate_17;
    private static Method $method_executeUpdate_18;
    private static Method $method_executeUpdate_19;
    private static Method $method_getFetchDirection_20;
    private static Method $method_getFetchSize_21;
    private static Method $method_getGeneratedKeys_22;
    private static Method $method_getMaxFieldSize_23;
    private static Method $method_getMaxRows_24;
    private static Method $method_getMetaData_25;
    private static Method $method_getMoreResults_26;
    private static Method $method_getMoreResults_27;
    private static Method $method_getParameterMetaData_28;
    private static Method $method_getQueryTimeout_29;
    private static Method $method_getResultSet_30;
    private static Method $method_getResultSetConcurrency_31;
    private static Method $method_getResultSetHoldability_32;
    private static Method $method_getResultSetType_33;
    private static Method $method_getUpdateCount_34;
    private static Method $method_getWarnings_35;
    private static Method $method_isClosed_36;
    private static Method $method_isPoolable_37;
    private static Method $method_setCursorName_38;
    private static Method $method_setEscapeProcessing_39;
    private static Method $method_setFetchDirection_40;
    private static Method $method_setFetchSize_41;
    private static Method $method_setMaxFieldSize_42;
    private static Method $method_setMaxRows_43;
    private static Method $method_setParameters_44;
    private static Method $method_setPoolable_45;
    private static Method $method_setQueryTimeout_46;
    
    // class variables
    static Class preparedStatementClass;
    /**
     * Caches the Class objects the static block needs, so each Class.forName lookup runs once and
     * is then reused. After initialization, preparedStatementClass holds RemotePreparedStatement and statementClass
     * holds RemoteStatement.
     */
    static Class statementClass;
    static Class stringClass;
    static Class intArrayClass;
    static Class stringArrayClass;
    static Class byteArrayClass;
    
    /**
     * Resolved from [Ljava.lang.Object;, the binary name of Object[]. It is needed only as the
     * last parameter type of the three-array overloads.
     */
    static Class objectArrayClass;
    
    static {
	// Each lookup reads the cached Class if it is already set, and otherwise resolves and stores
	// it in the same expression. For example, statementClass is first needed on the
	// addBatch(String) line, which pays for forName; every later line reuses the stored value.
	try {
	    // getMethod matches only public methods with exactly these parameter types. The
	    // no-argument addBatch is taken from RemotePreparedStatement, while the String overload on the next line comes
	    // from RemoteStatement.
	    $method_addBatch_0 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("addBatch", new Class[] {});
	    $method_addBatch_1 = (statementClass != null ? statementClass : (statementClass= lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("addBatch", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String")))});
	    $method_cancel_2 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("cancel", new Class[] {});
	    $method_clearBatch_3 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearBatch", new Class[] {});
	    $method_clearParameters_4 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("clearParameters", new Class[] {});
	    $method_clearWarnings_5 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearWarnings", new Class[] {});
	    $method_close_6 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("close", new Class[] {});
	    $method_execute_7 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String")))});
	    $method_execute_8 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String"))), int.class});
	    $method_execute_9 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String"))), (intArrayClass != null ? intArrayClass : (intArrayClass = lookupClass("[I")))});
	    $method_execute_10 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = lookupClass("[Ljava.lang.String;")))});
	    // The three-array overloads of execute, executeQuery, executeUpdate and setParameters all
	    // resolve on RemotePreparedStatement with the parameter list byte[], byte[], Object[]. byteArrayClass is looked
	    // up once and then reused for the second byte[] slot.
	    $method_execute_11 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("execute", new Class[] {(byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = lookupClass("[Ljava.lang.Object;")))});
	    $method_executeBatch_12 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeBatch", new Class[] {});
	    $method_executeQuery_13 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeQuery", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String")))});
	    $method_executeQuery_14 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeQuery", new Class[] {(byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = lookupClass("[Ljava.lang.Object;")))});
	    $method_executeUpdate_15 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String")))});
	    $method_executeUpdate_16 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String"))), int.class});
	    $method_executeUpdate_17 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String"))), (intArrayClass != null ? intArrayClass : (intArrayClass = lookupClass("[I")))});
	    $method_executeUpdate_18 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String"))), (stringArrayClass != null ? stringArrayClass : (stringArrayClass = lookupClass("[Ljava.lang.String;")))});
	    $method_executeUpdate_19 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeUpdate", new Class[] {(byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = lookupClass("[Ljava.lang.Object;")))});
	    $method_getFetchDirection_20 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchDirection", new Class[] {});
	    $method_getFetchSize_21 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchSize", new Class[] {});
	    $method_getGeneratedKeys_22 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getGeneratedKeys", new Class[] {});
	    $method_getMaxFieldSize_23 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxFieldSize", new Class[] {});
	    $method_getMaxRows_24 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxRows", new Class[] {});
	    $method_getMetaData_25 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("getMetaData", new Class[] {});
	    $method_getMoreResults_26 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new Class[] {});
	    // getMoreResults is resolved twice, once with no parameters and once with int, because
	    // getMethod needs the exact parameter list. A primitive class literal like int.class needs
	    // no lookup at all.
	    $method_getMoreResults_27 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new Class[] {int.class});
	    $method_getParameterMetaData_28 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("getParameterMetaData", new Class[] {});
	    $method_getQueryTimeout_29 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getQueryTimeout", new Class[] {});
	    $method_getResultSet_30 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSet", new Class[] {});
	    $method_getResultSetConcurrency_31 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetConcurrency", new Class[] {});
	    $method_getResultSetHoldability_32 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetHoldability", new Class[] {});
	    $method_getResultSetType_33 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetType", new Class[] {});
	    $method_getUpdateCount_34 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getUpdateCount", new Class[] {});
	    $method_getWarnings_35 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getWarnings", new Class[] {});
	    $method_isClosed_36 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("isClosed", new Class[] {});
	    $method_isPoolable_37 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("isPoolable", new Class[] {});
	    $method_setCursorName_38 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setCursorName", new Class[] {(stringClass != null ? stringClass : (stringClass = lookupClass("java.lang.String")))});
	    // The boolean and int setters use primitive class literals, so the interface methods must
	    // declare boolean or int parameters, not Boolean or Integer.
	    $method_setEscapeProcessing_39 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setEscapeProcessing", new Class[] {boolean.class});
	    $method_setFetchDirection_40 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchDirection", new Class[] {int.class});
	    $method_setFetchSize_41 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchSize", new Class[] {int.class});
	    $method_setMaxFieldSize_42 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxFieldSize", new Class[] {int.class});
	    $method_setMaxRows_43 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxRows", new Class[] {int.class});
	    $method_setParameters_44 = (preparedStatementClass != null ? preparedStatementClass : (preparedStatementClass = lookupClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("setParameters", new Class[] {(byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (byteArrayClass != null ? byteArrayClass : (byteArrayClass = lookupClass("[B"))), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = lookupClass("[Ljava.lang.Object;")))});
	    $method_setPoolable_45 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setPoolable", new Class[] {boolean.class});
	    $method_setQueryTimeout_46 = (statementClass != null ? statementClass : (statementClass=lookupClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setQueryTimeout", new Class[] {int.class});
	} catch (NoSuchMethodException e) {
	    // Turns a missing interface method into an Error thrown out of the static initializer. The
	    // JVM then marks the class as failed, so later uses also fail instead of running with null
	    // Method fields.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    // constructors
    public RMIPreparedStatementServer_Stub(RemoteRef ref) {
	// The ref given here is kept by RemoteStub as the protected field ref. Every forwarding method
	// below calls invoke on it, and the stub holds no other instance state.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of addBatch()
    
    public void addBatch() throws RemoteException, SQLException {
	try {
	    // A no-argument operation passes null rather than an empty array. The long constant is the
	    // hash that RemoteRef.invoke sends to identify the method, so it must stay consistent with
	    // the interface signature resolved into this Method.
	    ref.invoke(this, $method_addBatch_0, null, 2935608626219641755L);
	} catch (RuntimeException e) {
	    // RuntimeException has to be caught before the final Exception clause, so that it
	    // propagates unchanged instead of being wrapped.
	    throw e;
	} catch (RemoteException e) {
	    // RemoteException is rethrown as is, including communication failures reported through
	    // ref, because the method declares it.
	    throw e;
	} catch (SQLException e) {
	    // SQLException raised on the remote side reaches the caller unchanged, since it is also in
	    // the throws clause.
	    throw e;
	} catch (Exception e) {
	    // Any other checked exception is outside the throws clause, so it is wrapped.
	    // UnexpectedException is itself a RemoteException, which keeps the declared contract.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of addBatch(String)
    
    public void addBatch(String sql)
	throws RemoteException, SQLException
    {
	try {
	    // sql travels as the only element of the argument array. The order and count of elements
	    // must match the parameter list of the Method resolved for this overload.
	    ref.invoke(this, $method_addBatch_1,
		       new Object[] {sql},
		       7619638431406324265L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of cancel()
    
    public void cancel() throws RemoteException, SQLException {
	try {
	    // A void operation: the Object that invoke returns is ignored, and failure is reported
	    // only through the exception clauses below.
	    ref.invoke(this, $method_cancel_2, null, -5791435866744698102L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Called from the static block. Converting ClassNotFoundException into NoClassDefFoundError
     * lets it be used inside expressions without a checked exception, and the Error aborts class
     * initialization just as a missing method does.
     */
    static Class lookupClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    // Only the message carries over: the new Error is built from e.getMessage(), and e is not
	    // attached as its cause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    // implementation of clearBatch()
    
    public void clearBatch() throws RemoteException, SQLException {
	try {
	    // Like cancel, this returns nothing locally. The stub keeps no batch list of its own, so
	    // the batch state lives entirely on the remote side.
	    ref.invoke(this, $method_clearBatch_3, null, 7498885413679809968L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of clearParameters()
    
    public void clearParameters() throws RemoteException, SQLException {
	try {
	    // Uses the Method that the static block took from RemotePreparedStatement rather than RemoteStatement, like the other
	    // parameter-related operations.
	    ref.invoke(this, $method_clearParameters_4, null,
		       -263608659435997163L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of clearWarnings()
    
    public void clearWarnings() throws RemoteException, SQLException {
	try {
	    // No warnings are stored in the stub, so clearing them is purely a remote call.
	    ref.invoke(this, $method_clearWarnings_5, null, 2259553930934852316L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of close()
    
    public void close() throws RemoteException, SQLException {
	try {
	    // Nothing local is released here; the stub keeps its ref after the call returns, so it
	    // only forwards the request.
	    ref.invoke(this, $method_close_6, null, -4742752445160157748L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of execute(String)
    
    public boolean execute(String sql)
	throws RemoteException, SQLException
    {
	try {
	    // invoke returns Object, so the boolean result arrives boxed and is unwrapped on the next
	    // line.
	    Object $result = ref.invoke(this, $method_execute_7,
					new Object[] {sql},
					5532388664782861499L);
	    // The cast assumes the result is a Boolean. A ClassCastException, or a
	    // NullPointerException from a null result, would leave through the RuntimeException
	    // clause.
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of execute(String, int)
    
    public boolean execute(String sql, int autoGeneratedKeys)
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_execute_8,
					new Object[] {sql,
						      new Integer(autoGeneratedKeys)},
					6107407633881359335L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of execute(String, int[])
    
    public boolean execute(String sql, int[] columnIndexes)
	throws RemoteException, SQLException
    {
	try {
	    // columnIndexes goes into the array as the int[] object itself, without boxing, since an
	    // array is already an Object. A null array simply fills its slot as null.
	    Object $result = ref.invoke(this, $method_execute_9,
					new Object[] {sql,
						      columnIndexes},
					-3698447907173699391L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of execute(String, String[])
    
    public boolean execute
	(String sql, String[] columnNames)
	throws RemoteException, SQLException
    {
	try {
	    // Same shape as the int[] form, but with String[]. Its own Method and hash keep the two
	    // overloads distinct, even when columnNames is null.
	    Object $result = ref.invoke(this, $method_execute_10,
					new Object[] {sql,
						      columnNames},
					-3670532465419115051L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of execute(byte[], byte[], Object[])
    
    public boolean execute(byte[] types,
			   byte[] flags,
			   Object[] values)
	throws RemoteException, SQLException
    {
	try {
	    // The arrays are placed in the order types, flags, values, matching byte[], byte[],
	    // Object[] on RemotePreparedStatement. Swapping the two byte arrays would still compile but would deliver them
	    // in the wrong slots.
	    Object $result = ref.invoke(this, $method_execute_11,
					new Object[] {types,
						      flags,
						      values},
					-7554835199114664415L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeBatch()
    
    public int[] executeBatch() throws RemoteException, SQLException {
	try {
	    // executeBatch takes no arguments, so null is passed, and the result is one int per
	    // batched command.
	    Object $result = ref.invoke(this, $method_executeBatch_12, null,
					-9084742821887616118L);
	    // The int[] arrives as Object and is cast directly, with no per-element conversion. A null
	    // result is returned as null.
	    return ((int[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeQuery(String)
    
    public RemoteResultSet2 executeQuery(String sql)
	throws RemoteException, SQLException
    {
	try {
	    // The query result is cast to RemoteResultSet2 on the next line. Casting null succeeds, so
	    // a null result reaches the caller without an error here.
	    Object $result = ref.invoke(this, $method_executeQuery_13,
					new Object[] {sql},
					8469171493510005979L);
	    return ((RemoteResultSet2) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeQuery(byte[], byte[], Object[])
    
    public RemoteResultSet2 executeQuery(byte[] types,
					 byte[] flags,
					 Object[] values)
	throws RemoteException, SQLException
    {
	try {
	    // This is the three-array form of executeQuery, resolved on RemotePreparedStatement. Its result is handled
	    // exactly like executeQuery(String), only with a different Method and hash.
	    Object $result = ref.invoke(this, $method_executeQuery_14,
					new Object[] {types,
						      flags,
						      values},
					5525590159288681362L);
	    return ((RemoteResultSet2) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeUpdate(String)
    
    public int executeUpdate(String sql)
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_executeUpdate_15,
					new Object[] {sql},
					803751811537573849L);
	    // Unboxes the Integer update count. A result of any other type would surface as a
	    // ClassCastException through the first catch clause.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeUpdate(String, int)
    
    public int executeUpdate(String sql, int autoGeneratedKeys)
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_executeUpdate_16,
					new Object[] {sql,
						      new Integer(autoGeneratedKeys)},
					4123457203285882024L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeUpdate(String, int[])
    
    public int executeUpdate(String sql,
			     int[] columnIndexes)
	throws RemoteException, SQLException
    {
	try {
	    Object $result = ref.invoke(this, $method_executeUpdate_17,
					new Object[] {sql,
						      columnIndexes},
					2176847357686501261L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeUpdate(String, String[])
    
    public int executeUpdate
	(String sql, String[] columnNames)
	throws RemoteException, SQLException
    {
	try {
	    // String[] column names select the [Ljava.lang.String; overload resolved in the static
	    // block. The returned count is unboxed the same way as in the other executeUpdate forms.
	    Object $result = ref.invoke(this, $method_executeUpdate_18,
					new Object[] {sql,
						      columnNames},
					9028987872242585038L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of executeUpdate(byte[], byte[], Object[])
    
    public int executeUpdate(byte[] types,
			     byte[] flags,
			     Object[] values)
	throws RemoteException, SQLException
    {
	try {
	    // The three arrays travel in the same order as for execute and executeQuery, but here the
	    // result is read as an Integer count.
	    Object $result = ref.invoke(this, $method_executeUpdate_19,
					new Object[] {types,
						      flags,
						      values},
					518004327477746568L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getFetchDirection()
    
    public int getFetchDirection() throws RemoteException, SQLException {
	try {
	    // Getters like this make a round trip on every call and cache nothing in the stub. Two
	    // calls can therefore return different values if the remote state changes in between.
	    Object $result = ref.invoke(this, $method_getFetchDirection_20,
					null, -3078175118119056800L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getFetchSize()
    
    public int getFetchSize() throws RemoteException, SQLException {
	try {
	    // The fetch size comes back boxed and is unboxed on return. The stub does not remember the
	    // value set through setFetchSize.
	    Object $result = ref.invoke(this, $method_getFetchSize_21, null,
					-5194896717524842417L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getGeneratedKeys()
    
    public RemoteResultSet2 getGeneratedKeys()
	throws RemoteException, SQLException
    {
	try {
	    // Returns whatever generated-keys result the remote side produced for the last execution,
	    // cast to RemoteResultSet2.
	    Object $result = ref.invoke(this, $method_getGeneratedKeys_22, null,
					-1076802240554696813L);
	    return ((RemoteResultSet2) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getMaxFieldSize()
    
    public int getMaxFieldSize() throws RemoteException, SQLException {
	try {
	    // The limit is read fresh from the remote side each time, with no local copy in the stub.
	    Object $result = ref.invoke(this, $method_getMaxFieldSize_23, null,
					-2168767763294312415L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getMaxRows()
    
    public int getMaxRows() throws RemoteException, SQLException {
	try {
	    // The maximum row count arrives as an Integer and is unboxed on return.
	    Object $result = ref.invoke(this, $method_getMaxRows_24, null,
					5635466899228813792L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getMetaData()
    
    public RemoteResultSetMetaData getMetaData()
	throws RemoteException, SQLException
    {
	try {
	    // Resolved on RemotePreparedStatement, and the result is cast to RemoteResultSetMetaData rather than to a
	    // java.sql type.
	    Object $result = ref.invoke(this, $method_getMetaData_25, null,
					4851149075635929936L);
	    return ((RemoteResultSetMetaData) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getMoreResults()
    
    public boolean getMoreResults() throws RemoteException, SQLException {
	try {
	    // The no-argument overload passes null as its argument array. Its Method and hash differ
	    // from the int overload below.
	    Object $result = ref.invoke(this, $method_getMoreResults_26, null,
					1134324667818227001L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getMoreResults(int)
    
    public boolean getMoreResults(int current)
	throws RemoteException, SQLException
    {
	try {
	    // current is boxed into an Integer. The int.class parameter on the resolved Method is what
	    // picks this overload instead of the no-argument one.
	    Object $result = ref.invoke(this, $method_getMoreResults_27,
					new Object[] {new Integer(current)},
					3717799946780810989L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getParameterMetaData()
    
    public ParameterMetaData getParameterMetaData()
	throws RemoteException, SQLException
    {
	try {
	    // Resolved on RemotePreparedStatement, and the result is cast straight to java.sql.ParameterMetaData, so the
	    // remote side must return an object of that type or null.
	    Object $result = ref.invoke(this, $method_getParameterMetaData_28,
					null, -3593422990218002854L);
	    return ((ParameterMetaData) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getQueryTimeout()
    
    public int getQueryTimeout() throws RemoteException, SQLException {
	try {
	    // The timeout is read back from the remote side on every call, never from a local value.
	    Object $result = ref.invoke(this, $method_getQueryTimeout_29, null,
					-5292570273248889913L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResultSet()
    
    public RemoteResultSet2 getResultSet()
	throws RemoteException, SQLException
    {
	try {
	    // Returns the current result as a RemoteResultSet2, cast from the Object that invoke
	    // produced. A null result is passed through unchanged.
	    Object $result = ref.invoke(this, $method_getResultSet_30, null,
					2370709522628863648L);
	    return ((RemoteResultSet2) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResultSetConcurrency()
    
    public int getResultSetConcurrency()
	throws RemoteException, SQLException
    {
	try {
	    // The concurrency code arrives as an Integer and is unboxed on return.
	    Object $result = ref.invoke(this, $method_getResultSetConcurrency_31,
					null, -4049153649832076392L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResultSetHoldability()
    
    public int getResultSetHoldability()
	throws RemoteException, SQLException
    {
	try {
	    // Like the other int getters, this throws a runtime exception if the remote side returns
	    // null or a non-Integer value.
	    Object $result = ref.invoke(this, $method_getResultSetHoldability_32,
					null, -2626371424048287049L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getResultSetType()
    
    public int getResultSetType() throws RemoteException, SQLException {
	try {
	    // Forwards with no arguments and unboxes the Integer that comes back as the result-set
	    // type code.
	    Object $result = ref.invoke(this, $method_getResultSetType_33, null,
					-6921553211959228000L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getUpdateCount()
    
    public int getUpdateCount() throws RemoteException, SQLException {
	try {
	    // The update count arrives boxed, so negative values pass through intValue unchanged.
	    Object $result = ref.invoke(this, $method_getUpdateCount_34, null,
					-3543275723129294490L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of getWarnings()
    
    public SQLWarning getWarnings() throws RemoteException, SQLException {
	try {
	    // The SQLWarning is returned as an ordinary value, not thrown, so it never reaches the
	    // SQLException clause.
	    Object $result = ref.invoke(this, $method_getWarnings_35, null,
					-5833290953717806512L);
	    return ((SQLWarning) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of isClosed()
    
    public boolean isClosed() throws RemoteException, SQLException {
	try {
	    // Closed state is asked of the remote side each time, because this stub keeps no flag of
	    // its own.
	    Object $result = ref.invoke(this, $method_isClosed_36, null,
					-5246290278107809943L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of isPoolable()
    
    public boolean isPoolable() throws RemoteException, SQLException {
	try {
	    // The poolable flag is read remotely, independent of any earlier setPoolable call made
	    // through this stub.
	    Object $result = ref.invoke(this, $method_isPoolable_37, null,
					-2246622631869908592L);
	    return ((Boolean) $result).booleanValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setCursorName(String)
    
    public void setCursorName(String name)
	throws RemoteException, SQLException
    {
	try {
	    // name goes as the only argument, and a null name simply fills its slot as null.
	    ref.invoke(this, $method_setCursorName_38,
		       new Object[] {name},
		       83962109329458467L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setEscapeProcessing(boolean)
    
    public void setEscapeProcessing(boolean enable)
	throws RemoteException, SQLException
    {
	try {
	    // The Boolean.TRUE and Boolean.FALSE constants box the flag without allocating a new
	    // object. The Method's boolean.class parameter matches the primitive type.
	    ref.invoke(this, $method_setEscapeProcessing_39,
		       new Object[] {
			   enable ? Boolean.TRUE : Boolean.FALSE
		       },
		       6726159292182129509L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setFetchDirection(int)
    
    public void setFetchDirection(int direction)
	throws RemoteException, SQLException
    {
	try {
	    // direction is boxed so it fits the Object array, for example 1000 travels as Integer
	    // 1000.
	    ref.invoke(this, $method_setFetchDirection_40,
		       new Object[] {new Integer(direction)},
		       -6479048970646691135L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setFetchSize(int)
    
    public void setFetchSize(int rows)
	throws RemoteException, SQLException
    {
	try {
	    // rows is boxed into an Integer, and nothing is stored in the stub, so getFetchSize must
	    // ask the remote side again.
	    ref.invoke(this, $method_setFetchSize_41,
		       new Object[] {new Integer(rows)},
		       -5456843570850740908L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setMaxFieldSize(int)
    
    public void setMaxFieldSize(int max)
	throws RemoteException, SQLException
    {
	try {
	    // The same boxing pattern as the other int setters. The Method resolved with int.class
	    // keeps the remote parameter primitive.
	    ref.invoke(this, $method_setMaxFieldSize_42,
		       new Object[] {new Integer(max)},
		       -3270821403985956312L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setMaxRows(int)
    
    public void setMaxRows(int max)
	throws RemoteException, SQLException
    {
	try {
	    // max is boxed before the call, and any range check is left to the remote side.
	    ref.invoke(this, $method_setMaxRows_43,
		       new Object[] {new Integer(max)},
		       -6133013557093563493L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setParameters(byte[], byte[], Object[])
    
    public void setParameters(byte[] types,
			      byte[] flags,
			      Object[] values)
	throws RemoteException, SQLException
    {
	try {
	    // The three arrays are sent as one call in the order types, flags, values. Nothing is kept
	    // locally, so the remote side holds the parameters until a later call uses them.
	    ref.invoke(this, $method_setParameters_44,
		       new Object[] {types,
				     flags,
				     values},
		       5234691058683998549L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setPoolable(boolean)
    
    public void setPoolable(boolean poolable)
	throws RemoteException, SQLException
    {
	try {
	    // Boxes the flag with the shared Boolean constants, the same way as setEscapeProcessing.
	    ref.invoke(this, $method_setPoolable_45,
		       new Object[] {
			   poolable ? Boolean.TRUE : Boolean.FALSE
		       },
		       1697128660468730840L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of setQueryTimeout(int)
    
    public void setQueryTimeout(int seconds)
	throws RemoteException, SQLException
    {
	try {
	    // seconds is boxed into an Integer. Both this and the other setters return nothing, so
	    // failures show up only as exceptions.
	    ref.invoke(this, $method_setQueryTimeout_46,
		       new Object[] {new Integer(seconds)},
		       -6751336869551275110L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (SQLException e) {
	    throw e;
	} catch (Exception e) {
	    // The same wrapping as every other method. It keeps undeclared checked exceptions out of
	    // the throws clause by turning them into a RemoteException subtype.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
}
