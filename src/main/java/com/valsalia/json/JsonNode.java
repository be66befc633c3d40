/*
 * Declares the keyed-lookup contract shared by JsonObject and JsonMap, and builds typed getters on
 * top of it. Every getter funnels through getValue(key, caseSensitive). The overloads without a
 * flag always pass true, so their matching rule is whatever the subclass does with true: a
 * case-ignoring match in JsonObject, while JsonMap ignores the flag. The getXxx(key, default)
 * family never throws and falls back to the default on a missing or unusable value. The
 * getXxxValue family throws SQLException when the value is null and otherwise leaves conversion to
 * TypeConverter.
 */
package com.valsalia.json;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.TypeConverter;

import java.sql.SQLException;

/**
 * This abstract class declares a set of methods dealing with the keyed sub-objects of a JSON
 * object.
 */
public abstract class JsonNode extends ExtendedValue {

  public abstract boolean hasKey(String key, boolean caseSensitive);

  public abstract Object getValue(String key, boolean caseSensitive);

  public abstract Object[] getKeys();

  public abstract String findKey(Object obj);

  public abstract int size();

  /**
   * Both shown implementations replace the value of an existing key or add a new one, then call
   * setCachedText(null).
   */
  public abstract void put(String key, Object value, boolean caseSensitive);

  public void put(String key, Object value) {
    this.put(key, value, true);
  }

  /**
   * In both shown implementations this removes the matched key and returns its value, or returns
   * null when the key is absent.
   */
  public abstract Object getValueOrNull(String key, boolean caseSensitive);

  public Object getValue(String key) {
    return this.getValue(key, true);
  }

  public Object getValueOrNull(String key) {
    return this.getValueOrNull(key, true);
  }

  /**
   * Tests whether this JsonNode/Object represents exactly same content as dft.
   * 
   * @param dft
   *          the test object
   * @return true for same, otherwise false
   */
  public boolean equalsContent(JsonNode dft, boolean ignoreCase) {
    // ignoreCase is passed unchanged as the caseSensitive argument of getValue.
    JsonNode dfp = dft;
    // The comparison ignores order. {a:1,b:2} against {b:2,a:1} has equal size 2 and both lookups
    // match, giving true, whereas JsonObject.equals compares its lists in order and gives false.
    if (this.size() == dfp.size()) {
      Object[] keys = this.getKeys();
      for (int i = 0; i < keys.length; i++) {
        final Object o1 = this.getValue((String) keys[i], ignoreCase);
        final Object o2 = dfp.getValue((String) keys[i], ignoreCase);
        if (o1 == o2 || (o1 != null && o1.equals(o2))) continue;
        return false;
      }
      return true;
    } else
      return false;
  }

  protected final void writeTo(StringBuffer appendTo) throws SQLException {
    // Passes this node rather than its contents, so writeValue dispatches to writeObject or
    // writeMap according to the subclass.
    JsonConverter.writeValue(appendTo, this);
  }

  /**
   * Tests whether the specified key exists, ignoring case.
   */
  public boolean hasKeyIgnoreCase(String key) {
    // Passes true, which JsonObject.indexOf treats as an equalsIgnoreCase match.
    return hasKey(key, true);
  }

  public String getString(String key) {
    return getString(key, null, true);
  }

  public String getString(String key, String defaultValue) {
    return getString(key, defaultValue, true);
  }

  /**
   * Only String, Number and Boolean values convert: Integer 42 gives "42" and Boolean.TRUE gives
   * "true". A missing key, a null value, or a nested node or array gives defaultValue.
   */
  public String getString(String key, String defaultValue, boolean caseSensitive) {
    Object obj = getValue(key, caseSensitive);
    if (obj instanceof String) {
      return (String) obj;
    } else if (obj instanceof Number) {
      return ((Number) obj).toString();
    } else if (obj instanceof Boolean) {
      return ((Boolean) obj).toString();
    }
    return (defaultValue);
  }

  public int getInt(String key) {
    return getInt(key, 0, true);
  }

  public int getInt(String key, int defaultValue) {
    return getInt(key, defaultValue, true);
  }

