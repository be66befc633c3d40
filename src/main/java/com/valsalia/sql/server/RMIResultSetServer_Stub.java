/*
 * Forwards each RemoteResultSet2 call from the client to the server over Java RMI. Every interface
 * method is handled the same way: box any primitive arguments into an Object array, pass that
 * array with a cached Method and a per-method hash to RemoteRef.invoke, then cast or unbox the
 * reply to the declared return type. The cached Method objects and Class objects are static,
 * resolved once in the static initializer, and read by every stub instance, so class
 * initialization must succeed before any call can be made. Failures come back in a fixed order:
 * unchecked exceptions and declared checked exceptions are rethrown unchanged, and any other
 * checked exception is wrapped in UnexpectedException.
 */
package com.valsalia.sql.server;

import com.valsalia.sql.remote.RemoteResultSetMetaData;
import com.valsalia.sql.remote.RemoteResultSet2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Client-side proxy for the remote result set interface RemoteResultSet2. Every call is forwarded through the
 * RemoteRef inherited from RemoteStub. The stub holds no row or cursor state of its own, so all
 * cursor position, warnings and update buffers live on the server side.
 */
public final class RMIResultSetServer_Stub extends RemoteStub implements RemoteResultSet2, Remote {
    /**
     * RemoteStub is Serializable, and stubs travel to clients by serialization, so this value has
     * to match on both ends or deserializing a stub fails with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    /**
     * Reflective handle for absolute(int), assigned once in the static initializer and passed to
     * RemoteRef.invoke as the identity of the call; none of these Method fields is written
     * anywhere else in the class.
     */
    private static Method absoluteMethod;
    /**
     * Zero-argument lookups like this one are matched with an empty parameter array, so an
     * overload that takes arguments would not be picked up.
     */
    private static Method afterLastMethod;
    private static Method beforeFirstMethod;
    private static Method cancelRowUpdatesMethod;
    private static Method clearWarningsMethod;
    private static Method closeMethod;
    private static Method deleteRowMethod;
    private static Method findColumnMethod;
    private static Method firstMethod;
    private static Method getArrayMethod;
    private static Method getAsciiStreamMethod;
    private static Method getBigDecimalMethod;
    /**
     * Kept apart from getBigDecimalMethod because it names the (int, int) overload;
     * getBigDecimal(int, int) must use this handle and not the single-int one, or the server would
     * be asked for the wrong overload.
     */
    private static Method getBigDecimalScaleMethod;
    private static Method getBinaryStreamMethod;
    private static Method getBlobMethod;
    private static Method getBooleanMethod;
    private static Method getByteMethod;
    private static Method getBytesMethod;
    private static Method getCharacterStreamMethod;
    private static Method getClobMethod;
    private static Method getConcurrencyMethod;
    private static Method getCurrentRowMethod;
    private static Method getCursorNameMethod;
    private static Method getDateMethod;
    /**
     * Names the getDate(int, Calendar) overload, separate from getDateMethod, which takes only the
     * column index.
     */
    private static Method getDateCalendarMethod;
    private static Method getDoubleMethod;
    private static Method getFetchDirectionMethod;
    private static Method getFetchSizeMethod;
    private static Method getFloatMethod;
    private static Method getHoldabilityMethod;
    private static Method getIntMethod;
    private static Method getLongMethod;
    private static Method getMetaDataMethod;
    private static Method getNClobMethod;
    private static Method getObjectMethod;
    /**
     * Names getObject(int, Map); the Map parameter type is resolved through classMap during
     * initialization.
     */
    private static Method getObjectMapMethod;
    /**
     * Names getObject(Object, int), with the Object parameter first; the order of parameter types
     * in its lookup matches the order of arguments the proxy method sends.
     */
    private static Method getObjectByTypeMethod;
    private static Method getRefMethod;
    private static Method getRowMethod;
    /**
     * Names getRows(int, int), the only lookup here that fetches a block of rows rather than one
     * value from the current row.
     */
    private static Method getRowsMethod;
    private static Method getShortMethod;
    private static Method getStringMethod;
    private static Method getTimeMethod;
    /**
     * Names getTime(int, Calendar); it shares the cached classCalendar with the other two calendar
     * overloads.
     */
    private static Method getTimeCalendarMethod;
    private static Method getTimestampMethod;
    /**
     * Names getTimestamp(int, Calendar), the third lookup that resolves its second parameter
     * through classCalendar.
     */
    private static Method getTimestampCalendarMethod;
    private static Method getTypeMethod;
    private static Method getURLMethod;
    private static Method getWarningsMethod;
    private static Method insertRowMethod;
    private static Method isAfterLastMethod;
    private static Method isBeforeFirstMethod;
    private static Method isClosedMethod;
    private static Method isFirstMethod;
    private static Method isLastMethod;
    private static Method lastMethod;
    private static Method moveToCurrentRowMethod;
    private static Method moveToInsertRowMethod;
    private static Method nextMethod;
    private static Method previousMethod;
    /**
     * Handle for the remote readObject(ObjectInputStream) declared on RemoteResultSet2; it is
     * invoked like any other remote method and plays no part in how this stub is itself
     * serialized.
     */
    private static Method readObjectMethod;
    private static Method refreshRowMethod;
    private static Method relativeMethod;
    private static Method rowDeletedMethod;
    private static Method rowInsertedMethod;
    private static Method rowUpdatedMethod;
    private static Method setFetchDirectionMethod;
    private static Method setFetchSizeMethod;
    private static Method updateArrayMethod;
    private static Method updateAsciiStreamMethod;
    private static Method updateBigDecimalMethod;
    private static Method updateBinaryStreamMethod;
    private static Method updateBlobMethod;
    private static Method updateBooleanMethod;
    private static Method updateByteMethod;
    private static Method updateBytesMethod;
    private static Method updateCharacterStreamMethod;
    private static Method updateClobMethod;
    private static Method updateDateMethod;
    private static Method updateDoubleMethod;
    private static Method updateFloatMethod;
    private static Method updateIntMethod;
    private static Method updateLongMethod;
    private static Method updateNullMethod;
    private static Method updateObjectMethod;
    /**
     * Names updateObject(int, Object, int), the three-parameter overload, distinct from
     * updateObjectMethod, which takes two parameters.
     */
    private static Method updateObjectScaleMethod;
    private static Method updateRefMethod;
    private static Method updateRowMethod;
    private static Method updateShortMethod;
    private static Method updateStringMethod;
    private static Method updateTimeMethod;
    private static Method updateTimestampMethod;
    private static Method wasNullMethod;
    /**
     * Handle for the remote writeObject(ObjectOutputStream); like readObjectMethod it is an
     * ordinary remote call and not a serialization hook of this class.
     */
    private static Method writeObjectMethod;
    /**
     * Class objects cached by the static initializer, filled on first use through classForName.
     * This field holds the interface RemoteResultSet2.
     */
    static Class classRemoteResultSet2;
    /**
     * Cached Class for String, filled by whichever lookup first needs it (findColumn) and reused
     * by the updateString lookup.
     */
    static Class classString;
    /**
     * Cached Class for Calendar; the getDate lookup fills it and the getTime and getTimestamp
     * calendar lookups reuse it.
     */
    static Class classCalendar;
    /**
     * Cached Class for Map, needed only by the getObject(int, Map) lookup.
     */
    static Class classMap;
    /**
     * Cached Class for Object, first filled by the getObject(Object, int) lookup and reused by
     * both updateObject lookups.
     */
    static Class classObject;
    /**
     * Cached Class for ObjectInputStream, used only to resolve the remote readObject signature.
     */
    static Class classObjectInputStream;
    /**
     * Cached Class for java.sql.Array, used only by the updateArray lookup.
     */
    static Class classArray;
    /**
     * Array classes are looked up by their JVM descriptor names, "[B" for byte[] and "[C" for
     * char[]. These are the descriptors the stream-style update signatures in RemoteResultSet2 declare.
     */
    static Class byteArrayClass;
    /**
     * Cached Class for BigDecimal, used by the updateBigDecimal lookup; the getBigDecimal lookups
     * need no such field because their parameters are primitive ints.
     */
    static Class classBigDecimal;
    /**
     * Cached Class for Blob, used only by the updateBlob lookup.
     */
    static Class classBlob;
    /**
     * Filled once by the updateCharacterStream lookup, the only lookup that takes char[].
     */
    static Class charArrayClass;
    /**
     * Cached Class for Clob, used only by the updateClob lookup.
     */
    static Class classClob;
    /**
     * Cached Class for java.sql.Date, used by updateDate; java.sql.Date and not java.util.Date is
     * required for the signature to match.
     */
    static Class classDate;
    /**
     * Cached Class for java.sql.Ref, used only by the updateRef lookup.
     */
    static Class classRef;
    /**
     * Cached Class for java.sql.Time, used only by the updateTime lookup.
     */
    static Class classTime;
    /**
     * Cached Class for java.sql.Timestamp, used only by the updateTimestamp lookup.
     */
    static Class classTimestamp;
    /**
     * Cached Class for ObjectOutputStream, used only to resolve the remote writeObject signature.
     */
    static Class classObjectOutputStream;

