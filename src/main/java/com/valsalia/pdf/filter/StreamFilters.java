package com.valsalia.pdf.filter;

import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ChangeTracker;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfKeyword;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.encryption.FilterContext;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Element;

/**
 * This class is a service class for decode stream to byte array and encode
 * byte array to stream
 */
public class StreamFilters {
	private static final int ASCII_HEX_CODE = 1;

	private static final int ASCII85_CODE = 2;

	private static final int LZW_CODE = 3;

	private static final int FLATE_CODE = 4;

	private static final int RUN_LENGTH_CODE = 5;

	private static final int CCITT_FAX_CODE = 6;

	private static final int JBIG2_CODE = 7;

	public static final int DCT_CODE = 8;

	private static final int JPX_CODE = 9;

    private static final int CRYPT_CODE = 10;

	public static final int[] dctCodes = { DCT_CODE };

	private static final ChangeTracker filterCodes = new ChangeTracker(16, true);
	static {
		filterCodes.put("ASCII85Decode", ASCII85_CODE);
		filterCodes.put("A85", ASCII85_CODE);
		filterCodes.put("ASCIIHexDecode", ASCII_HEX_CODE);
		filterCodes.put("AHx", ASCII_HEX_CODE);
		filterCodes.put("LZWDecode", LZW_CODE);
		filterCodes.put("LZW", LZW_CODE);
		filterCodes.put("FlateDecode", FLATE_CODE);
		filterCodes.put("Fl", FLATE_CODE);
		filterCodes.put("RunLengthDecode", RUN_LENGTH_CODE);
		filterCodes.put("RL", RUN_LENGTH_CODE);
		filterCodes.put("CCITTFaxDecode", CCITT_FAX_CODE);
		filterCodes.put("CCF", CCITT_FAX_CODE);
		filterCodes.put("JBIG2Decode", JBIG2_CODE);
		filterCodes.put("DCTDecode", DCT_CODE);
		filterCodes.put("DCT", DCT_CODE);
		filterCodes.put("JPXDecode", JPX_CODE);
        filterCodes.put("Crypt", CRYPT_CODE);
	}

	private static final byte ASCII85_BASE = (byte) '!';

    private static final byte ASCII85_Z = (byte) 'z';

    private static final byte ASCII85_TILDE = (byte) '~';

    private static final byte LINE_LENGTH_LIMIT = 10;

    private static final byte ASCII85_U = (byte) 'u';

	private static final int RUN_LENGTH_EOD = 128;

	private StreamFilters() {
	}

	/**
	 * Check whether the last filter of a dictionary's Filter entry is one
	 * of the given filter codes
	 * @param dict  Pdf Dictionary
	 * @param codes  filter codes
	 * @return boolean  true if set contains
	 * @throws SQLException
	 */
	public static boolean isFilterIn(final PdfDictionary dict,
			final int[] codes) throws SQLException {
		PdfObject filter = dict.get("Filter");
		if (filter == null) {
			return false;
		}
		if (filter.isKeyword()) {
			return ArrayUtil.indexOf(codes,
					(filterCodes.get(((PdfKeyword) filter).asString())))
					>= 0;
		} else {
			final PdfArray filters = PdfObjects.requireArray(filter);
			final int code = filterCodes.get(filters
					.getNameString(filters.size() - 1));
			return ArrayUtil.indexOf(codes, code) >= 0;
		}
	}

