/*
 * Forwards every column-metadata query made on the client object to a server object over Java RMI.
 * A static initializer runs once per class load: it resolves the reflective Method for each
 * interface operation and caches it in a static field. Each public method then boxes its argument
 * and hands the cached Method, the argument array and a fixed long operation hash to the inherited
 * RemoteRef, which returns the reply for the method to unbox. The RemoteRef is supplied at
 * construction and is the only per-instance state. Every method sorts exceptions the same way:
 * runtime, remote and SQL exceptions pass through, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;

/**
 * Client-side RMI stub for the remote interface RemoteResultSetMetaData. Every call is sent through the inherited
 * RemoteRef; none of the work runs locally. The stub must stay final, and it must match the
 * server's interface method for method, because the server looks up each call by its hash.
 */
public final class RMIResultSetMetaDataServer_Stub
    extends RemoteStub implements RemoteResultSetMetaData, Remote {
  /**
   * RemoteStub is Serializable through RemoteObject, and stubs reach clients in serialized form.
   * This value must therefore be the same on both ends, or deserialization fails with
   * InvalidClassException.
   */
  private static final long serialVersionUID = 2L;

  /**
   * Cached reflective handles, one per remote operation, each assigned exactly once by the static
   * initializer below. The handle is passed to RemoteRef.invoke to name the operation being
   * called.
   */
  private static Method $method_getCatalogName_0;
  private static Method $method_getColumnClassName_1;
  private static Method $method_getColumnCount_2;
  private static Method $method_getColumnDisplaySize_3;
  private static Method $method_getColumnLabel_4;
  private static Method $method_getColumnName_5;
  private static Method $method_getColumnType_6;
  private static Method $method_getColumnTypeName_7;
  private static Method $method_getPrecision_8;
  private static Method $method_getScale_9;
  private static Method $method_getSchemaName_10;
  private static Method $method_getTableName_11;
  private static Method $method_isAutoIncrement_12;
  private static Method $method_isCaseSensitive_13;
  private static Method $method_isCurrency_14;
  private static Method $method_isDefinitelyWritable_15;
  private static Method $method_isNullable_16;
  private static Method $method_isReadOnly_17;
  private static Method $method_isSearchable_18;
  private static Method $method_isSigned_19;
  private static Method $method_isWrapperFor_20;
  private static Method $method_isWritable_21;
  private static Method $method_unwrap_22;
  /**
   * Lazily cached Class for the remote interface. The first lookup in the static initializer loads
   * it through loadClass, and every later lookup reuses it; being static, it is shared by all
   * instances.
   */
  static Class remoteResultSetMetaDataClass;
  /**
   * Cached java.lang.Class, the single parameter type of isWrapperFor and unwrap. It is loaded the
   * first time either of those lookups runs.
   */
  static Class classClass;

  static {
    // Errors thrown by loadClass are not caught here. The JVM rethrows an Error from a static
    // initializer as it is, so a missing class surfaces as NoClassDefFoundError on first use of
    // the stub.
    try {
      // Integer.TYPE is the primitive int class, so this finds getCatalogName(int) and not an
      // overload taking Integer. getMethod sees only public methods, which all interface methods
      // are.
      $method_getCatalogName_0 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getCatalogName", new Class[] {
          Integer.TYPE
      });
      $method_getColumnClassName_1 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getColumnClassName", new Class[] {
          Integer.TYPE
      });
      // getColumnCount takes no arguments, so an empty parameter-type array is used, and it
      // matches only the no-argument form.
      $method_getColumnCount_2 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getColumnCount", new Class[] {});
      $method_getColumnDisplaySize_3 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getColumnDisplaySize", new Class[] {
          Integer.TYPE
      });
      $method_getColumnLabel_4 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getColumnLabel", new Class[] {
          Integer.TYPE
      });
      $method_getColumnName_5 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getColumnName", new Class[] {
          Integer.TYPE
      });
      $method_getColumnType_6 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getColumnType", new Class[] {
          Integer.TYPE
      });
      $method_getColumnTypeName_7 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getColumnTypeName", new Class[] {
          Integer.TYPE
      });
      $method_getPrecision_8 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getPrecision", new Class[] {
          Integer.TYPE
      });
      $method_getScale_9 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getScale", new Class[] {
          Integer.TYPE
      });
      $method_getSchemaName_10 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getSchemaName", new Class[] {
          Integer.TYPE
      });
      $method_getTableName_11 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("getTableName", new Class[] {
          Integer.TYPE
      });
      $method_isAutoIncrement_12 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isAutoIncrement", new Class[] {
          Integer.TYPE
      });
      $method_isCaseSensitive_13 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isCaseSensitive", new Class[] {
          Integer.TYPE
      });
      $method_isCurrency_14 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isCurrency", new Class[] {
          Integer.TYPE
      });
      $method_isDefinitelyWritable_15 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isDefinitelyWritable", new Class[] {
          Integer.TYPE
      });
      $method_isNullable_16 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isNullable", new Class[] {
          Integer.TYPE
      });
      $method_isReadOnly_17 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isReadOnly", new Class[] {
          Integer.TYPE
      });
      $method_isSearchable_18 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isSearchable", new Class[] {
          Integer.TYPE
      });
      $method_isSigned_19 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isSigned", new Class[] {
          Integer.TYPE
      });
      // isWrapperFor and unwrap take a Class, so their lookups use the cached classClass instead
      // of Integer.TYPE. A wrong parameter type here would raise NoSuchMethodException and fail
      // class initialization.
      $method_isWrapperFor_20 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isWrapperFor", new Class[] {
          (classClass != null ? classClass : (classClass = loadClass("java.lang.Class")))
      });
      $method_isWritable_21 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("isWritable", new Class[] {
          Integer.TYPE
      });
      $method_unwrap_22 = (remoteResultSetMetaDataClass != null ? remoteResultSetMetaDataClass : (remoteResultSetMetaDataClass = loadClass("com.valsalia.sql.remote.RemoteResultSetMetaData"))).
          getMethod("unwrap", new Class[] {
          (classClass != null ? classClass : (classClass = loadClass("java.lang.Class")))
      });
    }
    catch (NoSuchMethodException e) {
      // If a method is missing from RemoteResultSetMetaData, the checked exception becomes an Error. Class
      // initialization then fails, and the stub cannot be used at all, instead of failing later on
      // its first call.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  /** constructor required by RMI */
  public RMIResultSetMetaDataServer_Stub(RemoteRef ref) {
    // Stores the reference in the inherited protected field ref, which every method below calls
    // through. RMI instantiates stubs of this kind through this exact RemoteRef constructor.
    super(ref);
  }

  // resolves a class by name, rethrowing a missing class as NoClassDefFoundError
  static Class loadClass(String className) {
    try {
      // Class.forName(String) uses the loader that defined this class, so the interface must be
      // visible from the loader that loaded the stub.
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // Converted to an Error so that it can leave the static initializer, which cannot throw a
      // checked exception. Only the message is carried over, not the original exception as cause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The column index is sent exactly as given, with no range check on this side. An out-of-range
   * index is therefore reported by whatever the server throws.
   */
  public String getCatalogName(int column) throws RemoteException, SQLException {
    try {
      // RemoteRef.invoke marshals the argument array, sends it with the cached Method and this
      // operation's hash, blocks until the reply arrives, and returns the unmarshalled result or
      // throws what the remote call threw. The int is boxed because parameters travel as an Object
      // array.
      Object result = ref.invoke(this,
                               $method_getCatalogName_0,
                               new Object[] {
                               new Integer(column)}, -7421621388660141531L);
      // A null reply passes through the String cast unchanged, so callers may receive null.
      return (String) result;
    }
    catch (RuntimeException e) {
      // Unchecked exceptions, whether raised remotely or locally, are rethrown unchanged. Without
      // this clause the final catch would wrap them in UnexpectedException.
      throw e;
    }
    catch (RemoteException e) {
      // RemoteException covers transport and marshalling failures and is declared by the method,
      // so it passes through.
      throw e;
    }
    catch (SQLException e) {
      // Database errors raised by the server object arrive as SQLException and reach the caller
      // unchanged.
      throw e;
    }
    catch (Exception e) {
      // invoke is declared to throw Exception, so any other checked exception is wrapped here.
      // UnexpectedException extends RemoteException, which keeps the method within its throws
      // clause, and the original is kept as the cause. This clause must stay last, because the
      // narrower catches after a broader one would not compile.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same call pattern as getCatalogName. The hash passed below belongs to this operation only and
   * must not be copied into another method.
   */
  public String getColumnClassName(int column) throws RemoteException,
      SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getColumnClassName_1,
                               new Object[] {
                               new Integer(column)}, -1424684790716576187L);
      return (String) result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The only operation without a column argument.
   */
  public int getColumnCount() throws RemoteException, SQLException {
    try {
      // A null array is passed in place of an empty argument list, since there is nothing to
      // marshal.
      Object result = ref.invoke(this,
                               $method_getColumnCount_2,
                               (Object[]) null, -6370006966638310904L);
      // The int comes back boxed as an Integer. A reply of any other type would make this cast
      // throw ClassCastException, which the first catch rethrows unchanged.
      return ( (Integer) result).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Returns an int, so the reply is unboxed from Integer the same way as in getColumnCount.
   */
  public int getColumnDisplaySize(int column) throws RemoteException,
      SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getColumnDisplaySize_3,
                               new Object[] {
                               new Integer(column)}, -2666968656851100813L);
      return ( (Integer) result).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Returns the server's label string; like the other String methods, a null reply reaches the
   * caller as null.
   */
  public String getColumnLabel(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getColumnLabel_4,
                               new Object[] {
                               new Integer(column)}, -2438285296752678072L);
      return (String) result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Returns the server's column name for the given index, with the same exception sorting as the
   * other methods.
   */
  public String getColumnName(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getColumnName_5,
                               new Object[] {
                               new Integer(column)}, 4167619653326031468L);
      return (String) result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The int result is whatever code the server object computes for the column; it is not checked
   * or translated on this side.
   */
  public int getColumnType(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getColumnType_6,
                               new Object[] {
                               new Integer(column)}, 5838639830452900407L);
      return ( (Integer) result).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public String getColumnTypeName(int column) throws RemoteException,
      SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getColumnTypeName_7,
                               new Object[] {
                               new Integer(column)}, -5460183809293280128L);
      return (String) result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer reply unboxed to int; the cast type must match the interface's declared return type or
   * every call fails.
   */
  public int getPrecision(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getPrecision_8,
                               new Object[] {
                               new Integer(column)}, -7297718811589347947L);
      return ( (Integer) result).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same shape as getPrecision, but with its own cached Method and hash.
   */
  public int getScale(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getScale_9,
                               new Object[] {
                               new Integer(column)}, 8017239832357598987L);
      return ( (Integer) result).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * String reply, passed through without conversion.
   */
  public String getSchemaName(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getSchemaName_10,
                               new Object[] {
                               new Integer(column)}, 7821628873409838572L);
      return (String) result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * String reply, passed through without conversion; a wrong index is reported only by the server.
   */
  public String getTableName(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_getTableName_11,
                               new Object[] {
                               new Integer(column)}, 4628811625365918511L);
      return (String) result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The boolean result travels boxed as a Boolean and is unboxed below.
   */
  public boolean isAutoIncrement(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isAutoIncrement_12,
                               new Object[] {
                               new Integer(column)}, 1081405253328219113L);
      // If the reply were not a Boolean, this cast would throw ClassCastException, which the
      // RuntimeException clause passes on unchanged.
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean query with the same call and exception pattern as isAutoIncrement.
   */
  public boolean isCaseSensitive(int column) throws RemoteException,
      SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isCaseSensitive_13,
                               new Object[] {
                               new Integer(column)}, -546434424282221519L);
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean query; the column index is boxed into a one-element argument array.
   */
  public boolean isCurrency(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isCurrency_14,
                               new Object[] {
                               new Integer(column)}, 7750780638462084448L);
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean query; the hash below identifies this operation to the server and must stay tied to
   * this Method.
   */
  public boolean isDefinitelyWritable(int column) throws RemoteException,
      SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isDefinitelyWritable_15,
                               new Object[] {
                               new Integer(column)}, 6729685288018200870L);
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Unlike the other is methods, this returns an int, so the reply is unboxed from Integer. A
   * Boolean cast here would fail with ClassCastException on every call.
   */
  public int isNullable(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isNullable_16,
                               new Object[] {
                               new Integer(column)}, 5192651206542672468L);
      return ( (Integer) result).intValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean query with the same call and exception pattern as the others.
   */
  public boolean isReadOnly(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isReadOnly_17,
                               new Object[] {
                               new Integer(column)}, -4832089581142313453L);
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean query; failures on the server surface as SQLException or RemoteException.
   */
  public boolean isSearchable(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isSearchable_18,
                               new Object[] {
                               new Integer(column)}, 8143088631341987395L);
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean query, unboxed from the Boolean the server sends back.
   */
  public boolean isSigned(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isSigned_19,
                               new Object[] {
                               new Integer(column)}, -5453777391334275801L);
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The Class argument is placed in the array as it is, with no boxing. Class is Serializable, so
   * it is marshalled by value and must be loadable on the server side.
   */
  public boolean isWrapperFor(Class iface) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isWrapperFor_20,
                               new Object[] {
                               iface}, -1890173116953419838L);
      // Boolean reply unboxed; the server decides the answer, as nothing is checked locally.
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean query with the same call and exception pattern as isWrapperFor, but taking an int
   * column.
   */
  public boolean isWritable(int column) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_isWritable_21,
                               new Object[] {
                               new Integer(column)}, -3215626546319791821L);
      return ( (Boolean) result).booleanValue();
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The reply is returned without a cast, so its runtime type is whatever the server sent back.
   * RMI can return it only if it is Serializable or an exported remote object.
   */
  public Object unwrap(Class iface) throws RemoteException, SQLException {
    try {
      Object result = ref.invoke(this,
                               $method_unwrap_22,
                               new Object[] {
                               iface}, 42716222318622586L);
      return result;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (SQLException e) {
      throw e;
    }
    catch (Exception e) {
      // Last catch, as in every method: it wraps any other checked exception so that the method's
      // declared throws clause always holds.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
