/*
 * Turns every method of RemoteStatement into one remote call through the RemoteRef this stub inherits from
 * RemoteStub, so a caller holding the stub drives an implementation on the other end of an RMI
 * link. The static initializer first builds a reflective Method for each forwarded signature. Each
 * forwarding method then hands invoke its Method, its arguments boxed into an Object array (or
 * null when there are none) and a fixed long. The Object that comes back is cast or unboxed to the
 * declared return type. Every method shares one exception policy: unchecked exceptions,
 * RemoteException and SQLException pass through unchanged, and any other checked exception is
 * wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteStatement;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * RMI stub for the remote statement interface.
 */
public final class RMIStatementServer_Stub
        extends RemoteStub
        implements RemoteStatement, Remote {
    /**
     * Stubs travel between JVMs in serialized form, so pinning this value stops deserialization
     * from failing when a computed UID would differ between two builds of the class.
     */
    private static final long serialVersionUID = 2;

    /**
     * Holds one reflective handle per forwarded signature, filled once in the static initializer.
     * The numeric suffix only keeps overloads apart: execute has four handles, _5 to _8. Each
     * forwarding method must pass its own handle, because the Method given to invoke is what names
     * the call.
     */
    private static Method $method_addBatch_0;
    private static Method $method_cancel_1;
    private static Method $method_clearBatch_2;
    private static Method $method_clearWarnings_3;
    private static Method $method_close_4;
    /**
     * Handles _5 to _8 belong to execute(String), execute(String, int), execute(String, int[]) and
     * execute(String, String[]), in that order, as the lookups below show.
     */
    private static Method $method_execute_5;
    private static Method $method_execute_6;
    private static Method $method_execute_7;
    private static Method $method_execute_8;
    private static Method $method_executeBatch_9;
    /**
     * Handles _11 to _14 cover the same four parameter shapes for executeUpdate as _5 to _8 do for
     * execute.
     */
    private static Method $method_executeQuery_10;
    private static Method $method_executeUpdate_11;
    private static Method $method_executeUpdate_12;
    private static Method $method_executeUpdate_13;
    private static Method $method_executeUpdate_14;
    private static Method $method_getFetchDirection_15;
    private static Method $method_getFetchSize_16;
    private static Method $method_getGeneratedKeys_17;
    private static Method $method_getMaxFieldSize_18;
    private static Method $method_getMaxRows_19;
    /**
     * getMoreResults has a no-argument handle (_20) and an int handle (_21), and each must stay
     * with the method of matching arity.
     */
    private static Method $method_getMoreResults_20;
    private static Method $method_getMoreResults_21;
    private static Method $method_getQueryTimeout_22;
    private static Method $method_getResultSet_23;
    private static Method $method_getResultSetConcurrency_24;
    private static Method $method_getResultSetHoldability_25;
    private static Method $method_getResultSetType_26;
    private static Method $method_getUpdateCount_27;
    private static Method $method_getWarnings_28;
    private static Method $method_isClosed_29;
    private static Method $method_isPoolable_30;
    private static Method $method_setCursorName_31;
    private static Method $method_setEscapeProcessing_32;
    private static Method $method_setFetchDirection_33;
    private static Method $method_setFetchSize_34;
    private static Method $method_setMaxFieldSize_35;
    private static Method $method_setMaxRows_36;
    private static Method $method_setPoolable_37;
    private static Method $method_setQueryTimeout_38;

    // lazily resolved classes used for the reflective method lookups
    static Class class$com$hxtt$sql$remote$b;
    /**
     * Used as the first parameter type in every lookup whose signature starts with a String, and
     * as the only one in addBatch, execute, executeQuery, executeUpdate and setCursorName.
     */
    static Class class$java$lang$String;
    /**
     * Filled by loading the JVM binary name for int[], which is the form Class.forName accepts for
     * array types.
     */
    static Class class$$I;
    /**
     * Filled through the binary name of String[], with the leading bracket, the L marker and the
     * trailing semicolon that Class.forName requires for object arrays.
     */
    static Class class$$Ljava$lang$String;

    static {
        // All lookups share one try, so a single missing signature aborts initialization of the
        // whole class instead of leaving some handles null for a later NullPointerException.
        try {
            // Each lookup reads the cache field and calls $class$ only while it is still null, so
            // RemoteStatement is loaded once and reused by every later line in this block. getMethod matches
            // parameter types exactly, so each Class array must mirror the declared signature.
            $method_addBatch_0 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("addBatch", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String});
            // An empty Class array selects the parameterless overload. It pairs with the null
            // argument array that cancel later passes to invoke.
            $method_cancel_1 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("cancel", new Class[0]);
            $method_clearBatch_2 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("clearBatch", new Class[0]);
            $method_clearWarnings_3 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("clearWarnings", new Class[0]);
            $method_close_4 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("close", new Class[0]);
            $method_execute_5 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("execute", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String});
            // Integer.TYPE is the Class for primitive int, so this finds execute(String, int) and
            // not a signature taking an Integer object.
            $method_execute_6 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("execute", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String, Integer.TYPE});
            // The int[] Class separates this overload from execute(String, int) above. Both share
            // the name and the String first parameter.
            $method_execute_7 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("execute", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String, class$$I == null ? (class$$I = $class$("[I")) : class$$I});
            // The String[] parameter selects the column-name overload. It reuses the String class
            // cached by earlier lookups for the first parameter.
            $method_execute_8 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("execute", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String, class$$Ljava$lang$String == null ? (class$$Ljava$lang$String = $class$("[Ljava.lang.String;")) : class$$Ljava$lang$String});
            $method_executeBatch_9 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("executeBatch", new Class[0]);
            $method_executeQuery_10 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("executeQuery", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String});
            $method_executeUpdate_11 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("executeUpdate", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String});
            $method_executeUpdate_12 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("executeUpdate", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String, Integer.TYPE});
            // Same int[] lookup as for execute, applied to executeUpdate. The cached int[] class
            // filled at the execute lookup is reused here.
            $method_executeUpdate_13 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("executeUpdate", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String, class$$I == null ? (class$$I = $class$("[I")) : class$$I});
            $method_executeUpdate_14 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("executeUpdate", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String, class$$Ljava$lang$String == null ? (class$$Ljava$lang$String = $class$("[Ljava.lang.String;")) : class$$Ljava$lang$String});
            $method_getFetchDirection_15 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getFetchDirection", new Class[0]);
            $method_getFetchSize_16 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getFetchSize", new Class[0]);
            $method_getGeneratedKeys_17 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getGeneratedKeys", new Class[0]);
            $method_getMaxFieldSize_18 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getMaxFieldSize", new Class[0]);
            $method_getMaxRows_19 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getMaxRows", new Class[0]);
            $method_getMoreResults_20 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getMoreResults", new Class[0]);
            // The single Integer.TYPE parameter keeps this handle separate from the no-argument
            // getMoreResults resolved just above.
            $method_getMoreResults_21 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getMoreResults", new Class[]{Integer.TYPE});
            $method_getQueryTimeout_22 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getQueryTimeout", new Class[0]);
            $method_getResultSet_23 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getResultSet", new Class[0]);
            $method_getResultSetConcurrency_24 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getResultSetConcurrency", new Class[0]);
            $method_getResultSetHoldability_25 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getResultSetHoldability", new Class[0]);
            $method_getResultSetType_26 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getResultSetType", new Class[0]);
            $method_getUpdateCount_27 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getUpdateCount", new Class[0]);
            $method_getWarnings_28 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("getWarnings", new Class[0]);
            $method_isClosed_29 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("isClosed", new Class[0]);
            $method_isPoolable_30 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("isPoolable", new Class[0]);
            $method_setCursorName_31 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setCursorName", new Class[]{class$java$lang$String == null ? (class$java$lang$String = $class$("java.lang.String")) : class$java$lang$String});
            // Boolean.TYPE is the Class for primitive boolean. The same lookup shape serves
            // setPoolable further down.
            $method_setEscapeProcessing_32 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setEscapeProcessing", new Class[]{Boolean.TYPE});
            $method_setFetchDirection_33 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setFetchDirection", new Class[]{Integer.TYPE});
            $method_setFetchSize_34 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setFetchSize", new Class[]{Integer.TYPE});
            $method_setMaxFieldSize_35 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setMaxFieldSize", new Class[]{Integer.TYPE});
            $method_setMaxRows_36 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setMaxRows", new Class[]{Integer.TYPE});
            $method_setPoolable_37 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setPoolable", new Class[]{Boolean.TYPE});
            // This is the last lookup. Once it succeeds, every handle field is non-null for the
            // lifetime of the class.
            $method_setQueryTimeout_38 = (class$com$hxtt$sql$remote$b == null ? (class$com$hxtt$sql$remote$b = $class$("com.valsalia.sql.remote.RemoteStatement")) : class$com$hxtt$sql$remote$b).getMethod("setQueryTimeout", new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so it leaves the static initializer unwrapped. The
            // class then stays in an erroneous state, and later uses of it in the same loader fail
            // with NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public RMIStatementServer_Stub(RemoteRef ref) {
        // The reference passed here is the one every forwarding method below calls through the
        // inherited field ref. No call is made until a method is invoked.
        super(ref);
    }

    /**
     * Forwards sql as the single element of the argument array. Nothing is returned, so the Object
     * that invoke yields is discarded.
     */
    public void addBatch(String sql) throws RemoteException, SQLException {
        try {
            // The long is invoke's method-hash parameter and travels with $method_addBatch_0. Each
            // forwarding method pairs its own handle with its own constant.
            ref.invoke(this, $method_addBatch_0, new Object[]{sql}, 7619638431406324265L);
        } catch (RuntimeException e) {
            // Unchecked exceptions are caught first so that the final catch of Exception cannot
            // wrap them in UnexpectedException.
            throw e;
        } catch (RemoteException e) {
            // Communication failures reach the caller as RemoteException, unchanged, which the
            // throws clause allows.
            throw e;
        } catch (SQLException e) {
            // A SQLException raised by the far-side implementation arrives as this type and is
            // rethrown as declared.
            throw e;
        } catch (Exception e) {
            // Reached only by checked exceptions outside the throws clause, such as an IOException
            // that is not a RemoteException. The original is kept as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Takes no arguments, matching the empty Class array used for $method_cancel_1.
     */
    public void cancel() throws RemoteException, SQLException {
        try {
            // A null argument array stands for the empty parameter list. No Object array is built
            // for parameterless calls.
            ref.invoke(this, $method_cancel_1, (Object[]) null, -5791435866744698102L);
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
     * Resolves a class by binary name for the static initializer's caches. ClassNotFoundException
     * becomes NoClassDefFoundError, an Error, so none of the lookups needs its own checked catch
     * and a missing class fails initialization outright.
     */
    static Class $class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void clearBatch() throws RemoteException, SQLException {
        try {
            // Same parameterless pattern as cancel. Any result from invoke is ignored.
            ref.invoke(this, $method_clearBatch_2, (Object[]) null, 7498885413679809968L);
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

    public void clearWarnings() throws RemoteException, SQLException {
        try {
            // Clears warnings only on the far side. This stub keeps no warning state of its own.
            ref.invoke(this, $method_clearWarnings_3, (Object[]) null, 2259553930934852316L);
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

    public void close() throws RemoteException, SQLException {
        try {
            // Only forwards the call and keeps no closed flag. Whether later calls on this stub
            // succeed depends entirely on the far side.
            ref.invoke(this, $method_close_4, (Object[]) null, -4742752445160157748L);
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
     * Returns the boolean the remote execute produced, boxed on the way back.
     */
    public boolean execute(String sql) throws RemoteException, SQLException {
        try {
            // The result arrives as Object, because invoke is untyped.
            Object result = ref.invoke(this, $method_execute_5, new Object[]{sql}, 5532388664782861499L);
            // Casting and unboxing mean a null result throws NullPointerException and a result of
            // another type throws ClassCastException. Both are unchecked and leave through the
            // first catch unchanged.
            return ((Boolean) result).booleanValue();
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

    public boolean execute(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
        try {
            Object result = ref.invoke(this, $method_execute_6, new Object[]{sql, new Integer(autoGeneratedKeys)}, 6107407633881359335L);
            return ((Boolean) result).booleanValue();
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

    public boolean execute(String sql, int[] columnIndexes) throws RemoteException, SQLException {
        try {
            // The whole int array is one element of the argument array and is not spread out. A
            // null columnIndexes becomes a null element.
            Object result = ref.invoke(this, $method_execute_7, new Object[]{sql, columnIndexes}, -3698447907173699391L);
            return ((Boolean) result).booleanValue();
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

    public boolean execute(String sql, String[] columnNames) throws RemoteException, SQLException {
        try {
            // columnNames travels as a single element, the same way the int array does in the
            // overload above.
            Object result = ref.invoke(this, $method_execute_8, new Object[]{sql, columnNames}, -3670532465419115051L);
            return ((Boolean) result).booleanValue();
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

    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            // Parameterless, so a null argument array is passed.
            Object result = ref.invoke(this, $method_executeBatch_9, (Object[]) null, -9084742821887616118L);
            // A cast alone cannot fail on null, so a null result is returned as null here. The
            // boolean and int methods would throw NullPointerException instead.
            return (int[]) ((int[]) result);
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

    public RemoteResultSet2 executeQuery(String sql) throws RemoteException, SQLException {
        try {
            // The single String argument pairs with $method_executeQuery_10, which was looked up
            // with one String parameter.
            Object result = ref.invoke(this, $method_executeQuery_10, new Object[]{sql}, 8469171493510005979L);
            // Whatever RemoteResultSet2 object invoke yields is returned after a cast. A null
            // result reaches the caller as null.
            return (RemoteResultSet2) ((RemoteResultSet2) result);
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

    public int executeUpdate(String sql) throws RemoteException, SQLException {
        try {
            // The update count comes back boxed as an Integer.
            Object result = ref.invoke(this, $method_executeUpdate_11, new Object[]{sql}, 803751811537573849L);
            // Unboxing requires a non-null Integer. A null result or another type becomes an
            // unchecked exception that the first catch rethrows.
            return ((Integer) result).intValue();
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

    public int executeUpdate(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
        try {
            // Same boxing of the int flag as in execute(String, int), but paired with the
            // executeUpdate handle _12.
            Object result = ref.invoke(this, $method_executeUpdate_12, new Object[]{sql, new Integer(autoGeneratedKeys)}, 4123457203285882024L);
            return ((Integer) result).intValue();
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

    public int executeUpdate(String sql, int[] columnIndexes) throws RemoteException, SQLException {
        try {
            // The int array is sent as one element, as in execute(String, int[]). It is paired
            // with handle _13.
            Object result = ref.invoke(this, $method_executeUpdate_13, new Object[]{sql, columnIndexes}, 2176847357686501261L);
            return ((Integer) result).intValue();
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

    public int executeUpdate(String sql, String[] columnNames) throws RemoteException, SQLException {
        try {
            // The column-name overload of executeUpdate. The array travels as a single element
            // alongside sql.
            Object result = ref.invoke(this, $method_executeUpdate_14, new Object[]{sql, columnNames}, 9028987872242585038L);
            return ((Integer) result).intValue();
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

    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            // Like the other int getters, this receives a boxed Integer and unboxes it, with the
            // same null and type rules as executeUpdate.
            Object result = ref.invoke(this, $method_getFetchDirection_15, (Object[]) null, -3078175118119056800L);
            return ((Integer) result).intValue();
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

    public int getFetchSize() throws RemoteException, SQLException {
        try {
            // Returns the fetch size the far side currently holds. setFetchSize below is the
            // matching setter and goes through a separate handle.
            Object result = ref.invoke(this, $method_getFetchSize_16, (Object[]) null, -5194896717524842417L);
            return ((Integer) result).intValue();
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

    public RemoteResultSet2 getGeneratedKeys() throws RemoteException, SQLException {
        try {
            // Parameterless call whose result is cast to RemoteResultSet2, so a null result passes
            // through as null.
            Object result = ref.invoke(this, $method_getGeneratedKeys_17, (Object[]) null, -1076802240554696813L);
            return (RemoteResultSet2) ((RemoteResultSet2) result);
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

    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            // Reads the remote value that setMaxFieldSize sets further down. No value is cached
            // locally.
            Object result = ref.invoke(this, $method_getMaxFieldSize_18, (Object[]) null, -2168767763294312415L);
            return ((Integer) result).intValue();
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

    public int getMaxRows() throws RemoteException, SQLException {
        try {
            // Counterpart of setMaxRows. Each call is a fresh remote round trip.
            Object result = ref.invoke(this, $method_getMaxRows_19, (Object[]) null, 5635466899228813792L);
            return ((Integer) result).intValue();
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

    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            // Uses handle _20. Pairing it with the int overload's handle _21 would name a
            // signature that takes one argument while none is passed.
            Object result = ref.invoke(this, $method_getMoreResults_20, (Object[]) null, 1134324667818227001L);
            return ((Boolean) result).booleanValue();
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

    public boolean getMoreResults(int current) throws RemoteException, SQLException {
        try {
            // current is boxed into a one-element argument array, matching the single Integer.TYPE
            // parameter in handle _21's lookup.
            Object result = ref.invoke(this, $method_getMoreResults_21, new Object[]{new Integer(current)}, 3717799946780810989L);
            return ((Boolean) result).booleanValue();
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

    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            // Reads the timeout that setQueryTimeout sets. The int comes back boxed and is unboxed
            // here.
            Object result = ref.invoke(this, $method_getQueryTimeout_22, (Object[]) null, -5292570273248889913L);
            return ((Integer) result).intValue();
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

    public RemoteResultSet2 getResultSet() throws RemoteException, SQLException {
        try {
            // Returns the current RemoteResultSet2 as the far side reports it. A null result is
            // returned as null, not turned into an exception.
            Object result = ref.invoke(this, $method_getResultSet_23, (Object[]) null, 2370709522628863648L);
            return (RemoteResultSet2) ((RemoteResultSet2) result);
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

    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            // Reads a value fixed on the far side. This stub has no matching setter.
            Object result = ref.invoke(this, $method_getResultSetConcurrency_24, (Object[]) null, -4049153649832076392L);
            return ((Integer) result).intValue();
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

    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            // Same Integer unboxing as the other int getters.
            Object result = ref.invoke(this, $method_getResultSetHoldability_25, (Object[]) null, -2626371424048287049L);
            return ((Integer) result).intValue();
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

    public int getResultSetType() throws RemoteException, SQLException {
        try {
            // Same Integer unboxing. A null result throws NullPointerException.
            Object result = ref.invoke(this, $method_getResultSetType_26, (Object[]) null, -6921553211959228000L);
            return ((Integer) result).intValue();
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

    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            // Unlike the result-set getters, a null result here cannot pass through, because
            // unboxing throws first.
            Object result = ref.invoke(this, $method_getUpdateCount_27, (Object[]) null, -3543275723129294490L);
            return ((Integer) result).intValue();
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

    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            // The warning chain is delivered as a return value, not thrown, so the SQLException
            // catch below never sees it even though SQLWarning extends SQLException.
            Object result = ref.invoke(this, $method_getWarnings_28, (Object[]) null, -5833290953717806512L);
            // A cast only, so a null result, meaning no warnings were returned, reaches the caller
            // as null.
            return (SQLWarning) ((SQLWarning) result);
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

    public boolean isClosed() throws RemoteException, SQLException {
        try {
            // The closed state is read from the far side on every call. This stub keeps no closed
            // flag of its own.
            Object result = ref.invoke(this, $method_isClosed_29, (Object[]) null, -5246290278107809943L);
            return ((Boolean) result).booleanValue();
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

    public boolean isPoolable() throws RemoteException, SQLException {
        try {
            // Same Boolean unboxing as execute, so a null or non-Boolean result turns into an
            // unchecked exception.
            Object result = ref.invoke(this, $method_isPoolable_30, (Object[]) null, -2246622631869908592L);
            return ((Boolean) result).booleanValue();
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

    public void setCursorName(String name) throws RemoteException, SQLException {
        try {
            // name is forwarded as is, with no local checks. A null name becomes a null element of
            // the argument array.
            ref.invoke(this, $method_setCursorName_31, new Object[]{name}, 83962109329458467L);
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

    public void setEscapeProcessing(boolean enable) throws RemoteException, SQLException {
        try {
            // The shared Boolean.TRUE and Boolean.FALSE constants box the flag without allocating
            // a new object per call.
            ref.invoke(this, $method_setEscapeProcessing_32, new Object[]{enable ? Boolean.TRUE : Boolean.FALSE}, 6726159292182129509L);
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

    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        try {
            // direction is boxed and forwarded without any range check here. Validation, if any,
            // happens on the far side and would come back as SQLException.
            ref.invoke(this, $method_setFetchDirection_33, new Object[]{new Integer(direction)}, -6479048970646691135L);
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

    public void setFetchSize(int rows) throws RemoteException, SQLException {
        try {
            // rows is forwarded unchecked. A negative value reaches the far side as is, and any
            // rejection returns as SQLException through the catch below.
            ref.invoke(this, $method_setFetchSize_34, new Object[]{new Integer(rows)}, -5456843570850740908L);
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

    public void setMaxFieldSize(int max) throws RemoteException, SQLException {
        try {
            // max is boxed and sent. The new limit is visible to callers only through
            // getMaxFieldSize, which asks the far side again.
            ref.invoke(this, $method_setMaxFieldSize_35, new Object[]{new Integer(max)}, -3270821403985956312L);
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

    public void setMaxRows(int max) throws RemoteException, SQLException {
        try {
            // max is boxed and forwarded. getMaxRows reads the stored value back through its own
            // handle.
            ref.invoke(this, $method_setMaxRows_36, new Object[]{new Integer(max)}, -6133013557093563493L);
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

    public void setPoolable(boolean poolable) throws RemoteException, SQLException {
        try {
            // Boxes the flag through the shared Boolean constants, the same way
            // setEscapeProcessing does.
            ref.invoke(this, $method_setPoolable_37, new Object[]{poolable ? Boolean.TRUE : Boolean.FALSE}, 1697128660468730840L);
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

    public void setQueryTimeout(int seconds) throws RemoteException, SQLException {
        try {
            // seconds is boxed and forwarded. Like every setter here, the call returns nothing,
            // and any failure surfaces only through the exception policy below.
            ref.invoke(this, $method_setQueryTimeout_38, new Object[]{new Integer(seconds)}, -6751336869551275110L);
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
}