	/**
	 * Decode binary stream according to dictionary. It applies the filters
	 * named by the dictionary in order and returns the decoded binary data.
	 * @param dict  Pdf Dictionary
	 * @param stream  encoded data
	 * @param codes  filter codes at which decoding stops
	 * @param st  FilterContext used for decryption, may be null
	 * @return BinaryStream  decoded binary data
	 * @throws SQLException
	 */
	public static BinaryStream decodeStream(final PdfDictionary dict,
			BinaryStream stream, final int[] codes, final FilterContext st)
			throws SQLException {
		final PdfObject filter = dict.get("Filter");
		ByteSerialBuffer res = null;
		if (filter != null) {
			final FilterParams fp;
			if (filter.isKeyword()) {
				fp = new FilterParams(dict, PdfObjects.requireName(filter));
			} else {
				fp = new FilterParams(dict, PdfObjects.requireArray(filter));
			}

			if (fp.filters.length == 0
					|| !fp.filters[0].asString().equals("Crypt")) {
				if (st != null) {
                    ByteSerialBuffer data = st.transform(null, dict, stream, true);
                    stream = new ByteArrayStream(data);
				}
			}

			for (int i = 0; i < fp.filters.length; i++) {
				final int code = filterCodes.get(fp.filters[i]
						.asString());
				if (codes != null && ArrayUtil.indexOf(codes, code) >= 0) {
					return stream;
				}
				res = null;
				switch (code) {
					case CCITT_FAX_CODE:
						byte[] x = stream.readFullBytes();
						res = CcittDecoder.decode(dict, x, fp.decodeParms[i]);
						break;
					case DCT_CODE:
						res = new ByteSerialBuffer(ImageLoader.decodeImage(dict, stream.readFullBytes()));
						break;
					case LZW_CODE:
						x = stream.readFullBytes();
						res = LzwDecoder.decode(x, fp.decodeParms[i]);
						break;
					case ASCII85_CODE:
						res = new ByteSerialBuffer();
						ascii85Decode(stream, res);
						break;
					case ASCII_HEX_CODE:
						res = new ByteSerialBuffer();
						asciiHexDecode(stream, res);
						break;
					case FLATE_CODE:
						res = inflate(stream, fp.decodeParms[i]);
						break;
					case RUN_LENGTH_CODE:
						res = new ByteSerialBuffer();
						runLengthDecode(stream, res);
						break;
					case JBIG2_CODE:
						byte[] data = null;
						if (fp.decodeParms[i] != null && fp.decodeParms[i].getStream("JBIG2Globals") != null) {
							data = fp.decodeParms[i].getStream("JBIG2Globals").getDecodedBytes();
						}
						final com.valsalia.pdf.decode.Jbig2Document decoder
							= new com.valsalia.pdf.decode.Jbig2Document();
						if (data != null && data.length > 0) {
							decoder.setGlobals(data);
						}
						decoder.parseStream(stream);
						res = new ByteSerialBuffer(decoder.getPageBytes(0));
						break;
                    case CRYPT_CODE:
                        res = st.transform(getCryptFilterName(fp.decodeParms[i]), dict, stream , true);
                        break;   
					default:
						throw DriverRegistry.newSqlException(
								fp.filters[i].asString()
										+ " is an unknown coding method",
								40960);
				}
				if (res != null) {
					stream = new ByteArrayStream(res);
				}
			}
		} else {
			if (st != null) {
                ByteSerialBuffer data = st.transform(null, dict, stream, true);
                stream = new ByteArrayStream(data);
			}
		}
		return stream;
	}

    private static String getCryptFilterName(PdfDictionary param) throws SQLException {
        String filterName = "Identity";
        if (param != null) {
            String tmp = param.getName("Name");
            if(tmp != null){
                filterName = tmp;
            }
        }
        return filterName;
    }

    public static boolean needsDecryption(PdfDictionary dict, FilterContext st) throws SQLException {
        PdfObject filter = dict.get("Filter");
        if (filter == null) {
            /*
             * Without a Filter entry the stream may still need decryption.
             */
            if (st != null) {
                return st.isEncrypted();
            }
        } else {
            FilterParams fp;
            if (filter.isKeyword()) {
                fp = new FilterParams(dict, PdfObjects.requireName(filter));
            } else {
                fp = new FilterParams(dict, PdfObjects.requireArray(filter));
            }
            /*
             * Without a leading Crypt filter the context decides.
             */
            if (fp.filters.length == 0 || !fp.filters[0].asString().equals("Crypt")) {
                if (st != null) {
                    return st.isEncrypted();
                }
            } else {
                /* A leading Crypt filter names the crypt filter to ask about. */
                if (st != null) {
                    String custom = getCryptFilterName(fp.decodeParms[0]);
                    return st.isEncryptedBy(custom);
                }
            }
        }
        return false;
    }

