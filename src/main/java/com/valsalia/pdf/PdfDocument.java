/*
 * Opens a PDF file by finding the end-of-file marker and the startxref offset near its end. It
 * then walks the chain of cross-reference tables and streams into xrefTable, following Prev and,
 * for hybrid files, XRefStm. If the catalog cannot be resolved, the table is rebuilt by scanning
 * the whole file for "n g obj" headers. resolveEntry parses objects on demand, either at a file
 * offset or inside an object stream, decrypts their strings and caches the result on the xref
 * entry. getPage builds one PageImage and ContentStreamRenderer per page under the cache monitor
 * while other callers wait; the editing methods reach each page's PageLayout through
 * getPageOrThrow and mark the document modified, and flushChanges rewrites changed pages and
 * saves.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.BufferedFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectMap;
import com.valsalia.global.LongObjectMap;
import com.valsalia.global.TypeConverter;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.encryption.FilterContext;
import com.valsalia.pdf.font.PdfFont;
import com.valsalia.pdf.font.RectangleUtil;
import com.valsalia.pdf.layout.Char;
import com.valsalia.pdf.layout.Line;
import com.valsalia.pdf.layout.PageLayout;
import com.valsalia.pdf.layout.ContentStreamRenderer;
import com.valsalia.pdf.layout.TextFormat;
import com.valsalia.pdf.objects.ObjectId;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfIndirectRef;
import com.valsalia.pdf.objects.PdfLazyObject;
import com.valsalia.pdf.objects.PdfKeyword;
import com.valsalia.pdf.objects.PdfName;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfNull;
import com.valsalia.pdf.objects.PdfNumber;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfStream;
import com.valsalia.pdf.objects.PdfString;
import com.valsalia.pdf.page.PageObject;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * 文件操作和页面操作之间的桥梁<br>
 * Provides facilities to read pages, cache them and provide support for user interface.
 */
public class PdfDocument extends AbstractPdfWriter {

	/**
	 * Found in pageState.properties under the file's name, or under its path when the name has no
	 * value; it becomes the user password for the crypt handler in doOpen and is the value
	 * checkPassword compares against.
	 */
	private String password;

	/**
	 * Reset to true at the start of doOpen and then narrowed from bit 4 of the Encrypt
	 * dictionary's P entry.
	 */
	boolean modifyAllowed;

	/**
	 * Reset to true at the start of doOpen and then narrowed from bit 3 of the Encrypt
	 * dictionary's P entry.
	 */
	boolean printAllowed;

	/**
	 * The trailer's ID array, taken only while still null; it is passed to the crypt handler and
	 * written into rootTrailer.
	 */
	private PdfArray fileId;

	/**
	 * The trailer's Encrypt dictionary; resolveEntry does not decrypt the strings of the object
	 * that has this id.
	 */
	private PdfDictionary encryptDict;

	/**
	 * The trailer's Info entry, kept only to be written into rootTrailer.
	 */
	private PdfObject info;

	/**
	 * Root entry, taken from the first trailer or xref stream read while no catalog exists, or set
	 * by scanObjects to the last Catalog dictionary it finds.
	 */
	private PdfObject rootRef;

	/**
	 * Supplies the PageLayout of each page; getPage hands it to loadPage and to every new
	 * renderer.
	 */
	private TextFormat listener;

	/**
	 * Per-page entries holding the PageImage and its renderer; its monitor guards the creation of
	 * entries and carries the wait/notify handshake in getPage.
	 */
	PageImageCache cache;

	public TextFormat getListener() {

		return listener;
	}

	/**
	 * @throws SQLException
	 *             不是正确的密码
	 */
	public void checkPassword(PageState pageState) throws SQLException {

		// With no password known at open time, every caller passes; otherwise the caller's value,
		// looked up by name first and then by path, must equal it, and a missing value also fails
		// because equals(null) is false.
		if (password != null) {
			String password0 = (String) pageState.properties.getValue(file.getName());
			if (password0 == null) {
				password0 = (String) pageState.properties.getValue(file.getPath());
			}
			if (!password.equals(password0)) {
				throw DriverRegistry.createSqlException("The password for " + file.getName() + " is error!", 163840);
			}
		}
	}

	public PdfDocument(AbstractFile f, PageState pageState, TextFormat listener)
			throws SQLException
	{
		// Nothing is parsed here; doOpen reads the file structure.
		super(f, pageState);
		password = (String) pageState.properties.getValue(f.getName());
		if (password == null) {
			password = (String) pageState.properties.getValue(f.getPath());
		}
		this.listener = listener;
		cache = new PageImageCache();
	}

	/**
	 * Turns one xref entry into its object and caches the result on the entry, so only the first
	 * call for an entry parses anything; a null or FORMAT_NONE entry yields PdfNull.NULL.
	 */
	@Override
	protected PdfObject resolveEntry(CmapSubtable entry, FilterContext cryptContext2)
			throws SQLException
	{
		if (entry == null || entry.getFormat() == CmapSubtable.FORMAT_NONE) {
			return PdfNull.NULL;
		}
		PdfObject object = entry.getTable();
		if (object != null) {
			return object;
		}
		// One flag instance is passed through every nested parse of this call, and parseValue
		// returns null as soon as the flag is no longer active.
		ActivatableFlag activableFlag = new ActivatableFlag();
		BinaryStream in;
		switch (entry.getFormat()) {
		// The entry names an object stream and the index of the object inside it; the named object
		// must itself resolve to a stream.
		case CmapSubtable.FORMAT_PAIRED:
			int streamObjectNumber = (int) entry.getValue();
			int indexInStream = entry.getLowValue();
			PdfObject streamObject = getObject(new ObjectId(streamObjectNumber, 0));
			if (streamObject == null || !streamObject.isStream()) {
				throw DriverRegistry.createSqlException(
						entry.getValue() + " is not an object stream, but was referenced in " + "the xref stream as one",
						139264);
			}
			PdfStream stream = PdfObjects.requireStream(streamObject);
			in = PdfObjects.openStream(stream);
			// The offsets of the objects inside an object stream are cached on the stream as an
			// int array, so the N pairs at its start are read once per stream.
			int[] objectsOffsets = (int[]) stream.getValue();
			if (objectsOffsets == null) {
				int objectCount = stream.getIntValue("N");
				if (objectCount < 0) {
					throw DriverRegistry.createSqlException("Object stream has an invalid object count " + objectCount, 139264);
				}
				// The array grows in steps instead of trusting N up front: for N = 40 it starts at
				// 16, grows to 32 at i = 16 and to 40 at i = 32.
				objectsOffsets = new int[Math.min(objectCount, 16)];
				int firstOffset = stream.getIntValue("First");
				for (int i = 0; i < objectCount; i++) {
					parseObject(in, ObjectMap.SENTINEL, this, activableFlag); // We
																			// don't
																			// care
																			// about
																			// the
																			// number
																			// of
																			// object
					int objectOffset = firstOffset + PdfObjects.requireNumber(parseObject(in, ObjectMap.SENTINEL, this, activableFlag)).getInt();
					if (i == objectsOffsets.length) {
						objectsOffsets = Arrays.copyOf(objectsOffsets, (int) Math.min((long) objectCount, Math.max(16L, 2L * i)));
					}
					objectsOffsets[i] = objectOffset;
				}
				stream.setValue(objectsOffsets); // cache the value for future
													// use
			}
			// The index must fall within the parsed pairs; otherwise the xref entry is rejected.
			if (indexInStream >= 0 && indexInStream < objectsOffsets.length) {
				in.seek(objectsOffsets[indexInStream]);
			} else {
				throw DriverRegistry.createSqlException("Xref references index that does not exist in stream", 139264);
			}
			break;
		// The other formats hold a file offset, and a negative offset means there is no object.
		default:
			long value2 = entry.getValue();
			if (value2 < 0) {
				return PdfNull.NULL;
			}
			in = new BufferedFile(this.stream, value2);
		}
		// A null container enables the full lookahead, so "n g obj" at a file offset is read
		// together with any stream data.
		object = parseObject(in, null, this, activableFlag);
		if (object == null) {
			object = PdfNull.NULL;
		} else if (entry.getFormat() == CmapSubtable.FORMAT_PAIRED) {
			if (object instanceof PdfDictionary) {
				((PdfDictionary) object).setObjectId(entry.getRange());
			}
		} else if (getFilterContext() != null && !(encryptDict != null && entry.getRange().equals(encryptDict.getId()))) {
			// the strings of an object are encrypted with its number; a stream's data is decrypted
			// when it is decoded
			decryptStrings(object, entry.getRangeEnd(), entry.getRangeStart());
		}
		// The cached object is what the early return above hands back on later calls.
		entry.setTable(object);
		return object;
	}

