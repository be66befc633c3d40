package com.valsalia.pdf.font;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.BufferedFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.FontSource;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.cache.IntFloatHashMap;
import com.valsalia.pdf.cache.LiteralEscaper;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;
import com.valsalia.pdf.font.metrics.FontProgram;
import com.valsalia.pdf.font.truetype.FontFace;
import com.valsalia.pdf.font.truetype.FontFile;
import com.valsalia.pdf.font.truetype.JavaFontProgram;

import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 * Basic font class, including all PDF fonts
 */
public abstract class PdfFont extends FontDescriptor {

	private PdfDictionary resources;

	// font kinds
	protected static final byte KIND_SIMPLE = 1;

	protected static final byte KIND_SIMPLE_ENCODED = 2;

	protected static final byte KIND_SIMPLE_SYMBOLIC = 3;

	protected static final byte KIND_CID_CMAP = 4;

	protected static final byte KIND_CID_KEYED = 5;

	protected static final byte KIND_CID_TRUETYPE = 6;

	protected static final byte KIND_CID_TRUETYPE_CMAP = 7;

	protected static final byte KIND_TYPE0 = 8;

	protected static final byte KIND_TYPE0_UNICODE = 9;
	protected static final byte KIND_TYPE0_CID = 10;
	protected static final byte KIND_TYPE0_EMBEDDED = 11;

	protected byte kind;

	/**
	 * Subtype like Type1
	 */
	private String subtype;

	/**
	 * Glyph bounds of the normalized font
	 */
	protected Rectangle2D.Float bounds;
	protected static final AffineTransform NORMALIZED_MATRIX = PdfSyntax
			.toAffineTransform(new float[] { 0.001f, 0f, 0f, 0.001f, 0f, 0f });

	/**
	 * Glyph transform, normally a scale matrix.
	 */
	protected AffineTransform transform = NORMALIZED_MATRIX;

	/**
	 * Map char code to Unicode, from ToUnicode
	 */
	protected FontUtil unicodeMap;

	/**
	 * Map from CIDSystemInfo
	 */
	protected FontUtil cidSystemMap;

	/**
	 * CMap of the Encoding entry
	 */
	protected FontUtil encodingMap;

	/**
	 * Table for character code -> glyph code
	 */
	protected int[] encodingCodes;

	/**
	 * Maps character code to glyph names, built from the Differences array.
	 */
	protected IntHashtable glyphNames;

	/**
	 * Encoding name
	 */
	protected String encodingName;

	/**
	 * Maps glyph names to Unicode
	 */
	protected GlyphNameTable glyphList;

	private ByteDecoder cmap;
	private IntHashtable glyphCache;

	protected boolean symbolic;
	/**
	 * Set to true to skip the glyph width adjustment
	 */
	private boolean skipCheck;
	/**
	 * Cached result of isStandardCompatible()
	 */
	private Boolean standardCompatible = null;

	// cache of loaded font files
	private static CacheMap fontCache = new CacheMap();

	private static CacheMap fallbackCache = new CacheMap();
	private CharStringBuilder charBuffer;

	protected float height;
	private float spaceWidth = Float.NEGATIVE_INFINITY;
	private int firstChar = -1, lastChar = -1;

	private float[] widths;
	protected float averageWidth = Float.NEGATIVE_INFINITY;
	private IntFloatHashMap widthCache = new IntFloatHashMap(16);

	private FontProgram fontProgram;
	private static volatile ObjectList systemFontNames;

	public PdfDictionary getResources() {
		return resources;
	}

	public void setResources(final PdfDictionary _resources) {
		this.resources = _resources;
	}