	private static void asciiHexDecode(BinaryStream data,
			ByteSerialBuffer stream) throws SQLException {
		int hi;
		int lo;

		while ((hi = readHexDigit(data)) != -1) {
			lo = readHexDigit(data);
			if (lo == -1) {
				stream.writeRawByte((byte) (hi << 4));
				break;
			} else {
				stream.writeRawByte((byte) ((hi << 4) + lo));
			}
		}
	}

	private static void asciiHexEncode(BinaryStream data,
			ByteSerialBuffer stream) throws SQLException {
		int b;
		while ((b = data.readByte()) != -1) {
			stream.writeRawByte(PdfSyntax.HEX_DIGITS[(b >>> 4) & 0xf]);
			stream.writeRawByte(PdfSyntax.HEX_DIGITS[b & 0xf]);
		}
		stream.writeRawByte((byte) '>'); // end of data
	}

	/**
	 * Decodes ASCII base-85 data up to the <tt>~></tt> end marker.
	 * 
	 * @param data
	 *            The stream to decode.
	 * @param stream
	 *            The stream to write to.
	 * @throws SQLException
	 */
	private static void ascii85Decode(BinaryStream data,
			ByteSerialBuffer stream) throws SQLException {
		// Position reached in the tuple; stays 4 while full tuples follow.
		int k = 4;

		int c;

		while (k == 4) {
			int tuple = 0;

			for (k = 0; k < 5; k++) {
				c = PdfSyntax.nextNonWhitespace(data);

				if (c >= ASCII85_BASE
						&& c <= ASCII85_U) {
					// This is a digit from a normal tuple
					tuple = tuple * 85 + (c - ASCII85_BASE);
				} else if (c == ASCII85_Z) {
					// This is the special 'z' token
					if (k == 0) {
						k = 4;
					} else {
						throw DriverRegistry
								.newSqlException("Met unexpected 'z' in ASCII85Decode", 139264);
					}
				} else if (c == ASCII85_TILDE) {
					// This is the special '~' token
					final int t = PdfSyntax.nextNonWhitespace(data);
					// EOD of '>' or end of stream
					if (t == 62 || t == -1) {
						if (k > 0) {
							tuple = tuple * 85 + ASCII85_TILDE;
							for (int i = k + 1; i < 5; i++) {
								tuple *= 85;
							}
						}
						break;
					} else {
						// illegal '~' character
						throw DriverRegistry
								.newSqlException("Met unexpected '~' in ASCII85Decode", 139264);
					}
				} else {
					// Illegal character, abort.
					throw DriverRegistry
							.newSqlException("Met unexpected '"
									+ (char) c + "' in ASCII85Decode", 139264);
				}
			}

			// Write full or partial tuple to stream
			k--;
			for (int i = 0; i < k; i++) {
				stream.writeRawByte((byte) ((tuple >> 8 * (3 - i)) & 0xff));
			}

		}
	}

	private static void ascii85Encode(BinaryStream data,
			ByteSerialBuffer stream) throws SQLException {
		byte[] groups = new byte[4];
		byte[] out = new byte[5];

		int c, lineLen = 72, grouplen = 0;

		while ((c = data.readByte()) >= 0) {

			groups[grouplen++] = (byte) c;
			if (grouplen < 4) {
				continue;
			}

			encodeAscii85Group(groups, out);
			for (int i = 0; i < 5; i++) {
				if (out[i] == 0) {
					break;
				}
				stream.writeRawByte(out[i]);
				if (--lineLen == 0) {
					stream.writeRawByte((byte) '\n');
					lineLen = 72;
				}
			}
			grouplen = 0;
		}

		// Pad last tuple if necessary
		if (grouplen > 0) {
			for (int i = grouplen; i < 4; i++) {
				groups[i] = 0;
			}

			encodeAscii85Group(groups, out);

			if (out[0] == ASCII85_Z) { // no .z for partial group
				for (int i = 0; i < 5; i++) {
					out[i] = ASCII85_BASE;
				}
			}

			for (int i = 0; i < grouplen + 1; i++) {
				stream.writeRawByte(out[i]);
				if (--lineLen == 0) {
					stream.writeRawByte((byte) '\n');
					lineLen = 72;
				}
			}
		}

		// write the Ascii85/EOD marker
		if (--lineLen == 0) {
			stream.writeRawByte((byte) '\n');
		}

		stream.writeRawByte(ASCII85_TILDE);
		stream.writeByte('>');
		stream.writeRawByte((byte) '\n');
	}

