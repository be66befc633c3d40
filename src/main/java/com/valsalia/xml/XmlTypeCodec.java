/*
 * A single shared serializer that writes null and Handler objects to a ByteSerialBuffer and
 * rebuilds four XML value types from a tagged byte array. write returns false for any other object
 * and writes nothing for it.
 */
package com.valsalia.xml;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CustomSerializer;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Handler;

import java.sql.SQLException;

public class XmlTypeCodec implements CustomSerializer {
	private static XmlTypeCodec INSTANCE = new XmlTypeCodec();
    public static final byte TAG_FIRST = -95;
    public static final byte TAG_SECOND = -94;
    public static final byte TAG_THIRD = -93;
	public static final byte TAG_FOURTH = -92;

	private XmlTypeCodec() {
	}

	public static XmlTypeCodec getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean write(ByteSerialBuffer bos, Object o) throws SQLException {
		if (o == null) {
			bos.writeObject(o);
			return true;
		} else if (o instanceof Handler) {
			Handler h = (Handler) o;
			h.process(bos);
			return true;
		}
		return false;
	}

	@Override
	public Object read(byte[] bytes, int[] pos) throws SQLException {
		// pos is a one-element cursor. This line consumes the tag byte at pos[0], and the chosen
		// constructor continues reading from the advanced position.
		switch (bytes[pos[0]++]) {
		case TAG_FIRST:
			return new QName(bytes, pos);
		case TAG_SECOND:
			return new XmlElement(bytes, pos);
		case TAG_THIRD:
			return new XmlAttribute(bytes, pos);
		case TAG_FOURTH:
			return new XmlValueHolder(bytes, pos);
		default:
			// The pre-decrement moves the cursor back onto the unknown tag, so the message reports
			// that byte and pos[0] points at it again.
			throw ErrorFactory.newSqlException(
					"Failed to convert XML object type " + bytes[--pos[0]], 139264);
		}
	}
}
