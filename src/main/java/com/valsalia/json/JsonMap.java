/*
 * Holds a JSON object in a CacheMap keyed by String and implements the JsonNode lookups by
 * delegating to it. The case flags of JsonNode are accepted but not used, so every lookup is
 * whatever CacheMap does with the exact key. put calls setCachedText(null). Text output goes
 * through JsonConverter.writeMap, and JsonCodec handles the binary form under type code '2'.
 */
package com.valsalia.json;

import com.valsalia.global.CacheMap;
import com.valsalia.global.ObjectList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A {@link JsonNode} backed by a {@link CacheMap}.
 */
public class JsonMap extends JsonNode implements Serializable {
  public byte getTypeCode() {
    return '2';
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object obj) {
    if (obj instanceof JsonMap) obj = ((JsonMap) obj).map;
    if (obj == map) return true;
    if (map != null) return map.equals(obj);
    return false;
  }

  private CacheMap map;

  public CacheMap getMap() {
    return map;
  }

  public boolean changedSince(long count) {
    return super.changedSince(count) || map != null && anyChangedSince(map.toArrays()[1], count);
  }

  /**
   * {@inheritDoc}
   */
  public int size() {
    // map must not be null, because size, getKeys and the lookups dereference it directly.
    return map.size();
  }

  /**
   * {@inheritDoc}
   */
  public Object[] getKeys() {
    return map.keys();
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasKey(String key, boolean insensitive) {
    return map.containsKey(key);
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue(String key, boolean insensitive) {
    // The flag is dropped and the call goes to the one-argument getValue.
    return getValue(key);
  }

  /**
   * {@inheritDoc}
   */
  public void put(String key, Object value, boolean insensitive) {
    map.put(key, value);
    setCachedText(null);
  }

  /**
   * Gets the value of the specified key.
   * 
   * @param key
   *          the key
   * @return the value
   */
  public Object getValue(String key) {
    return map.get(key);
  }

  /**
   * {@inheritDoc}
   */
  public String findKey(Object obj) {
    return (String) map.keyOf(obj);
  }

  /**
   * {@inheritDoc}
   */
  public Object getValueOrNull(String key, boolean caseSensitive) {
    // Removes the key from the map and returns its old value, the same behaviour as
    // JsonObject.getValueOrNull.
    Object value = map.remove(key);
    setCachedText(null);
    return value;
  }

  public Object clone() {
    JsonMap mapped = (JsonMap) super.clone();
    mapped.map = (CacheMap) map.clone();
    return mapped;
  }

  public Object deepCopy() {
	    JsonMap mapped = (JsonMap) super.clone();
	    mapped.map = (CacheMap) map.deepCopy();
	    return mapped;
	  }
  
  /**
   * Creates an empty JsonMap.
   */
  public JsonMap() {
    // Starts with size 16. The true argument sits in the same position that the ObjectList
    // constructor fills with appreciateEntrySequence.
    this(new CacheMap(16, true));
  }

  /**
   * Creates an JsonMap with specified CacheMap.
   * 
   * @param map
   *          the CacheMap
   */
  public JsonMap(CacheMap map) {
    this.map = map;
  }

  /**
   * Creates an JsonMap with specified ObjectList having it's elements of JsonPair.
   * 
   * @param entries
   *          ObjectList containing jsonpairs
   * @param appreciateEntrySequence
   */
  public JsonMap(ObjectList entries, boolean appreciateEntrySequence) {
    // Pairs are put in list order, and every element must be a JsonPair or the cast fails. With a
    // repeated key, the result follows CacheMap.put.
    map = new CacheMap(entries.size() * 2, appreciateEntrySequence);
    for (int i = 0; i < entries.size(); i++) {
      JsonPair entry = (JsonPair) entries.get(i);
      map.put(entry.getKey(), entry.getValue());
    }
  }

  private static final long SERIAL_VERSION = 1L;

  private void writeState(ObjectOutputStream out) throws IOException {
    out.writeObject(map);
  }

  private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
    map = (CacheMap) in.readObject();
  }
}