	private static void encodeAscii85Group(final byte[] groups,
			final byte[] out) {
		long x = (long) ((groups[0] << 8 | (groups[1] & 0xff)) << 16
				| (groups[2] & 0xff) << 8 | (groups[3] & 0xff));

		x = x & 0xFFFFFFFFL;

		if (x == 0) {
			out[0] = ASCII85_Z;
			out[1] = 0x00;
			return;
		}

		long base = (((long) ASCII85_U - (long) ASCII85_BASE) + (long) 1);
		long base2 = base * base;
		long base3 = base2 * base;
		long base4 = base3 * base;

		long r = x / base4;
		out[0] = (byte) (r + ASCII85_BASE);
		x = x - r * base4;
		r = x / base3;
		out[1] = (byte) (r + ASCII85_BASE);
		x = x - r * base3;
		r = x / base2;
		out[2] = (byte) (r + ASCII85_BASE);
		x = x - r * base2;
		r = x / base;
		out[3] = (byte) (r + ASCII85_BASE);
		out[4] = (byte) ((x % base) + ASCII85_BASE);
	}

	private static int readHexDigit(BinaryStream data) throws SQLException {
		int c;
		while ((c = data.readByte()) >= 0) {
			if (!PdfSyntax.isWhitespace(c)) {
				if (c >= 48 && c <= 57) {
					c = c - 48;
				} else if (c >= 97 && c <= 102) {
					c = c - 87;
				} else if (c >= 65 && c <= 70) {
					c = c - 55;
				} else if (c == '>') {
					// end-of-data character
					c = -1;
				} else {
					throw DriverRegistry
							.newSqlException("Bad character " + c
									+ "in ASCIIHexDecode decode", 139264);
				}
				return c;
			}
		}
		throw DriverRegistry.newSqlException(
				"Short stream in ASCIIHexDecode decode", 139264);
	}

	/*
	 * RunLength filter decode implement a simple scheme <em>for
	 * compressing data with long runs of bytes having the same value</em>.
	 * 
	 * <p> <strong>RunLength decode procedure</strong>
	 * <ol>
	 * <li>Get the run length byte.</li>
	 * <li>Leave and finish the decode procedure when the length byte is EOD.</li>
	 * <li>Could this run be a literal run?
	 * <ul>
	 * <li>Yes (length byte is less than 128). Read length+1 bytes as a literal
	 * run.</li>
	 * <li>no (length byte is greater than 128). Repeat data byte 257-length
	 * times.</li>
	 * </ul>
	 * </li>
	 * <li>Go back to step 1.</li>
	 * </ol>
	 * </p>
	 * 
	 * <p> Bytes between the EOD and the physical end of the stream are
	 * ignored.
	 */
	private static void runLengthDecode(BinaryStream data,
			ByteSerialBuffer stream) throws SQLException {
		int runByte = -1;

		while ((runByte = data.readByte()) >= 0 && runByte != RUN_LENGTH_EOD) {

			if (runByte <= 127) {
				// copy length+1 bytes
				final int count = runByte + 1;
				data.readRange(stream.getBufferWithCapacity(stream.getSize()
						+ count), stream.getSize(), count);
				stream.setSize(stream.getSize() + count);
			} else {
				// repeat byte 257-length times
				stream.appendRepeated(257 - runByte, (byte) data.readByte());
			}
		}
	}

