/*
 * Forwards every call on the remote callable, prepared and plain statement interfaces to a remote
 * object through the RemoteRef given to the constructor. The static initializer resolves one
 * Method per remote operation from the interface that declares it and keeps each in a static
 * field. Each stub method then boxes its primitive arguments into an Object array, passes that
 * array, the matching Method and a fixed long hash to ref.invoke, and casts or unboxes the reply.
 * RuntimeException, RemoteException and SQLException reach the caller unchanged, while any other
 * checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSet2;
import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteStatement;
import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemotePreparedStatement;

import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The class holds no instance fields of its own; its only per-object state is the RemoteRef that
 * RemoteStub keeps in the inherited field ref. Implementing the three statement interfaces lets
 * one stub object stand wherever any of them is expected. Each call is still tied to the one
 * interface whose Method the static initializer looked up for it.
 */
public final class RMICallableStatementServer_Stub extends RemoteStub implements RemoteCallableStatement, RemotePreparedStatement, RemoteStatement, Remote {
    /**
     * RemoteStub inherits Serializable from RemoteObject, so a stub can itself be marshalled to
     * another JVM. Both ends must agree on this value. A peer whose copy of the class carries a
     * different number would fail to deserialize the stub with an InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * One reflective handle per remote operation, all written once by the static initializer and
     * only read afterwards. The numeric suffix runs 0 to 80 in alphabetical order of method name,
     * so overloads sit next to each other, for example the five execute forms at 7 to 11. Pointing
     * a stub method at the wrong field would invoke a different remote operation.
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
    private static Method $method_findParameter_20;
    private static Method $method_getArray_21;
    private static Method $method_getBigDecimal_22;
    private static Method $method_getBigDecimal_23;
    private static Method $method_getBlob_24;
    private static Method $method_getBoolean_25;
    private static Method $method_getByte_26;
    private static Method $method_getBytes_27;
    private static Method $method_getCharacterStream_28;
    private static Method $method_getClob_29;
    private static Method $method_getDate_30;
    private static Method $method_getDate_31;
    private static Method $method_getDouble_32;
    private static Method $method_getFetchDirection_33;
    private static Method $method_getFetchSize_34;
    private static Method $method_getFloat_35;
    private static Method $method_getGeneratedKeys_36;
    private static Method $method_getInt_37;
    private static Method $method_getLong_38;
    private static Method $method_getMaxFieldSize_39;
    private static Method $method_getMaxRows_40;
    private static Method $method_getMetaData_41;
    private static Method $method_getMoreResults_42;
    private static Method $method_getMoreResults_43;
    private static Method $method_getNCharacterStream_44;
    private static Method $method_getNClob_45;
    private static Method $method_getNString_46;
    private static Method $method_getObject_47;
    private static Method $method_getObject_48;
    private static Method $method_getParameterMetaData_49;
    private static Method $method_getQueryTimeout_50;
    private static Method $method_getRef_51;
    private static Method $method_getResultSet_52;
    private static Method $method_getResultSetConcurrency_53;
    private static Method $method_getResultSetHoldability_54;
    private static Method $method_getResultSetType_55;
    private static Method $method_getRowId_56;
    private static Method $method_getShort_57;
    private static Method $method_getString_58;
    private static Method $method_getTime_59;
    private static Method $method_getTime_60;
    private static Method $method_getTimestamp_61;
    private static Method $method_getTimestamp_62;
    private static Method $method_getURL_63;
    private static Method $method_getUpdateCount_64;
    private static Method $method_getWarnings_65;
    private static Method $method_isClosed_66;
    private static Method $method_isPoolable_67;
    private static Method $method_registerOutParameter_68;
    private static Method $method_registerOutParameter_69;
    private static Method $method_registerOutParameter_70;
    private static Method $method_setCursorName_71;
    private static Method $method_setEscapeProcessing_72;
    private static Method $method_setFetchDirection_73;
    private static Method $method_setFetchSize_74;
    private static Method $method_setMaxFieldSize_75;
    private static Method $method_setMaxRows_76;
    private static Method $method_setParameters_77;
    private static Method $method_setPoolable_78;
    private static Method $method_setQueryTimeout_79;
    private static Method $method_wasNull_80;
    /**
     * Class caches used only by the static initializer. Each is null until the first lookup that
     * needs it, then loaded through loadClass and reused by every later lookup. As the initializer
     * assigns them, this field holds RemotePreparedStatement, the next one holds RemoteStatement,
     * and the one declared further down holds RemoteCallableStatement.
     */
    static Class class$com$hxtt$sql$remote$k;
    static Class class$com$hxtt$sql$remote$b;
    static Class class$java$lang$String;
    /**
     * These four hold array classes. loadClass gets them by their binary names, which
     * Class.forName accepts for array types: "[I" for int[], "[Ljava.lang.String;" for String[],
     * "[B" for byte[] and "[Ljava.lang.Object;" for Object[].
     */
    static Class array$I;
    static Class array$Ljava$lang$String;
    static Class array$B;
    static Class array$Ljava$lang$Object;
    static Class class$com$hxtt$sql$remote$h;
    /**
     * Used for the second parameter of the getDate, getTime and getTimestamp overloads that take a
     * Calendar and of the getObject overload that takes a Map.
     */
    static Class class$java$util$Calendar;
    static Class class$java$util$Map;