  public int getInt(String key, int defaultValue, boolean caseSensitive) {
    Object obj = getValue(key, caseSensitive);

    // A String is tried through TypeConverter.toInt. If that throws, the exception is swallowed,
    // and because a String is not a Number, defaultValue is returned.
    if (obj instanceof String) {
      try {
        return (TypeConverter.toInt(obj, null));
      } catch (SQLException se) {
        // ignore this channel
      }
    }

    // A Number narrows through intValue, so Double 3.9 gives 3 and a Long above Integer.MAX_VALUE
    // wraps.
    if (obj instanceof Number)
      return (((Number) obj).intValue());
    else
      return (defaultValue);
  }

  public long getLong(String key) {
    return getLong(key, 0, true);
  }

  public long getLong(String key, long defaultValue) {
    return getLong(key, defaultValue, true);
  }

  public long getLong(String key, long defaultValue, boolean caseSensitive) {
    Object obj = getValue(key, caseSensitive);

    // Uses the same string-then-number order as getInt, with longValue for numbers.
    if (obj instanceof String) {
      try {
        return (TypeConverter.toLong(obj, null));
      } catch (SQLException se) {
        // ignore this channel
      }
    }

    if (obj instanceof Number)
      return (((Number) obj).longValue());
    else
      return (defaultValue);
  }

  public float getFloat(String key, float defaultValue) {
    return getFloat(key, defaultValue, true);
  }

  public float getFloat(String key, float defaultValue, boolean caseSensitive) {
    Object obj = getValue(key, caseSensitive);

    // Unlike getInt and getLong, strings are not parsed here, so "1.5" gives defaultValue.
    if (obj instanceof Number)
      return (((Number) obj).floatValue());
    else
      return (defaultValue);
  }

  public boolean getBoolean(String key) {
    return getBoolean(key, false, true);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return getBoolean(key, defaultValue, true);
  }

  public boolean getBoolean(String key, boolean defaultValue, boolean caseSensitive) {
    Object obj = this.getValue(key, caseSensitive);
    // Strings match "true" or "false" in any case, so "TRUE" gives true. "1", "yes" or any Number
    // gives defaultValue.
    if (obj instanceof Boolean) {
      return ((Boolean) obj).booleanValue();
    } else if (obj instanceof String) {
      if ("true".equalsIgnoreCase((String) obj)) return true;
      if ("false".equalsIgnoreCase((String) obj)) return false;
    }
    return defaultValue;
  }

  public double getDouble(String key, double defaultValue) {
    return getDouble(key, defaultValue, true);
  }

  public double getDouble(String key, double defaultValue, boolean caseSensitive) {
    Object obj = getValue(key, caseSensitive);
    // Only Number values convert; a numeric string gives defaultValue.
    if (obj instanceof Number)
      return (((Number) obj).doubleValue());
    else
      return (defaultValue);
  }

  /**
   * Gets the value for <code>key</code> if it is a JsonArray. This is a convenience method.
   * 
   * @param key
   *          key
   * @return array, or null
   */
  public JsonArray getArrayOrNull(String key, boolean caseSensitive) {
    // A JsonMap or JsonObject value, or a missing key, gives null.
    Object value = getValue(key, caseSensitive);
    return (value instanceof JsonArray) ? (JsonArray) value : null;
  }

  public JsonArray getArrayOrNull(String key) {
    return this.getArrayOrNull(key, true);
  }

  public JsonArray getArray(String key) throws SQLException {
    return this.getArray(key, true);
  }

  public JsonArray getArray(String key, boolean caseSensitive) throws SQLException {
    Object value = getValue(key, caseSensitive);
    // A missing key arrives here as null and is reported by the same conversion exception as a
    // wrong type.
    if (value instanceof JsonArray)
      return (JsonArray) value;
    else
      throw DriverRegistry.getConversionException(value, "a json array");
  }

  public JsonNode getObjectOrNull(String key, boolean caseSensitive) {
    Object value = getValue(key, caseSensitive);
    // JsonArray and JsonScalar are not JsonNode subclasses, so only a JsonObject or JsonMap value
    // is returned.
    return (value instanceof JsonNode) ? (JsonNode) value : null;
  }

  public JsonNode getObjectOrNull(String key) {
    return this.getObjectOrNull(key, true);
  }

  public JsonNode getObject(String key) throws SQLException {
    return this.getObject(key, true);
  }