	/**
	 * Walks arrays and dictionary values recursively and replaces the bytes of every PdfString
	 * with the decrypted bytes for this number and generation; other object types are left as they
	 * are.
	 */
	private void decryptStrings(PdfObject object, int number, int generation) throws SQLException {
		if (object instanceof PdfString) {
			PdfString pdfString = (PdfString) object;
			pdfString.setBytes(getFilterContext().decrypt(number, generation, pdfString.getBytes(), true));
		} else if (object instanceof PdfArray) {
			PdfArray array = (PdfArray) object;
			for (int i = 0; i < array.size(); i++) {
				decryptStrings(array.get(i), number, generation);
			}
		} else if (object instanceof PdfDictionary) {
			Object[] objects = ((PdfDictionary) object).getElements();
			for (int i = 0; i < objects.length; i++) {
				decryptStrings((PdfObject) objects[i], number, generation);
			}
		}
	}

	/**
	 * Parses a single object from the stream without a document context.
	 */
	public static PdfObject parseObject(BinaryStream in, ByteSerialBuffer buf) throws SQLException {

		// With neither a container nor a writer, reaching the end of input returns null instead of
		// throwing, and '#' escapes in names are always decoded.
		return parseValue(in, null, buf, null, new ActivatableFlag());
	}

	/**
	 * Recursive-descent reader of one value. The container says what may close the current level:
	 * a PdfDictionary accepts ">>" and an ObjectList accepts "]", and both return null as the end
	 * marker. ObjectMap.SENTINEL turns off the number lookahead. Only a comment loops back; every
	 * other branch returns or throws, and an inactive flag returns null.
	 */
	private static PdfObject parseValue(BinaryStream in, Object container, ByteSerialBuffer buf,
			AbstractPdfWriter encryption, ActivatableFlag activableFlag) throws SQLException
	{
		while (activableFlag.active) {
			int firstByte = PdfSyntax.nextNonWhitespace(in);
			if (firstByte == '/') {
				// The buffer is shared across the whole recursion, so each token resets its size
				// before writing.
				buf.setSize(0);
				int r;
				while (PdfSyntax.isRegular(r = in.readByte()) && (r <= '~' || r >= '!')) {
					// '#' starts a hex escape, except when the writer reports version 1.1, where
					// it stays a plain byte.
					if (r == '#' && (encryption == null || encryption.majorVersion != 1 || encryption.minorVersion != 1)) {
						r = PdfSyntax.readHexEscape(in);
					}
					buf.write(r);
				}
				// The delimiter that ended the name is pushed back for the next parse; in
				// "/Type/Page" the second '/' starts the next name.
				if (!PdfSyntax.isWhitespace(r) && r != -1) { // push back the
																// previous char
					in.unreadByte();
				}
				return PdfKeyword.create(buf);
			} else if (firstByte == '<') { // Hex String or dictionary
				int hexStringOrDict = in.readByte();
				// "<<" opens a dictionary whose keys and values are parsed with the dictionary as
				// container, so ">>" ends the key loop with null.
				if (hexStringOrDict == '<') { // dictionary
					CacheMap cacheMap = new CacheMap();
					PdfDictionary dictionary = new PdfDictionary(encryption, cacheMap);
					PdfObject key;
					while ((key = parseValue(in, dictionary, buf, encryption, activableFlag)) != null) {
						if (!key.isKeyword()) {
							throw DriverRegistry.createSqlException("The key in dictionary shall be a name, but met " + key.getType(),
									139264);
						} else {
							PdfObject value = parseValue(in, dictionary, buf, encryption, activableFlag);
							// A null value means ">>" came right after a key, and that key is not
							// stored.
							if (value != null) {
								if (value instanceof PdfDictionary) {
									((PdfDictionary) value).setIndirect(true);
								}
								cacheMap.put(PdfObjects.requireName(key).asString(), value);
							}
						}
					}
					return dictionary;
				} else { // Hex String
					// The byte after '<' belongs to the hex data, so it is pushed back for
					// readHexString.
					if (hexStringOrDict != -1) { // push back a char
						in.unreadByte();
					}
					PdfSyntax.readHexString(buf, in);
					return new PdfString(buf.toByteArray());
				}
			} else if (firstByte == '(') {
				// Unescaped parentheses nest, so "(a(b)c)" keeps "a(b)c" and only the balancing
				// ')' ends the string.
				int bracesCount = 1;
				buf.setSize(0); // We are about to read a string. Reuse buffer.
				while (bracesCount > 0) {
					int character = in.readByte();
					if (character == -1) {
						throw DriverRegistry.createSqlException("Met EOF but wish to get more", 139264);
					}
					if (character == '(') {
						++bracesCount;
					} else if (character == ')') {
						--bracesCount;
						if (bracesCount == 0) {
							// The closing ')' is not written to the buffer.
							character = -1;
							break;
						}
					} else if (character == '\\') {
						character = in.readByte();
						// Up to three octal digits form one byte: "\101" goes 1, then 8, then 65,
						// which is 'A'.
						if (character >= '0' && character < '8') { // octal
																	// number
							byte characterOctal = (byte) (character - '0');
							int i = 1;
							while (i < 3) {
								character = in.readByte();
								if (character >= '0' && character < '8') {
									characterOctal = (byte) ((byte) (characterOctal << 3) + (character - '0'));
									++i;
								} else {
									if (character != -1) {
										in.unreadByte();
									}
									break;
								}
							}
							character = characterOctal;
						} else if (character == 'n') {
							character = '\n';
						} else if (character == 'r') {
							character = '\r';
						} else if (character == 't') {
							character = '\t';
						} else if (character == 'b') {
							character = '\b';
						} else if (character == 'f') {
							character = '\f';
						} else if (character == '\r') { // at least one single \r
														// will be transformed
														// into \n
							character = in.readByte();
							// A backslash before CR or CRLF becomes a single '\n'; any other
							// escaped byte, such as '(' or a backslash, is kept as itself.
							if (character != '\n' && character != -1) {
								in.unreadByte();
							} // else ignore
							character = '\n';
						} // else ignore the \\ and move on
					}
					buf.write(character);
				}
				return new PdfString(buf.toByteArray());
			} else if (firstByte == '[') {
				// Elements are parsed with the list as container, so the number lookahead can add
				// integers to the list directly.
				ObjectList list = new ObjectList();
				PdfObject value;
				while ((value = parseValue(in, list, buf, encryption, activableFlag)) != null) {
					list.add(value);
				}
				return new PdfArray(list);
			} else if (firstByte == '%') {
				// A comment is skipped, and the loop reads the next token.
				in.skipLine();
			} else if (firstByte >= '0' && firstByte <= '9' || firstByte == '-' || firstByte == '+' || firstByte == '.') {
				Number number = in.parseDecimal((byte) firstByte);
				// Lookahead runs only for positive integers outside SENTINEL: a second integer
				// followed by R gives an indirect reference, and one followed by obj gives an
				// indirect object. Anything else rewinds to the second number, so "5 6 Tf" yields
				// 5 here and 6 on the next call.
				if (container != ObjectMap.SENTINEL && (number instanceof Integer || number instanceof Long) && number.intValue() > 0) {
					int position = PdfSyntax.nextNonWhitespace(in);
					if (position >= '0' && position <= '9') {
						// offset points at the first digit of the second number, where the stream
						// is rewound when neither R nor obj follows.
						long offset = in.position() - 1;
						try {
							Number number1 = in.parseDecimal((byte) position);
							if (number1 instanceof Integer || number1 instanceof Long) {
								for (;;) {
									if (number1.intValue() >= 0) {
										PdfSyntax.readName(buf, in);
										if (buf.size() == 1 && buf.getBuffer()[0] == 'R') {
											return new PdfIndirectRef(encryption, number.intValue(), number1.intValue());
										}
										if (buf.size() == 3 && ArrayUtil.indexOfRange(buf.getBuffer(), 0, buf.size(),
												AbstractPdfWriter.OBJ_KEYWORD) == 0)
										{
											// The body of the indirect object is parsed with no
											// container; a stream keyword after a dictionary then
											// turns it into a PdfStream.
											PdfObject indirectObject = parseValue(in, null, buf, encryption, activableFlag);
											if (indirectObject instanceof PdfDictionary) {
												((PdfDictionary) indirectObject).setObjectId(new ObjectId(number.intValue(), number1.intValue()));
											}

											PdfSyntax.readName(buf, in);
											if (ArrayUtil.indexOfRange(buf.getBuffer(), 0, buf.size(), AbstractPdfWriter.STREAM_KEYWORD) == 0
													&& indirectObject.isDictionary())
											{
												// The data starts on the line after the stream
												// keyword.
												in.skipLine();
												long start = in.position();
												PdfDictionary pdfDictionary = (PdfDictionary) indirectObject;
												// Length is used only when it is positive and
												// isEofAt confirms the end at that distance;
												// otherwise, including a missing Length that
												// defaults to -1, the data is scanned for its end.
												int length = pdfDictionary.getIntOrDefault("Length", -1);
												if (length > 0 && !AbstractPdfWriter.isEofAt(in, length)) {
													length = -1;
												}
												if (length < 0) {
													in.seek(start);
													length = AbstractPdfWriter.findEndStreamOffset(in);
													if (length < 0) {
														throw DriverRegistry.createSqlException("Stream has an invalid length ",
																139264);
													}
												}
												// After seeking past the data, the first token read
												// is normally endstream, in which case the endobj
												// after it is consumed as well.
												in.seek(start + length);
												PdfSyntax.readName(buf, in);
												if (ArrayUtil.indexOfRange(buf.getBuffer(), 0, buf.size(), AbstractPdfWriter.ENDOBJ_KEYWORD) != 0) {
													PdfSyntax.readName(buf, in); // ignore
																					// endobj
												}
												// The stream is built from the input, the data start
												// and the length.
												indirectObject = new PdfStream(pdfDictionary, in, start, length);
											}
											return indirectObject;
										} else if (!(container instanceof ObjectList)) {
											break;
										} else { // we can pull back only one
													// integer
											((ObjectList) container).add(new PdfNumber(number));
											// In an array such as "[1 2 3]" the current number
											// goes into the list and the second number becomes
											// current, while the token just read is tried as the
											// next second number; a token that is not an integer
											// ends the lookahead.
											number = number1;
											// offset now points at the start of the token just
											// read, so a failed attempt rewinds to it.
											offset = in.position() - buf.size();
											try {
												number1 = ArrayUtil.toLongValue(buf.getBuffer(), 0, buf.size());
											} catch (SQLException e) {
												// looks like an operator
												break;
											}
										}
									} else { // looks like an operator
										break;
									}
								} // pull back the next two numbers
							}
						} catch (SQLException e) {
							// it is handled in the next block, failed to read
							// the number
						}
						in.seek(offset); // push back the char
					} else if (position != -1) {
						// A next token that is not a digit is pushed back intact.
						in.unreadByte(); // push back the char
					}
				}
				return new PdfNumber(number);
			} else if (firstByte >= 'a' && firstByte <= 'z' || firstByte >= 'A' && firstByte <= 'Z') {
				// A bare word is read whole and turned into a keyword object; doOpen depends on
				// this for "xref" and "trailer".
				PdfSyntax.readRegularToken(buf, in, (byte) firstByte);
				return PdfSyntax.parseKeyword(buf);
			} else if (container instanceof PdfDictionary) {
				try {
					// Inside a dictionary any other byte must begin ">>", which ends the
					// dictionary with null.
					if (firstByte == '>' && PdfSyntax.nextNonWhitespace(in) == '>') {
						return null;
					}
				} catch (SQLException throwable) {
					// fall to the throw below
				}
				throw DriverRegistry.createSqlException("Need '>>' to end the dictionary", 139264);
			} else if (container instanceof ObjectList) {
				if (firstByte == ']') {
					return null;
				} else {
					throw DriverRegistry.createSqlException("Need ']' to end the array", 139264);
				}
			} else if (firstByte == -1) {
				// End of input is an error whenever a container or a writer is present; only calls
				// with neither, as from the static parseObject, get null.
				if (container == null && encryption == null) {
					return null;
				}
				throw DriverRegistry.createSqlException("Met EOF but wish to get more", 139264);
			} else {
				throw DriverRegistry.createSqlException("Failed to parse " + (char) firstByte, 139264);
			}
		}
		return null;
	}

