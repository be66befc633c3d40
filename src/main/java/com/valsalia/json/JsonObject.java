/*
 * Holds a JSON object as an ordered list of JsonPair entries and finds keys by a linear scan.
 * indexOf is the single key search that getValue, hasKey, put and getValueOrNull all go through,
 * so its case rule applies to each of them. Every mutator calls setCachedText(null) after changing
 * entries. getTypeCode returns the tag that JsonCodec writes and reads back for this class.
 */
package com.valsalia.json;

import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This class extends {@link JsonNode} using an underlying {@link ObjectList}
 * to manage the {@link JsonPair} chain.
 */
public class JsonObject extends JsonNode implements Serializable {
  /**
   * The list holding entries.<br>
   * Package protected for {@link JsonCodec}
   */
  ObjectList entries;

  private static final long SERIAL_VERSION = 1L;

  public byte getTypeCode() {
    // '1' is byte 49, the case that JsonCodec.write and read use for JsonObject.
    return (byte) '1';
  }

  public boolean changedSince(long count) {
    if (super.changedSince(count)) return true;
    for (int i = 0; i < size(); i++) {
      Object value = getEntry(i).getValue();
      if (value instanceof com.valsalia.global.ExtendedValue && ((com.valsalia.global.ExtendedValue) value).changedSince(count)) return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object obj) {
    // The other side may be a JsonObject or a bare ObjectList. Either way the two entry lists are
    // compared, so equality depends on pair order.
    if (obj instanceof JsonObject) obj = ((JsonObject) obj).entries;
    if (obj == entries) return true;
    if (entries != null) return entries.equals(obj);
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public int size() {
    return entries == null ? 0 : entries.size();
  }

  /**
   * Gets the nth JsonPair.
   * 
   * @param index
   *          nth
   * @return JsonPair
   */
  public JsonPair getEntry(int index) {
    return (JsonPair) entries.get(index);
  }

  /**
   * Sets the entry at the given index.
   * 
   * @param insertAt
   *          the index to set at
   * @param jp
   *          the entry to be set
   */
  public void insertEntry(int insertAt, JsonPair jp) {
    // Replaces the pair at insertAt through set, so the size does not change. insertAt must
    // already be a valid index.
    entries.set(insertAt, jp);
    setCachedText(null);
  }

  /**
   * Adds an entry.
   * 
   * @param key
   *          the name of the property
   * @param value
   *          the value of the property to be added
   */
  public void addEntry(String key, Object value) {
    entries.add(new JsonPair(key, value));
    setCachedText(null);
  }

  /**
   * {@inheritDoc}
   */
  public Object getValueOrNull(String key, boolean caseSensitive) {
    // With repeated keys, only the first matching pair is removed.
    int nth = indexOf(key, caseSensitive);
    // removes the matching entry and returns its value
    if (nth >= 0) {
      Object value = ((JsonPair)entries.remove(nth)).getValue();
      setCachedText(null);
      return value;
    } else 
      return null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean hasKey(String key, boolean caseSensitive) {
    return indexOf(key, caseSensitive) >= 0;
  }

  /**
   * Gets the index of named property.
   * 
   * @param key
   *          the name of property.
   * @param caseSensitive
   *          true to match the name ignoring case
   * @return index of the property, or -1 if there is none
   */
  public int indexOf(String key, boolean caseSensitive) {
    int sz = size();
    for (int i = 0; i < sz; i++) {
      JsonPair pair = getEntry(i);
      // A true caseSensitive flag selects equalsIgnoreCase and false selects exact equals. With
      // "Name" stored, indexOf("name", true) returns its index and indexOf("name", false) returns
      // -1. key must not be null, and the first match wins when keys repeat.
      if ((caseSensitive && key.equalsIgnoreCase(pair.getKey())) || (!caseSensitive && key.equals(pair.getKey()))) return i;
    }
    return -1;
  }

  /**
   * {@inheritDoc}
   */
  public Object[] getKeys() {
    Object[] keys = new Object[this.size()];
    for (int i = 0; i < keys.length; i++) {
      keys[i] = this.getEntry(i).getKey();
    }
    return keys;
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue(String key, boolean caseSensitive) {
    
	  int pos = indexOf(key, caseSensitive);
    
	  if (pos>=0) {
      JsonPair entry = getEntry(pos);
      if(entry!=null)
      return entry.getValue();
    }
    return null;

  }

  /**
   * {@inheritDoc}
   */
  public String findKey(Object obj) {
    int sz = size();
    for (int i = 0; i < sz; i++) {
      JsonPair pair = getEntry(i);
      // Compares by identity first, so a null obj finds the first pair whose value is null.
      if (obj == pair.getValue() || (obj != null && obj.equals(pair.getValue()))) return pair.getKey();
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void put(String key, Object value, boolean caseSensitive) {
    // An existing key keeps its position but takes the new key spelling; otherwise the new pair
    // goes to the end.
    int pos = indexOf(key, caseSensitive);
    if (pos >= 0) {
      this.insertEntry(pos, new JsonPair(key, value));
    } else {
     this.addEntry(key, value);
    }
  }

  public Object clone() {
    JsonObject itj = (JsonObject) super.clone();
    // clone passes entries through copyValue and deepCopy through copyValueDeep. Both start from
    // super.clone and replace only the entries field.
    itj.entries = (ObjectList) TypeConverter.copyValue(entries);
    return itj;
  }

  public Object deepCopy() {
	  JsonObject itj = (JsonObject) super.clone();
	  itj.entries = (ObjectList) TypeConverter.copyValueDeep(entries);
	  return itj;
  }

  /**
   * Creates an empty JsonObject.
   */
  public JsonObject() {
    this(new ObjectList());
  }

  
  /**
   * Creates a JsonObject with given entries.<br>
   * <B>Warning: NO check for consistency performed!</B><br>
   * @param entries  the entries as an ObjectList
   */
  public JsonObject(ObjectList entries) {
    // The list is stored as given and not copied, so the caller and this object share it. Every
    // element must be a JsonPair or the cast in getEntry fails.
    this.entries = entries;
  }
  
  private void writeEntries(ObjectOutputStream out) throws IOException {
    out.writeObject(entries);
  }

  private void readEntries(ObjectInputStream in) throws IOException, ClassNotFoundException {
    entries = (ObjectList) in.readObject();
  }

}