  public JsonNode getObject(String key, boolean caseSensitive) throws SQLException {
    Object value = getValue(key, caseSensitive);
    if (value instanceof JsonNode)
      return (JsonNode) value;
    else
      throw DriverRegistry.getConversionException(value, "a json object");
  }

  /**
   * Gets the value for <code>key</code> as a String converted by
   * {@link TypeConverter#toStr(Object,String)}.
   * 
   * @param key
   * @return the converted value
   * @throws SQLException
   *           the value is null
   */
  public String getStringValue(final String key) throws SQLException {
    return this.getStringValue(key, true);
  }

  /**
   * Gets the value for <code>key</code> as a String converted by
   * {@link TypeConverter#toStr(Object,String)}.
   * 
   * @param key
   * @param caseSensitive
   *          the case flag passed to {@link #getValue(String, boolean)}
   * @return the converted value
   * @throws SQLException
   *           the value is null
   */
  public String getStringValue(final String key, boolean caseSensitive) throws SQLException {
    Object value = getValue(key, caseSensitive);
    // Only null is rejected here; any other failure comes from TypeConverter.toStr.
    if (value != null)
      return TypeConverter.toStr(value, null);
    else
      throw DriverRegistry.getConversionException(value, "a string value");

  }

  /**
   * Retrieves the value designated by <code>key</code> as a boolean in the Java programming
   * language.
   * 
   * @param key
   *          the key of the value
   * @return a boolean.
   * @exception SQLException
   *              if there is no value for <code>key</code> or it cannot be converted
   */
  public boolean getBooleanValue(final String key) throws SQLException {
    return getBooleanValue(key, true);
  }

  /**
   * Retrieves the value designated by <code>key</code> as a boolean in the Java programming
   * language.
   * 
   * @param key
   *          the key of the value
   * @param caseSensitive
   *          the case flag passed to {@link #getValue(String, boolean)}
   * @return a boolean.
   * @exception SQLException
   *              if there is no value for <code>key</code> or it cannot be converted
   */
  public boolean getBooleanValue(final String key, boolean caseSensitive) throws SQLException {
    Object value = getValue(key, caseSensitive);
    // Only null is rejected here; every other value goes to TypeConverter.toBooleanValue, which
    // may throw.
    if (value != null)
      return TypeConverter.toBooleanValue(value, null);
    else
      throw DriverRegistry.getConversionException(value, "a boolean value");
  }

  /**
   * Retrieves the value designated by <code>key</code> as an <code>int</code>.
   * 
   * @param key
   *          the key of the value
   * @return a int.
   * @exception SQLException
   *              if there is no value for <code>key</code> or it cannot be converted
   */
  public int getIntValue(final String key) throws SQLException {
    return getIntValue(key, true);
  }

  /**
   * Retrieves the value designated by <code>key</code> as an <code>int</code>.
   * 
   * @param key
   *          the key of the value
   * @param caseSensitive
   *          the case flag passed to {@link #getValue(String, boolean)}
   * @return a int.
   * @exception SQLException
   *              if there is no value for <code>key</code> or it cannot be converted
   */
  public int getIntValue(final String key, boolean caseSensitive) throws SQLException {
    Object value = getValue(key, caseSensitive);
    // Unlike getInt, conversion failures propagate as SQLException instead of falling back to a
    // default.
    if (value != null)
      return TypeConverter.toInt(value, null);
    else
      throw DriverRegistry.getConversionException(value, "an int value");
  }

  /**
   * Retrieves the value designated by <code>key</code> as an <code>double</code>.
   * 
   * @param key
   *          the key of the value
   * @return a double.
   * @exception SQLException
   *              if there is no value for <code>key</code> or it cannot be converted
   */
  public double getDoubleValue(final String key) throws SQLException {
    return getDoubleValue(key, true);
  }

  /**
   * Retrieves the value designated by <code>key</code> as an <code>double</code>.
   * 
   * @param key
   *          the key of the value
   * @param caseSensitive
   *          the case flag passed to {@link #getValue(String, boolean)}
   * @return a double.
   * @exception SQLException
   *              if there is no value for <code>key</code> or it cannot be converted
   */
  public double getDoubleValue(final String key, boolean caseSensitive) throws SQLException {
    Object value = getValue(key, caseSensitive);
    if (value != null)
      return TypeConverter.toDoublePrimitive(value, null, null);
    else
      throw DriverRegistry.getConversionException(value, "an int value");
  }

}