	public PdfObject parseObject(BinaryStream in, Object container, AbstractPdfWriter encryption, ActivatableFlag activableFlag)
			throws SQLException
	{
		// Borrows a scratch buffer from the writer for the whole recursive parse and returns it
		// even when parsing fails; encryption must not be null.
		ByteSerialBuffer buf = encryption.acquireBuffer();
		try {
			return parseValue(in, container, buf, encryption, activableFlag);
		} finally {
			encryption.releaseBuffer(buf);
		}
	}

	/**
	 * Reads the PDF structure into memory.
	 */
	@Override
	public void doOpen() throws SQLException {

		// Permissions start granted and are narrowed only when an Encrypt dictionary with a P
		// entry is found.
		modifyAllowed = true;
		printAllowed = true;
		byte[] buf = new byte[1024];
		ByteSerialBuffer tmp = new ByteSerialBuffer(1024);

		// Reads the first line; the header version is parsed only when that line has at least 8
		// bytes and contains the PDF or FDF header.
		stream.readLineWith(0, tmp, buf, 32);
		if (tmp.size() >= 8 && (ArrayUtil.containsRange(tmp.getBuffer(), 0, tmp.size(), AbstractPdfWriter.PDF_HEADER) //
		|| ArrayUtil.containsRange(tmp.getBuffer(), 0, tmp.size(), AbstractPdfWriter.FDF_HEADER) //
		)) {
			parseHeader(tmp.getBuffer(), AbstractPdfWriter.PDF_HEADER.length, tmp.size());
		}
		final long fileLength = stream.length();
		long filePointer = fileLength;
		// Four 1024-byte blocks, so the marker is searched for in at most the last 4096 bytes,
		// with the position clamped at the file start.
		final int WINDOWS = 4096, chunks = WINDOWS / buf.length;
		int length = 0, tail = 0;
		// search the end-of-file marker backwards from the end of the file
		for (int i = 0; i < chunks; i++) {
			filePointer -= buf.length;
			if (filePointer < 0) {
				filePointer = 0;
			}
			length = stream.readAt(filePointer, buf, 0, buf.length);
			for (tail = 0; tail < length;) {
				tmp.setSize(0);
				tail += ArrayUtil.writeRange(tmp, buf, 0, length - tail);
				if (ArrayUtil.containsRange(tmp.getBuffer(), 0, tmp.size(), AbstractPdfWriter.EOF_MARKER)) {
					// Moving i past chunks both ends the loop and marks the marker as found for
					// the checks below.
					i = chunks + 1;
					break;
				}
			}
			if (i < chunks) { // try more
				// Failing to find the marker in the last allowed block, or after reaching the
				// start of the file, is an error.
				if (i == chunks - 1 || filePointer == 0) { // failed
					throw DriverRegistry.createSqlException("Failed to find the end-of-file marker of PDF", 147456);
				}
			} else if (length - tail < 32) {
				// When length - tail is under 32, up to 128 bytes ending at filePointer + length -
				// tail are read again so startxref and its offset fit in buf; filePointer 5000
				// with length - tail of 20 gives tailBytesLen 5020 and rereads bytes 4892 to 5019.
				long tailBytesLen = filePointer + length - tail;
				int count = tailBytesLen > 128 ? 128 : (int) tailBytesLen;
				filePointer = tailBytesLen - count;
				tail = 0;
				length = stream.readAt(filePointer, buf, 0, count);
			}
		}
		// Searching from index 1 keeps buf[startxrefPosition - 1] in range; startxref must have
		// whitespace on both sides.
		int startxrefPosition = ArrayUtil.indexOfFrom(buf, 1, length - tail - 4, AbstractPdfWriter.STARTXREF_KEYWORD);
		if (startxrefPosition >= 0 //
				&& PdfSyntax.isWhitespace(buf[startxrefPosition - 1]) //
				&& PdfSyntax.isWhitespace(buf[startxrefPosition + AbstractPdfWriter.STARTXREF_KEYWORD.length]) //
		) {
			long xref = -1;
			// The offset starts after one separator byte plus any further whitespace, and runs
			// over the regular bytes that follow.
			int position = startxrefPosition + AbstractPdfWriter.STARTXREF_KEYWORD.length + 1;
			position += PdfSyntax.leadingWhitespaceLength(buf, position, length - tail - position);
			int regularLength = PdfSyntax.regularLength(buf, position, length - tail - position);
			if (regularLength > 0) {
				try {
					xref = ArrayUtil.toLongValue(buf, position, regularLength);
				} catch (SQLException e) {
					throw DriverRegistry.createSqlException("Failed to find the byte offset in the decoded stream of PDF",
							147456);
				}
			}
			if (xref < 0) {
				throw DriverRegistry.createSqlException("Failed to find the byte offset in the decoded stream of PDF",
						147456);
			}
			// With a capacity of zero, any object found at an xref position that is neither an
			// xref table nor an XRef stream fails at once with the "xref" error.
			int objectCount = 0;
			int objectNumberCapacity = 0;
			// Buffered reader over the file, shared by the whole scan and by scanObjects.
			BufferedFile in = new BufferedFile(stream);
			in.seek(xref);
			setStartXref(xref);
			ActivatableFlag activableFlag = getActivatable();
			try {
				// Records the Prev offsets already followed, so a Prev chain that loops ends the
				// scan.
				FlagSet offsets = new FlagSet();
				scan: while (true) {
					long offset = in.position();
					PdfObject pdfObject = parseObject(in, null, this, activableFlag);
					if (pdfObject.isName()) {
						if ("xref".equals(((PdfName) pdfObject).getToken())) {
							for (;;) {
								// Each subsection starts with its first object number and its
								// entry count, read under SENTINEL so "0 6" is not taken as the
								// start of a reference; "0 6" covers objects 0 to 5.
								PdfObject startObjectNumber = parseObject(in, ObjectMap.SENTINEL, this, activableFlag);
								if (startObjectNumber.isNumber()) {
									int startObjNum = PdfObjects.requireNumber(startObjectNumber).getInt();
									PdfObject otherNumber = parseObject(in, ObjectMap.SENTINEL, this, activableFlag);
									if (otherNumber.isNumber()) {
										int endObjNum = PdfObjects.requireNumber(otherNumber).getInt();
										for (int objNum = startObjNum; objNum < startObjNum + endObjNum; ++objNum) {
											PdfObject fileOffset = parseObject(in, ObjectMap.SENTINEL, this, activableFlag);
											if (fileOffset.isNumber()) {
												int offset2 = PdfObjects.requireNumber(fileOffset).getInt();
												PdfObject generationNumber = parseObject(in, ObjectMap.SENTINEL, this, activableFlag);
												if (generationNumber.isNumber()) {
													int generation = PdfObjects.requireNumber(generationNumber).getInt();
													// Each row holds an offset, a generation and a
													// one-letter type.
													PdfObject typeKey = parseObject(in, ObjectMap.SENTINEL, this, activableFlag);
													if (typeKey.isName()) {
														String typeKeyString = ((PdfName) typeKey).getToken();
														if (typeKeyString.length() != 1) {
															throw DriverRegistry.createSqlException("Find invalid cross reference" + "information",
																	139264);
														}
														if (xrefTable.getByIndex(objNum) == null) {
															ObjectId obj = new ObjectId(objNum, generation);
															int format;
															ObjectId object;
															long offset3;
															switch (typeKeyString.charAt(0)) {
															// A free entry keeps no offset and gets the id (-1,
															// -1).
															case 'f': //free
																format = 0;
																object = new ObjectId(-1, -1);
																offset3 = 0L;
																break; // abandon the proper generation.
															case 'n': //normal
																format = 1;
																object = obj;
																offset3 = offset2;
																break;
															default:
																throw DriverRegistry.createSqlException("Unknown  xref entry type: " + typeKeyString,
																		139264);
															}
															CmapSubtable entry = new CmapSubtable(format, object, offset3);
															xrefTable.put(obj, entry, false);
														} // else: any entry already in the table has to take precedence, this is by definition the later update
													} else {
														throw DriverRegistry.createSqlException("Find invalid cross referenceinformation",
																139264);
													}
												} else {
													throw DriverRegistry.createSqlException("Find invalid cross referenceinformation",
															139264);
												}
											} else {
												throw DriverRegistry.createSqlException("Find invalid cross referenceinformation",
														139264);
											}
										}
									} else {
										throw DriverRegistry.createSqlException("Failed to find the number for entries", 139264);
									}
								} else if (startObjectNumber.isName() && "trailer".equals(((PdfName) startObjectNumber).getToken())) {
									// This is the trailer after a table; only the first one, from
									// the newest section, is kept as trailer.
									PdfDictionary lastTrailer = PdfObjects.requireDictionary(parseObject(in, null, this, activableFlag));
									if (trailer == null) {
										trailer = lastTrailer;
									}
									// Reads the XRefStm stream of a hybrid file, if there is one,
									// and returns Prev, or -1 when there is no Prev.
									int xrefAddr = readPrevOffset(in, lastTrailer, false, true, activableFlag);
									// A Prev that lies inside the file and has not been visited
									// restarts the scan at that section; otherwise the whole scan
									// ends.
									if (xrefAddr >= 0 && xrefAddr <= in.length() && offsets.lookup(xrefAddr) < 0) {
										offsets.add(xrefAddr);
										in.seek(xrefAddr);
										break;
									}
									break scan;
								} else {
									throw DriverRegistry.createSqlException("Failed to find the start object number", 139264);
								}
							}
						} else {
							++objectCount;
						}
					} else if (pdfObject.isStream()) {
						PdfStream stream = PdfObjects.requireStream(pdfObject);
						// The xref stream itself is recorded as an object at the offset where it
						// was parsed.
						CmapSubtable entry = new CmapSubtable(CmapSubtable.FORMAT_SINGLE, stream.getId(), offset);
						xrefTable.put(stream.getId(), entry, false);
						if ("XRef".equals(stream.getName("Type"))) {
							// Reading a declared xref stream returns its Prev.
							int xrefAddr = readXrefStream(in, stream, true, activableFlag);
							if (trailer == null) { // kind of emergency
								trailer = stream;
							}
							if (xrefAddr >= 0 && xrefAddr <= in.length() && offsets.lookup(xrefAddr) < 0) {
								offsets.add(xrefAddr);
								in.seek(xrefAddr);
							} else {
								break;
							}
						} else {
							++objectCount;
						}
					} else {
						++objectCount;
					}
					if (objectCount > objectNumberCapacity) {
						throw DriverRegistry.createSqlException("Failed to find the keyword xref of PDF File Trailer", 139264);
					}
				}
			} catch (NullPointerException ne) {
				// If the flag went inactive, doOpen returns with whatever xrefTable holds and
				// without resolving the catalog.
				if (activableFlag.active) {
					throw ne; // It is a bug indeed
				} else {
					return; // The lexical scanner has been cancelled by user
				}
			}
			if (rootRef != null) {
				try {
					catalog = PdfObjects.getDictionary(rootRef);
				} catch (SQLException e) {
					catalog = null; // a broken cross reference: rebuilt below
				}
			}
			if (catalog == null) {
				// Rebuilding discards the xref data read so far; scanObjects sets no trailer, so
				// ID, Encrypt and Info below are not taken from any trailer.
				trailer = null;
				rootRef = null;
				scanObjects(in);
				if (rootRef != null) {
					catalog = PdfObjects.getDictionary(rootRef);
				}
				if (catalog == null) {
					throw DriverRegistry.createSqlException("No /Root key found in trailer dictionary", 139264);
				}
			}

			if (trailer != null) {
				if (fileId == null) {
					fileId = trailer.getArray("ID");
				}
				if (encryptDict == null) {
					encryptDict = trailer.getDictionary("Encrypt");
				}
				if (info == null) {
					info = trailer.getObject("Info");
				}
			}
			// the trailer entries that a save writes again (an xref stream's own keys are left out)
			rootTrailer = new PdfDictionary(this);
			// Root is written as the reference when one is known, and otherwise as the catalog
			// dictionary itself.
			rootTrailer.put("Root", rootRef != null ? rootRef : catalog);
			rootTrailer.put("Info", info);
			rootTrailer.put("ID", fileId);
			rootTrailer.put("Encrypt", encryptDict);
			if (trailer != null && !trailer.isStream()) {
				rootTrailer.put("XRefStm", trailer.get("XRefStm"));
			}
			// A Version entry in the catalog overrides the version from the header.
			String version = catalog.getString("Version");
			if (version != null) {
				byte[] bytes = version.getBytes();
				parseHeader(bytes, 0, bytes.length);
			}
			if (encryptDict != null) {
				// When no password is known, the crypt handler gets the empty user password.
				setFilterContext(com.valsalia.pdf.encryption.CryptHandler.create(encryptDict, fileId, //
						password == null ? com.valsalia.pdf.encryption.UserPassword.EMPTY //
								: new com.valsalia.pdf.encryption.UserPassword(password)));
				PdfObject o = encryptDict.getValue("P");
				if (o != null && !getFilterContext().isFlagged()) {
					int pint = PdfObjects.requireNumber(o).getInt();
					// P bits are counted from 1, so bit 3 is mask 4 and bit 4 is mask 8: P = -44
					// (binary ...11010100) allows printing but not modifying.
					printAllowed = (pint & (1 << (3 - 1))) != 0; //bit 3: print
					modifyAllowed = (pint & (1 << (4 - 1))) != 0; // bit 4: modify
				}
			}
			return;
		}
		// Reached when startxref is missing from the buffer or not set off by whitespace.
		throw DriverRegistry.createSqlException("Failed to find the keyword startxref of PDF File Trailer", 147456);
	}

