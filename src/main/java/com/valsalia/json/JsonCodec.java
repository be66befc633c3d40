/*
 * Encodes JSON values for ByteSerialBuffer by writing one tag byte per JSON wrapper or pair,
 * followed by its contents, and decodes by reading that tag back. The tags are the getTypeCode
 * bytes: 49 to 52 are the chars '1' to '4' for JsonObject, JsonMap, JsonArray and JsonScalar, and
 * 53 ('5') marks a JsonPair. Plain values carry no tag and are handed to the buffer together with
 * this codec.
 */
package com.valsalia.json;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.CustomSerializer;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * This class realizes a coder/decoder for JSON data as an implementation of
 * {@link CustomSerializer}.
 */
public class JsonCodec implements CustomSerializer {
  /**
   * One shared instance with no fields. The private constructor leaves getInstance as the only way
   * to obtain it.
   */
  private static JsonCodec INSTANCE = new JsonCodec();

  private JsonCodec() {
    /* empty constructor */}

  protected static JsonCodec getInstance() {
    return INSTANCE;
  }

  public boolean write(ByteSerialBuffer outputBuffer, Object object) throws SQLException {
    if (object instanceof ExtendedValue) {
      // The tag is written before the payload so that read can choose the wrapper class from the
      // first byte.
      outputBuffer.writeRawByte(((ExtendedValue) object).getTypeCode());
      switch (((ExtendedValue) object).getTypeCode()) {
        case 49:
          outputBuffer.writeObjectWith(((JsonObject) object).entries, this);
          break;
        case 50:
          outputBuffer.writeObjectWith(((JsonMap) object).getMap(), this);
          break;
        case 51:
          outputBuffer.writeObjectWith(((JsonArray) object).getList(), this);
          break;
        case 52:
          outputBuffer.writeObjectWith(((JsonScalar) object).value, this);
          break;
      }
    } else if (object instanceof JsonPair) {
      JsonPair e = (JsonPair) object;
      outputBuffer.writeRawByte((byte) 0x35);
      outputBuffer.writeObjectWith(e.getKey(), this);
      outputBuffer.writeObjectWith(e.getValue(), this);
    } else
      outputBuffer.writeObjectWith(object, this);
    return true;
  }

  /**
   * indexes: [0] - index to parse
   */
  public Object read(final byte[] serialized, int[] indexes) throws SQLException {
    // indexes[0] is the read position. The tag byte is consumed here, leaving the position on the
    // payload.
    switch (serialized[indexes[0]++]) {
      case 49:
        return new JsonObject((ObjectList) ByteSerialBuffer.readValueWith(serialized, indexes, this));
      case 50:
        return new JsonMap((CacheMap) ByteSerialBuffer.readValueWith(serialized, indexes, this));
      case 51:
        return new JsonArray((ObjectList) ByteSerialBuffer.readValueWith(serialized, indexes, this));
      case 52:
        return new JsonScalar(ByteSerialBuffer.readValueWith(serialized, indexes, this));
      case 53:
        String key = (String) ByteSerialBuffer.readValueWith(serialized, indexes, this);
        Object value = ByteSerialBuffer.readValueWith(serialized, indexes, this);
        return new JsonPair(key, value);
      default:
        // Moves back onto the byte just read, because an untagged plain value starts there and
        // readValueWith must see it.
        indexes[0]--;
        return ByteSerialBuffer.readValueWith(serialized, indexes, this);
    }
  }

}
