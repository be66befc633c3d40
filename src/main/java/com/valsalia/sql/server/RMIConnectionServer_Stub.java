/*
 * Gives a client a local RemoteConnection object whose every call is sent through a java.rmi
 * RemoteRef to the connection that runs on the server. A static initializer looks up one
 * reflective Method per interface method and caches the Class objects it needs in static fields,
 * loading them through the class$ helper. Each instance method then passes its Method, its
 * arguments and a fixed long hash to ref.invoke. Primitive arguments are boxed before the call and
 * primitive results unboxed after it, while object results are cast to the declared return type.
 * Every method handles exceptions the same way: runtime, remote and the declared SQL exception
 * type pass through as thrown, and any other checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteCallableStatement;
import com.valsalia.sql.remote.RemoteDatabaseMetaData2;
import com.valsalia.sql.remote.RemotePreparedStatement;
import com.valsalia.sql.remote.RemoteStatement;
import com.valsalia.sql.remote.RemoteConnection;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.Array;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;

/**
 * Client-side proxy for a remote RemoteConnection connection: every method forwards its arguments over the
 * RemoteRef and returns the server's result unchanged, so all connection state lives on the
 * server.
 */
public final class RMIConnectionServer_Stub extends RemoteStub implements RemoteConnection, Remote {
   /**
    * A stub is serialized to reach the client, so the class on both sides must carry this same
    * value, or Java deserialization of the stub fails with InvalidClassException.
    */
   private static final long serialVersionUID = 2L;
   /**
    * Each Method field is set once in the static initializer and only read afterwards. The numeric
    * suffix keeps overloads apart: createStatement with zero, two and three int parameters uses
    * the fields ending in 4, 5 and 6.
    */
   private static Method $method_clearWarnings_0;
   private static Method $method_close_1;
   private static Method $method_commit_2;
   /**
    * Bound to the createArrayOf overload taking a String and an Object[], the exact types named in
    * its getMethod lookup.
    */
   private static Method $method_createArrayOf_3;
   private static Method $method_createStatement_4;
   private static Method $method_createStatement_5;
   private static Method $method_createStatement_6;
   private static Method $method_createStruct_7;
   private static Method $method_getAutoCommit_8;
   private static Method $method_getCatalog_9;
   /**
    * The two getClientInfo fields split the no-argument form, which returns Properties, from the
    * single String-name form in the next field.
    */
   private static Method $method_getClientInfo_10;
   private static Method $method_getClientInfo_11;
   private static Method $method_getHoldability_12;
   private static Method $method_getMetaData_13;
   private static Method $method_getTransactionIsolation_14;
   private static Method $method_getTypeMap_15;
   private static Method $method_getWarnings_16;
   private static Method $method_isClosed_17;
   private static Method $method_isReadOnly_18;
   private static Method $method_isValid_19;
   private static Method $method_nativeSQL_20;
   /**
    * The three prepareCall fields match the overloads with one, three and four parameters, in that
    * order.
    */
   private static Method $method_prepareCall_21;
   private static Method $method_prepareCall_22;
   private static Method $method_prepareCall_23;
   /**
    * The six prepareStatement fields run from the plain String form through the int, int-pair and
    * int-triple forms to the int[] and String[] forms.
    */
   private static Method $method_prepareStatement_24;
   private static Method $method_prepareStatement_25;
   private static Method $method_prepareStatement_26;
   private static Method $method_prepareStatement_27;
   private static Method $method_prepareStatement_28;
   private static Method $method_prepareStatement_29;
   private static Method $method_releaseSavepoint_30;
   /**
    * The two rollback fields separate the no-argument rollback from the Savepoint form in the next
    * field; each also carries its own hash at the call site.
    */
   private static Method $method_rollback_31;
   private static Method $method_rollback_32;
   private static Method $method_setAutoCommit_33;
   private static Method $method_setCatalog_34;
   /**
    * The two setClientInfo fields match the (String, String) form and the Properties form, both of
    * which declare SQLClientInfoException.
    */
   private static Method $method_setClientInfo_35;
   private static Method $method_setClientInfo_36;
   private static Method $method_setHoldability_37;
   private static Method $method_setReadOnly_38;
   /**
    * The two setSavepoint fields match the unnamed form and the form taking a String name.
    */
   private static Method $method_setSavepoint_39;
   private static Method $method_setSavepoint_40;
   private static Method $method_setTransactionIsolation_41;
   private static Method $method_setTypeMap_42;
   /**
    * Caches the Class of RemoteConnection, loaded by class$ on its first read in the static
    * initializer; every getMethod lookup there reads this field, so the class is loaded only once.
    */
   static Class class$com$hxtt$sql$remote$j;
   /**
    * Caches String.class; it is reused as a parameter type by every lookup whose method takes a
    * String, including both parameters of setClientInfo(String, String).
    */
   static Class class$java$lang$String;
   /**
    * Holds the Object[] class, loaded by the array name [Ljava.lang.Object; because Class.forName
    * resolves array types from that form, not from Object[].
    */
   static Class class$$Ljava$lang$Object;
   /**
    * Holds the int[] class, loaded from the name [I. It lets the column-index overload of
    * prepareStatement be told apart from the column-name overload.
    */
   static Class class$$I;
   /**
    * Holds the String[] class from the name [Ljava.lang.String; and is used only for the
    * column-name overload of prepareStatement.
    */
   static Class class$$Ljava$lang$String;
   /**
    * Caches Savepoint.class, shared by the lookups for releaseSavepoint and for rollback with a
    * Savepoint.
    */
   static Class class$java$sql$Savepoint;
   /**
    * Caches Properties.class for the setClientInfo overload that takes a whole Properties object.
    */
   static Class class$java$util$Properties;
   /**
    * Caches Map.class for setTypeMap. The lookup uses the raw Map type, which is how the parameter
    * is declared on the interface.
    */
   static Class class$java$util$Map;