    static {
        // Every lookup must name a signature that exists on RemoteResultSet2 with exactly these parameter types.
        // A mismatch throws NoSuchMethodException, which makes the whole class fail to initialize.
        try {
            // The ternary loads RemoteResultSet2 through classForName only while the cached field
            // is still null; this first lookup fills it, and every later lookup reuses it.
            // Integer.TYPE is the Class of primitive int, so this matches absolute(int) and would
            // not match absolute(Integer).
            absoluteMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("absolute", Integer.TYPE);
            // An empty Class array asks getMethod for the no-argument overload of afterLast.
            afterLastMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("afterLast", new Class[0]);
            beforeFirstMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("beforeFirst", new Class[0]);
            cancelRowUpdatesMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("cancelRowUpdates", new Class[0]);
            clearWarningsMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("clearWarnings", new Class[0]);
            closeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("close", new Class[0]);
            deleteRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("deleteRow", new Class[0]);
            // First lookup with a reference-type parameter: classString is still null here, so
            // String is loaded and cached, and updateString later reuses it.
            findColumnMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("findColumn", classString != null ? classString
                    : (classString = RMIResultSetServer_Stub.classForName("java.lang.String")));
            firstMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("first", new Class[0]);
            getArrayMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getArray", Integer.TYPE);
            getAsciiStreamMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getAsciiStream", Integer.TYPE);
            getBigDecimalMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getBigDecimal", Integer.TYPE);
            // Passing Integer.TYPE twice selects getBigDecimal(int, int); with only one
            // Integer.TYPE the same name would resolve to the overload already held in
            // getBigDecimalMethod.
            getBigDecimalScaleMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getBigDecimal", Integer.TYPE, Integer.TYPE);
            getBinaryStreamMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getBinaryStream", Integer.TYPE);
            getBlobMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getBlob", Integer.TYPE);
            getBooleanMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getBoolean", Integer.TYPE);
            getByteMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getByte", Integer.TYPE);
            getBytesMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getBytes", Integer.TYPE);
            getCharacterStreamMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getCharacterStream", Integer.TYPE);
            getClobMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getClob", Integer.TYPE);
            getConcurrencyMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getConcurrency", new Class[0]);
            getCurrentRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getCurrentRow", new Class[0]);
            getCursorNameMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getCursorName", new Class[0]);
            getDateMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getDate", Integer.TYPE);
            // classCalendar is loaded here on first use; the getTime and getTimestamp calendar
            // lookups further down find it already set.
            getDateCalendarMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getDate", Integer.TYPE, classCalendar != null ? classCalendar
                    : (classCalendar = RMIResultSetServer_Stub.classForName("java.util.Calendar")));
            getDoubleMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getDouble", Integer.TYPE);
            getFetchDirectionMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getFetchDirection", new Class[0]);
            getFetchSizeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getFetchSize", new Class[0]);
            getFloatMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getFloat", Integer.TYPE);
            getHoldabilityMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getHoldability", new Class[0]);
            getIntMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getInt", Integer.TYPE);
            getLongMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getLong", Integer.TYPE);
            getMetaDataMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getMetaData", new Class[0]);
            getNClobMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getNClob", Integer.TYPE);
            getObjectMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getObject", Integer.TYPE);
            // The (int, Map) signature is resolved with Map loaded here through classForName; the
            // single-int getObject overload just above needs no cached class.
            getObjectMapMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getObject", Integer.TYPE, classMap != null ? classMap
                    : (classMap = RMIResultSetServer_Stub.classForName("java.util.Map")));
            // The parameter types are listed Object first, then int; swapping them would make
            // getMethod throw NoSuchMethodException and stop class initialization.
            getObjectByTypeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getObject", classObject != null ? classObject
                    : (classObject = RMIResultSetServer_Stub.classForName("java.lang.Object")), Integer.TYPE);
            getRefMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getRef", Integer.TYPE);
            getRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getRow", new Class[0]);
            // Both parameters of getRows are primitive ints, so no Class needs to be cached for
            // this lookup.
            getRowsMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getRows", Integer.TYPE, Integer.TYPE);
            getShortMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getShort", Integer.TYPE);
            getStringMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getString", Integer.TYPE);
            getTimeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getTime", Integer.TYPE);
            // Reuses the classCalendar that the getDate(int, Calendar) lookup has already set.
            getTimeCalendarMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getTime", Integer.TYPE, classCalendar != null ? classCalendar
                    : (classCalendar = RMIResultSetServer_Stub.classForName("java.util.Calendar")));
            getTimestampMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getTimestamp", Integer.TYPE);
            // Third and last use of classCalendar, again reusing the value cached by the getDate
            // lookup.
            getTimestampCalendarMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getTimestamp", Integer.TYPE, classCalendar != null ? classCalendar
                    : (classCalendar = RMIResultSetServer_Stub.classForName("java.util.Calendar")));
            getTypeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getType", new Class[0]);
            getURLMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getURL", Integer.TYPE);
            getWarningsMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("getWarnings", new Class[0]);
            insertRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("insertRow", new Class[0]);
            isAfterLastMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("isAfterLast", new Class[0]);
            isBeforeFirstMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("isBeforeFirst", new Class[0]);
            isClosedMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("isClosed", new Class[0]);
            isFirstMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("isFirst", new Class[0]);
            isLastMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("isLast", new Class[0]);
            lastMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("last", new Class[0]);
            moveToCurrentRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("moveToCurrentRow", new Class[0]);
            moveToInsertRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("moveToInsertRow", new Class[0]);
            nextMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("next", new Class[0]);
            previousMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("previous", new Class[0]);
            // readObject and writeObject are looked up on RemoteResultSet2 as ordinary remote methods. They are
            // not the serialization hooks of this stub class itself.
            readObjectMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("readObject", classObjectInputStream != null ? classObjectInputStream
                    : (classObjectInputStream = RMIResultSetServer_Stub.classForName("java.io.ObjectInputStream")));
            refreshRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("refreshRow", new Class[0]);
            // relative takes a primitive int, so Integer.TYPE is the only parameter type needed.
            relativeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("relative", Integer.TYPE);
            rowDeletedMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("rowDeleted", new Class[0]);
            rowInsertedMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("rowInserted", new Class[0]);
            rowUpdatedMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("rowUpdated", new Class[0]);
            setFetchDirectionMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("setFetchDirection", Integer.TYPE);
            setFetchSizeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("setFetchSize", Integer.TYPE);
            // classArray is loaded here and used by no other lookup.
            updateArrayMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateArray", Integer.TYPE, classArray != null ? classArray
                    : (classArray = RMIResultSetServer_Stub.classForName("java.sql.Array")));
            // The "[B" descriptor is resolved here on first use; updateBinaryStream and
            // updateBytes below reuse the cached byteArrayClass.
            updateAsciiStreamMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateAsciiStream", Integer.TYPE, byteArrayClass != null ? byteArrayClass
                    : (byteArrayClass = RMIResultSetServer_Stub.classForName("[B")));
            // BigDecimal is resolved here by name; the lookup fails unless RemoteResultSet2
            // declares this parameter as exactly BigDecimal.
            updateBigDecimalMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateBigDecimal", Integer.TYPE, classBigDecimal != null ? classBigDecimal
                    : (classBigDecimal = RMIResultSetServer_Stub.classForName("java.math.BigDecimal")));
            // byteArrayClass is already set by the updateAsciiStream lookup, so this lookup does
            // not call classForName again.
            updateBinaryStreamMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateBinaryStream", Integer.TYPE, byteArrayClass != null ? byteArrayClass
                    : (byteArrayClass = RMIResultSetServer_Stub.classForName("[B")));
            updateBlobMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateBlob", Integer.TYPE, classBlob != null ? classBlob
                    : (classBlob = RMIResultSetServer_Stub.classForName("java.sql.Blob")));
            // Boolean.TYPE is primitive boolean, matching updateBoolean(int, boolean) and not a
            // Boolean-object overload.
            updateBooleanMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateBoolean", Integer.TYPE, Boolean.TYPE);
            // Byte.TYPE selects the primitive byte parameter of updateByte.
            updateByteMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateByte", Integer.TYPE, Byte.TYPE);
            // Third user of byteArrayClass, after updateAsciiStream and updateBinaryStream.
            updateBytesMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateBytes", Integer.TYPE, byteArrayClass != null ? byteArrayClass
                    : (byteArrayClass = RMIResultSetServer_Stub.classForName("[B")));
            // The "[C" descriptor is resolved on first use here, and no other lookup needs char[].
            updateCharacterStreamMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateCharacterStream", Integer.TYPE, charArrayClass != null ? charArrayClass
                    : (charArrayClass = RMIResultSetServer_Stub.classForName("[C")));
            updateClobMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateClob", Integer.TYPE, classClob != null ? classClob
                    : (classClob = RMIResultSetServer_Stub.classForName("java.sql.Clob")));
            // The java.sql.Date class is loaded by name here, and the resolved signature must
            // match updateDate's parameter exactly.
            updateDateMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateDate", Integer.TYPE, classDate != null ? classDate
                    : (classDate = RMIResultSetServer_Stub.classForName("java.sql.Date")));
            // Double.TYPE and Float.TYPE in the next lookup are the primitive classes, matching
            // the primitive parameters of the proxy methods.
            updateDoubleMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateDouble", Integer.TYPE, Double.TYPE);
            updateFloatMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateFloat", Integer.TYPE, Float.TYPE);
            updateIntMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateInt", Integer.TYPE, Integer.TYPE);
            // Long.TYPE matches the primitive long parameter of updateLong.
            updateLongMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateLong", Integer.TYPE, Long.TYPE);
            // updateNull takes only the column index, so a single Integer.TYPE is enough.
            updateNullMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateNull", Integer.TYPE);
            // classObject was already filled by the getObject(Object, int) lookup, so it is reused
            // here.
            updateObjectMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateObject", Integer.TYPE, classObject != null ? classObject
                    : (classObject = RMIResultSetServer_Stub.classForName("java.lang.Object")));
            // Three parameter types, int then Object then int, select the scale overload of
            // updateObject.
            updateObjectScaleMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateObject", Integer.TYPE, classObject != null ? classObject
                    : (classObject = RMIResultSetServer_Stub.classForName("java.lang.Object")), Integer.TYPE);
            updateRefMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateRef", Integer.TYPE, classRef != null ? classRef
                    : (classRef = RMIResultSetServer_Stub.classForName("java.sql.Ref")));
            updateRowMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateRow", new Class[0]);
            // Short.TYPE matches the primitive short parameter of updateShort.
            updateShortMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateShort", Integer.TYPE, Short.TYPE);
            // Reuses the classString cached by the findColumn lookup.
            updateStringMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateString", Integer.TYPE, classString != null ? classString
                    : (classString = RMIResultSetServer_Stub.classForName("java.lang.String")));
            updateTimeMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateTime", Integer.TYPE, classTime != null ? classTime
                    : (classTime = RMIResultSetServer_Stub.classForName("java.sql.Time")));
            updateTimestampMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("updateTimestamp", Integer.TYPE, classTimestamp != null ? classTimestamp
                    : (classTimestamp = RMIResultSetServer_Stub.classForName("java.sql.Timestamp")));
            wasNullMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("wasNull", new Class[0]);
            // Last lookup; ObjectOutputStream is loaded here for the remote writeObject signature.
            writeObjectMethod = (classRemoteResultSet2 != null ? classRemoteResultSet2
                    : (classRemoteResultSet2 = RMIResultSetServer_Stub.classForName("com.valsalia.sql.remote.RemoteResultSet2")))
                    .getMethod("writeObject", classObjectOutputStream != null ? classObjectOutputStream
                    : (classObjectOutputStream = RMIResultSetServer_Stub.classForName("java.io.ObjectOutputStream")));
        }
        catch (NoSuchMethodException e) {
            // NoSuchMethodError is an Error, so it leaves the static initializer as it is rather
            // than being wrapped; the class is then left in an erroneous state, and later attempts
            // to use it throw NoClassDefFoundError. The message is fixed, so the signature that
            // failed has to be found by comparing each lookup with RemoteResultSet2.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * The RemoteRef given here is stored by RemoteStub in the inherited ref field, and every proxy
     * method calls invoke on it; the stub itself adds no fields.
     */
    public RMIResultSetServer_Stub(RemoteRef remoteRef) {
        super(remoteRef);
    }

    /**
     * Asks the server to move its cursor to the given row and returns the server's answer. The int
     * is boxed into a one-element array, and the reply comes back as a Boolean that is unboxed on
     * return, so a null reply throws NullPointerException inside the try.
     */
    @Override
    public boolean absolute(int row) throws RemoteException, SQLException {
        try {
            // The long passed last is the method hash that RemoteRef.invoke takes together with
            // the Method; it is tied to the absolute(int) signature and has to stay in step with
            // what the server side expects for that signature.
            Object object = this.ref.invoke(this, absoluteMethod, new Object[]{new Integer(row)}, -3173858350881720178L);
            return (Boolean)object;
        }
        catch (RuntimeException e) {
            // RuntimeException is caught before anything else, so unchecked failures, including a
            // ClassCastException or NullPointerException from the unboxing above, reach the caller
            // unchanged instead of falling into the Exception branch.
            throw e;
        }
        catch (RemoteException e) {
            // Transport and marshalling failures that invoke reports as RemoteException are
            // rethrown under that declared type.
            throw e;
        }
        catch (SQLException e) {
            // An SQLException raised by the server-side result set is delivered back through
            // invoke and rethrown here as the declared SQLException.
            throw e;
        }
        catch (Exception e) {
            // Only a checked exception outside the throws clause reaches this branch. Wrapping it
            // in UnexpectedException, itself a RemoteException, keeps the method within its
            // declared exceptions, and the original is kept as the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Moves the server cursor past the last row. No arguments are sent, and the value invoke
     * returns for a void method is ignored.
     */
    @Override
    public void afterLast() throws RemoteException, SQLException {
        try {
            // A null argument array stands for a method with no parameters; the no-argument proxy
            // methods in this class all pass null here.
            this.ref.invoke(this, afterLastMethod, null, 4183173046537121416L);
            return;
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
     * Moves the server cursor before the first row with one round trip. The same four-branch
     * exception handling as absolute applies.
     */
    @Override
    public void beforeFirst() throws RemoteException, SQLException {
        try {
            // The reply is discarded; success is signalled only by invoke returning without an
            // exception.
            this.ref.invoke(this, beforeFirstMethod, null, -4266907194736672007L);
            return;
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
     * Discards pending column updates on the server's current row. The stub holds no copy of those
     * updates, so nothing local needs resetting.
     */
    @Override
    public void cancelRowUpdates() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, cancelRowUpdatesMethod, null, 8410572689345169480L);
            return;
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
     * Loads a class by name for the static initializer and turns the checked
     * ClassNotFoundException into NoClassDefFoundError, an Error that can be thrown from inside
     * the field-assigning expressions there. The message of the original exception is kept, but
     * the exception itself is not attached as a cause.
     */
    static Class classForName(String string) {
        try {
            // Class.forName with one argument uses the class loader that defined this stub class,
            // so every looked-up type has to be visible to that loader.
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Clears the warning chain held on the server; a later getWarnings goes back to the server
     * rather than reading anything cached here.
     */
    @Override
    public void clearWarnings() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, clearWarningsMethod, null, 2259553930934852316L);
            return;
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
     * Closes the server-side result set. This method changes no field of the stub, so whether the
     * set is closed can be learned only by calling isClosed remotely.
     */
    @Override
    public void close() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, closeMethod, null, -4742752445160157748L);
            return;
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
     * Deletes the server's current row. No row data is sent, so which row is deleted depends
     * entirely on where the server's cursor is.
     */
    @Override
    public void deleteRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, deleteRowMethod, null, -80350771818453604L);
            return;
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
     * Sends the column label as the only argument, and a null label is marshalled as null. The
     * Integer reply is unboxed into the column index, so a null reply would throw
     * NullPointerException, which the RuntimeException branch passes on.
     */
    @Override
    public int findColumn(String string) throws RemoteException, SQLException {
        try {
            // The String is placed in the argument array without any change, so the server sees
            // exactly the label the caller gave.
            Object object = this.ref.invoke(this, findColumnMethod, new Object[]{string}, 2401467750446542928L);
            return (Integer)object;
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
     * Moves the server cursor to the first row and returns its Boolean reply unboxed. As with the
     * other cursor moves, each call costs one network round trip.
     */
    @Override
    public boolean first() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, firstMethod, null, -3163577183480313198L);
            return (Boolean)object;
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
     * Fetches a column as java.sql.Array. The index is boxed, and whatever object the server
     * returns is cast to Array, so a reply of another type fails with ClassCastException.
     */
    @Override
    public Array getArray(int columnIndex) throws RemoteException, SQLException {
        try {
            // The reply has to cross the wire by RMI marshalling, so the server must return an
            // Array that is Serializable or a remote object.
            Object object = this.ref.invoke(this, getArrayMethod, new Object[]{new Integer(columnIndex)}, -7792963042823488397L);
            return (Array)object;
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
     * Returns the column's ASCII content as a byte array rather than as a stream, so the whole
     * value arrives in one reply. A null reply passes through the cast and is returned as null.
     */
    @Override
    public byte[] getAsciiStream(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getAsciiStreamMethod, new Object[]{new Integer(columnIndex)}, 5745746936950447648L);
            return (byte[])object;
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
     * Fetches a column as BigDecimal. The cast lets a null reply through, so a SQL NULL can come
     * back as a Java null without any exception.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getBigDecimalMethod, new Object[]{new Integer(columnIndex)}, -5154625133273116701L);
            return (BigDecimal)object;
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
     * Sends the column index and the scale as two boxed ints in that order, matching the (int,
     * int) parameter types resolved for getBigDecimalScaleMethod.
     */
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws RemoteException, SQLException {
        try {
            // Swapping the two boxed values would still marshal without error, but the server
            // would then read the scale as the column index.
            Object object = this.ref.invoke(this, getBigDecimalScaleMethod, new Object[]{new Integer(columnIndex), new Integer(scale)}, -5626884581796122666L);
            return (BigDecimal)object;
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
     * Returns the binary content of a column as one byte array, fetched in a single call; the
     * caller never gets a stream that is read lazily.
     */
    @Override
    public byte[] getBinaryStream(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getBinaryStreamMethod, new Object[]{new Integer(columnIndex)}, 8666373731518124512L);
            return (byte[])object;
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
     * Fetches a Blob for the column. The object returned must survive RMI marshalling, and the
     * cast checks only that it implements Blob.
     */
    @Override
    public Blob getBlob(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getBlobMethod, new Object[]{new Integer(columnIndex)}, 5574161282095129302L);
            return (Blob)object;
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
     * Returns the column as a primitive boolean. The Boolean reply is unboxed, so the server must
     * not return null; a SQL NULL has to be detected with wasNull.
     */
    @Override
    public boolean getBoolean(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getBooleanMethod, new Object[]{new Integer(columnIndex)}, -4412255921050944242L);
            return (Boolean)object;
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
     * Returns the column as a primitive byte by unboxing the Byte reply; any other wrapper type
     * from the server would throw ClassCastException.
     */
    @Override
    public byte getByte(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getByteMethod, new Object[]{new Integer(columnIndex)}, -1772303693069577240L);
            return (Byte)object;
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
     * Returns the column's raw bytes as delivered by the server; a null reply is returned as null.
     */
    @Override
    public byte[] getBytes(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getBytesMethod, new Object[]{new Integer(columnIndex)}, 8960337841029353676L);
            return (byte[])object;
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
     * Returns the column's character content as a char array sent in one reply, not as a Reader.
     */
    @Override
    public char[] getCharacterStream(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getCharacterStreamMethod, new Object[]{new Integer(columnIndex)}, -4294426777689117515L);
            return (char[])object;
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
     * Fetches a Clob for the column, cast from the reply; a non-Clob reply fails with
     * ClassCastException.
     */
    @Override
    public Clob getClob(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getClobMethod, new Object[]{new Integer(columnIndex)}, 754673962981092252L);
            return (Clob)object;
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
     * Asks the server for its concurrency mode and unboxes the Integer reply. The stub caches
     * nothing, so each call costs another round trip.
     */
    @Override
    public int getConcurrency() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getConcurrencyMethod, null, 1282812432049197299L);
            return (Integer)object;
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
     * Returns the current row as an Object array delivered in one call. The stub does not check
     * the array's length against the column count; it returns whatever the server sends.
     */
    @Override
    public Object[] getCurrentRow() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getCurrentRowMethod, null, -2337497139966595624L);
            return (Object[])object;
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
     * Returns the server's cursor name as a String; a null reply is returned as null.
     */
    @Override
    public String getCursorName() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getCursorNameMethod, null, 195548195863659069L);
            return (String)object;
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
     * Fetches a java.sql.Date for the column; a null reply passes through the cast unchanged.
     */
    @Override
    public Date getDate(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getDateMethod, new Object[]{new Integer(columnIndex)}, 1190259894752840637L);
            return (Date)object;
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
     * The Calendar is marshalled by value, so any changes the server makes to it are not seen in
     * the caller's instance; only the returned Date carries the result.
     */
    @Override
    public Date getDate(int columnIndex, Calendar calendar) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getDateCalendarMethod, new Object[]{new Integer(columnIndex), calendar}, 3667682814855678794L);
            return (Date)object;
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
     * Returns the column as a primitive double by unboxing the Double reply; a null reply throws
     * NullPointerException through the RuntimeException branch.
     */
    @Override
    public double getDouble(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getDoubleMethod, new Object[]{new Integer(columnIndex)}, 1654380363545533473L);
            return (Double)object;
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
     * Asks the server for its fetch direction and returns the unboxed Integer.
     */
    @Override
    public int getFetchDirection() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getFetchDirectionMethod, null, -3078175118119056800L);
            return (Integer)object;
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
     * Asks the server for its fetch size; setFetchSize below changes the value there, not in this
     * stub.
     */
    @Override
    public int getFetchSize() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getFetchSizeMethod, null, -5194896717524842417L);
            return (Integer)object;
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
     * Returns the column as a primitive float, calling floatValue on the Float reply, which has
     * the same effect as the implicit unboxing used by the other getters.
     */
    @Override
    public float getFloat(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getFloatMethod, new Object[]{new Integer(columnIndex)}, -8219364703771114119L);
            return ((Float)object).floatValue();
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
     * Asks the server for the holdability setting and unboxes the Integer reply.
     */
    @Override
    public int getHoldability() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getHoldabilityMethod, null, -1712507797786325877L);
            return (Integer)object;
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
     * Returns the column as a primitive int. For a column index of 3 the argument array is
     * {Integer 3}, and an Integer reply of, say, 42 comes back as 42.
     */
    @Override
    public int getInt(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getIntMethod, new Object[]{new Integer(columnIndex)}, 5407447468572015483L);
            return (Integer)object;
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
     * Returns the column as a primitive long by unboxing the Long reply; an Integer reply would
     * fail the cast with ClassCastException.
     */
    @Override
    public long getLong(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getLongMethod, new Object[]{new Integer(columnIndex)}, -1629083319047967793L);
            return (Long)object;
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
     * Fetches the column metadata as RemoteResultSetMetaData. The cast checks only that the reply
     * implements that interface.
     */
    @Override
    public RemoteResultSetMetaData getMetaData() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getMetaDataMethod, null, 4851149075635929936L);
            return (RemoteResultSetMetaData)object;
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
     * Fetches an NClob for the column, cast from the reply.
     */
    @Override
    public NClob getNClob(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getNClobMethod, new Object[]{new Integer(columnIndex)}, 8372846175564934594L);
            return (NClob)object;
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
     * Returns whatever object the server sends for the column without any cast, so its runtime
     * type is whatever the server sent.
     */
    @Override
    public Object getObject(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getObjectMethod, new Object[]{new Integer(columnIndex)}, -3758744563710569865L);
            return object;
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
     * Sends the index and the type map; the map and its contents are marshalled by value and so
     * must be Serializable for the call to succeed.
     */
    @Override
    public Object getObject(int columnIndex, Map map) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getObjectMapMethod, new Object[]{new Integer(columnIndex), map}, 7327199046149765838L);
            return object;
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
     * Sends the object argument first and the int second, the same order as the parameter types of
     * getObjectByTypeMethod. The reply is returned as it is, with no cast.
     */
    @Override
    public Object getObject(Object object, int index) throws RemoteException, SQLException {
        try {
            // The local is named object2 because the parameter already uses the name object.
            Object object2 = this.ref.invoke(this, getObjectByTypeMethod, new Object[]{object, new Integer(index)}, 7304833730008552667L);
            return object2;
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
     * Fetches a java.sql.Ref for the column, cast from the reply.
     */
    @Override
    public Ref getRef(int columnIndex) throws RemoteException, SQLException {
        try {
            // The cast is to java.sql.Ref; the inherited field this.ref used for the call is a
            // RemoteRef and is unrelated.
            Object object = this.ref.invoke(this, getRefMethod, new Object[]{new Integer(columnIndex)}, 9110741791615466032L);
            return (Ref)object;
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
     * Asks the server for the current row number and unboxes the Integer reply.
     */
    @Override
    public int getRow() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getRowMethod, null, 4602555250045239662L);
            return (Integer)object;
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
     * Fetches a block of rows in one round trip. The start row and count are boxed in that order,
     * and the reply is cast to a two-level Object array.
     */
    @Override
    public Object[][] getRows(int startRow, int count) throws RemoteException, SQLException {
        try {
            // Fetching through this method costs one call per block, whereas stepping with next
            // and reading each column costs one call per step and per value.
            Object object = this.ref.invoke(this, getRowsMethod, new Object[]{new Integer(startRow), new Integer(count)}, -1891187830321298324L);
            return (Object[][])object;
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
     * Returns the column as a primitive short by unboxing the Short reply.
     */
    @Override
    public short getShort(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getShortMethod, new Object[]{new Integer(columnIndex)}, -1863147783098317618L);
            return (Short)object;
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
     * Returns the column as a String; a null reply is returned as null.
     */
    @Override
    public String getString(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getStringMethod, new Object[]{new Integer(columnIndex)}, -4434556081578011009L);
            return (String)object;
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
     * Fetches a java.sql.Time for the column with no Calendar argument.
     */
    @Override
    public Time getTime(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getTimeMethod, new Object[]{new Integer(columnIndex)}, 528775739811492159L);
            return (Time)object;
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
     * Sends the index and a copy of the Calendar; the server works on its own deserialized
     * Calendar, not on the caller's object.
     */
    @Override
    public Time getTime(int columnIndex, Calendar calendar) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getTimeCalendarMethod, new Object[]{new Integer(columnIndex), calendar}, -1212845872071587933L);
            return (Time)object;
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
     * Fetches a java.sql.Timestamp for the column; a null reply is returned as null.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getTimestampMethod, new Object[]{new Integer(columnIndex)}, 430588490300014049L);
            return (Timestamp)object;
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
     * Calendar overload of getTimestamp, marshalling the Calendar by value alongside the boxed
     * index.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getTimestampCalendarMethod, new Object[]{new Integer(columnIndex), calendar}, 4663340503151994137L);
            return (Timestamp)object;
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
     * Asks the server for the result set type and unboxes the Integer reply.
     */
    @Override
    public int getType() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getTypeMethod, null, -7030183335631564859L);
            return (Integer)object;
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
     * Fetches the column as a java.net.URL; URL is Serializable, so the value arrives as a copy.
     */
    @Override
    public URL getURL(int columnIndex) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getURLMethod, new Object[]{new Integer(columnIndex)}, 6835407063706474871L);
            return (URL)object;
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
     * Returns the server's warning chain. SQLWarning is an exception type and therefore
     * Serializable, so the chain arrives as a copy; later warnings on the server are not added to
     * it.
     */
    @Override
    public SQLWarning getWarnings() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, getWarningsMethod, null, -5833290953717806512L);
            return (SQLWarning)object;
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
     * Asks the server to insert the row it has been building; the column values were sent earlier
     * by the update calls, not by this one.
     */
    @Override
    public void insertRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, insertRowMethod, null, 7277829335834061581L);
            return;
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
     * Asks the server whether its cursor is after the last row and unboxes the Boolean reply.
     */
    @Override
    public boolean isAfterLast() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, isAfterLastMethod, null, 1910746783046267210L);
            return (Boolean)object;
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
     * Asks the server whether its cursor is before the first row and unboxes the Boolean reply.
     */
    @Override
    public boolean isBeforeFirst() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, isBeforeFirstMethod, null, 1855551878793974194L);
            return (Boolean)object;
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
     * Asks the server whether the result set is closed. Calling close on this stub changes nothing
     * locally, so this remote query is the only way to learn the state.
     */
    @Override
    public boolean isClosed() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, isClosedMethod, null, -5246290278107809943L);
            return (Boolean)object;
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
     * Asks the server whether the cursor is on the first row; the Boolean reply is unboxed.
     */
    @Override
    public boolean isFirst() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, isFirstMethod, null, -5802713194924985536L);
            return (Boolean)object;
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
     * Asks the server whether the cursor is on the last row; the Boolean reply is unboxed.
     */
    @Override
    public boolean isLast() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, isLastMethod, null, 1123237944383748132L);
            return (Boolean)object;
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
     * Moves the server cursor to the last row and returns the Boolean reply unboxed.
     */
    @Override
    public boolean last() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, lastMethod, null, 8083948465346624980L);
            return (Boolean)object;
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
     * Moves the server cursor back from the insert row; the call takes no arguments and returns
     * nothing.
     */
    @Override
    public void moveToCurrentRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, moveToCurrentRowMethod, null, -7418848945341088176L);
            return;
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
     * Moves the server cursor to the insert row. The update calls that follow then act on that
     * row, until insertRow or moveToCurrentRow is called.
     */
    @Override
    public void moveToInsertRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, moveToInsertRowMethod, null, -7402346655027176978L);
            return;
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
     * Advances the server cursor one row and returns the unboxed Boolean reply. Each step is a
     * separate network round trip.
     */
    @Override
    public boolean next() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, nextMethod, null, -2079643590015066652L);
            return (Boolean)object;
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
     * Moves the server cursor back one row and returns the unboxed Boolean reply.
     */
    @Override
    public boolean previous() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, previousMethod, null, -3964337990428253818L);
            return (Boolean)object;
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
     * Forwards the stream argument to the remote readObject. Its throws clause differs from the
     * other methods, so the catch list does too: SQLException is not declared, so one reaching
     * here would be wrapped in UnexpectedException.
     */
    @Override
    public void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException, RemoteException {
        try {
            this.ref.invoke(this, readObjectMethod, new Object[]{objectInputStream}, 1074013269982917753L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (IOException e) {
            // RemoteException extends IOException, so transport failures leave through this branch
            // unchanged even though RemoteException has no branch of its own.
            throw e;
        }
        catch (ClassNotFoundException e) {
            // ClassNotFoundException is declared by readObject, so it is rethrown as it is instead
            // of being wrapped.
            throw e;
        }
        catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Asks the server to reload the current row from its source; no row data is passed in either
     * direction.
     */
    @Override
    public void refreshRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, refreshRowMethod, null, 647574118127219891L);
            return;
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
     * Moves the server cursor by a signed offset. The int is boxed with its sign, so -2 is sent as
     * Integer -2, and the Boolean reply is unboxed.
     */
    @Override
    public boolean relative(int rows) throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, relativeMethod, new Object[]{new Integer(rows)}, 1670792183463910613L);
            return (Boolean)object;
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
     * Asks the server whether the current row was deleted and unboxes the Boolean reply.
     */
    @Override
    public boolean rowDeleted() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, rowDeletedMethod, null, -1746184075272037172L);
            return (Boolean)object;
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
     * Asks the server whether the current row was inserted and unboxes the Boolean reply.
     */
    @Override
    public boolean rowInserted() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, rowInsertedMethod, null, -1090541170265943590L);
            return (Boolean)object;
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
     * Asks the server whether the current row was updated and unboxes the Boolean reply.
     */
    @Override
    public boolean rowUpdated() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, rowUpdatedMethod, null, 5899031969563389207L);
            return (Boolean)object;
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
     * Sends the direction value to the server as a boxed int; the stub does not check or remember
     * it.
     */
    @Override
    public void setFetchDirection(int direction) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, setFetchDirectionMethod, new Object[]{new Integer(direction)}, -6479048970646691135L);
            return;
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
     * Sends the fetch size as a boxed int; getFetchSize afterwards reads it back from the server.
     */
    @Override
    public void setFetchSize(int rows) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, setFetchSizeMethod, new Object[]{new Integer(rows)}, -5456843570850740908L);
            return;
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
     * Sends the column index and the Array value; the Array must be marshallable, so it must be
     * Serializable or a remote object.
     */
    @Override
    public void updateArray(int columnIndex, Array array) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateArrayMethod, new Object[]{new Integer(columnIndex), array}, -4759144013855864222L);
            return;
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
     * Sends ASCII content as one byte array rather than a stream, so the whole value is marshalled
     * in this single call.
     */
    @Override
    public void updateAsciiStream(int columnIndex, byte[] bytes) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateAsciiStreamMethod, new Object[]{new Integer(columnIndex), bytes}, 2819013992572128565L);
            return;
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
     * Sends the index and the BigDecimal; a null value is sent as null.
     */
    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal bigDecimal) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateBigDecimalMethod, new Object[]{new Integer(columnIndex), bigDecimal}, -2915180558037962469L);
            return;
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
     * Sends binary content as a single byte array; the whole array is marshalled in this one call.
     */
    @Override
    public void updateBinaryStream(int columnIndex, byte[] bytes) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateBinaryStreamMethod, new Object[]{new Integer(columnIndex), bytes}, -312567386060462651L);
            return;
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
     * Sends the index and the Blob; the Blob instance must be marshallable for invoke to succeed.
     */
    @Override
    public void updateBlob(int columnIndex, Blob blob) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateBlobMethod, new Object[]{new Integer(columnIndex), blob}, -2197363032727580334L);
            return;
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
     * Boxes the index and the flag and sends both to the server.
     */
    @Override
    public void updateBoolean(int columnIndex, boolean value) throws RemoteException, SQLException {
        try {
            // The flag is mapped to the shared Boolean.TRUE or Boolean.FALSE constants instead of
            // allocating a new wrapper.
            this.ref.invoke(this, updateBooleanMethod, new Object[]{new Integer(columnIndex), value ? Boolean.TRUE : Boolean.FALSE}, -1491066047025541766L);
            return;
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
     * Boxes the index and the byte value into Integer and Byte, matching the int and byte
     * parameter types resolved for updateByteMethod.
     */
    @Override
    public void updateByte(int columnIndex, byte value) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateByteMethod, new Object[]{new Integer(columnIndex), new Byte(value)}, 4147376950009482580L);
            return;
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
     * Sends the index and the byte array as they are; an empty array and null are both marshalled
     * without any check here.
     */
    @Override
    public void updateBytes(int columnIndex, byte[] bytes) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateBytesMethod, new Object[]{new Integer(columnIndex), bytes}, -8397651358835382912L);
            return;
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
     * Sends character content as a char array in one call, matching the "[C" parameter type
     * resolved in the static initializer.
     */
    @Override
    public void updateCharacterStream(int columnIndex, char[] chars) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateCharacterStreamMethod, new Object[]{new Integer(columnIndex), chars}, 3974707021968841746L);
            return;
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
     * Sends the index and the Clob; the Clob must be marshallable.
     */
    @Override
    public void updateClob(int columnIndex, Clob clob) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateClobMethod, new Object[]{new Integer(columnIndex), clob}, -7712515038816226942L);
            return;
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
     * Sends the index and a java.sql.Date; a null date is sent as null.
     */
    @Override
    public void updateDate(int columnIndex, Date date) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateDateMethod, new Object[]{new Integer(columnIndex), date}, -8292527189695781074L);
            return;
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
     * Boxes the index and the double into Integer and Double before sending.
     */
    @Override
    public void updateDouble(int columnIndex, double value) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateDoubleMethod, new Object[]{new Integer(columnIndex), new Double(value)}, -1963605231349038814L);
            return;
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
     * Boxes the index and the float into Integer and Float before sending.
     */
    @Override
    public void updateFloat(int columnIndex, float value) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateFloatMethod, new Object[]{new Integer(columnIndex), new Float(value)}, -7550440998708871073L);
            return;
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
     * Sends two boxed ints, the column index first and the value second; for column 2 and value 7
     * the array is {Integer 2, Integer 7}.
     */
    @Override
    public void updateInt(int columnIndex, int value) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateIntMethod, new Object[]{new Integer(columnIndex), new Integer(value)}, -3809636327789335804L);
            return;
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
     * Boxes the index as Integer and the value as Long, matching the (int, long) signature of
     * updateLongMethod.
     */
    @Override
    public void updateLong(int columnIndex, long value) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateLongMethod, new Object[]{new Integer(columnIndex), new Long(value)}, 6470513814544006661L);
            return;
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
     * Sends only the column index; the server sets that column to SQL NULL.
     */
    @Override
    public void updateNull(int columnIndex) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateNullMethod, new Object[]{new Integer(columnIndex)}, -9211537477457621716L);
            return;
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
     * Sends the index and the object unchanged. The object must be marshallable, since it crosses
     * the wire by value unless it is a remote object.
     */
    @Override
    public void updateObject(int columnIndex, Object object) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateObjectMethod, new Object[]{new Integer(columnIndex), object}, -1972106263910670237L);
            return;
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
     * Sends the index, the object and the scale in that order, matching the (int, Object, int)
     * parameter types of updateObjectScaleMethod.
     */
    @Override
    public void updateObject(int columnIndex, Object object, int scale) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateObjectScaleMethod, new Object[]{new Integer(columnIndex), object, new Integer(scale)}, 4366511312942393259L);
            return;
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
     * The parameter named ref hides the inherited RemoteRef field of the same name, which is why
     * the call below must spell out this.ref; without this, the code would try to call invoke on
     * the java.sql.Ref argument.
     */
    @Override
    public void updateRef(int columnIndex, Ref ref) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateRefMethod, new Object[]{new Integer(columnIndex), ref}, 1192477882253224105L);
            return;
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
     * Asks the server to write the pending updates of the current row; the values were sent
     * earlier by the update calls.
     */
    @Override
    public void updateRow() throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateRowMethod, null, -6789840052454440176L);
            return;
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
     * Boxes the index as Integer and the value as Short before sending.
     */
    @Override
    public void updateShort(int columnIndex, short value) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateShortMethod, new Object[]{new Integer(columnIndex), new Short(value)}, 2823046894223059130L);
            return;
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
     * Sends the index and the String; null is marshalled as null.
     */
    @Override
    public void updateString(int columnIndex, String string) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateStringMethod, new Object[]{new Integer(columnIndex), string}, -209160092314606407L);
            return;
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
     * Sends the index and a java.sql.Time, marshalled by value.
     */
    @Override
    public void updateTime(int columnIndex, Time time) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateTimeMethod, new Object[]{new Integer(columnIndex), time}, -7444505484088266897L);
            return;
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
     * Sends the index and a java.sql.Timestamp, marshalled by value.
     */
    @Override
    public void updateTimestamp(int columnIndex, Timestamp timestamp) throws RemoteException, SQLException {
        try {
            this.ref.invoke(this, updateTimestampMethod, new Object[]{new Integer(columnIndex), timestamp}, 6321025984981636624L);
            return;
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
     * Asks the server whether the last value it read was SQL NULL. The stub keeps no record of
     * reads, so the getter and this call must go through the same remote object for the answer to
     * refer to that getter.
     */
    @Override
    public boolean wasNull() throws RemoteException, SQLException {
        try {
            Object object = this.ref.invoke(this, wasNullMethod, null, -7446505872734854689L);
            return (Boolean)object;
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
     * Forwards the stream to the remote writeObject. Only RuntimeException and IOException are
     * rethrown as they are, and RemoteException takes the IOException branch.
     */
    @Override
    public void writeObject(ObjectOutputStream objectOutputStream) throws IOException, RemoteException {
        try {
            this.ref.invoke(this, writeObjectMethod, new Object[]{objectOutputStream}, 3270796263359941166L);
            return;
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (IOException e) {
            // RemoteException is an IOException, so transport failures take this branch and keep
            // their type.
            throw e;
        }
        catch (Exception e) {
            // Anything else checked, including an SQLException from the server, is not declared
            // here and is wrapped in UnexpectedException, with the original kept as its cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