	/**
	 * Reads one xref stream into xrefTable. declared is true for a stream reached from startxref
	 * or Prev, and false for the stream a hybrid file names in XRefStm; only in the false case may
	 * entries already marked free be replaced.
	 */
	private int readXrefStream(BinaryStream in, PdfStream stream, boolean declared, ActivatableFlag activableFlag)
			throws SQLException
	{
		if (stream == null) {
			stream = PdfObjects.requireStream(parseObject(in, null, this, activableFlag));
			if (!"XRef".equals(stream.getName("Type"))) {
				throw DriverRegistry.createSqlException("Object found at offset for cross reference stream is not a cross reference stream",
						139264);
			}
		} // stream is pre-parsed now for the first run
		int size = stream.getIntValue("Size");
		PdfArray wArray = stream.requireArray("W");
		int[] w = new int[3];
		int entrySize = 0;
		// Each entry takes W[0] + W[1] + W[2] bytes, so W [1 2 1] gives 4-byte entries.
		for (int j = 0; j < 3; ++j) { //w[0]: Type, w[1]: objNum, w[2]: gen
			w[j] = wArray.getInt(j);
			entrySize += w[j];
		}
		// Index holds (first, count) pairs, and without it the stream covers 0 to Size - 1; Index
		// [0 3 10 2] covers objects 0, 1, 2, 10 and 11.
		PdfArray indexArray = stream.getArray("Index");
		int[] index;
		if (indexArray != null) {
			index = new int[indexArray.size()];
			for (int i = 0; i < index.length; ++i) {
				index[i] = indexArray.getInt(i);
			}
		} else {
			index = new int[] { 0, size };
		}
		BinaryStream xrefStream = PdfObjects.openStream(stream);
		for (int i = 0; i < index.length; i += 2) {
			int start = index[i];
			int end = start + index[i + 1];
			for (int j = start; j < end; ++j) {
				// Entries already in the table come from a newer section, so their bytes are
				// skipped to keep the reader aligned with the next entry.
				if (xrefTable.getByIndex(j) == null || !declared && xrefTable.getByIndex(j).getFormat() == CmapSubtable.FORMAT_NONE) {
					int type;
					// A zero-width type field means every entry is of type 1.
					if (w[0] == 0) { // default value "1"
						type = 1;
					} else {
						type = CmapSubtable.normalizeFormat(xrefStream.readIntRaw(w[0])); // type
					}
					long objNum = xrefStream.readLongRaw(w[1]);
					int gen = xrefStream.readIntRaw(w[2]);
					ObjectId obj, indirectObject;
					switch (type) {
					case 0:
						obj = new ObjectId(-1, -1);
						indirectObject = new ObjectId(j, -1); //says nothing about the proper generation
						objNum = 0; // will free the object
						break;
					case 1:
						obj = new ObjectId(j, gen);
						indirectObject = obj;
						break;
					// Type 2 packs the stream number and the index into one long: stream 12, index
					// 3 gives 12 << 32 | 3 = 51539607555.
					case 2:
						obj = new ObjectId(j, 0);
						indirectObject = obj;
						// packs the stream object number and the index within it
						objNum = objNum << 32 | gen;
						break;
					default:
						throw DriverRegistry.createSqlException("Unknown  xref entry type: " + type, 139264);
					}
					CmapSubtable entry = new CmapSubtable(type, obj, objNum);
					CmapSubtable known = xrefTable.getByRange(indirectObject);
					// the hidden stream of a hybrid file (XRefStm) holds the objects its table marks free
					xrefTable.put(indirectObject, entry, !declared && known != null && known.getFormat() == CmapSubtable.FORMAT_NONE);
				} else { // skip the entries for the object has already been cached
					xrefStream.seek(xrefStream.position() + entrySize);
				}
			}
		}
		// For the XRefStm stream declared is false, so hybridModel is false and its Prev is not
		// followed; declared streams return their Prev.
		return readPrevOffset(in, stream, true, declared, activableFlag);
	}