   // Resolves the remote interface methods that are passed to the remote reference on each call.
   static {
      // All lookups run during class initialization, which the JVM performs once and under its own
      // lock. The check-then-assign on the cached Class fields therefore needs no further locking
      // here.
      try {
         // Each getMethod lookup must name exactly the parameter types declared on RemoteConnection; a wrong name
         // or type list raises NoSuchMethodException, which fails class initialization for the
         // whole stub.
         $method_clearWarnings_0 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("clearWarnings");
         $method_close_1 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("close");
         $method_commit_2 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("commit");
         // getMethod matches on parameter types in order, so createArrayOf must be looked up with
         // String first and Object[] second; the reversed order would find no method.
         $method_createArrayOf_3 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("createArrayOf", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$$Ljava$lang$Object != null ? class$$Ljava$lang$Object : (class$$Ljava$lang$Object = class$("[Ljava.lang.Object;")));
         $method_createStatement_4 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("createStatement");
         // Integer.TYPE is the primitive int class and matches int parameters. Integer.class would
         // match only a boxed Integer parameter, and the lookup would fail.
         $method_createStatement_5 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("createStatement", Integer.TYPE, Integer.TYPE);
         $method_createStatement_6 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("createStatement", Integer.TYPE, Integer.TYPE, Integer.TYPE);
         $method_createStruct_7 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("createStruct", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$$Ljava$lang$Object != null ? class$$Ljava$lang$Object : (class$$Ljava$lang$Object = class$("[Ljava.lang.Object;")));
         $method_getAutoCommit_8 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getAutoCommit");
         $method_getCatalog_9 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getCatalog");
         $method_getClientInfo_10 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getClientInfo");
         $method_getClientInfo_11 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getClientInfo", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
         $method_getHoldability_12 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getHoldability");
         $method_getMetaData_13 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getMetaData");
         $method_getTransactionIsolation_14 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getTransactionIsolation");
         $method_getTypeMap_15 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getTypeMap");
         $method_getWarnings_16 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("getWarnings");
         $method_isClosed_17 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("isClosed");
         $method_isReadOnly_18 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("isReadOnly");
         $method_isValid_19 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("isValid", Integer.TYPE);
         $method_nativeSQL_20 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("nativeSQL", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
         $method_prepareCall_21 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareCall", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
         // The overloads that take a String followed by ints differ only in how many Integer.TYPE
         // entries follow the String, two here and three on the next line.
         $method_prepareCall_22 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareCall", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE);
         $method_prepareCall_23 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareCall", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE, Integer.TYPE);
         $method_prepareStatement_24 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareStatement", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
         $method_prepareStatement_25 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareStatement", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE);
         $method_prepareStatement_26 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareStatement", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE);
         $method_prepareStatement_27 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareStatement", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), Integer.TYPE, Integer.TYPE, Integer.TYPE);
         $method_prepareStatement_28 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareStatement", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$$I != null ? class$$I : (class$$I = class$("[I")));
         $method_prepareStatement_29 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("prepareStatement", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$$Ljava$lang$String != null ? class$$Ljava$lang$String : (class$$Ljava$lang$String = class$("[Ljava.lang.String;")));
         $method_releaseSavepoint_30 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("releaseSavepoint", class$java$sql$Savepoint != null ? class$java$sql$Savepoint : (class$java$sql$Savepoint = class$("java.sql.Savepoint")));
         $method_rollback_31 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("rollback");
         $method_rollback_32 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("rollback", class$java$sql$Savepoint != null ? class$java$sql$Savepoint : (class$java$sql$Savepoint = class$("java.sql.Savepoint")));
         // Boolean.TYPE selects a primitive boolean parameter, matching setAutoCommit(boolean);
         // the same applies to setReadOnly below.
         $method_setAutoCommit_33 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setAutoCommit", Boolean.TYPE);
         $method_setCatalog_34 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setCatalog", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
         // Both parameters are String, so the cached String class is read twice; the first read
         // has already filled it, so the second is a plain field read.
         $method_setClientInfo_35 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setClientInfo", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")), class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
         $method_setClientInfo_36 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setClientInfo", class$java$util$Properties != null ? class$java$util$Properties : (class$java$util$Properties = class$("java.util.Properties")));
         $method_setHoldability_37 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setHoldability", Integer.TYPE);
         $method_setReadOnly_38 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setReadOnly", Boolean.TYPE);
         $method_setSavepoint_39 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setSavepoint");
         $method_setSavepoint_40 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setSavepoint", class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = class$("java.lang.String")));
         $method_setTransactionIsolation_41 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setTransactionIsolation", Integer.TYPE);
         $method_setTypeMap_42 = (class$com$hxtt$sql$remote$j != null ? class$com$hxtt$sql$remote$j : (class$com$hxtt$sql$remote$j = class$("com.valsalia.sql.remote.RemoteConnection"))).getMethod("setTypeMap", class$java$util$Map != null ? class$java$util$Map : (class$java$util$Map = class$("java.util.Map")));
      } catch (NoSuchMethodException e) {
         // A missing method means the stub and the interface RemoteConnection disagree, so initialization fails
         // at once with an Error instead of leaving a null Method that would only fail on first
         // use.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * RemoteStub keeps the given reference in the inherited ref field, which every method below
    * uses. The stub holds no other per-instance state, so two stubs built from equal references
    * reach the same server object.
    */
   public RMIConnectionServer_Stub(RemoteRef ref) {
      super(ref);
   }

   // Loads a class by name, turning a missing class into a linkage error.
   static Class class$(String className) {
      // Class.forName resolves both plain names such as java.lang.String and array names such as
      // [I. A missing class is rethrown as NoClassDefFoundError with the lookup's message. As an
      // Error it is not caught by the NoSuchMethodException handler in the static initializer, so
      // it leaves class initialization unchanged and makes the stub class unusable.
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Methods without parameters pass null instead of an empty array. The long value is the hash
    * that the server side matches against its own method table to select clearWarnings, so it must
    * stay paired with this Method's exact signature.
    */
   public void clearWarnings() throws RemoteException, SQLException {
      try {
         this.ref.invoke(this, $method_clearWarnings_0, (Object[])null, 2259553930934852316L);
      } catch (RuntimeException e) {
         // RuntimeException is caught first and rethrown as is, so the final catch of Exception
         // never wraps it. RemoteException and SQLException are rethrown the same way because both
         // are declared by this method.
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (SQLException e) {
         throw e;
      } catch (Exception e) {
         // Any other checked exception from invoke ends up here and is wrapped in
         // UnexpectedException. That type is a RemoteException subclass, so callers still see only
         // declared exception types.
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Closing happens only on the server side. The stub keeps its ref afterwards, so later calls
    * still go out over the wire, and what they return or throw is decided by the server's closed
    * connection.
    */
   public void close() throws RemoteException, SQLException {
      try {
         this.ref.invoke(this, $method_close_1, (Object[])null, -4742752445160157748L);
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
    * A failure in the server's commit arrives here as SQLException and a broken link as
    * RemoteException. Both reach the caller through the rethrows without being wrapped.
    */
   public void commit() throws RemoteException, SQLException {
      try {
         this.ref.invoke(this, $method_commit_2, (Object[])null, 8461082169793485964L);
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
    * typeName and elements are packed into one Object[] in parameter order. The elements array
    * itself is a single argument and is not spread out, so an empty or null elements array still
    * counts as one value.
    */
   public Array createArrayOf(String typeName, Object[] elements) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_createArrayOf_3, new Object[]{typeName, elements}, 6379391914055301496L);
         // The cast runs inside the try, so a result of another type raises ClassCastException and
         // leaves through the RuntimeException rethrow. A null result casts to null and is
         // returned as null.
         return (Array)result;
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
    * The no-argument overload uses the Method with suffix 4 and sends null as its parameters. No
    * result-set settings are given from this side.
    */
   public RemoteStatement createStatement() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_createStatement_4, (Object[])null, 5873706446307140821L);
         return (RemoteStatement)result;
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

   public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
      try {
         // Each int is boxed with new Integer because invoke takes an Object[]. This allocates a
         // fresh object on every call, and the values are sent in the same order as the
         // Integer.TYPE entries in the matching lookup.
         Object result = this.ref.invoke(this, $method_createStatement_5, new Object[]{new Integer(resultSetType), new Integer(resultSetConcurrency)}, -249091663331831865L);
         return (RemoteStatement)result;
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

   public RemoteStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
      try {
         // All three values are plain ints. Swapping type and concurrency in this array would give
         // each value to the wrong server-side parameter without any error being raised.
         Object result = this.ref.invoke(this, $method_createStatement_6, new Object[]{new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)}, 1166429378968236242L);
         return (RemoteStatement)result;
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
    * Follows createArrayOf: typeName and then the attributes array go as two arguments, and the
    * result is cast to Struct inside the try.
    */
   public Struct createStruct(String typeName, Object[] attributes) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_createStruct_7, new Object[]{typeName, attributes}, 953352097890745789L);
         return (Struct)result;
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

   public boolean getAutoCommit() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_getAutoCommit_8, (Object[])null, 2349124859947975107L);
         // The result is cast to Boolean and auto-unboxed to boolean. A null result would throw
         // NullPointerException here, and the RuntimeException catch passes it on to the caller.
         return (Boolean)result;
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

   public String getCatalog() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_getCatalog_9, (Object[])null, 5919203010799976762L);
         // The cast to String accepts null, so a server that has no catalog set hands back null
         // and this method returns it as is.
         return (String)result;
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

   public Properties getClientInfo() throws RemoteException, SQLException {
      try {
         // Returns the whole Properties object from the server. The overload below asks for a
         // single named entry instead.
         Object result = this.ref.invoke(this, $method_getClientInfo_10, (Object[])null, -1694945622555789551L);
         return (Properties)result;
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

   public String getClientInfo(String name) throws RemoteException, SQLException {
      try {
         // name is sent as the only argument, and the server's value for it, or null, comes back
         // cast to String.
         Object result = this.ref.invoke(this, $method_getClientInfo_11, new Object[]{name}, 7612933741867164602L);
         return (String)result;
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

   public int getHoldability() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_getHoldability_12, (Object[])null, -1712507797786325877L);
         // Unboxes the returned Integer to int. As with the boolean getters, a null result fails
         // here with NullPointerException.
         return (Integer)result;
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

   public RemoteDatabaseMetaData2 getMetaData() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_getMetaData_13, (Object[])null, -4544095620192581474L);
         // The server must return an object assignable to RemoteDatabaseMetaData2. Any other type
         // fails locally with ClassCastException, after the remote call has already completed.
         return (RemoteDatabaseMetaData2)result;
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

   public int getTransactionIsolation() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_getTransactionIsolation_14, (Object[])null, 7314626621003548119L);
         // Converts the server's Integer result to a primitive int in the same way as
         // getHoldability.
         return (Integer)result;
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

   public Map getTypeMap() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_getTypeMap_15, (Object[])null, 8253671837004124106L);
         // Returns a raw Map without checking key or value types. Wrongly typed entries only show
         // up when the caller reads them.
         return (Map)result;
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
         Object result = this.ref.invoke(this, $method_getWarnings_16, (Object[])null, -5833290953717806512L);
         // SQLWarning is an SQLException subclass, but here it arrives as the normal return value.
         // It is only cast, never thrown, and a connection with no warnings gives null.
         return (SQLWarning)result;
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
         Object result = this.ref.invoke(this, $method_isClosed_17, (Object[])null, -5246290278107809943L);
         // Reports the server side's closed flag. This stub keeps no local closed state, so each
         // call costs a round trip.
         return (Boolean)result;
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

   public boolean isReadOnly() throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_isReadOnly_18, (Object[])null, 5137299548233823251L);
         // Unboxes the server's Boolean and so shares the null behavior of getAutoCommit.
         return (Boolean)result;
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

   public boolean isValid(int timeout) throws RemoteException, SQLException {
      try {
         // timeout is boxed and sent as it is. No range check runs on this side, so a negative
         // value reaches the server unchanged.
         Object result = this.ref.invoke(this, $method_isValid_19, new Object[]{new Integer(timeout)}, 5331367642451940879L);
         return (Boolean)result;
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

   public String nativeSQL(String sql) throws RemoteException, SQLException {
      try {
         // The SQL text goes to the server unchanged and the server's translated text is returned.
         // A null sql is sent as a null argument.
         Object result = this.ref.invoke(this, $method_nativeSQL_20, new Object[]{sql}, -6824163713979106576L);
         return (String)result;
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

   public RemoteCallableStatement prepareCall(String sql) throws RemoteException, SQLException {
      try {
         // Each prepareCall overload uses its own Method field, suffixes 21 to 23, and its own
         // hash, and casts the result to RemoteCallableStatement.
         Object result = this.ref.invoke(this, $method_prepareCall_21, new Object[]{sql}, -3459230208523402793L);
         return (RemoteCallableStatement)result;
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

   public RemoteCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
      try {
         // sql comes first and is followed by the two boxed ints, matching the order of the
         // parameter types in the getMethod lookup for this overload.
         Object result = this.ref.invoke(this, $method_prepareCall_22, new Object[]{sql, new Integer(resultSetType), new Integer(resultSetConcurrency)}, 3981057182451471302L);
         return (RemoteCallableStatement)result;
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

   public RemoteCallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
      try {
         // Adds holdability as the fourth argument. Apart from that it follows the three-parameter
         // prepareCall above.
         Object result = this.ref.invoke(this, $method_prepareCall_23, new Object[]{sql, new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)}, 3358957898520642921L);
         return (RemoteCallableStatement)result;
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

   public RemotePreparedStatement prepareStatement(String sql) throws RemoteException, SQLException {
      try {
         // The single-String overload uses the Method with suffix 24 and sends sql as its only
         // argument.
         Object result = this.ref.invoke(this, $method_prepareStatement_24, new Object[]{sql}, -8436965484555393910L);
         return (RemotePreparedStatement)result;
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

   public RemotePreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_prepareStatement_25, new Object[]{sql, new Integer(autoGeneratedKeys)}, -4422834740876200576L);
         return (RemotePreparedStatement)result;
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

   public RemotePreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws RemoteException, SQLException {
      try {
         // Sends resultSetType and resultSetConcurrency after sql, in the same order as the two
         // Integer.TYPE entries in its lookup.
         Object result = this.ref.invoke(this, $method_prepareStatement_26, new Object[]{sql, new Integer(resultSetType), new Integer(resultSetConcurrency)}, -7568557622810212268L);
         return (RemotePreparedStatement)result;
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

   public RemotePreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws RemoteException, SQLException {
      try {
         // The four-argument form adds holdability after concurrency. Its Method field, suffix 27,
         // differs from the three-argument one only by the extra int.
         Object result = this.ref.invoke(this, $method_prepareStatement_27, new Object[]{sql, new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)}, -672909419451789371L);
         return (RemotePreparedStatement)result;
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

   public RemotePreparedStatement prepareStatement(String sql, int[] columnIndexes) throws RemoteException, SQLException {
      try {
         Object result = this.ref.invoke(this, $method_prepareStatement_28, new Object[]{sql, columnIndexes}, -5911069779497079692L);
         return (RemotePreparedStatement)result;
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

   public RemotePreparedStatement prepareStatement(String sql, String[] columnNames) throws RemoteException, SQLException {
      try {
         // columnNames is sent as one argument and selects the String[] overload through the
         // Method found with [Ljava.lang.String;.
         Object result = this.ref.invoke(this, $method_prepareStatement_29, new Object[]{sql, columnNames}, -1446452883097907848L);
         return (RemotePreparedStatement)result;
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

   public void releaseSavepoint(Savepoint savepoint) throws RemoteException, SQLException {
      try {
         // Sends the given Savepoint as the only argument. Neither null nor the savepoint's origin
         // is checked on this side.
         this.ref.invoke(this, $method_releaseSavepoint_30, new Object[]{savepoint}, -4328378744383552139L);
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

   public void rollback() throws RemoteException, SQLException {
      try {
         // The no-argument rollback and the Savepoint overload below use separate Method fields,
         // suffixes 31 and 32, and separate hashes, so neither call can reach the other's server
         // method.
         this.ref.invoke(this, $method_rollback_31, (Object[])null, -2202008398766919932L);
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

   public void rollback(Savepoint savepoint) throws RemoteException, SQLException {
      try {
         // The savepoint is sent as is, so a Savepoint returned earlier by setSavepoint on this
         // stub can be handed back here unchanged.
         this.ref.invoke(this, $method_rollback_32, new Object[]{savepoint}, -1345747289992819262L);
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

   public void setAutoCommit(boolean autoCommit) throws RemoteException, SQLException {
      try {
         // Maps the boolean to the shared Boolean.TRUE or Boolean.FALSE constant instead of
         // allocating a new object, unlike the int methods, which call new Integer.
         this.ref.invoke(this, $method_setAutoCommit_33, new Object[]{autoCommit ? Boolean.TRUE : Boolean.FALSE}, 7468429141193947426L);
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

   public void setCatalog(String catalog) throws RemoteException, SQLException {
      try {
         // The catalog name, or null, is forwarded as it is. Its validity is checked only by the
         // server.
         this.ref.invoke(this, $method_setCatalog_34, new Object[]{catalog}, 7454138400341496189L);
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

   public void setClientInfo(String name, String value) throws RemoteException, SQLClientInfoException {
      try {
         // Declares SQLClientInfoException instead of SQLException, so the third catch lets only
         // that subtype through. Any other SQLException from the server falls to the last catch
         // and reaches the caller wrapped in UnexpectedException.
         this.ref.invoke(this, $method_setClientInfo_35, new Object[]{name, value}, -5992055211832122485L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (SQLClientInfoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void setClientInfo(Properties properties) throws RemoteException, SQLClientInfoException {
      try {
         // Follows the same exception rule as the (String, String) overload above. The Properties
         // object goes as the only argument.
         this.ref.invoke(this, $method_setClientInfo_36, new Object[]{properties}, 64842416420959099L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (SQLClientInfoException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   public void setHoldability(int holdability) throws RemoteException, SQLException {
      try {
         // holdability is boxed and sent without a range check, so only the server rejects
         // unsupported values.
         this.ref.invoke(this, $method_setHoldability_37, new Object[]{new Integer(holdability)}, 2018939247276257701L);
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

   public void setReadOnly(boolean readOnly) throws RemoteException, SQLException {
      try {
         // Uses the same Boolean constant mapping as setAutoCommit for the read-only flag.
         this.ref.invoke(this, $method_setReadOnly_38, new Object[]{readOnly ? Boolean.TRUE : Boolean.FALSE}, -1100007575909331365L);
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

   public Savepoint setSavepoint() throws RemoteException, SQLException {
      try {
         // The server creates the savepoint. The object returned here is what rollback(Savepoint)
         // and releaseSavepoint later send back as their argument.
         Object result = this.ref.invoke(this, $method_setSavepoint_39, (Object[])null, 5484536948155101283L);
         return (Savepoint)result;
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

   public Savepoint setSavepoint(String name) throws RemoteException, SQLException {
      try {
         // name is sent as the only argument. A null name is passed to the server unchanged.
         Object result = this.ref.invoke(this, $method_setSavepoint_40, new Object[]{name}, -6638184808852481188L);
         return (Savepoint)result;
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

   public void setTransactionIsolation(int level) throws RemoteException, SQLException {
      try {
         // level is boxed and forwarded without a check, so any int, including values that are not
         // isolation constants, reaches the server.
         this.ref.invoke(this, $method_setTransactionIsolation_41, new Object[]{new Integer(level)}, 2075777822015477372L);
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

   public void setTypeMap(Map map) throws RemoteException, SQLException {
      try {
         // The map is sent as is. A null map is passed to the server as a null argument.
         this.ref.invoke(this, $method_setTypeMap_42, new Object[]{map}, 4242770119935652580L);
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