	/**
	 * Encodes data with the RunLength scheme.
	 */
	private static void runLengthEncode(BinaryStream data,
			ByteSerialBuffer stream) throws SQLException {
		// Last input byte read.
		int last = -1;

		// Byte count the current sequence. When this is
		// 128, the sequence ends and this begins a new one.
		int count = 0;

		// True if the current sequence is a repeating sequence.
		boolean repeat = false;

		// Holds the bytes of the current literal sequence, at most 128.
		byte[] buf = new byte[128];

		int c;
		while ((c = data.readByte()) >= 0) {

			if (c == last) {
				// byte is the same as last char.
				if (repeat) {
					// We're already in a repeating sequence. End this
					// sequence if we've reached the maximum of 128.
					count++;

					if (count == 128) {
						stream.writeByte(257 - count);
						stream.writeByte(last);
						count = 0;
						last = -1;
						repeat = false;
						continue;
					}
				} else {
					// The current run is not repeating yet.
					// Write the bytes in buf[] before the repeated one as a
					// literal sequence, since buf[] will be used for a new
					// sequence. Then start a new sequence with two same
					// elements.
					if (count > 1) {
						stream.writeByte(count - 2);
						stream.write(buf, 0, count - 1);

					}
					count = 2;
					repeat = true;
				}
			} else {
				// This byte is different from last byte.
				if (repeat) {
					// We're in a repeating sequence. Write out this sequence
					// and start a new sequence.
					stream.writeByte(257 - count);
					stream.writeByte(last);
					buf[0] = (byte) c;
					last = c;
					count = 1;
					repeat = false;
				} else {
					// Keep adding different bytes to the sequence buffer. Once
					// the limit of 128 is reached, write out this sequence.
					buf[count] = (byte) c;
					count++;

					if (count == 128) {
						stream.writeByte(count - 1);
						stream.write(buf, 0, count);
						last = -1;
						count = 0;
						continue;
					}
				}
			}

			last = c;
		}

		if (count > 0) {
			if (repeat) {
				stream.writeByte(257 - count);
				stream.writeByte(last);
			} else {
				stream.writeByte(count - 1);
				stream.write(buf, 0, count);
			}

			// EOD marker
			stream.writeByte(RUN_LENGTH_EOD);
		}
	}

	/**
	 * Inflates given binary data and undoes a predictor named by the
	 * decode parameters.
	 * 
	 * @param data
	 *            Binary data to inflate
	 * @param parms
	 *            DecodeParm which is the parameters for decoding
	 * @return ByteSerialBuffer the inflated data
	 * @throws SQLException
	 */
	private static ByteSerialBuffer inflate(final BinaryStream data,
			final PdfDictionary parms) throws SQLException {

		Inflater inflater = new Inflater(false);
		byte[] compressed = data.readFullBytes();
		inflater.setInput(compressed);
		byte[] buf = new byte[1024];

		ByteSerialBuffer baos = new ByteSerialBuffer(compressed.length);

		int numRead = 0;
		try {
			while (!inflater.finished()) {
				numRead = inflater.inflate(buf);
				if (numRead <= 0) {
					if (inflater.needsDictionary()) {
							throw DriverRegistry
									.newSqlException("Failed to find dictionary for flate decode", 139264);
					} else {
						break;
					}
				} else {
					baos.write(buf, 0, numRead);
				}
			}
		} catch (DataFormatException ex) {
			throw DriverRegistry
					.newSqlException("Failed to decode flate stream:"
							+ ex.getMessage(), 139264);
		} finally {
			inflater.end();
		}

		// Undo the predictor if the parameters name one.
		if (parms != null && parms.containsKey("Predictor")) {
			final Predictor pred = Predictor
					.createPredictor(parms);
			if (pred != null) {
				baos = pred.decode(new ByteArrayStream(baos));
			}
		}

		return baos;
	}

	/**
	 * Deflates given binary data.
	 * 
	 * @param stream
	 *            BinaryStream to be deflated
	 * @return ByteSerialBuffer the deflated data
	 */
	public static ByteSerialBuffer deflate(final BinaryStream stream)
			throws SQLException {
		final ByteSerialBuffer res = new ByteSerialBuffer(1024);
		DeflaterOutputStream zout = new DeflaterOutputStream(res);

		byte[] buffer = new byte[16348];
		int read;
		try {
			while ((read = stream.readInto(buffer)) != -1) {
				zout.write(buffer, 0, read);
			}
			zout.flush();
			zout.finish();
			zout.close();
		} catch (IOException e) {
			throw DriverRegistry
					.newSqlException("Failed to encode flate stream:"
							+ e.getMessage(), 139264);
		}
		return res;
	}