    static {
        // All 81 lookups share one try, so the first missing method stops initialization and
        // leaves later fields unset. The ternary on each line loads a Class only while its cache
        // field is still null. Class initialization runs once per loader under the JVM's own lock,
        // so these unsynchronized writes are complete before any stub method can run.
        try {
            // addBatch() with no arguments comes from RemotePreparedStatement, while addBatch(String) on the next line
            // comes from RemoteStatement. The two overloads are declared on different interfaces and must stay
            // that way.
            $method_addBatch_0 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("addBatch", new Class[0]);
            // getMethod with an explicit Class array picks the single public overload whose
            // parameter types match exactly. Here that is the String form, which is distinct from
            // the no-argument addBatch resolved just above.
            $method_addBatch_1 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("addBatch", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
            // An empty Class array selects the no-parameter overload. The same pattern recurs for
            // every operation without arguments.
            $method_cancel_2 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("cancel", new Class[0]);
            $method_clearBatch_3 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearBatch", new Class[0]);
            // clearParameters is looked up on the prepared-statement interface, not the plain one.
            // Moving it to another interface would make getMethod fail and abort initialization.
            $method_clearParameters_4 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("clearParameters", new Class[0]);
            $method_clearWarnings_5 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("clearWarnings", new Class[0]);
            $method_close_6 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("close", new Class[0]);
            // The four String-based execute overloads differ only in their second parameter. That
            // parameter is absent here, int on the next line, int[] after that and String[] last.
            $method_execute_7 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
            // Integer.TYPE is the Class for primitive int, not for java.lang.Integer. A method
            // declared with an Integer parameter would therefore not match, and initialization
            // would fail.
            $method_execute_8 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), Integer.TYPE });
            // The cached int[] class first gets loaded here, and the int[] overloads of
            // executeUpdate reuse it.
            $method_execute_9 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), (array$I != null) ? array$I : (array$I = loadClass("[I")) });
            // Passing String[] as the second type keeps this overload apart from the int[] one
            // above, even though the names are equal.
            $method_execute_10 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("execute", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), (array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = loadClass("[Ljava.lang.String;")) });
            // This byte[], byte[], Object[] shape is shared by execute, executeQuery,
            // executeUpdate and setParameters on RemotePreparedStatement. Keep all four lists identical in order if one
            // is changed on the server.
            $method_execute_11 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("execute", new Class[] { (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = loadClass("[Ljava.lang.Object;")) });
            // executeBatch takes no arguments and comes from the plain statement interface.
            $method_executeBatch_12 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeBatch", new Class[0]);
            // The String form of executeQuery is declared on RemoteStatement. The byte-array form
            // on the next line comes from RemotePreparedStatement, so the two overloads are
            // resolved against different interfaces.
            $method_executeQuery_13 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeQuery", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
            $method_executeQuery_14 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeQuery", new Class[] { (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = loadClass("[Ljava.lang.Object;")) });
            // The executeUpdate overloads mirror the execute ones: String alone, String with int,
            // String with int[], String with String[], then the three-array prepared form.
            $method_executeUpdate_15 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
            $method_executeUpdate_16 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), Integer.TYPE });
            $method_executeUpdate_17 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), (array$I != null) ? array$I : (array$I = loadClass("[I")) });
            $method_executeUpdate_18 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("executeUpdate", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")), (array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = loadClass("[Ljava.lang.String;")) });
            // The prepared executeUpdate form reuses the byte[] and Object[] classes that the
            // execute lookup already cached.
            $method_executeUpdate_19 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("executeUpdate", new Class[] { (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = loadClass("[Ljava.lang.Object;")) });
            // From here on the getters and registerOutParameter come from RemoteCallableStatement. The statement-level
            // operations come from RemoteStatement, and the prepared forms come from RemotePreparedStatement.
            $method_findParameter_20 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("findParameter", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
            // This is the first RemoteCallableStatement lookup, so its cache field is filled here.
            $method_getArray_21 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getArray", new Class[] { Integer.TYPE });
            // Each single-parameter getter is keyed by one primitive int. The lookups differ only
            // in the method name passed as the first argument.
            $method_getBigDecimal_22 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBigDecimal", new Class[] { Integer.TYPE });
            // The two-int overload of getBigDecimal is told apart from the one-int form above by
            // the length of the Class array.
            $method_getBigDecimal_23 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBigDecimal", new Class[] { Integer.TYPE, Integer.TYPE });
            $method_getBlob_24 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBlob", new Class[] { Integer.TYPE });
            $method_getBoolean_25 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBoolean", new Class[] { Integer.TYPE });
            $method_getByte_26 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getByte", new Class[] { Integer.TYPE });
            $method_getBytes_27 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getBytes", new Class[] { Integer.TYPE });
            $method_getCharacterStream_28 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getCharacterStream", new Class[] { Integer.TYPE });
            $method_getClob_29 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getClob", new Class[] { Integer.TYPE });
            $method_getDate_30 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getDate", new Class[] { Integer.TYPE });
            // The Calendar overload needs the Calendar class, cached on first use here and reused
            // by the getTime and getTimestamp variants below.
            $method_getDate_31 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getDate", new Class[] { Integer.TYPE, (class$java$util$Calendar != null) ? class$java$util$Calendar : (class$java$util$Calendar = loadClass("java.util.Calendar")) });
            $method_getDouble_32 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getDouble", new Class[] { Integer.TYPE });
            // Statement-level getters are interleaved with the callable getters because the fields
            // follow alphabetical order. They still resolve against RemoteStatement, as the cache
            // field in the ternary shows.
            $method_getFetchDirection_33 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchDirection", new Class[0]);
            $method_getFetchSize_34 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getFetchSize", new Class[0]);
            $method_getFloat_35 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getFloat", new Class[] { Integer.TYPE });
            $method_getGeneratedKeys_36 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getGeneratedKeys", new Class[0]);
            $method_getInt_37 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getInt", new Class[] { Integer.TYPE });
            $method_getLong_38 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getLong", new Class[] { Integer.TYPE });
            $method_getMaxFieldSize_39 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxFieldSize", new Class[0]);
            $method_getMaxRows_40 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMaxRows", new Class[0]);
            // getMetaData comes from RemotePreparedStatement, while getResultSet further down
            // comes from RemoteStatement.
            $method_getMetaData_41 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("getMetaData", new Class[0]);
            $method_getMoreResults_42 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new Class[0]);
            // The int overload of getMoreResults is separate from the no-argument one just above.
            // Each overload has its own field and hash.
            $method_getMoreResults_43 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getMoreResults", new Class[] { Integer.TYPE });
            $method_getNCharacterStream_44 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getNCharacterStream", new Class[] { Integer.TYPE });
            $method_getNClob_45 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getNClob", new Class[] { Integer.TYPE });
            $method_getNString_46 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getNString", new Class[] { Integer.TYPE });
            $method_getObject_47 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getObject", new Class[] { Integer.TYPE });
            // The Map class for this lookup is loaded here on first use.
            $method_getObject_48 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getObject", new Class[] { Integer.TYPE, (class$java$util$Map != null) ? class$java$util$Map : (class$java$util$Map = loadClass("java.util.Map")) });
            // getParameterMetaData is the last lookup made against RemotePreparedStatement before
            // setParameters.
            $method_getParameterMetaData_49 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("getParameterMetaData", new Class[0]);
            $method_getQueryTimeout_50 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getQueryTimeout", new Class[0]);
            $method_getRef_51 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getRef", new Class[] { Integer.TYPE });
            $method_getResultSet_52 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSet", new Class[0]);
            $method_getResultSetConcurrency_53 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetConcurrency", new Class[0]);
            $method_getResultSetHoldability_54 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetHoldability", new Class[0]);
            $method_getResultSetType_55 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getResultSetType", new Class[0]);
            $method_getRowId_56 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getRowId", new Class[] { Integer.TYPE });
            $method_getShort_57 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getShort", new Class[] { Integer.TYPE });
            $method_getString_58 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getString", new Class[] { Integer.TYPE });
            $method_getTime_59 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTime", new Class[] { Integer.TYPE });
            $method_getTime_60 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTime", new Class[] { Integer.TYPE, (class$java$util$Calendar != null) ? class$java$util$Calendar : (class$java$util$Calendar = loadClass("java.util.Calendar")) });
            $method_getTimestamp_61 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTimestamp", new Class[] { Integer.TYPE });
            $method_getTimestamp_62 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getTimestamp", new Class[] { Integer.TYPE, (class$java$util$Calendar != null) ? class$java$util$Calendar : (class$java$util$Calendar = loadClass("java.util.Calendar")) });
            $method_getURL_63 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("getURL", new Class[] { Integer.TYPE });
            $method_getUpdateCount_64 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getUpdateCount", new Class[0]);
            $method_getWarnings_65 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("getWarnings", new Class[0]);
            $method_isClosed_66 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("isClosed", new Class[0]);
            $method_isPoolable_67 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("isPoolable", new Class[0]);
            // The three registerOutParameter overloads share two leading ints. The third
            // parameter, absent, int or String, decides which Method each field holds.
            $method_registerOutParameter_68 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] { Integer.TYPE, Integer.TYPE });
            $method_registerOutParameter_69 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE });
            $method_registerOutParameter_70 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("registerOutParameter", new Class[] { Integer.TYPE, Integer.TYPE, (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
            $method_setCursorName_71 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setCursorName", new Class[] { (class$java$lang$String != null) ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String")) });
            // Boolean.TYPE is primitive boolean, and setPoolable below uses the same parameter
            // type.
            $method_setEscapeProcessing_72 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setEscapeProcessing", new Class[] { Boolean.TYPE });
            $method_setFetchDirection_73 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchDirection", new Class[] { Integer.TYPE });
            $method_setFetchSize_74 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setFetchSize", new Class[] { Integer.TYPE });
            $method_setMaxFieldSize_75 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxFieldSize", new Class[] { Integer.TYPE });
            $method_setMaxRows_76 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setMaxRows", new Class[] { Integer.TYPE });
            // setParameters has the same three-array shape as the prepared execute, executeQuery
            // and executeUpdate. It is resolved as a separate operation with its own hash.
            $method_setParameters_77 = ((class$com$hxtt$sql$remote$k != null) ? class$com$hxtt$sql$remote$k : (class$com$hxtt$sql$remote$k = loadClass("com.valsalia.sql.remote.RemotePreparedStatement"))).getMethod("setParameters", new Class[] { (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$B != null) ? array$B : (array$B = loadClass("[B")), (array$Ljava$lang$Object != null) ? array$Ljava$lang$Object : (array$Ljava$lang$Object = loadClass("[Ljava.lang.Object;")) });
            $method_setPoolable_78 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setPoolable", new Class[] { Boolean.TYPE });
            $method_setQueryTimeout_79 = ((class$com$hxtt$sql$remote$b != null) ? class$com$hxtt$sql$remote$b : (class$com$hxtt$sql$remote$b = loadClass("com.valsalia.sql.remote.RemoteStatement"))).getMethod("setQueryTimeout", new Class[] { Integer.TYPE });
            // wasNull takes no parameters and is the last field the try fills.
            $method_wasNull_80 = ((class$com$hxtt$sql$remote$h != null) ? class$com$hxtt$sql$remote$h : (class$com$hxtt$sql$remote$h = loadClass("com.valsalia.sql.remote.RemoteCallableStatement"))).getMethod("wasNull", new Class[0]);
        } catch (NoSuchMethodException unused) {
            // NoSuchMethodError is an Error, so it leaves the static initializer without being
            // wrapped. The JVM then marks the class as failed, and any later attempt to use it
            // throws NoClassDefFoundError. The caught NoSuchMethodException is not attached, so
            // the missing method's name is not carried along.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef supplied here carries the endpoint of the remote object. The constructor does
     * not check it for null, and every stub method dereferences ref, so a null reference only
     * surfaces as a NullPointerException on the first call.
     */
    public RMICallableStatementServer_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * A no-argument remote call passes null as the parameter array, as every zero-parameter method
     * in this class does. The return value of invoke is discarded because the operation is void.
     */
    public void addBatch() throws RemoteException, SQLException {
        try {
            // The long literal is the operation hash that RemoteRef.invoke sends with the call so
            // the receiving side can pick the method. It belongs to this exact signature and must
            // stay paired with $method_addBatch_0.
            ref.invoke(this, $method_addBatch_0, null, 2935608626219641755L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            // UnexpectedException extends RemoteException, so wrapping any remaining checked
            // exception keeps this method inside its throws clause. The original exception stays
            // available as the cause.
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The String is placed unchanged in a one-element Object array. RMI marshals it at call time,
     * and a null String is sent as null.
     */
    public void addBatch(String s) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_addBatch_1, new Object[] { s }, 7619638431406324265L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * cancel and every other void operation in the class follow the same shape: build the
     * arguments, call invoke, ignore the null result and sort exceptions by type.
     */
    public void cancel() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_cancel_2, null, -5791435866744698102L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Class.forName with one argument uses the loader that defined this stub class and initializes
     * the class it finds. A ClassNotFoundException becomes NoClassDefFoundError, an Error, so a
     * missing interface also aborts the static initializer. Only the message is kept; the original
     * exception is not set as the cause.
     */
    static Class loadClass(String className) {
        Class forName;
        try {
            forName = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return forName;
    }

    /**
     * clearBatch has no local effect, because the stub keeps no batch list of its own. The batch
     * exists only on the remote side, so addBatch and clearBatch work there alone.
     */
    public void clearBatch() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_clearBatch_3, null, 7498885413679809968L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The parameter values dropped by clearParameters live on the remote side. Nothing is held
     * locally to reset.
     */
    public void clearParameters() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_clearParameters_4, null, -263608659435997163L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Warnings are not cached in the stub. clearWarnings and getWarnings each make their own round
     * trip.
     */
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_clearWarnings_5, null, 2259553930934852316L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The stub keeps no closed flag. After close, further calls are still sent through ref, and
     * whether they fail is decided remotely; isClosed likewise asks the remote object each time.
     */
    public void close() throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_close_6, null, -4742752445160157748L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The Object reply is cast to boolean, which in Java means a cast to Boolean followed by
     * unboxing. A null reply therefore throws NullPointerException, and a reply of another type
     * throws ClassCastException. The first catch rethrows both as they are.
     */
    public boolean execute(String s) throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_execute_7, new Object[] { s }, 5532388664782861499L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The int is boxed before sending, for example i = 1 becomes Object[]{ s, Integer 1 }. new
     * Integer always allocates a fresh object, unlike Integer.valueOf.
     */
    public boolean execute(String s, int i) throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_execute_8, new Object[] { s, new Integer(i) }, 6107407633881359335L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * An int[] is itself an Object, so the array is placed directly into the argument list without
     * boxing its elements.
     */
    public boolean execute(String s, int[] array) throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_execute_9, new Object[] { s, array }, -3698447907173699391L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * This overload differs from the int[] one above only in its Method and hash; the argument
     * array is built the same way.
     */
    public boolean execute(String s, String[] array) throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_execute_10, new Object[] { s, array }, -3670532465419115051L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The three arrays are marshalled by value when the call is made. Changes the caller makes to
     * them after invoke returns do not reach the remote side. Which element of the Object[] pairs
     * with which byte is not decided here.
     */
    public boolean execute(byte[] array, byte[] array2, Object[] array3) throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_execute_11, new Object[] { array, array2, array3 }, -7554835199114664415L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The reply must be an int[] or null. A null is returned as null because the cast is to an
     * array type, not to a primitive.
     */
    public int[] executeBatch() throws RemoteException, SQLException {
        try {
            return (int[]) ref.invoke(this, $method_executeBatch_12, null, -9084742821887616118L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Casting to RemoteResultSet2 accepts whatever object the remote side returns for that
     * interface, including null. A reply of another type throws ClassCastException here.
     */
    public RemoteResultSet2 executeQuery(String s) throws RemoteException, SQLException {
        try {
            return (RemoteResultSet2) ref.invoke(this, $method_executeQuery_13, new Object[] { s }, 8469171493510005979L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Same argument packing as the prepared execute. Only the Method, the hash and the cast of the
     * result differ.
     */
    public RemoteResultSet2 executeQuery(byte[] array, byte[] array2, Object[] array3) throws RemoteException, SQLException {
        try {
            return (RemoteResultSet2) ref.invoke(this, $method_executeQuery_14, new Object[] { array, array2, array3 }, 5525590159288681362L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Casting the reply to int requires an Integer. A null reply throws NullPointerException, and
     * a Long or Short reply throws ClassCastException, because there is no widening or narrowing.
     */
    public int executeUpdate(String s) throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_executeUpdate_15, new Object[] { s }, 803751811537573849L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Both the SQL text and the boxed int go in one two-element array, in parameter order.
     * Swapping them would not match the Method's parameter types.
     */
    public int executeUpdate(String s, int i) throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_executeUpdate_16, new Object[] { s, new Integer(i) }, 4123457203285882024L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The int[] travels as one element of the Object array, so an empty array and a null array are
     * both sent as given.
     */
    public int executeUpdate(String s, int[] array) throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_executeUpdate_17, new Object[] { s, array }, 2176847357686501261L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The String[] is marshalled as it is; the stub does not check it for null or empty entries.
     */
    public int executeUpdate(String s, String[] array) throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_executeUpdate_18, new Object[] { s, array }, 9028987872242585038L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The reply is unboxed to int exactly as for the String forms above.
     */
    public int executeUpdate(byte[] array, byte[] array2, Object[] array3) throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_executeUpdate_19, new Object[] { array, array2, array3 }, 518004327477746568L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The name lookup happens remotely; the stub only unboxes the Integer that comes back. A null
     * reply fails with NullPointerException before reaching the caller.
     */
    public int findParameter(String s) throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_findParameter_20, new Object[] { s }, 5663969283117331602L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Every single-index getter from here on wraps n in a fresh Integer and sends a one-element
     * array. For n = 3 the call carries Object[]{ Integer 3 }.
     */
    public Array getArray(int n) throws RemoteException, SQLException {
        try {
            return (Array) ref.invoke(this, $method_getArray_21, new Object[] { new Integer(n) }, -7792963042823488397L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Reference results such as BigDecimal pass null through unchanged, because casting null to a
     * reference type always succeeds.
     */
    public BigDecimal getBigDecimal(int n) throws RemoteException, SQLException {
        try {
            return (BigDecimal) ref.invoke(this, $method_getBigDecimal_22, new Object[] { new Integer(n) }, -5154625133273116701L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Both ints are boxed in parameter order, for example (2, 4) becomes Object[]{ Integer 2,
     * Integer 4 }. The hash distinguishes this call from the one-int getBigDecimal.
     */
    public BigDecimal getBigDecimal(int n, int n2) throws RemoteException, SQLException {
        try {
            return (BigDecimal) ref.invoke(this, $method_getBigDecimal_23, new Object[] { new Integer(n), new Integer(n2) }, -5626884581796122666L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The cast only checks the reply against the Blob interface. Which implementation arrives
     * depends on what the remote side marshals.
     */
    public Blob getBlob(int n) throws RemoteException, SQLException {
        try {
            return (Blob) ref.invoke(this, $method_getBlob_24, new Object[] { new Integer(n) }, 5574161282095129302L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The boolean result needs a Boolean reply. A null reply makes the cast throw
     * NullPointerException, which the first catch rethrows.
     */
    public boolean getBoolean(int n) throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_getBoolean_25, new Object[] { new Integer(n) }, -4412255921050944242L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The cast to byte is a cast to Byte followed by unboxing, not a numeric narrowing. A reply
     * boxed as Integer throws ClassCastException even when its value fits in a byte.
     */
    public byte getByte(int n) throws RemoteException, SQLException {
        try {
            return (byte) ref.invoke(this, $method_getByte_26, new Object[] { new Integer(n) }, -1772303693069577240L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * byte[] is a reference type, so a null reply comes back as null rather than failing.
     */
    public byte[] getBytes(int n) throws RemoteException, SQLException {
        try {
            return (byte[]) ref.invoke(this, $method_getBytes_27, new Object[] { new Integer(n) }, 8960337841029353676L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The reply is cast to Reader and handed to the caller as it arrives; the stub reads nothing
     * from it.
     */
    public Reader getCharacterStream(int n) throws RemoteException, SQLException {
        try {
            return (Reader) ref.invoke(this, $method_getCharacterStream_28, new Object[] { new Integer(n) }, -923267455790478016L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * A null Clob reply passes through, and a reply of another type throws ClassCastException.
     */
    public Clob getClob(int n) throws RemoteException, SQLException {
        try {
            return (Clob) ref.invoke(this, $method_getClob_29, new Object[] { new Integer(n) }, 754673962981092252L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * This overload sends only the index. The Calendar form below adds one more argument and uses
     * its own hash.
     */
    public Date getDate(int n) throws RemoteException, SQLException {
        try {
            return (Date) ref.invoke(this, $method_getDate_30, new Object[] { new Integer(n) }, 1190259894752840637L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The Calendar travels as the second argument and is marshalled like any other value. The
     * caller's own Calendar object is not the one used remotely.
     */
    public Date getDate(int n, Calendar calendar) throws RemoteException, SQLException {
        try {
            return (Date) ref.invoke(this, $method_getDate_31, new Object[] { new Integer(n), calendar }, 3667682814855678794L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The unboxing cast requires a Double reply; a Float or Integer reply throws
     * ClassCastException.
     */
    public double getDouble(int n) throws RemoteException, SQLException {
        try {
            return (double) ref.invoke(this, $method_getDouble_32, new Object[] { new Integer(n) }, 1654380363545533473L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Statement settings such as fetch direction are not cached locally. Every get is a round
     * trip, and the value comes back boxed and is unboxed to int.
     */
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getFetchDirection_33, null, -3078175118119056800L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The fetch size is unboxed from an Integer reply, with the same null and type rules as the
     * other int results.
     */
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getFetchSize_34, null, -5194896717524842417L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The unboxing cast requires a Float reply; a Double reply throws ClassCastException rather
     * than being narrowed.
     */
    public float getFloat(int n) throws RemoteException, SQLException {
        try {
            return (float) ref.invoke(this, $method_getFloat_35, new Object[] { new Integer(n) }, -8219364703771114119L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * A null reply passes through, because the cast is to a reference type.
     */
    public RemoteResultSet2 getGeneratedKeys() throws RemoteException, SQLException {
        try {
            return (RemoteResultSet2) ref.invoke(this, $method_getGeneratedKeys_36, null, -1076802240554696813L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The index is boxed on the way out and the result is unboxed from an Integer on the way back,
     * so a null reply throws NullPointerException.
     */
    public int getInt(int n) throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getInt_37, new Object[] { new Integer(n) }, 5407447468572015483L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The reply must be a Long. An Integer reply throws ClassCastException even though int widens
     * to long in ordinary arithmetic.
     */
    public long getLong(int n) throws RemoteException, SQLException {
        try {
            return (long) ref.invoke(this, $method_getLong_38, new Object[] { new Integer(n) }, -1629083319047967793L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Returned as an int after unboxing. The stub applies no limit of its own.
     */
    public int getMaxFieldSize() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getMaxFieldSize_39, null, -2168767763294312415L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The row limit is read from the remote object each time, never stored in the stub.
     */
    public int getMaxRows() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getMaxRows_40, null, 5635466899228813792L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * This is the metadata call taken from the prepared-statement interface. It returns
     * RemoteResultSetMetaData, and a null reply is passed on as null.
     */
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        try {
            return (RemoteResultSetMetaData) ref.invoke(this, $method_getMetaData_41, null, 4851149075635929936L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The no-argument and int forms of getMoreResults are separate remote operations. Each has its
     * own Method field and hash.
     */
    public boolean getMoreResults() throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_getMoreResults_42, null, 1134324667818227001L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The int flag is boxed and sent; its meaning is decided remotely.
     */
    public boolean getMoreResults(int n) throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_getMoreResults_43, new Object[] { new Integer(n) }, 3717799946780810989L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The result is cast to Reader exactly as in getCharacterStream, but through its own Method
     * and hash.
     */
    public Reader getNCharacterStream(int n) throws RemoteException, SQLException {
        try {
            return (Reader) ref.invoke(this, $method_getNCharacterStream_44, new Object[] { new Integer(n) }, -7949354298613787239L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * NClob results follow the same reference-cast rule: null passes, and a wrong type throws
     * ClassCastException.
     */
    public NClob getNClob(int n) throws RemoteException, SQLException {
        try {
            return (NClob) ref.invoke(this, $method_getNClob_45, new Object[] { new Integer(n) }, 8372846175564934594L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Cast to String; a null reply is returned as null.
     */
    public String getNString(int n) throws RemoteException, SQLException {
        try {
            return (String) ref.invoke(this, $method_getNString_46, new Object[] { new Integer(n) }, 3315781073829571401L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * No cast is applied, so any reply, including null, goes straight to the caller and this
     * method cannot throw ClassCastException.
     */
    public Object getObject(int n) throws RemoteException, SQLException {
        try {
            return ref.invoke(this, $method_getObject_47, new Object[] { new Integer(n) }, -3758744563710569865L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The Map is marshalled with the index as the second argument. Changes made to the map
     * remotely do not come back to the caller's copy.
     */
    public Object getObject(int n, Map map) throws RemoteException, SQLException {
        try {
            return ref.invoke(this, $method_getObject_48, new Object[] { new Integer(n), map }, 7327199046149765838L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The reply is cast to the java.sql ParameterMetaData interface; the stub does not wrap it.
     */
    public ParameterMetaData getParameterMetaData() throws RemoteException, SQLException {
        try {
            return (ParameterMetaData) ref.invoke(this, $method_getParameterMetaData_49, null, -3593422990218002854L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The timeout is read remotely and unboxed from an Integer, with the same null rule as the
     * other int getters.
     */
    public int getQueryTimeout() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getQueryTimeout_50, null, -5292570273248889913L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Ref results pass through after a reference cast, so null stays null.
     */
    public Ref getRef(int n) throws RemoteException, SQLException {
        try {
            return (Ref) ref.invoke(this, $method_getRef_51, new Object[] { new Integer(n) }, 9110741791615466032L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The current result is fetched through the statement interface, and null is returned as null.
     */
    public RemoteResultSet2 getResultSet() throws RemoteException, SQLException {
        try {
            return (RemoteResultSet2) ref.invoke(this, $method_getResultSet_52, null, 2370709522628863648L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Concurrency, holdability and type are three separate int round trips; none of them is
     * cached.
     */
    public int getResultSetConcurrency() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getResultSetConcurrency_53, null, -4049153649832076392L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The holdability is unboxed from an Integer reply; a null reply throws NullPointerException.
     */
    public int getResultSetHoldability() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getResultSetHoldability_54, null, -2626371424048287049L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The result type is unboxed from an Integer reply in the same way.
     */
    public int getResultSetType() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getResultSetType_55, null, -6921553211959228000L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * RowId results are cast and returned; a null reply stays null.
     */
    public RowId getRowId(int n) throws RemoteException, SQLException {
        try {
            return (RowId) ref.invoke(this, $method_getRowId_56, new Object[] { new Integer(n) }, 3413478252336416536L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The reply must be a Short. An Integer reply throws ClassCastException instead of being
     * narrowed.
     */
    public short getShort(int n) throws RemoteException, SQLException {
        try {
            return (short) ref.invoke(this, $method_getShort_57, new Object[] { new Integer(n) }, -1863147783098317618L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * String results need no unboxing, so a null reply passes through and matters later only to
     * the caller.
     */
    public String getString(int n) throws RemoteException, SQLException {
        try {
            return (String) ref.invoke(this, $method_getString_58, new Object[] { new Integer(n) }, -4434556081578011009L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Single-argument time getter; the Calendar form below is a different operation with its own
     * hash.
     */
    public Time getTime(int n) throws RemoteException, SQLException {
        try {
            return (Time) ref.invoke(this, $method_getTime_59, new Object[] { new Integer(n) }, 528775739811492159L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The Calendar is marshalled with the index; any change made to it remotely is not copied
     * back.
     */
    public Time getTime(int n, Calendar calendar) throws RemoteException, SQLException {
        try {
            return (Time) ref.invoke(this, $method_getTime_60, new Object[] { new Integer(n), calendar }, -1212845872071587933L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Timestamp results follow the reference-cast rule, so null passes through.
     */
    public Timestamp getTimestamp(int n) throws RemoteException, SQLException {
        try {
            return (Timestamp) ref.invoke(this, $method_getTimestamp_61, new Object[] { new Integer(n) }, 430588490300014049L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The third Calendar-taking getter; its argument array has the same shape as the getDate and
     * getTime versions.
     */
    public Timestamp getTimestamp(int n, Calendar calendar) throws RemoteException, SQLException {
        try {
            return (Timestamp) ref.invoke(this, $method_getTimestamp_62, new Object[] { new Integer(n), calendar }, 4663340503151994137L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The reply is cast to java.net.URL; a null reply is returned as null.
     */
    public URL getURL(int n) throws RemoteException, SQLException {
        try {
            return (URL) ref.invoke(this, $method_getURL_63, new Object[] { new Integer(n) }, 6835407063706474871L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The count is unboxed from an Integer; a null reply throws NullPointerException instead of
     * returning a value.
     */
    public int getUpdateCount() throws RemoteException, SQLException {
        try {
            return (int) ref.invoke(this, $method_getUpdateCount_64, null, -3543275723129294490L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Each call fetches the warning chain again, so two calls can return different objects.
     */
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            return (SQLWarning) ref.invoke(this, $method_getWarnings_65, null, -5833290953717806512L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Because the stub keeps no closed flag, isClosed is answered entirely by the remote side, and
     * it fails with RemoteException if the remote side cannot be reached.
     */
    public boolean isClosed() throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_isClosed_66, null, -5246290278107809943L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The poolable flag is unboxed from a Boolean reply, with the usual NullPointerException on
     * null.
     */
    public boolean isPoolable() throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_isPoolable_67, null, -2246622631869908592L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Both ints are boxed in order, for example (1, 4) sends Object[]{ Integer 1, Integer 4 }.
     * Nothing comes back, so the invoke result is ignored.
     */
    public void registerOutParameter(int n, int n2) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_registerOutParameter_68, new Object[] { new Integer(n), new Integer(n2) }, 2111261760301515371L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The three-int overload boxes every argument; the position of each boxed value must match the
     * parameter order of the Method.
     */
    public void registerOutParameter(int n, int n2, int n3) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_registerOutParameter_69, new Object[] { new Integer(n), new Integer(n2), new Integer(n3) }, 1499045283736576572L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The String goes third and unboxed; a null String is sent as null.
     */
    public void registerOutParameter(int n, int n2, String s) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_registerOutParameter_70, new Object[] { new Integer(n), new Integer(n2), s }, -1572450688956410223L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The cursor name is sent as given, with no local check.
     */
    public void setCursorName(String s) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setCursorName_71, new Object[] { s }, 83962109329458467L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The conditional picks one of the two shared Boolean constants instead of allocating, and the
     * receiver gets an equal Boolean either way.
     */
    public void setEscapeProcessing(boolean literal) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setEscapeProcessing_72, new Object[] { literal ? Boolean.TRUE : Boolean.FALSE }, 6726159292182129509L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The direction value is boxed and sent without any range check in the stub; any out-of-range
     * value is rejected, if at all, remotely.
     */
    public void setFetchDirection(int n) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setFetchDirection_73, new Object[] { new Integer(n) }, -6479048970646691135L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Zero and negative sizes go out unchecked, like every int setting here.
     */
    public void setFetchSize(int n) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setFetchSize_74, new Object[] { new Integer(n) }, -5456843570850740908L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The limit is sent as a boxed Integer with no local validation.
     */
    public void setMaxFieldSize(int n) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setMaxFieldSize_75, new Object[] { new Integer(n) }, -3270821403985956312L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The row limit is passed straight through; the stub does not keep it for getMaxRows.
     */
    public void setMaxRows(int n) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setMaxRows_76, new Object[] { new Integer(n) }, -6133013557093563493L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Same three-array packing as the prepared execute forms. This call returns nothing, so
     * parameters can be sent without running anything, as far as the stub is concerned.
     */
    public void setParameters(byte[] array, byte[] array2, Object[] array3) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setParameters_77, new Object[] { array, array2, array3 }, 5234691058683998549L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * Uses the shared Boolean constants, as setEscapeProcessing does.
     */
    public void setPoolable(boolean literal) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setPoolable_78, new Object[] { literal ? Boolean.TRUE : Boolean.FALSE }, 1697128660468730840L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The timeout is boxed and sent; the stub applies no timeout of its own to the RMI call.
     */
    public void setQueryTimeout(int n) throws RemoteException, SQLException {
        try {
            ref.invoke(this, $method_setQueryTimeout_79, new Object[] { new Integer(n) }, -6751336869551275110L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }

    /**
     * The stub stores nothing about the last value read, so the answer depends on the remote
     * object's state from earlier getter calls. Calls must go through this same stub in order for
     * that state to apply.
     */
    public boolean wasNull() throws RemoteException, SQLException {
        try {
            return (boolean) ref.invoke(this, $method_wasNull_80, null, -7446505872734854689L);
        } catch (RuntimeException | RemoteException | SQLException e) {
            throw e;
        } catch (Exception e2) {
            throw new UnexpectedException("undeclared checked exception", e2);
        }
    }
}
