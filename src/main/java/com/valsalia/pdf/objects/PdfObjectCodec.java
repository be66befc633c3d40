/*
 * Serializes PdfObject values into a ByteSerialBuffer as one type byte followed by a payload, and
 * reads them back. Arrays, dictionaries and streams pass this codec to writeObjectWith and
 * readValueWith so that nested values go through it again. References are written as their
 * resolved targets, so read never produces a PdfIndirectRef. A single shared instance is used.
 */
package com.valsalia.pdf.objects;

import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.CustomSerializer;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;

class PdfObjectCodec implements CustomSerializer {

	private static PdfObjectCodec INSTANCE = new PdfObjectCodec();
	
	private PdfObjectCodec() {}
	
	protected static PdfObjectCodec getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean write(ByteSerialBuffer out, Object object) throws SQLException {
		// Returns false without writing anything when the object is not a PdfObject.
		if (!(object instanceof PdfObject)) {
			return false;
		}
		PdfObject obj = (PdfObject)object;
		// Only the target's bytes are written, so any identity that depends on the reference is
		// lost when the value is read back.
		if (obj instanceof PdfIndirectRef) {
			return write(out, obj.resolve());
		}
		// The type byte must come first because read switches on it before reading the payload.
		out.write(obj.getType());
		switch (obj.getType()) {
		case PdfObject.TYPE_ARRAY:
			out.writeObjectWith(PdfObjects.requireArray(obj).toArray(), this);
			break;
		case PdfObject.TYPE_BOOLEAN:
			out.writeObjectWith(PdfObjects.requireBoolean(obj) ? Boolean.TRUE : Boolean.FALSE, null);
			break;
		case PdfObject.TYPE_DICTIONARY:
			out.writeObjectWith(PdfObjects.requireDictionary(obj).getMap(), this);
			break;
		case PdfObject.TYPE_KEYWORD:
			// The string written here is what PdfKeyword.valueOf gets on read, and TYPE_NAME below
			// writes the token that rebuilds a PdfName.
			out.writeObjectWith(PdfObjects.requireName(obj).asString(), null);
			break;
		case PdfObject.TYPE_NAME:
			out.writeObjectWith(PdfObjects.requireKeyword(obj).value, null);
			break;
		// Null has no payload, and read returns the PdfNull singleton for the type byte alone.
		case PdfObject.TYPE_NULL:
			break;
		case PdfObject.TYPE_NUMBER:
			out.writeObjectWith(PdfObjects.requireNumber(obj).getNumber(), null);
			break;
		case PdfObject.TYPE_STREAM:
			PdfStream stream = PdfObjects.requireStream(obj);
			// The dictionary is written before the data bytes, the order read follows. getData
			// yields the raw stored content, not the decoded content.
			out.writeObjectWith(stream.getMap(), this);
			out.writeObjectWith(stream.getData(), null);
			break;
		case PdfObject.TYPE_STRING:
			out.writeObjectWith(PdfObjects.requireString(obj).asString(), null);
			break;
		default:
			throw DriverRegistry.newSqlException("Failed to convert PDF object type " + obj.getType(), 139264);
		}
		return true;
	}
	
	@Override
	public Object read(byte[] bytes, int[] offsets) throws SQLException {
		// offsets[0] is the shared read cursor and moves past the type byte here. The nested reads
		// then continue from that position.
		byte type = bytes[offsets[0]++];
		switch (type) {
		case PdfObject.TYPE_ARRAY:
			Object[] objects = (Object[])ByteSerialBuffer.readValueWith(bytes, offsets, this);
			return new PdfArray().addAll(objects);
		case PdfObject.TYPE_BOOLEAN:
			return new PdfBoolean((Boolean)ByteSerialBuffer.readValueWith(bytes, offsets, null));
		case PdfObject.TYPE_DICTIONARY:
			// The rebuilt dictionary has no ObjectSource, so it cannot resolve references through
			// a file.
			return new PdfDictionary(null, (CacheMap)ByteSerialBuffer.readValueWith(bytes, offsets, this));
		case PdfObject.TYPE_KEYWORD:
			return PdfKeyword.valueOf((String)ByteSerialBuffer.readValueWith(bytes, offsets, null));
		case PdfObject.TYPE_NAME:
			return new PdfName((String)ByteSerialBuffer.readValueWith(bytes, offsets, null));
		case PdfObject.TYPE_NULL:
			return PdfNull.NULL;
		case PdfObject.TYPE_NUMBER:
			return new PdfNumber((Number)ByteSerialBuffer.readValueWith(bytes, offsets, null));
		case PdfObject.TYPE_STREAM:
			CacheMap dict = (CacheMap)ByteSerialBuffer.readValueWith(bytes, offsets, this);
			byte[] data = (byte[])ByteSerialBuffer.readValueWith(bytes, offsets, null);
			return new PdfStream(dict, data);
		case PdfObject.TYPE_STRING:
			// A string payload may come back as bytes or as text, and each form goes to the
			// matching PdfString constructor.
			Object obj = ByteSerialBuffer.readValueWith(bytes, offsets, null);
			if (obj instanceof byte[]) {
				return new PdfString((byte[])obj);
			}
			return new PdfString((String)obj);
		default:
			// The cursor steps back so the message reports the unknown type byte and offsets again
			// points at it.
			throw DriverRegistry.newSqlException("Failed to convert PDF object type " + bytes[--offsets[0]], 139264);
		}
	}

}