	public void setTransform(final AffineTransform _transform) {
		this.transform = _transform;
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	public Rectangle2D.Float getBounds() throws SQLException {
		if (bounds == null) {
			return computeBounds();
		} else {
			return bounds;
		}
	}

	/**
	 * Glyph bounds from the FontBBox of the font descriptor or font program.
	 */
	protected Rectangle2D.Float computeBounds() throws SQLException {
		return getFontBBox();
	}

	/**
	 * True for a font without an embedded font program.
	 */
	protected boolean isBuiltin() {
		return getFontFile() == null && getFontFile2() == null && getFontFile3() == null;
	}

	protected boolean isSimpleKind() {
		return kind == KIND_SIMPLE;
	}

	public String getSubtype() {
		return subtype;
	}

	public AffineTransform getTransform() {
		return transform;
	}

	/**
	 * Returns the symbolic flag of the font.
	 */
	public boolean isSymbolic() {
		return symbolic;
	}

	protected PdfFont(final String _name, final FontDescriptor _descriptor, final PdfDictionary _resources)
			throws SQLException {
		super(_name != null && _descriptor != null ? _descriptor.getName() : _name, _descriptor);
		this.resources = _resources;
		if (FontName.isKnownFont(getName())) {
			this.fontProgram = FontProgram.load(FontName.resolveName(getName()));
			this.setBaseName(fontProgram.getBaseName());
			this.setFontFamily(fontProgram.getFontFamily());
			final boolean symbolic = fontProgram.getEncodingScheme().equals("FontSpecific");
			this.setNonSymbolic(!symbolic);
			this.setSymbolic(symbolic);
			this.setTransform(fontProgram.getFontMatrix());
			this.setFontWeight(fontProgram.getWeight());
			this.setStyleFlags(fontProgram.getFlags());
			this.setItalicAngle(fontProgram.getItalicAngle());
			this.setAscent(fontProgram.getAscent());
			this.setDescent(fontProgram.getDescent());
			this.setForceBold(fontProgram.isForceBold());
			this.setFontBBox(fontProgram.getFontBBox());
			this.setCharSet(fontProgram.getCharset());
			this.setMissingWidth(0f);
		}
		this.glyphList = "ZapfDingbats".equalsIgnoreCase(_name) ? GlyphNameTable.dingbatGlyphNames //
				: GlyphNameTable.symbolGlyphNames;
	}

	/**
	 * Should set to true to prevent from adjusting glyph width is the glyph width
	 * is far less than what the font indicated.
	 */
	public boolean isSkipCheck() {
		return this.skipCheck;
	}

	public void setSkipCheck(final boolean _skipCheck) {
		this.skipCheck = _skipCheck;
	}

	/**
	 * Returns true if the font is a known standard font and its Differences agree
	 * with its encoding table.
	 */
	public boolean hasStandardEncoding() {
		if (skipCheck || !FontName.isKnownFont(getName())) {
			return false;
		}
		if (glyphNames != null && glyphNames.getCount() > 0) {
			final int[] keys = glyphNames.keys();
			if (encodingCodes == null || encodingCodes.length < keys.length) {
				return false;
			}
			for (int i = 0; i < keys.length; i++) {
				if (!glyphNames.get(keys[i]).equals(EncodingNames.nameOfCode(encodingCodes[keys[i]]))) {
					// the character does not map to expected glyph
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean isStandardCompatible() {
		if (standardCompatible == null) {
			boolean required = true;
			if (isBuiltin()) {
				required = super.isStandardCompatible();
			} else if (hasStandardEncoding()) {
				final String name = FontName.resolveName(getName());
				required = name.equals("Symbol") || name.equals("ZapfDingbats");
			} else if (encodingCodes != null) {
				if (glyphNames != null) {
					// required if any glyph of the differences is missing in one of the tables
					required = false;
					final Object[] vs = glyphNames.values();
					for (int i = 0; i < vs.length; i++) {
						final Object v = vs[i];
						if (!".notdef".equals(v)) {
							final int code = EncodingNames.codeOf((String) v, false);
							if (StandardEncodings.STANDARD_CODES.getCode(code) < 0
									|| StandardEncodings.MAC_ROMAN_CODES.getCode(code) < 0
									|| StandardEncodings.WIN_ANSI_CODES.getCode(code) < 0) {
								required = true;
								break;
							}
						}
					}

				} else if (encodingCodes == StandardEncodings.STANDARD_ENCODING
						|| encodingCodes == StandardEncodings.MAC_ROMAN_ENCODING
						|| encodingCodes == StandardEncodings.WIN_ANSI_ENCODING) {
					required = false;
				}
			}
			standardCompatible = required ? Boolean.TRUE : Boolean.FALSE;
		}

		return standardCompatible;
	}

	/**
	 * Loads the font with the given resource name, or creates a new font
	 * dictionary for it.
	 * 
	 * @param _uid       font resource name
	 * @param _resources resource dictionary
	 * @param typeface   system font source
	 * @throws SQLException
	 */
	public static PdfFont loadFont(final String _uid, final ResourceDictionary _resources, final FontSource typeface,
			final StorageConfig cfg) throws SQLException {
		return createFont(_uid, null, _resources, typeface, cfg);
	}

	/**
	 * Create an instance of PdfFont from font dictionary, which is/will be attached
	 * to the resources
	 * 
	 * @param _uid        resource name
	 * @param _fontDict   font dictionary
	 * @param _resources  the resource dictionary that refers fonts
	 * @param typeface    system font source
	 * @throws SQLException if failed to load the font
	 */
	private static synchronized PdfFont createFont(final String _uid, final PdfDictionary _fontDict,
			final ResourceDictionary _resources, final FontSource typeface, final StorageConfig cfg) throws SQLException {
		PdfFont result = null;
		boolean newFont = false;
		PdfDictionary fontDict = _fontDict;
		if (fontDict == null) {
			// retrieve the font dictionary
			final PdfDictionary fontsDict = _resources.getDictionary("Font");
			fontDict = fontsDict.getDictionary(_uid);
			if (fontDict == null) {
				// create an empty dictionary, which will be added to the resource dictionary
				fontDict = new PdfDictionary(fontsDict.getSource());
				fontDict.put("Type", "Font");
				newFont = true;
			}
		}
		result = (PdfFont) fontDict.getCache();
		if (result == null) {
			String uid;

			if (newFont) {
				uid = _uid;
			} else {
				uid = fontDict.getString("BaseFont");
					if (uid == null) {
						uid = fontDict.getNameString("Name");
					}
					if (uid == null) {
						// a Type 3 font needs neither: it goes by its resource name
						uid = _uid;
					}
			}
			// retrieve font subtype: Subtype or S
			String fontType = null;
			if (!newFont) {
				fontType = fontDict.getString("Subtype");
				if (fontType == null) {
					fontType = fontDict.getNameString("S");
				}
			}

			// load descendant fonts first
			PdfFont[] fDescendants = null;
			if ("Type0".equals(fontType)) {
				final PdfArray descendantFonts = fontDict.fetchArray("DescendantFonts");
				fDescendants = new PdfFont[descendantFonts.size()];
				for (int i = 0; i < fDescendants.length; i++) {
					fDescendants[i] = createFont(null, descendantFonts.getDictionary(i), null, typeface, cfg);
				}
			}

			boolean symbolic = false;
			String charset = null;

			final PdfDictionary cis = fontDict.getDictionary("CIDSystemInfo");
			final FontUtil cidSystemMap = FontUtil.fromSystemInfo(cis);
			// determine font charset by CIDSystemInfo
			String cidCharset = null;
			if (cis != null && "Adobe".equals(cis.getText("Registry"))) {
				final String ordering = cis.getText("Ordering");
				if (ordering != null) {
					if (ordering.contains("Korea")) {
						symbolic = true;
						cidCharset = "EUC_KR";
					} else if (ordering.contains("Japan")) {
						symbolic = true;
						cidCharset = "SJIS";
					} else if (ordering.contains("Big")) {
						symbolic = true;
						cidCharset = "Big5";
					} else if (ordering.contains("GB1") || ordering.contains("CN")) {
						symbolic = true;
						cidCharset = "GBK";
					}
				}
			}
			// determine charset by /WinCharSet
			if (charset == null) {
				int wincharset = fontDict.getInt("WinCharSet", -1);
				if (wincharset < 0 && fDescendants != null) {
					wincharset = fontDict.fetchArray("DescendantFonts").getDictionary(0).getInt("WinCharSet", -1);
				}
				if (wincharset >= 0) {
					symbolic = LiteralEscaper.isDoubleByte(wincharset);
					charset = LiteralEscaper.charsetName(wincharset);
				}
			}
			if (fDescendants != null) {
				// take charset from descendant font
				symbolic = fDescendants[0].symbolic;
				charset = fDescendants[0].getCharSet();
			}
			final PdfObject encoding = fontDict.getObject("Encoding");
			FontUtil encodingMap = null;
			String encodingName = null;
			int[] encodingCodes = null;
			IntHashtable glyphNames = null;
			if (encoding != null) {
				switch (encoding.getType()) {
				case PdfObject.TYPE_KEYWORD: // name
					if ("Type0".equals(fontType)) {
						encodingMap = FontUtil.fromEncoding(encoding);
						encodingName = PdfObjects.requireName(encoding).asString();
						break;
					}
					// get encoding name, get encoding table from StandardEncodings
					encodingName = PdfObjects.requireName(encoding).asString();
					encodingCodes = StandardEncodings.encodingFor(encodingName);
					break;
				case PdfObject.TYPE_DICTIONARY: // dictionary
				case PdfObject.TYPE_STREAM: // stream
					final PdfDictionary encodingDict = PdfObjects.getDictionary(encoding);
					final String encodingType = encodingDict.getString("Type");
					if ("Encoding".equals(encodingType)) {
						// retrieve base encoding name and table
						encodingName = encodingDict.getString("BaseEncoding");
						if (encodingName != null) {
							encodingCodes = StandardEncodings.encodingFor(encodingName);
						}
						// read encoding difference array
						final PdfArray differences = encodingDict.getArray("Differences");
						if (differences != null) {
							glyphNames = new IntHashtable();
							int next = -1;
							for (int i = 0; i < differences.size(); i++) {
								switch (differences.get(i).getType()) {
								// add <code, glyph name>
								case PdfObject.TYPE_KEYWORD:
									glyphNames.put(next, differences.getNameString(i));
									next++;
									break;
								// start a new interval, set start code for next name
								case PdfObject.TYPE_NUMBER:
									next = differences.getInt(i);
									break;
								default:
									throw DriverRegistry.newSqlException(
											"Unexpected type " + differences.get(i).getType()
													+ " in Differences array: " + differences.get(i),
											139264);
								}
							}
							if (encodingCodes == null) {
								encodingCodes = StandardEncodings.WIN_ANSI_ENCODING;
							}
						}
						break;
					}
					if ("CMap".equals(encodingType)) {
						encodingMap = FontUtil.fromEncoding((PdfObject) encodingDict);
						encodingName = encodingMap.getName();
						break;
					}
					throw DriverRegistry.newSqlException(
							"Wish a name of CMap or Encoding, but met " + encodingType,
							139264);
				default:
					throw DriverRegistry.newSqlException(
							"Wish a dictionary or name for Encoding, but met type " + encoding.getType(),
							139264);
				}
				// charset can be inferred from encoding name
				if (charset == null && encodingName != null) {
					charset = StandardEncodings.charsetName(encodingName);
					if (charset != null) {
						symbolic = true;
					}
				}
			}

			// decode a non-ASCII BaseFont name
			if (PdfSyntax.hasNonAscii(uid)) {
				if (charset != null) {
					uid = PdfSyntax.cipherString(uid, charset);
				} else if (cidCharset != null) {
					uid = PdfSyntax.cipherString(uid, cidCharset);
				} else {
					uid = LiteralEscaper.normalizeFontName(uid);
				}
			}
			final PdfDictionary fontDescriptorDict = fontDict.getDictionary("FontDescriptor");
			FontDescriptor fontDescriptor = null;
			if (!newFont && fontDescriptorDict != null) {
				fontDescriptor = new FontDescriptor(uid, fontDescriptorDict);
			}
			// ToUnicode PdfStream
			final PdfStream toUnicodeStream = fontDict.getStream("ToUnicode");
			FontUtil unicodeMap = null;
			if (toUnicodeStream != null) {
				unicodeMap = FontUtil.fromToUnicode(toUnicodeStream);
			}
			if ("Type0".equals(fontType)) {
				result = new CidFont(uid, fontDescriptor, fontDict, fDescendants);
				// decide kind of Type0 font by the descendant font
				switch (fDescendants[0].kind) {
				case KIND_CID_CMAP:
				case KIND_CID_KEYED:
					result.kind = KIND_TYPE0;
					break;
				case KIND_CID_TRUETYPE:
					result.kind = KIND_TYPE0_CID;
					result.cmap = fDescendants[0].cmap;
					break;
				case KIND_CID_TRUETYPE_CMAP:
					result.kind = KIND_TYPE0_EMBEDDED;
					break;
				default:
					result.kind = KIND_SIMPLE_SYMBOLIC;
					break;
				}
			}

			if (result == null && ("Type1".equals(fontType) || "MMType1".equals(fontType) || newFont)) {
				try {
					result = createBuiltinFont(uid, fontDescriptor, fontDict);
					if (result != null) {
						fontType = "Type1";
					}
				} catch (final SQLException e) {
					if (!newFont) {
						throw e;
					}
				}
			}

			if (result == null && ("TrueType".equals(fontType) || newFont)) {
				if (fontDescriptor != null && fontDescriptor.getFontFile2() != null) {
					result = createTrueTypeFont(uid, fontDescriptor, fontDict, null, null, typeface, cfg);
					if (result != null) {
						result.kind = symbolic ? KIND_SIMPLE_SYMBOLIC : KIND_SIMPLE;
					}
				} else if (typeface != null) {
					try {
						result = createFromSystem(uid, fontDescriptor, fontDict, typeface, cfg);
						if (result != null) {
							fontType = "TrueType";
							result.kind = KIND_SIMPLE;
						}
					} catch (final SQLException e) {
						if (!newFont) {
							throw e;
						}
					}
				}
			}

			if (result == null && "Type3".equals(fontType)) {
				result = new Type3Font(uid, fontDescriptor, fontDict, _resources);
				result.kind = KIND_SIMPLE;
			}

			if (result == null && "CIDFontType2".equals(fontType)) {
				final CffProgram ttfont = createTrueTypeFont(uid, fontDescriptor, fontDict, cis, null, typeface, cfg);
				if (ttfont != null) {
					result = new CidTrueTypeFont(uid, fontDescriptor, fontDict, ttfont);
					result.kind = symbolic ? KIND_SIMPLE_SYMBOLIC : KIND_SIMPLE;
				}
			}

			if (result == null && "CIDFontType0".equals(fontType)) {
				SimpleFontProgram cffont = createBuiltinFont(uid, fontDescriptor, fontDict);
				if (cffont == null && typeface != null) {
					if (cis != null) {
						cffont = createCidFromSystem(uid, fontDescriptor, fontDict, cis, typeface, cfg);
					}
					if (cffont == null) {
						cffont = createFromSystem(uid, fontDescriptor, fontDict, typeface, cfg);
					}
				}
				// without a program or a system font the Java font below stands in (a Type1Font
				// without a delegate failed the page at its first glyph)
				if (cffont != null) {
					result = new Type1Font(uid, fontDescriptor, fontDict, cffont);
					if (fontDescriptor.getFontFile3() != null) {
						result.kind = KIND_SIMPLE;
					}
				}
			}

			if (result == null) {
				if (typeface != null) {
					result = createCidFromSystem(uid, fontDescriptor, fontDict, cis, typeface, cfg);
				}
				if (result == null) {
					result = JavaFontProgram.createFallbackFont(uid, fontDescriptor, fontDict, cis, getSystemFontNames());
					result.kind = KIND_CID_CMAP;
					if (cis != null && "Adobe".equalsIgnoreCase(cis.getText("Registry"))) {
						final String cidOrdering = cis.getText("Ordering");
						if (cidOrdering == null || cidOrdering.equalsIgnoreCase("CNS1")
								|| cidOrdering.equalsIgnoreCase("GB1") || cidOrdering.equalsIgnoreCase("Japan1")
								|| cidOrdering.equalsIgnoreCase("Korea1")) {
						}
					}
				}
				if (fontType == null) {
					fontType = "TrueType";
				}
			}

			if (!(result instanceof CffProgram)) {
				result.symbolic = symbolic;
			}
			result.subtype = fontType;
			// merge options of font dictionary
			if (encoding != null) {
				result.encodingMap = encodingMap;
				result.encodingName = encodingName;
				// remove identity
				if (result instanceof CffProgram && encodingCodes == Constants.IDENTITY) {
					encodingCodes = null;
				}
				result.encodingCodes = encodingCodes;
				result.glyphNames = glyphNames;
			} else {
				switch (result.kind) {
				case KIND_SIMPLE:
					result.kind = KIND_SIMPLE_ENCODED;
					break;
				default:
					break;
				}
			}
			result.cidSystemMap = cidSystemMap;
			// ToUnicode has highest preference
			if (unicodeMap != null) {
				result.unicodeMap = unicodeMap;
				result.unicodeMap.setIdentity(result.unicodeMap.getName() != null
						&& result.unicodeMap.getName().startsWith("Identity-"));
				switch (result.kind) {
				case KIND_CID_CMAP:
					result.kind = KIND_CID_KEYED;
					break;
				case KIND_TYPE0:
					result.kind = KIND_TYPE0_UNICODE;
					break;
				default:
					break;
				}
			} else {
				// map encoding name to a builtin decoder
				switch (result.kind) {
				case KIND_CID_CMAP:
				case KIND_TYPE0:
					if (encodingName != null) {
						result.cmap = StandardEncodings.decoderFor(encodingName);
						if (result.cmap != null) {
							result.kind = (result.kind == KIND_CID_CMAP) ? KIND_CID_TRUETYPE : KIND_TYPE0_CID;
						}
					}
					if (result.cmap == null && charset == null && symbolic) {
						charset = "UTF-16BE";
					}
					result.setCharSet(charset);
					break;
				default:
					break;
				}
			}
			if (newFont) {
				fontDict.put("Subtype", result.subtype);
				fontDict.put("BaseFont", result.getName());
				if (result.encodingCodes == StandardEncodings.STANDARD_ENCODING) {
					// new text is written in WinAnsiEncoding, which holds the Latin-1 letters
					result.encodingName = "WinAnsiEncoding";
					result.encodingCodes = StandardEncodings.encodingFor(result.encodingName);
					fontDict.put("Encoding", result.encodingName);
				}
				// add the font dictionary to the resources
				final PdfDictionary linked = _resources.getSubDictionary("Font",
						_resources.resolveResourceName("Font", "F", fontDict));
				if (linked != fontDict) {
					if (linked.getCache() != null) {
						return (PdfFont) linked.getCache();
					}
					result.setResources(linked);
				}
			}
			if (result instanceof CidFont) {
				final CidFont cidfont = (CidFont) result;
				for (int i = 0; i < fDescendants.length; i++) {
					final PdfFont subfont = fDescendants[i];
					if (subfont instanceof GlyphFont) {
						((GlyphFont) subfont).parentFont = cidfont;
					} else if (subfont instanceof JavaFontProgram && ((JavaFontProgram) subfont).encodingMap == null) {
						((JavaFontProgram) subfont).encodingMap = cidfont.encodingMap;
					}
					cidfont.cidSystemMap = subfont.cidSystemMap;
				}
			}

			// set cache only for top font
			fontDict.setCache(result);
		}
		return result;
	}

	/**
	 * Create a SimpleFontProgram from the font program of the FontDescriptor, or
	 * a builtin font if there is no FontDescriptor.
	 * 
	 * @param _uid         font name
	 * @param _descriptor  FontDescriptor
	 * @param _resources   font dictionary
	 * @return the font, or null
	 * @throws SQLException
	 */
	public static SimpleFontProgram createBuiltinFont(final String _uid, final FontDescriptor _descriptor,
			final PdfDictionary _resources) throws SQLException {
		SimpleFontProgram result = null;
		try {
			if (_descriptor == null) {
				result = TrueTypeProgram.createFrom(_uid, _descriptor, _resources);
			} else if (_descriptor.getFontFile2() != null) {
				result = new TrueTypeProgram(_uid, _descriptor, _resources, null);
			} else if (_descriptor.getFontFile3() != null) {
				result = new CFFFont(_uid, _descriptor, _resources, _descriptor.getFontFile3().getDecoded());
			}
		} catch (final RuntimeException damaged) {
			// a damaged font program: the font is taken as one without a program
			result = null;
		}
		if (result != null) {
			result.kind = KIND_SIMPLE;
		}
		return result;
	}

	/**
	 * Retrieve a TrueType font from the embedded font file or system fonts.
	 * 
	 * @param _uid          font name
	 * @param _descriptor   FontDescriptor
	 * @param _resources    font dictionary
	 * @param cidSystemInfo CIDSystemInfo dictionary
	 * @param _ttf          font file
	 * @param fontSource    system font source
	 * @param storageConfig
	 * @return the true type font, or null
	 * @throws SQLException
	 */
	private static CffProgram createTrueTypeFont(final String _uid, final FontDescriptor _descriptor,
			final PdfDictionary _resources, final PdfDictionary cidSystemInfo, Object _ttf, final FontSource fontSource,
			StorageConfig storageConfig) throws SQLException {
		CffProgram result = null;
		// find TrueType font
		try {
			_ttf = resolveFontSource(_uid, _descriptor, _resources, cidSystemInfo, _ttf, fontSource, storageConfig);
			if (_ttf != null) {
				if (_ttf instanceof FontFile) {
					final FontFile ttf = (FontFile) _ttf;
					if (ttf.newFormat && ttf.incomplete && fontSource != null) {
						result = createFromSystem(_uid, _descriptor, _resources, fontSource, storageConfig);
					} else {
						result = new CffProgram(_uid, _descriptor, _resources, (FontFile) _ttf, -1);
					}
				} else {
					result = (CffProgram) _ttf;
				}
			}
		} catch (final RuntimeException damaged) {
			// a damaged font program: the font is taken as one without a program
			result = null;
		}
		return result;
	}

	private static Object resolveFontSource(final String _uid, final FontDescriptor _descriptor,
			final PdfDictionary _resources, final PdfDictionary cisInfo, Object _ttf, final FontSource _typeface,
			StorageConfig storageConfig) throws SQLException {
		PdfStream fontFile;
		if (_descriptor.getFontFile() != null) {
			fontFile = _descriptor.getFontFile();
		} else if (_descriptor.getFontFile3() != null) {
			fontFile = _descriptor.getFontFile3();
		} else {
			fontFile = _descriptor.getFontFile2();
		}
		if (fontFile == null && !(_ttf instanceof AbstractFile)) {
			// no embedded font file, try system fonts
			if (_ttf == null && _typeface != null) {
				if (cisInfo == null) {
					return createFromSystem(_uid, _descriptor, _resources, _typeface, storageConfig);
				}
				return createCidFromSystem(_uid, _descriptor, _resources, cisInfo, _typeface, storageConfig);
			}
			return null;
		}
		if (fontFile != null) {
			final BinaryStream in = PdfObjects.openStream(fontFile);
			in.seek(0);
			return new FontFile(in, true);
		}
		return loadFontFile((AbstractFile) _ttf, _typeface, storageConfig);
	}

	protected static CffProgram createFromSystem(final String _uid, final FontDescriptor _descriptor,
			final PdfDictionary _resources
			, final FontSource fontSource, final StorageConfig storageConfig) throws SQLException {
		FontFace file = findSystemFont(fontSource.getFontIndex(false, storageConfig), _uid);
		if (file == null) {
			file = findSystemFont(fontSource.getFontIndex(false, storageConfig), FontName.getStandardName(_descriptor));
		}
		return createFromFontInfo(_uid, _descriptor, _resources, file, fontSource, storageConfig);
	}

	/**
	 * find font according to uid
	 * 
	 * @param typeface font index
	 * @param _uid     font name
	 * @return fontface, or null
	 */
	private static FontFace findSystemFont(final CacheMap typeface, String _uid) {
		final int split = _uid.indexOf('+');
		if (split >= 0) {
			_uid = _uid.substring(split + 1);
		}
		// map Chinese font names to system font names
		if (_uid.equals("黑体")) {
			_uid = "STHeiti";
		} else if (_uid.equals("宋体")) {
			_uid = "STSong";
		} else if (_uid.equals("楷体")) {
			_uid = "STKaiti";
		} else if (_uid.equals("隶体")) {
			_uid = "STLiti";
		} else if (_uid.equals("华文新魏")) {
			_uid = "STXinwei";
		} else if (_uid.equals("华文中宋")) {
			_uid = "STZhongsong";
		} else if (_uid.indexOf("新楷") >= 0) {
			_uid = "STXingkai";
		} else if (_uid.indexOf("雅黑") >= 0) {
			_uid = "STXihei";
		} else if (_uid.indexOf("隶书") >= 0) {
			_uid = "LiSu";
		} else if (_uid.indexOf("仿宋") >= 0) {
			_uid = "STFangsong";
		} else if (_uid.indexOf("琥珀") >= 0) {
			_uid = "STHupo";
		} else if (_uid.indexOf("彩云") >= 0) {
			_uid = "STCaiyun";
		} else if (_uid.indexOf("幼圆") >= 0) {
			_uid = "YouYuan";
		}
		_uid = _uid.replaceAll("明體", "Ming").replaceAll("宋体", "Song").replaceAll("黑体", "Heiti");
		_uid = ByteStringCodec.replaceText(_uid, "-Acro", "");
		Object e = typeface.get(_uid);
		if (e == null && _uid.indexOf('-') >= 0) {
			// try the name without hyphens
			e = typeface.get(_uid.replaceAll("-", ""));
		}
		// retrieve alias entries
		if (e == null) {
			final ObjectList entry = FontName.getCachedEntry(_uid.replaceAll(" ", ""));
			for (int i = 0; i < entry.size(); i++) {
				e = typeface.get(entry.get(i));
				if (e != null) {
					break;
				}
			}
		}
		if (e == null && _uid.indexOf(',') >= 0) {
			// change Comfortaa,Bold to Comfortaa-Bold
			e = typeface.get(_uid.replaceAll(",", "-"));
		}
		if (e == null) {
			// Helvetica to Helvetica-Regular
			e = typeface.get(_uid + "-Regular");
		}
		if (e == null && _uid.indexOf("Std") >= 0) {
			e = typeface.get(_uid.replaceAll("Std", ""));
		}
		if (e == null && _uid.indexOf("Italic") >= 0) {
			// Minion Std Medium Italic => Minion Std Medium It
			e = typeface.get(_uid.replaceAll("Italic", "It"));
		}
		return (FontFace) e;
	}

	/**
	 * Find a CID system font by name, or by the CIDSystemInfo ordering
	 * 
	 * @param _uid        font name
	 * @param _descriptor FontDescriptor
	 * @param _resources  font dictionary
	 * @param cisInfo     CIDSystemInfo dictionary
	 * @param typeface    system font source
	 * @return the font, or null
	 * @throws SQLException
	 */
	private static CffProgram createCidFromSystem(final String _uid, final FontDescriptor _descriptor,
			final PdfDictionary _resources, final PdfDictionary cisInfo, final FontSource typeface,
			StorageConfig storageConfig) throws SQLException {
		FontFace file = findSystemFont(typeface.getFontIndex(true, storageConfig), _uid); // find CID font first
		if (file == null) {
			file = findSystemFont(typeface.getFontIndex(false, storageConfig), _uid);
		}
		if (file == null && cisInfo != null) {

			final String ordering = cisInfo.getText("Registry") + "-" + cisInfo.getText("Ordering");
			if (ordering.equals("Adobe-GB1") || ordering.equals("Adobe-CNS1")
					|| ordering.equals("Adobe-Japan1") || ordering.equals("Adobe-Korea1")) {
				final PriorityQueue fonts = rankFontMatches(typeface.getFontList(storageConfig), _descriptor, cisInfo);
				final WeightedGlyph glyph = (WeightedGlyph) fonts.poll();
				if (glyph != null) {
					file = glyph.glyph;
				}
			}
		}
		return createFromFontInfo(_uid, _descriptor, _resources, file, typeface, storageConfig);
	}

	private static CffProgram createFromFontInfo(final String uid, final FontDescriptor descriptor,
			final PdfDictionary resources, final FontFace file, final FontSource typeface,
			StorageConfig storageConfig) throws SQLException {
		CffProgram result = null;
		if (file != null) {

			FontFile ttf = loadFontFile(DbFileOps.fromPath(file.name, storageConfig), typeface, storageConfig);
			if (ttf != null) {
				result = new CffProgram(uid, descriptor, resources, ttf, file.type);
				result.kind = KIND_CID_CMAP;
			}
		}
		return result;
	}

	public static FontFile loadFontFile(final AbstractFile in, final FontSource fontSource, StorageConfig storageConfig) throws SQLException {
		final String key = in.getCanonicalPrefix();

		//get SoftReference ref of font file from cache
		synchronized (fontCache) {
			Object ref = fontCache.get(key);//get SoftReference ref
			if (ref instanceof SoftReference) {
				ref = ((SoftReference) ref).get();
			}
			FontFile result = (FontFile) ref;

			//if null = Garbage Collected, reload font
			if (result == null) {
				result = new FontFile(new BufferedFile(DbFileOps.openWrapped(in, 5, 1024 * 4, storageConfig)), false);
				fontCache.put(key, new SoftReference(result));
			}

			return result;
		}
	}

	/**
	 * Create a fallback font from the installed font families, chosen by font
	 * name, CIDSystemInfo ordering and the font descriptor flags.
	 * 
	 * @param _uid        font name
	 * @param _descriptor font descriptor
	 * @param _resources  font dictionary
	 * @param cisInfo     CIDSystemInfo dictionary
	 * @param fontNames   installed font family names
	 * @return the fallback font
	 * @throws SQLException if no font found
	 */
	public static JavaFontProgram createFallbackFont(final String _uid, final FontDescriptor _descriptor,
			final PdfDictionary _resources, final PdfDictionary cisInfo, final ObjectList fontNames) throws SQLException {
		Object desc = FontName.findFont(fontNames, _uid, _descriptor, false);
		if (desc == null) {
			// determine CJK language by CIDSystemInfo
			if (cisInfo != null) {
				final String ordering = cisInfo.getText("Ordering");
				if (ordering != null && !ordering.contains("Korea") && !ordering.contains("Japan")) {
					if (ordering.contains("Big")) {
						desc = FontName.findFont(fontNames, "Microsoft YaHei", _descriptor, false);
						if (desc == null) {
							desc = FontName.findFont(fontNames, "SimSun", _descriptor, false);
							if (desc == null) {
								desc = FontName.findFont(fontNames, "KaiTi", _descriptor, false);
							}
						}
					} else if (ordering.contains("GB1") || ordering.contains("CN")) {
						desc = FontName.findFont(fontNames, "STSong", _descriptor, false);
						if (desc == null) {
							desc = FontName.findFont(fontNames, "SimSun", _descriptor, false);
							if (desc == null) {
								desc = FontName.findFont(fontNames, "KaiTi", _descriptor, false);
							}
						}
					}
				}
			}

			if (desc == null) {
				if (_descriptor == null) {
					desc = FontName.findFont(fontNames, "Monospaced", _descriptor, false);
				} else if (_descriptor.isFixedPitch()) {
					desc = FontName.findFont(fontNames, "Monospaced", _descriptor, false);
				} else if (_descriptor.isSerif()) {
					desc = FontName.findFont(fontNames, "Serif", _descriptor, false);
				} else {
					desc = FontName.findFont(fontNames, "SansSerif", _descriptor, false);
				}
			}
		}
		if (desc != null) {
			// one fallback per font dictionary (which caches it): the font keeps that dictionary's
			// name, widths, encoding and ToUnicode, so fonts falling back to one system font share none
			return new JavaFontProgram((String) desc, _descriptor, _resources);

		} else {
			throw DriverRegistry.newSqlException("Failed to find font " + _uid, 393216);
		}
	}

	/**
	 * Create a queue of weighted fonts that match the CIDSystemInfo, weighted by
	 * Panose numbers or stem width, name and style of the FontDescriptor.
	 */
	private static PriorityQueue rankFontMatches(final ObjectList fonts, final FontDescriptor desc,
			final PdfDictionary resources) throws SQLException {
		final PriorityQueue matches = new PriorityQueue(20);
		for (int i = 0; i < fonts.size(); i++) {
			final FontFace onefile = (FontFace) fonts.get(i);
			if (onefile.matchOrdering(resources) == 1 && onefile.os2 != null) {
				final WeightedGlyph font = new WeightedGlyph(onefile);
				font.weight += onefile.index;
				final Panose pdf = desc.getPanose();
				if (pdf != null && onefile.os2.getPanose() != null) {
					final Panose ttf = new Panose(onefile.os2.getPanose());
					if (ttf.getFamilyKind() == pdf.getFamilyKind()) {
						if (ttf.getSerifStyle() == pdf.getSerifStyle()) {
							font.weight += 20;
						} else {
							// serif styles of the same group
							if (ttf.getSerifStyle() >= 2
									&& ttf.getSerifStyle() <= 5 //
									&& pdf.getSerifStyle() >= 2
									&& pdf.getSerifStyle() <= 5) {
								font.weight += 10;
							} else if (ttf.getSerifStyle() >= 11
									&& ttf.getSerifStyle() <= 13
									&& pdf.getSerifStyle() >= 11
									&& pdf.getSerifStyle() <= 13) {
								font.weight += 10;
							} else if (ttf.getSerifStyle() != 0 && pdf.getSerifStyle() != 0) {
								font.weight -= 10;
							}
						}
						int ttfweight = ttf.getWeight();
						int pdfWeight = pdf.getWeight();
						if (pdfWeight == ttfweight) {
							font.weight += 20;
						} else if (pdfWeight > 1 && ttfweight > 1) {
							final float dif = Math.abs(pdfWeight - ttfweight);
							font.weight += 10 - dif * 5;
						}
					}
				} else if (desc.getStemV() > 0 && onefile.os2.getFontRevision() > 0) {
					final float dif = Math.abs(desc.getStemV() - onefile.os2.getFontRevision());
					font.weight += 10 - dif / 100 * 5;
				}

				if (onefile.findEntry(desc.getName()) != null) {
					font.weight += 20;
				}
				if (desc.isItalic() || desc.getName().indexOf("Italic") > 0) {
					if (onefile.uid.indexOf("Italic") > 0) {
						font.weight += 10;
					} else {
						font.weight -= 5;
					}
				}
				if (desc.isForceBold() || desc.getName().indexOf("Bold") > 0) {
					if (onefile.uid.indexOf("Bold") > 0) {
						font.weight += 10;
					} else {
						font.weight -= 5;
					}
				}
				if (onefile.uid.indexOf("Song") > 0) {
					font.weight += 3;
				}
				matches.add(font);
			}
		}
		return matches;
	}

	/**
	 * Retrieve glyph name for char code, from the differences first.
	 */
	public String getGlyphName(final int ch) {
		String result = null;
		// lookup differences first
		if (glyphNames != null) {
			result = (String) glyphNames.get(ch);
		}
		if (result == null && encodingCodes != null && encodingCodes != Constants.IDENTITY) {
			result = EncodingNames.nameOfCode(encodingCodes[ch]);
			if (result == null && ch >= 41 && "WinAnsiEncoding".equalsIgnoreCase(encodingName)) {
				result = "bullet";
			}
		}
		return result;
	}

	/**
	 * Decodes the character codes in the bytes and adds their glyphs to the list.
	 */
	public void collectGlyphs(final ObjectList c, final byte[] data) throws SQLException {
		for (int i = 0; i < data.length; i++) {
			int ch = data[i] & 0xFF;
			if (encodingMap != null) {
				final int len = encodingMap.codeLength(data, i);
				if (len > 1) {
					ch = (ch << 8) | ByteUtil.readUnsigned(data, i + 1, len - 1);
					i += len - 1;
				} else if (len == 0) {
					// illegal byte chars, try next
					continue;
				}
			} else if (encodingCodes == Constants.IDENTITY) {
				i++;
				ch = (ch << 8) | (data[i] & 0xFF);
			}
			final GlyphInfo glyph = getGlyph(ch);
			if (glyph != null) {
				c.add(glyph);
			}
		}
	}

	/**
	 * Decodes the character codes in the bytes and appends their Unicode text.
	 */
	public void appendEncodedChars(final CharStringBuilder buffer, final byte[] data) throws SQLException {
		for (int i = 0; i < data.length; i++) {
			int ch = data[i] & 0xFF;
			if (encodingMap != null) {
				final int len = encodingMap.codeLength(data, i);
				if (len > 1) {
					ch = (ch << 8) | ByteUtil.readUnsigned(data, i + 1, len - 1);
					i += len - 1;
				} else if (len == 0) {
					// illegal byte chars, try next
					continue;
				}
			} else if (encodingCodes == Constants.IDENTITY) {
				i++;
				ch = (ch << 8) | (data[i] & 0xFF);
			}
			appendChar(buffer, ch);
		}
	}

	/**
	 * Convert a character code to its first Unicode code point.
	 * 
	 * @param ch
	 *          the character code
	 * @return the Unicode code point, or -1
	 */
	protected int toChar(final int ch) throws SQLException {
		if (charBuffer == null) {
			charBuffer = new CharStringBuilder(2);
		} else {
			charBuffer.setLength(0);
		}
		appendChar(charBuffer, ch);
		return charBuffer.getCount() > 0 ? charBuffer.toString().codePointAt(0) : -1;
	}

	protected void appendChar(final CharStringBuilder buf, final int ch) throws SQLException {
		// a code that a partial ToUnicode leaves out is read by the encoding below
		if (unicodeMap != null && (unicodeMap.isIdentity() || unicodeMap.charsFor(ch) != null)) {
			if (unicodeMap.isIdentity()) {
				// identity ToUnicode, code is Unicode
				buf.append((char) ch);
			} else {
				final char[] unicode = unicodeMap.charsFor(ch);
				if (unicode != null) {
					buf.append(unicode);
				}
			}
		} else if (cidSystemMap != null) {
			int cid = encodingMap.cidFor(ch);
			char[] unicode = cidSystemMap.charsFor(cid);
			if (unicode != null) {
				buf.append(unicode);
			}
		} else if (glyphNames != null || encodingCodes != null) {
			final String name = getGlyphName(ch);
			if (name != null) {
				final String unicode = glyphList.getUnicode(name);
				if (unicode != null) {
					buf.appendString(unicode);
				} else {
					buf.append('\u000B');
				}
			}
		} else {
			buf.append((char) ch);
		}
	}

	/**
	 * Retrieve glyph info object from cache, or creates a new glyph.
	 */
	public GlyphInfo getGlyph(int charCode) throws SQLException {
		if (glyphCache == null) {
			glyphCache = new IntHashtable();
		}
		GlyphInfo result = (GlyphInfo) glyphCache.get(charCode);
		// cache glyphs even there is no path existed
		if (result == null) {
			result = createGlyph(charCode);
			if (result.getPath() != null) {
				scaleGlyph(result);
			}
			glyphCache.put(charCode, result);
		}
		return result;
	}

	/**
	 * Transforms the glyph path and adjusts its width to the width table.
	 */
	protected void scaleGlyph(final GlyphInfo glyph) throws SQLException {
		AffineTransform at = getTransform();
		float _w = glyph.getWidth();
		if (glyph.getCode() > 0x8000) {
			final float width1 = getWidthFromTable(glyph.getCode());
			if (width1 < _w * 0.8 && !isSkipCheck() && glyph.getWidth() > 0) {
				final float dif = (_w - width1) / _w;
				if (dif > 0.1) {
					if (dif / glyph.getWidth() > 0.3) {
						at = (AffineTransform) at.clone();
						at.translate(dif / 2, 0);
						_w = width1;
					} else {
						at = (AffineTransform) at.clone();
						at.scale(width1 / _w, 1);
						_w = width1;
					}
				}
			}
		}
		glyph.setWidth(_w / 1000);
		glyph.getPath().transform(at);
	}

	protected abstract GlyphInfo createGlyph(int charCode) throws SQLException;

	/**
	 * Returns true for a vertical writing font.
	 */
	public boolean isVertical() {
		return false;
	}

	public void reset() throws SQLException {
		// nop
	}

	public void onGlyphUsed(final int ch) throws SQLException {
		// nop
	}

	public void writeString(final ByteSerialBuffer buf, final String s) throws SQLException {
		for (int i = 0; i < s.length();) {
			int u = s.codePointAt(i);
			i += Character.charCount(u);
			writeCode(buf, u);
		}
	}

	protected void writeCode(final ByteSerialBuffer buf, final int ch) throws SQLException {
		final int code = encodeChar(ch);
		final int len = encodingMap != null ? encodingMap.byteCount(code) : 1;
		switch (len) {
		case 1:
			buf.writeRawByte((byte) code);
			break;
		case 2:
			buf.writeShort(code);
			break;
		case 3:
			buf.writeRawByte((byte) (code >>> 16));
			buf.writeShort(code);
			break;
		case 4:
			buf.writeInt(code);
			break;
		default:
			throw DriverRegistry.newSqlException("Failed to encode " + code, 139264);
		}
	}

	/**
	 * Convert Unicode to a character code of this font.
	 * 
	 * @return the character code
	 */
	protected int encodeChar(final int ch) throws SQLException {
		int result;
		// a character that a partial ToUnicode leaves out is written by the encoding below
		if (unicodeMap != null && (unicodeMap.isIdentity() || glyphNames == null && encodingCodes == null
				|| unicodeMap.codeFor(Character.toChars(ch)) != Integer.MIN_VALUE)) {
			// map from ToUnicode
			if (unicodeMap.isIdentity()) {
				result = ch;
			} else {
				final char[] hex = Character.toChars(ch);
				result = unicodeMap.codeFor(hex);
				if (result == Integer.MIN_VALUE) {
					throw DriverRegistry.newSqlException("Failed to encode " + ch, 139264);
				}
			}
		} else if (glyphNames != null || encodingCodes != null) {
			// Unicode -> glyph name -> font code
			final String gname = glyphList.getGlyphName(ch);
			int code = Integer.MIN_VALUE;
			if (glyphNames != null) {
				code = glyphNames.keyOf(gname);
			}
			if (code <= 0 && encodingCodes != null && encodingCodes != Constants.IDENTITY) {
				code = EncodingNames.codeOf(gname);
				if (code > 0) {
					code = ArrayUtil.indexOf(encodingCodes, 0, encodingCodes.length, code);
				}
			}
			if (code <= 0) {
				throw DriverRegistry.newSqlException(String.format("U+%04X is not available in font %s", ch, getName()),
						139299);
			}
			result = code;
		} else if (cidSystemMap != null) {
			// convert a single char, or a pair of surrogate chars
			char[] hex = Character.toChars(ch);
			int cid = cidSystemMap.codeFor(hex);
			if (cid == Integer.MIN_VALUE) {
				throw DriverRegistry.newSqlException("Failed to encode " + ch, 139264);
			}
			int code = encodingMap.encodeCid(cid);
			if (code < 0) {
				code = cid;
			}
			result = code;
		} else {
			result = ch;
		}
		return result;
	}

	/**
	 * Retrieve the font height from its bounds, 1000 if unknown
	 */
	public float getHeight() throws SQLException {
		if (height == 0) {
			final Rectangle2D.Float bbox = computeBounds();
			if (bbox != null) {
				if (bbox.y < -32768) {
					bbox.height += bbox.y;
					bbox.y += 0x10000;
				}
				float h = bbox.height;
				if (this instanceof Type3Font) {
					final Point2D.Float p = new Point2D.Float(0, h);
					this.getTransform().transform(p, p);
					h = p.y;
				}
				height = h;
			}
			if (height == 0) {
				height = 1000;
			}
		}
		return height;
	}

	/**
	 * Retrieve the width of the space character.
	 */
	public float getSpaceWidth() throws SQLException {
		if (spaceWidth == Float.NEGATIVE_INFINITY) {
			int index = 32;
			if (unicodeMap != null) {
				index = unicodeMap.codeFor(new char[] { ' ' });
				if (index < 0 && "space".equals(getGlyphName(32))) {
					// a partial ToUnicode without the space leaves it to the encoding (appendChar)
					index = 32;
				}
			}
			if (index >= 0) {
				spaceWidth = getCharWidth(index);
			}
			if (spaceWidth <= 0) {
				spaceWidth = getAverageWidth();
				if (spaceWidth <= 0) {
					spaceWidth = 250f;
				}
			}
		}
		return spaceWidth;
	}

	/**
	 * Retrieve the minimum char code in this Font resources
	 */
	public int getFirstChar() {
		return firstChar;
	}

	/**
	 * Retrieve the maximum character code in this Font resources
	 */
	public int getLastChar() {
		return lastChar;
	}

	/**
	 * Retrieve the Widths array with FirstChar and LastChar.
	 */
	protected final float[] loadWidths() throws SQLException {
		if (widths == null) {
			firstChar = resources.getInt("FirstChar", -1);
			lastChar = resources.getInt("LastChar", -1);
			final PdfArray w = resources.getArray("Widths");
			if (w != null) {
				widths = w.getFloatArray();
			} else {
				widths = new float[0];
			}
		}
		return widths;
	}

	public float getAverageWidth() throws SQLException {
		if (averageWidth == Float.NEGATIVE_INFINITY) {
			// initialize
			float result = 0;
			int cnt = 0;
			final float[] ws = loadWidths();
			for (int i = 0; i < ws.length; i++) {
				if (ws[i] > 0) {
					result += ws[i];
					cnt++;
				}
			}
			if (result > 0) {
				averageWidth = result / cnt;
			} else {
				averageWidth = 0;
			}
		}
		return averageWidth;
	}

	/**
	 * The display width for the characters.
	 */
	public float getCharWidth(final int charCode) throws SQLException {
		float width;
		width = getWidthFromTable(charCode);
		if (width < 0) {
			width = getMissingWidth();
			if (width <= 0) {
				GlyphInfo glyph = createGlyph(charCode);
				width = glyph.getWidth();
				widthCache.put(charCode, width);
			}
		}
		return width;
	}

	/**
	 * Retrieve the width of a char code from the Widths array or the font program.
	 */
	protected float getWidthFromTable(final int charCode) throws SQLException {
		float w = widthCache.get(charCode);
		if (w == Float.NEGATIVE_INFINITY && resources != null) {
			float[] ws = loadWidths();
			if (ws.length != 0) {
				int start = charCode - firstChar;
				if (charCode >= firstChar && charCode <= lastChar && start < ws.length) {
					w = ws[start];
					widthCache.put(charCode, w);
					return w;
				}
			}
			// fallback to font program, only for standard encoding
			if (hasStandardEncoding() && getFontProgram() != null) {
				String glyph = getGlyphName(charCode);
				if (".notdef".equals(glyph)) {
					w = 250;
				} else {
					w = getFontProgram().getWidth(glyph);
				}
				widthCache.put(charCode, w);
				return w;
			}
		}
		return w;
	}

	protected final FontProgram getFontProgram() {
		return fontProgram;
	}

	/**
	 * Return the font family names installed on the machine.
	 * 
	 * @return the font names of the machine
	 */
	public static ObjectList getSystemFontNames() throws SQLException {
		if (systemFontNames == null) {
			synchronized (fallbackCache) {
				if (systemFontNames == null) {
					ObjectList c = new ObjectList();
					try {
						GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
						Locale[] kk = Locale.getAvailableLocales();
						for (int i = 0; i < kk.length; i++) {
							String[] uid = env.getAvailableFontFamilyNames(kk[i]);
							for (int j = 0; j < uid.length; j++) {
								if (!c.contains(uid[j])) {
									c.add(uid[j]);
								}
							}
						}
					} catch (Exception e) {
						throw new SQLException("Failed to list the system font families", e);
					}
					systemFontNames = c;
				}
			}
		}
		return systemFontNames;
	}
}