	public static BinaryStream encodeStream(final PdfDictionary dict,
			BinaryStream stream, final int[] codes, final FilterContext st)
			throws SQLException {
		final PdfObject filter = dict.get("Filter");
		ByteSerialBuffer encodeRes = null;
		if (filter != null) {
			final FilterParams fp;
			if (filter.isKeyword()) {
				fp = new FilterParams(dict, PdfObjects.requireName(filter));
			} else {
				fp = new FilterParams(dict, PdfObjects.requireArray(filter));
			}

			for (int i = fp.filters.length - 1; i >= 0; i--) {
				final int code = filterCodes.get(fp.filters[i]
						.asString());
				if (codes != null && ArrayUtil.indexOf(codes, code) >= 0) {
					break;
				}
				encodeRes = null;
				switch (code) {
					case FLATE_CODE:
						encodeRes = deflate(stream);
						break;
					case LZW_CODE:
						encodeRes = new ByteSerialBuffer();
						LzwEncoder.encode(stream, new ByteArrayStream(
								encodeRes), fp.decodeParms[i]);
						break;
					case ASCII85_CODE:
						encodeRes = new ByteSerialBuffer();
						ascii85Encode(stream, encodeRes);
						break;
					case ASCII_HEX_CODE:
						encodeRes = new ByteSerialBuffer();
						asciiHexEncode(stream, encodeRes);
						break;
					case RUN_LENGTH_CODE:
						encodeRes = new ByteSerialBuffer();
						runLengthEncode(stream, encodeRes);
						break;
					case CCITT_FAX_CODE:
						encodeRes = new ByteSerialBuffer();
						int columns = fp.decodeParms[i] != null ? fp.decodeParms[i].getInt("Columns", 1728) : 1728;
						int rows = fp.decodeParms[i] != null ? fp.decodeParms[i].getInt("Rows", 0) : 0;
						int k = fp.decodeParms[i] != null ? fp.decodeParms[i].getInt("K", 0) : 0;
						int paramters;
						long block = 0;
						// K selects the encoding scheme
						if (k == 0) {
							paramters = 3;
						} else if (k > 0) {
							paramters = 3;
						} else {
							paramters = 4;
						}
						CcittEncoder ccittEncoder = new CcittEncoder(encodeRes, columns,
								rows, paramters, 1, block);
						byte[] bts = new byte[4096];
						int count = 0;
						while (-1 != (count = stream.readInto(bts))) {
							ccittEncoder.encode(bts, 0, count);
						}
						break;
				case CRYPT_CODE:
					encodeRes = st.transform(getCryptFilterName(fp.decodeParms[i]), dict, stream , false);
					break;    
					default:
						throw DriverRegistry.newSqlException(
								fp.filters[i].asString()
										+ " is an unknown coding method",
								40960);
				}

				if (encodeRes != null) {
					stream = new ByteArrayStream(encodeRes);
				}
			}

			if (fp.filters.length == 0
					|| !fp.filters[0].asString().equals("Crypt")) {
				if (st != null) {
					ByteSerialBuffer data = st.transform(null, dict, stream, false);
					stream = new ByteArrayStream(data);
				}
			}
		} else {
			if (st != null) {
				ByteSerialBuffer data = st.transform(null, dict, stream, false);
				stream = new ByteArrayStream(data);
			}
		}
		dict.putInt("Length", (int)stream.length());

		return stream;
	}

	protected static ImageReader getImageReaderByFormat(final String format)
			throws SQLException {
		final Iterator it = ImageIO.getImageReadersByFormatName(format);
		ImageReader ir = null;
		while (it.hasNext()) {
			ir = (ImageReader) it.next();
			if (ir != null && ir.canReadRaster()) {
				break;
			}
		}
		if (null == ir) {
			throw DriverRegistry.newSqlException(
					"Failed tor ead " + format
							+ " image for filter is not installed",
					40960);
		}
		return ir;
	}

	protected static String getNumChannels(ImageReader ir) {
		try {
			IIOMetadata metadata = ir.getImageMetadata(0);
			if (metadata == null) {
				return "";
			}
			IIOMetadataNode standardTree = (IIOMetadataNode) metadata
					.getAsTree("javax_imageio_1.0");
			Element nodeChannels = (Element) standardTree
					.getElementsByTagName("NumChannels").item(0);
			if (nodeChannels == null) {
				return "";
			}
			return nodeChannels.getAttribute("value");
		} catch (java.io.IOException ioe) {
			return "";
		} catch (NegativeArraySizeException ioe) {
			return "";
		}
	}
}