	/**
	 * Picks up Root from the first dictionary seen while neither catalog nor rootRef exists. For a
	 * trailer (declared false) it first reads the XRefStm stream at its offset, if there is one;
	 * it returns Prev only when hybridModel is set, and -1 otherwise.
	 */
	private int readPrevOffset(BinaryStream in, PdfDictionary stream, boolean declared, boolean hybridModel, ActivatableFlag activableFlag)
			throws SQLException
	{
		if (catalog == null && rootRef == null) {
			rootRef = stream.getObject("Root");
		}
		if (!declared) {
			int xrefStm = stream.getIntOrDefault("XRefStm", -1);
			if (xrefStm >= 0) { // hybrid model
				// This moves the shared input; callers then seek to Prev or stop.
				in.seek(xrefStm); // to fetch some objects not in the cross reference stream
				readXrefStream(in, null, false, activableFlag);
			}
		}
		if (hybridModel) {
			PdfNumber prev = stream.getNumber("Prev");
			if (prev != null) {
				return prev.getInt();
			}
		}
		return -1;
	}

	/**
	 * Returns the page image and builds it only once per page. flags 3 only builds; any other
	 * value also starts the renderer if it is unfinished, passing true when flags is 1.
	 */
	public PageImage getPage(int pageNumber, int flags) throws SQLException {

		CmapStore pageCache;
		synchronized (cache) {
			// An entry without an owner is still being built by another thread, so this thread
			// waits 100 ms at a time until the owner appears, or until the entry is removed and it
			// can create its own.
			while (true) {
				pageCache = cache.getPageCache(pageNumber);
				if (pageCache == null) {
					pageCache = new CmapStore();
					cache.putPageCache(pageNumber, pageCache);
					break;
				} else if (pageCache.owner != null) {
					break;
				} else {
					try {
						cache.wait(100);
					} catch (InterruptedException e) {
						// don't care
					}
				}
			}
		}
		// Only the thread that put the entry in arrives here with owner still null, because
		// waiting threads leave the loop only once owner is set.
		if (pageCache.owner == null) {
			try {
				PageObject pageObject = getPage(pageNumber);
				if (pageObject == null) {
					// A missing page also gets its entry removed in the finally block, and null is
					// returned.
					return null;
				}
				Rectangle2D.Float mediaBox = null;
				Rectangle2D.Float cropBox = null;
				PdfObject mediaBoxObj = PdfObjects.getEntry(pageObject.getDictionary(), "MediaBox");
				if (mediaBoxObj != null) {
					mediaBox = RectangleUtil.fromPdfArray(PdfObjects.requireArray(mediaBoxObj));
				}
				PdfObject cropBoxObj = PdfObjects.getEntry(pageObject.getDictionary(), "CropBox");
				if (cropBoxObj != null) {
					cropBox = RectangleUtil.fromPdfArray(PdfObjects.requireArray(cropBoxObj));
				}
				int rotate = pageObject.getRotate();
				// CropBox is preferred to MediaBox as the page's box, and either may be null.
				Rectangle2D.Float inherited = cropBox == null ? mediaBox : cropBox;
				PageImage pageImage = new PageImage(pageNumber, inherited, rotate, cache);
				ContentStreamRenderer renderer = new ContentStreamRenderer(pageImage, pageObject, //
						pageObject.getResources(), //
						pageState);
				if (listener != null) {
					listener.loadPage(pageImage, pageObject);
					renderer.setListener(listener);
				}
				// value is set before owner; owner, set last, marks the entry as ready for the
				// waiting threads.
				pageCache.value = pageImage;
				pageCache.owner = renderer;
				synchronized (cache) {
					cache.notifyAll();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			} finally {
				// Without an owner the build failed, so the entry is removed and the waiters are
				// woken to retry.
				if (pageCache.owner == null) {
					synchronized (cache) {
						cache.putPageCache(pageNumber, null);
						cache.notifyAll();
					}
				}
			}
		}
		switch (flags) {
		case 3:
			break;
		default: {
			ContentStreamRenderer renderer = (ContentStreamRenderer) pageCache.owner;
			if (renderer != null && !renderer.isFinished()) {
				renderer.start(flags == 1);
			}
			break;
		}
		}
		return (PageImage) pageCache.value;
	}

	/**
	 * Unsynchronized lookup; it returns null when there is no entry and while another thread is
	 * still building the renderer.
	 */
	public ContentStreamRenderer peekRenderer(int pageNo) {

		CmapStore tmp = cache.getPageCache(pageNo);
		if (tmp != null) {
			return (ContentStreamRenderer) tmp.owner;
		} else {
			return null;
		}
	}

	/**
	 * Unsynchronized lookup of the cached image, or null when the page has no entry.
	 */
	public PageImage peekPage(int page) {

		CmapStore tmp = cache.getPageCache(page);
		if (tmp != null) {
			return (PageImage) tmp.value;
		} else {
			return null;
		}
	}

	/**
	 * 释放页面资源
	 */
	public void releaseRenderer(int pageNo) {

		// Resets the renderer but keeps the cache entry and its page image.
		ContentStreamRenderer renderer = peekRenderer(pageNo);
		if (renderer != null) {
			renderer.reset();
		}
	}

	/**
	 * Counts the pages that come before pageObj in the page tree. An array uses its first element,
	 * and null or a dictionary whose Type is not Page gives 0.
	 */
	public int getPageNumber(PdfObject pageObj) throws SQLException {

		switch (pageObj.getType()) {
		case PdfObject.TYPE_NULL:
			return 0;
		case PdfObject.TYPE_ARRAY:
			pageObj = PdfObjects.requireArray(pageObj).get(0);
			break;
		default:
			break;
		}

		int pageNo = 0;
		PdfDictionary pag = PdfObjects.requireDictionary(pageObj);
		if (!"Page".equals(pag.getString("Type"))) {
			return pageNo;
		}
		// count the pages before this one, level by level up to the root
		while (true) {
			PdfDictionary parent = pag.getDictionary("Parent");
			if (parent == null) {
				return pageNo;
			}
			PdfArray kids = parent.requireArray("Kids");
			// At each level, earlier siblings add their Count, or 1 when they have none; a page
			// that follows a subtree with Count 3 under the root gets 3.
			for (int i = 0; i < kids.size(); ++i) {
				PdfDictionary kid = kids.getDictionary(i);
				// If the node is not among its parent's kids, every kid at that level is counted.
				if (kid.equals(pag)) {
					break;
				}
				int subPageCount = kid.getIntOrDefault("Count", -1);
				if (subPageCount < 0) {
					++pageNo;
				} else {
					pageNo += subPageCount;
				}
			}
			pag = parent;
		}
	}

	public PageObject openPage(PageState pageState) throws SQLException {

		// Creates a new page from the page settings and marks the document modified.
		PageObject page = createPage(pageState.pageSettings);
		setModified(true);
		return page;
	}

	public boolean deletePage(int page) throws SQLException {

		PageObject page1 = getPage(page);
		boolean ret = false;
		if (page1 != null) {
			// The cache entry and the listener's layout for this page number are released along
			// with the page.
			removePage(page1);
			cache.clearPage(page);
			listener.releaseLayout(page);
			setModified(true);
			ret = true;
		}
		return ret;
	}

	public boolean resetPage(int page, PageState pageState) throws SQLException {

		PageObject oriPage = getPage(page);
		boolean ret = false;
		if (oriPage != null) {
			// The layout is cleared and reloaded from the page object, with its content stream put
			// in reset mode.
			PageLayout pageLayout = getPageOrThrow(page);
			pageLayout.clearItems();
			pageLayout.getImageIndex().setMode(ContentStream.MODE_RESET);
			pageLayout.loadFromPage(oriPage);
			setModified(true);
			ret = true;
		}
		return ret;
	}

	public void setPageFlag(int page, boolean flag) throws SQLException {

		if (getPage(page) != null) {
			PageLayout pageLayout = getPageOrThrow(page);
			// Sets the compressed flag on the page's content stream, and only for a page that
			// exists.
			pageLayout.getImageIndex().setCompressed(flag);
		}
	}

	public boolean updatePage(int page, PageState pageState) throws SQLException {

		PageObject task = getPage(page);
		boolean ret = false;
		if (task != null) {
			boolean b = false;
			// The non-short-circuit |= runs both setters, and the layout is reloaded only when
			// either of them reports a change.
			b |= task.setMediaBoxByName(pageState.pageSettings.getSize());
			b |= task.setRotate(pageState.pageSettings.getRotate());
			if (b) {
				getPageOrThrow(page).loadFromPage(task);
				setModified(true);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * When the listener has no layout yet, this builds the page and starts its renderer, then
	 * rethrows any error the renderer has stored; the layout returned may still be null.
	 */
	public PageLayout getPageOrThrow(int page) throws SQLException {

		PageLayout layout = getListener().getLayout(page);
		if (layout == null) {
			getPage(page, 1);
			layout = getListener().getLayout(page);
		}
		ContentStreamRenderer pageRenderer2 = peekRenderer(page);
		if (pageRenderer2 != null) {
			SQLException error = pageRenderer2.getError();
			if (error != null) {
				throw error;
			}
		}
		return layout;
	}

	/** Returns the line's y, the one computed when y was negative infinity. */
	public float replaceText(int page, float x, float y, // allows both being infinity
			Object object, String charEncoding) throws SQLException
	{
		// A Line is added as it is; any other object becomes text in the configured font, placed
		// at x and y.
		PageLayout layout = getPageOrThrow(page);
		ContentStream stream = layout.getImageIndex();
		stream.setMode(ContentStream.MODE_NORMAL);
		if (object instanceof Line) {
			Line line = (Line) object;
			stream.addObject(line);
			layout.addRow(line);
		} else {
			PageObject pageObject = getPage(page);
			PdfFont font = PdfFont.loadFont(pageState.fontSettings.getName(), pageObject.getResources(), pageState.fontSource, pageState.getResourcePool());
			float fontSize = pageState.textSettings.getFontSize();
			String text = TypeConverter.toStr(object, charEncoding);
			float textWidth = 0;
			try {
				// Widths are in thousandths of the font size: widths 722 and 278 at 12 points give
				// 1000 * 12 / 1000 = 12.
				for (int i = 0; i < text.length(); ++i) {
					textWidth += font.getCharWidth(text.charAt(i));
				}
				textWidth *= fontSize / 1000;
			} catch (SQLException throwable) {
				// fall back to the estimate below
				textWidth = 0;
			}
			// The fallbacks are the average width times the length, then half the font size per
			// character; 5 characters at 10 points give 25.
			if (textWidth <= 0) {
				try {
					textWidth = fontSize * text.length() * font.getAverageWidth() / 1000;
				} catch (SQLException throwable) {
					textWidth = fontSize * text.length() / 2;
				}
			}
			// The height is also in thousandths, so a font height of 700 at 12 points gives 8.4.
			float h = font.getHeight() / 1000.0F * fontSize;
			if (x == Float.NEGATIVE_INFINITY) {
				x = pageState.pageSettings.getLeftMargin(); // left corner as default
			}
			// Without a y, the first item goes below the page head and later ones one line height
			// below the last item, then the text height is subtracted: a page 842 high with head
			// 72 and h 8.4 gives 761.6.
			if (y == Float.NEGATIVE_INFINITY) {
				if (layout.getItemCount() == 0) {
					y = (pageState.pageSettings.getSize().isEmpty() ? pageObject.getMediaBox().getHeight() : pageState.pageSettings.getPageHeight()) - pageState.pageSettings.getHead();
				} else {
					y = layout.getItem(layout.getItemCount() - 1).getY() - pageState.pageSettings.getLineHeight();
				}
				y -= h;
			}
			Char ch = new Char(x, y, textWidth, h, TextFormat.computeSize(font, fontSize, 1.0), text, font, fontSize);
			stream.addObject(new Line(ch));
			layout.addEntry(ch);
		}
		setModified(true);
		// For a Line, y is returned as it was passed.
		return y;
	}

	public void selectText(int page, float x, boolean ctrlDown) throws SQLException {

		PageLayout layout = getPageOrThrow(page);
		ContentStream stream = layout.getImageIndex();
		// The row is looked up with the x argument, and nothing changes when none is found.
		Line row = layout.findRow(x);
		if (row != null) {
			stream.replaceObject(row, ctrlDown);
			setModified(true);
		}
	}

	public void addText(int page, float y, Object object, String charEncoding) throws SQLException {

		PageLayout layout = getPageOrThrow(page);
		ContentStream stream = layout.getImageIndex();
		// fillText builds a line at y; a clone of it is appended to the content stream, and
		// nothing changes when fillText returns null.
		Line line = layout.fillText(y, object, charEncoding);
		if (line != null) {
			stream.appendObject((Line) line.clone());
			setModified(true);
		}
	}

	public void flushChanges(boolean backup) throws SQLException {

		// Nothing is written unless the document is modified.
		if (isModified()) {
			RenderContext paint = new RenderContext();
			paint.cryptContext = getFilterContext();
			// The output is encrypted exactly when the open document has a filter context.
			paint.encrypt = paint.cryptContext != null;
			paint.extractText = true;
			for (int i = 1; i <= getPageCount(); ++i) {
				PageObject pageObject = getPage(i);
				if (pageObject != null) {
					PageLayout pageLayout = getPageOrThrow(i);
					// Only pages whose content stream has recorded operations are rewritten.
					if (pageLayout.getImageIndex().operations.size() > 0) {
						new PageContentRewriter().rewrite(this, pageObject, pageLayout, pageState, paint);
					} //else no modification
				}
			}
			// If saveAs throws, the modified flag stays set, so a later call tries again.
			saveAs(file, backup, paint);
			setModified(false);
		} //else no modification
	}

	/**
	 * Rebuilds the cross reference table by scanning the whole file for objects.
	 */
	private void scanObjects(BufferedFile in) throws SQLException {

		// Replaces xrefTable outright, so no entry from the broken cross reference survives.
		xrefTable = new CmapTable();
		ByteSerialBuffer buf = new ByteSerialBuffer(1024);
		// Starts after the 9 bytes of a header line such as "%PDF-0.0\n".
		in.seek("%PDF-0.0\n".length());
		// Starting on a space makes the first pass skip whitespace.
		int i = ' ';
		LongObjectMap lazyMap = new LongObjectMap();
		while (i >= 0) { //no such object that is at the first byte of the file
			if (PdfSyntax.isWhitespace(i)) {
				i = PdfSyntax.nextNonWhitespace(in);
				// Only a token that follows whitespace and begins with 1 to 9 is tried as "n g
				// obj", so object number 0 is never found.
				if (i >= '1' && i <= '9') { // a parse attempt
					long position = in.position();
					in.unreadByte(); // the parser will read a number instead of a whitespace indeed
					try {
						PdfObject object = parseObject(in, buf);
						if (object instanceof PdfLazyObject && !(object instanceof PdfIndirectRef)) { // "n g R" is no object
							PdfLazyObject object2 = (PdfLazyObject) object;
							// position is one past the first digit, so position - 1 is the
							// object's offset.
							CmapSubtable entry = new CmapSubtable(CmapSubtable.FORMAT_SINGLE, object2.getId(), position - 1);
							xrefTable.put(object2.getId(), entry, true);
							// The last Catalog dictionary found becomes rootRef.
							if (object2 instanceof PdfDictionary && "Catalog".equals(((PdfDictionary) object2).getName("Type"))) {
								rootRef = new PdfIndirectRef(this, object2.getObjectNumber(), object2.getGeneration());
							}
							lazyMap.put(position - 1, object2);
						}
					} catch (SQLException e) {
						in.seek(position + 1); // always make a progress
					}
				} // else regular code position
			} else {
				// After a parsed object, i still holds its first digit, so the next pass skips to
				// whitespace from where the parse ended.
				i = PdfSyntax.nextWhitespace(in);
			}
		}
	}
}
