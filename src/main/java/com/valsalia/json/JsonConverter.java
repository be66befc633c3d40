/*
 * Turns JSON values into JSON text, and converts them to and from a binary form. writeValue
 * dispatches on the runtime type of its argument. writeArray, writeObject and writeMap call back
 * into writeValue for every element, so nesting of any depth is written by recursion into one
 * shared StringBuffer. decode and encode hand the binary work to the JsonCodec singleton, and
 * decode wraps any plain result in a JsonScalar. isNull and applyOperation are small helpers over
 * the same ExtendedValue types.
 */
package com.valsalia.json;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * This class provides static methods to write JSON values as text and to convert them to and
 * from their binary form.<br>
 */
public class JsonConverter {
  private static final String NULL_LITERAL = "null";
  private static final String TRUE_LITERAL = "true";
  private static final String FALSE_LITERAL = "false";

  /**
   * Writes a bracketed, comma-separated list. A null list writes "[]", the same as an empty one. A
   * comma goes before every element except the first, so the output has no trailing comma.
   */
  public static void writeArray(StringBuffer appendTo, ObjectList list) throws SQLException {
    appendTo.append('[');
    if (list != null)
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) appendTo.append(',');
        writeValue(appendTo, list.get(i));
      }

    appendTo.append(']');
  }

  /**
   * Writes pairs in list order as "key":value. jo itself must not be null, but a null entries list
   * gives "{}". Every element of entries is cast to JsonPair, so any other element type fails with
   * ClassCastException.
   */
  public static void writeObject(StringBuffer appendTo, JsonObject jo) throws SQLException {
    appendTo.append('{');
    if (jo.entries != null)
      for (int i = 0; i < jo.entries.size(); i++) {
        if (i > 0) appendTo.append(',');
        JsonPair pair = (JsonPair) jo.entries.get(i);
        ExtendedValue.appendQuoted(appendTo, pair.getKey());
        // <key>:<val>
        appendTo.append(':');
        writeValue(appendTo, pair.getValue());
      }
    appendTo.append('}');
  }

  public static void writeMap(StringBuffer appendTo, JsonMap jm) throws SQLException {
    appendTo.append('{');
    if (jm.getMap() != null) {
      // toArrays returns the keys in row 0 and the values in row 1, matched by index. Each key is
      // cast to String.
      Object[][] entries = jm.getMap().toArrays();
      Object[] keys = entries[0];
      Object[] values = entries[1];

      for (int i = 0; i < keys.length; i++) {
        if (i > 0) appendTo.append(',');

        ExtendedValue.appendQuoted(appendTo, (String) keys[i]);
        // <key>:<val>
        appendTo.append(':');
        writeValue(appendTo, values[i]);
      }
    }
    appendTo.append('}');
  }

  /**
   * The order of the checks matters: String and Boolean are caught before the ExtendedValue
   * branch, and the JSON wrappers are caught before raw ObjectList and Number. A JsonScalar writes
   * only its wrapped value, so a scalar holding "x" is written exactly like the bare String.
   */
  public static void writeValue(StringBuffer appendTo, Object oj) throws SQLException {
    if (oj == null) {
      appendTo.append(NULL_LITERAL);
    } else if (oj instanceof String) {
      ExtendedValue.appendQuoted(appendTo, (String) oj);
    } else if (oj instanceof Boolean) {
      appendTo.append(oj == Boolean.TRUE ? TRUE_LITERAL : FALSE_LITERAL);
    } else if (oj instanceof ExtendedValue) {
      if (oj instanceof JsonScalar) {
        final JsonScalar sc = ((JsonScalar) oj);
        writeValue(appendTo, sc.value);
      } else if (oj instanceof JsonObject) {
        final JsonObject jo = (JsonObject) oj;
        writeObject(appendTo, jo);
      } else if (oj instanceof JsonMap) {
        final JsonMap jm = (JsonMap) oj;
        writeMap(appendTo, jm);
      } else if (oj instanceof JsonArray) {
        final JsonArray ja = (JsonArray) oj;
        final ObjectList list = ja.getList();
        writeArray(appendTo, list);
      }
    } else if (oj instanceof ObjectList) {// It should be in an array
      final ObjectList list = (ObjectList) oj;
      writeArray(appendTo, list);
    } else if (oj instanceof Number) {
      // Integer 7 writes 7 and Double 2.0 writes 2.0 through StringBuffer.append. Any other
      // Number, such as a BigDecimal, writes its toString.
      if (oj instanceof Long || oj instanceof Integer)
        appendTo.append(((Number) oj).longValue());
      else if (oj instanceof Double || oj instanceof Float)
        appendTo.append(((Number) oj).doubleValue());
      else
        appendTo.append(oj.toString());
    } else {
      // Any other type, for example a java.util.Date, raises a conversion exception rather than
      // being written.
      throw DriverRegistry.getConversionException(oj, "a json value");
    }
  }

  public static ExtendedValue decode(final byte[] binary) throws SQLException {
    // Reading starts at offset 0, held in the first cell of the index array, and the codec
    // advances it as it consumes bytes.
    Object decoded = JsonCodec.getInstance().read(binary, new int[3]);
    ExtendedValue ret = null;
    // A decoded JsonObject, JsonMap, JsonArray or JsonScalar is returned as is. Any other non-null
    // result, such as a JsonPair or a plain String, is wrapped in a new JsonScalar, and null stays
    // null.
    if (decoded instanceof ExtendedValue)
      ret = (ExtendedValue) decoded;
    else if (decoded != null) ret = new JsonScalar(decoded);
    return ret;
  }

  public static byte[] encode(final ExtendedValue json) throws SQLException {
    ByteSerialBuffer bf = new ByteSerialBuffer();
    // The buffer starts empty, so the returned array holds only the tag byte and payload that the
    // codec wrote for json.
    JsonCodec.getInstance().write(bf, json);
    return bf.toByteArray();
  }

  /**
   * Tests whether <code>json</code> contains only a single <code>null</code> value.<br>
   * 
   * @param json
   *          the json to test
   * @return true if <code>json</code> represents a single <code>null</code> value; false otherwise.
   */
  public static boolean isNull(ExtendedValue json) {
    // A null reference also counts as null, so callers can pass a missing value directly. An empty
    // JsonObject or JsonArray is not null here.
    return (json == null) || (json instanceof JsonScalar && ((JsonScalar) json).value == null);
  }

  /**
   * Applies the operation <code>operation</code> to <code>left</code> and <code>right</code>.
   * No operation is supported on JSON values, so this always throws.
   * 
   * @throws SQLException
   *           always
   */
  public static final Object applyOperation(int operation, Object left, ExtendedValue right, int assistant, String label) throws SQLException {
    switch (right.getTypeCode()) {
      default:
        throw DriverRegistry.newSqlException("Can't do " + left + Constants.operatorName(operation) + right + " operation", DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
    }
  }

}
