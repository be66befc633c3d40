/*
 * Static helpers that turn a PdfObject into the kind a caller expects, following indirect
 * references by calling resolve() and recursing until a concrete object is reached, so a reference
 * to a reference to an array still yields the array. Coercers such as getDictionary or getNumber
 * answer null for a Java null or a PDF null and throw an SQLException for any other wrong kind;
 * the require variants throw for nulls too. Beside these sit stream opening, dictionary entry
 * lookup, a walk through inherited entries along parent links, and reading and writing objects
 * through PdfObjectCodec.
 */
package com.valsalia.pdf.objects;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;

import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class PdfObjects {

	/**
	 * Opens the content without asking for the decoded length.
	 */
	public static BinaryStream openStream(PdfObject o) throws SQLException {
		return openStreamDecoded(o, null);
	}

	/**
	 * Strings are read from their bytes and streams are decoded, with decodedLength handed to
	 * PdfStream.decode; any other kind, PDF null included, yields null rather than an exception.
	 */
	public static BinaryStream openStreamDecoded(PdfObject o, int[] decodedLength) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STRING: // string
				return new ByteArrayStream(((PdfString) o).getBytes());
			case PdfObject.TYPE_STREAM: // stream
				return ((PdfStream) o).decode(decodedLength);
			case PdfObject.TYPE_INDIRECT: { // indirect reference
				return openStreamDecoded(o.resolve(), decodedLength);
			}
			}
		}
		return null;
	}

	/**
	 * The key is interned before lookup; a stream falls in with dictionaries, so its dictionary
	 * entries are found the same way, and any other kind gives null instead of throwing.
	 */
	public static PdfObject getEntry(PdfObject o, String key) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STREAM: // stream
			case PdfObject.TYPE_DICTIONARY: // dictionary
				return ((PdfDictionary) o).get(key.intern());
			case PdfObject.TYPE_INDIRECT: { // indirect reference
				return getEntry(o.resolve(), key);
			}
			}
		}
		return null;
	}

	/**
	 * Unlike requireDictionary, a PDF null gives null here; a number, array or any other
	 * non-dictionary kind throws.
	 */
	public static PdfDictionary getDictionary(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STREAM: // stream
			case PdfObject.TYPE_DICTIONARY: // dictionary
				return (PdfDictionary) o.resolve();
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getDictionary(o.resolve());
			case PdfObject.TYPE_NULL: // null
				return null;
			default:
				throw DriverRegistry.newSqlException("Failed to get a dictionary for type "
						+ o.getTypeCode(), 139264);

			}
		}
		return null;
	}

	/**
	 * Java null and PDF null both throw here, as does any kind other than a dictionary, stream or
	 * reference.
	 */
	public static PdfDictionary requireDictionary(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STREAM: // stream
			case PdfObject.TYPE_DICTIONARY: // dictionary
				return (PdfDictionary) o.resolve();
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireDictionary(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get a dictionary for type "
						+ o.getTypeCode(), 139264);

			}
		}
		throw DriverRegistry.newSqlException("Wish to get a dictionary but met null",
				139264);
	}

	/**
	 * Same pattern for arrays: PDF null gives null, while a stream or dictionary throws.
	 */
	public static PdfArray getArray(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_ARRAY: // array
				return (PdfArray) o.resolve();
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getArray(o.resolve());
			case PdfObject.TYPE_NULL: // null
				return null;
			default:
				throw DriverRegistry.newSqlException("Failed to get an array for type "
						+ o.getTypeCode(), 139264);
			}
		}
		return null;
	}

	/**
	 * A stream or dictionary given where an array is required throws with its type code in the
	 * message.
	 */
	public static PdfArray requireArray(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_ARRAY: // array
				return (PdfArray) o.resolve();
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireArray(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get an array for type "
						+ o.getTypeCode(), 139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get an array but met null",
				139264);
	}

	/**
	 * Only a stream qualifies here; a plain dictionary throws even though getDictionary accepts a
	 * stream.
	 */
	public static PdfStream getStreamObject(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STREAM: // stream
				return (PdfStream) o.resolve();
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getStreamObject(o.resolve());
			case PdfObject.TYPE_NULL: // null
				return null;
			default:
				throw DriverRegistry.newSqlException("Failed to get a stream for type "
						+ o.getTypeCode(), 139264);
			}
		}
		return null;
	}

	public static PdfStream requireStream(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STREAM: // stream
				return (PdfStream) o.resolve();
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireStream(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get a stream for type "
						+ o.getTypeCode(), 139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get a stream but met null",
				139264);
	}

	public static PdfNumber getNumber(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_NUMBER: // number
				// A number is returned as it is, without calling resolve().
				return (PdfNumber) o;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getNumber(o.resolve());
			case PdfObject.TYPE_NULL: // null
				return null;
			default:
				throw DriverRegistry.newSqlException("Failed to get a number for type "
						+ o.getTypeCode(), 139264);
			}
		}
		return null;
	}

	/**
	 * Java null and PDF null throw here; getNumber answers null for both.
	 */
	public static PdfNumber requireNumber(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_NUMBER: // number
				return (PdfNumber) o;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireNumber(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get a number for type "
						+ o.getTypeCode(), 139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get a number but met null",
				139264);
	}

	/**
	 * getIndirectRef and requireIndirectRef return the reference itself rather than following it,
	 * so a reference to a reference comes back as the outer one.
	 */
	public static PdfIndirectRef getIndirectRef(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return (PdfIndirectRef) o;
			case PdfObject.TYPE_NULL: // null
				return null;
			default:
				throw DriverRegistry.newSqlException(
						"Failed to get an indirect reference  for type " + o.getTypeCode(),
						139264);
			}
		}
		return null;
	}

	public static PdfIndirectRef requireIndirectRef(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return (PdfIndirectRef) o;
			default:
				throw DriverRegistry.newSqlException(
						"Failed to get an indirect reference for type " + o.getTypeCode(),
						139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get an indirect reference but met null",
				139264);
	}

	/**
	 * requireKeyword accepts TYPE_NAME and returns a PdfName, while requireName accepts
	 * TYPE_KEYWORD and returns a PdfKeyword.
	 */
	public static PdfName requireKeyword(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_NAME: // keyword
				return (PdfName) o;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireKeyword(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get a keyword for type "
						+ o.getTypeCode(), 139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get a keyword but met null",
				139264);
	}

	/**
	 * Returns the PdfString object; getText gives the Java text instead.
	 */
	public static PdfString getString(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STRING: // string
				return (PdfString) o;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getString(o.resolve());
			case PdfObject.TYPE_NULL: // null
				return null;
			default:
				throw DriverRegistry.newSqlException("Failed to get a string for type "
						+ o.getTypeCode(), 139264);
			}
		}
		return null;
	}

	/**
	 * Produces Java text from a string, from a TYPE_NAME object via getToken or from a
	 * TYPE_KEYWORD object via asString; numbers, arrays and other kinds throw.
	 */
	public static String getText(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STRING: // string
				return ((PdfString) o).asString();
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getText(o.resolve());
			case PdfObject.TYPE_NULL: // null
				return null;
			case PdfObject.TYPE_NAME: // keyword
				return ((PdfName) o).getToken();
			case PdfObject.TYPE_KEYWORD: // name
				return ((PdfKeyword) o).asString();
			default:
				throw DriverRegistry.newSqlException("Failed to get a string for type "
						+ o.getTypeCode(), 139264);
			}
		}
		return null;
	}

	/**
	 * A name or keyword is not converted here as getText would; only strings and references to
	 * them pass.
	 */
	public static PdfString requireString(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_STRING: // string
				return (PdfString) o;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireString(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get a string for type "
						+ o.getTypeCode(), 139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get a string but met null",
				139264);
	}

	/**
	 * use is the fallback for Java null and PDF null only; a non-boolean value throws instead of
	 * falling back.
	 */
	public static boolean getBoolean(PdfObject o, boolean use) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_BOOLEAN: // boolean
				return ((PdfBoolean) o).value == Boolean.TRUE;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getBoolean(o.resolve(), use);
			case PdfObject.TYPE_NULL: // null
				return use;
			default:
				throw DriverRegistry.newSqlException("Failed to get a boolean value for type "
						+ o.getTypeCode(), 139264);
			}
		}
		return use;
	}

	public static boolean requireBoolean(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_BOOLEAN: // boolean
				return ((PdfBoolean) o).value == Boolean.TRUE;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireBoolean(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get a boolean value for type "
						+ o.getTypeCode(), 139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get a boolean value but met null",
				139264);
	}

	/**
	 * PDF null gives null here, while requireName throws for it.
	 */
	public static PdfKeyword getName(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_KEYWORD: // name
				return (PdfKeyword) o;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return getName(o.resolve());
			case PdfObject.TYPE_NULL: // null
				return null;
			default:
				throw DriverRegistry.newSqlException("Failed to get a name for type "
						+ o.getTypeCode(), 139264);
			}
		}
		return null;
	}

	public static PdfKeyword requireName(PdfObject o) throws SQLException {
		if (o != null) {
			switch (o.getTypeCode()) {
			case PdfObject.TYPE_KEYWORD: // name
				return (PdfKeyword) o;
			case PdfObject.TYPE_INDIRECT: // indirect reference
				return requireName(o.resolve());
			default:
				throw DriverRegistry.newSqlException("Failed to get a name for type "
						+ o.getTypeCode(), 139264);
			}
		}
		throw DriverRegistry.newSqlException("Wish to get a name but met null",
				139264);
	}

	/**
	 * Writing and reading both go through the codec from PdfObjectCodec.getInstance().
	 */
	public static void writeObject(ByteSerialBuffer sb, Object object) throws SQLException {
		sb.writeObjectWith(object, PdfObjectCodec.getInstance());
	}

	/**
	 * pos is passed on to readValueWith unchanged.
	 */
	public static Object parseObject(byte[] bytes, int[] pos) throws SQLException {
		return ByteSerialBuffer.readValueWith(bytes, pos, PdfObjectCodec.getInstance());
	}

	/**
	 * Returns the first value found for key, starting at dictionary and climbing parent links. For
	 * a page without CropBox whose parent Pages node has one, the parent's value is returned. A
	 * null dictionary, or a chain that ends without the key, gives null.
	 */
	public static PdfObject getInheritedEntry(PdfDictionary dictionary, String key)
			throws SQLException {
		// An identity set stops the walk when a parent link loops back to a dictionary already
		// seen, so a cyclic chain ends with null instead of spinning forever.
		Set<PdfDictionary> visited = Collections.newSetFromMap(
				new IdentityHashMap<PdfDictionary, Boolean>());
		PdfDictionary current = dictionary;
		while (current != null && visited.add(current)) {
			// The key is passed as given, without the intern call getEntry makes.
			PdfObject result = current.get(key);
			if (result != null) {
				return result;
			}
			// the parent may be stored under its full or its abbreviated key
			current = current.getFirstDictionary("Parent","P");
		}
		return null;
	}

}
