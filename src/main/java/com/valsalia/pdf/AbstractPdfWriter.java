/*
 * Writes a PDF or FDF document from an in-memory object graph to random-access storage, either as
 * a full rewrite or appended after the existing bytes as an incremental update. doWrite wraps the
 * storage, and writeDocument drives one pass. It queues the catalog, the tracked objects, the
 * trailer and encryption objects, then drains the queue through writeObject, which numbers each
 * object and records its offset in the render context. It ends with a classic cross-reference
 * table or a deflated cross-reference stream, the trailer, startxref and the end marker. Output
 * collects in a byte buffer that is flushed once it passes 32768 bytes, so every offset is the
 * stream position plus the buffered size. The page-tree helpers keep Count values along the Parent
 * chain in step with the Kids arrays, and parseHeader and the endstream scanners serve reading.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.concurrent.ExtentMap;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.BufferedFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.pdf.cache.PdfNames;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.objects.ObjectId;
import com.valsalia.pdf.objects.ObjectSource;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfBoolean;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfIndirectRef;
import com.valsalia.pdf.objects.PdfLazyObject;
import com.valsalia.pdf.objects.PdfKeyword;
import com.valsalia.pdf.objects.PdfName;
import com.valsalia.pdf.objects.PdfNull;
import com.valsalia.pdf.objects.PdfNumber;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjectWrapper;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;
import com.valsalia.pdf.objects.PdfString;
import com.valsalia.pdf.encryption.FilterContext;
import com.valsalia.pdf.page.PageObject;
import com.valsalia.pdf.filter.StreamFilters;
import com.valsalia.pdf.font.PdfFont;
import com.valsalia.pdf.stream.RangeStreamSource;
import com.valsalia.pdf.stream.TableUtil;
import com.valsalia.pdf.layout.Char;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

public abstract class AbstractPdfWriter extends FileBackedResource implements ObjectSource {

	protected boolean useCompression = true;

	protected boolean useObjectStreams = true;

	private boolean incremental = true;

	private FilterContext filterContext = null;

	/**
	 * Pool of reusable serial buffers shared by acquireBuffer and releaseBuffer; both synchronize
	 * on the list itself.
	 */
	private final LinkedObjectList bufferPool = new LinkedObjectList();

	/**
	 * Default version 1.4; parseHeader overwrites it, writeHeader emits it, and ensureCatalog
	 * copies it into the catalog's Version entry.
	 */
	protected int majorVersion = 1, minorVersion = 4;

	protected final static byte[] PDF_HEADER = { '%', 'P', 'D', 'F', '-' };

	protected final static byte[] FDF_HEADER = { '%', 'F', 'D', 'F', '-' };

	protected final static byte[] EOF_MARKER = { '%', '%', 'E', 'O', 'F' };

	protected final static byte[] STARTXREF_KEYWORD = { 's', 't', 'a', 'r', 't', 'x', 'r', 'e', 'f' };

	protected final static byte[] XREF_KEYWORD = { 'x', 'r', 'e', 'f' };

	public static final byte FREE_FLAG = 'f';

	public static final byte IN_USE_FLAG = 'n';

	protected static final byte[] TRAILER_KEYWORD = { 't', 'r', 'a', 'i', 'l', 'e', 'r' };

	protected static final byte[] OBJ_KEYWORD = { 'o', 'b', 'j' };

	protected static final byte[] STREAM_KEYWORD = { 's', 't', 'r', 'e', 'a', 'm' };

	protected static final byte[] ENDOBJ_KEYWORD = { 'e', 'n', 'd', 'o', 'b', 'j' };

	protected static final byte[] ENDSTREAM_KEYWORD = { 'e', 'n', 'd', 's', 't', 'r', 'e', 'a', 'm' };

	/**
	 * Written on the second line of every newly written file by writeHeader.
	 */
	protected final static byte[] BINARY_MARKER = { '%', 'W', 'u', 'y', 'o', 'u' };

	public static final byte ARRAY_START = '[';

	public static final byte ARRAY_END = ']';

	public static final byte REFERENCE_MARK = 'R';

	public static final byte[] DICT_START = { '<', '<' };

	public static final byte[] DICT_END = { '>', '>' };

	/**
	 * Supplies the storage options returned by getOptions and the page settings for the page
	 * writeDocument creates when the document has none.
	 */
	PageState pageState;

	/**
	 * Holds Root and possibly Encrypt and XRefStm; writeDocument writes a dictionary built on a
	 * clone of its map, so entries changed while writing the trailer stay out of this one.
	 */
	protected PdfDictionary rootTrailer;

	/**
	 * Offset of the previous cross-reference section; written as Prev when appending.
	 */
	private long startXref;

	private boolean linearized;

	/**
	 * Entries for objects already in the file; getObject looks numbers up here and writeDocument
	 * loads them into the context.
	 */
	protected CmapTable xrefTable = new CmapTable();

	/**
	 * Resolved into trailer on the first getTrailer call.
	 */
	protected PdfIndirectRef trailerRef = null;

	protected PdfDictionary catalog = null;

	protected PdfIndirectRef xrefRef = null;

	protected PdfDictionary trailer = null;

	/**
	 * Cached by getPagesRoot, which may replace the catalog's Pages entry with a new node.
	 */
	private PdfDictionary pagesRoot;

	/**
	 * Objects marked as changed by registerObject and trackObject; writeDocument queues each of
	 * them after the catalog.
	 */
	private CacheMap objects = new CacheMap();

	/**
	 * When encrypting, writeDocument writes a dictionary built on a clone of this map, or an empty
	 * one if this is null, after encryption has been switched off.
	 */
	protected PdfDictionary resourceDict = null;

	protected PdfArray extraArray = null;

	private ActivatableFlag activatable;

	@Override
	protected StorageConfig getOptions() {
		return pageState.getResourcePool();
	}

	public AbstractPdfWriter(AbstractFile data, PageState pageState) throws SQLException {
		super(data);
		this.pageState = pageState;
	}

	public boolean isUseCompression() {
		return useCompression;
	}

	public boolean isUseObjectStreams() {
		return useObjectStreams;
	}

	public boolean isIncremental() {
		return incremental;
	}

	public void setIncremental(boolean incr) {
		incremental = incr;
	}

	@Override
	public FilterContext getFilterContext() {
		return filterContext;
	}

	protected void setFilterContext(FilterContext filterCtx) {
		filterContext = filterCtx;
	}

	/**
	 * Reuses a pooled buffer when one is available; when removeFirst yields null the pool is empty
	 * and a fresh buffer is made.
	 */
	protected ByteSerialBuffer acquireBuffer() {
		synchronized (bufferPool) {
			ByteSerialBuffer buf = (ByteSerialBuffer) bufferPool.removeFirst();
			if (buf == null) {
				buf = new ByteSerialBuffer();
			}
			return buf;
		}
	}

	// keeps at most 32 buffers for reuse
	protected void releaseBuffer(ByteSerialBuffer buf) {
		synchronized (bufferPool) {
			// Once the pool holds 32 buffers, a returned buffer is not kept.
			if (bufferPool.size() < 32) {
				bufferPool.add(buf);
			}
		}
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * The version digits start at off, for example "1.7" gives major 1 and minor 7. A major other
	 * than 1, or a minor outside 0..7 such as '8' giving 8, is rejected. A second byte other than
	 * '.' or fewer than three bytes is an invalid header.
	 */
	protected void parseHeader(byte[] header, int off, int count) throws SQLException {
		if (count - off < 3 || header[off + 1] != '.') {
			throw DriverRegistry.newSqlException("An invalid PDF file header.", 147456);
		}

		majorVersion = header[off] - '0';
		if (majorVersion != 1) {
			throw DriverRegistry.newSqlException("An unkown PDF version.", 786690);
		}

		minorVersion = header[off + 2] - '0';
		if (minorVersion < 0 || minorVersion > 7) {
			throw DriverRegistry.newSqlException("An unkown PDF version.", 786690);
		}
	}

	public long getStartXref() {
		return startXref;
	}

	public void setStartXref(long startXref) {
		this.startXref = startXref;
	}

	public PdfDictionary getCatalog() {
		return catalog;
	}

	/**
	 * Resolved from trailerRef once and cached; stays null when neither is set.
	 */
	public PdfDictionary getTrailer() throws SQLException {
		if (trailer == null) {
			if (trailerRef != null) {

				trailer = PdfObjects.requireDictionary(trailerRef);
			}
		}
		return trailer;
	}

	/**
	 * Returns null while there is no catalog. Otherwise it caches the catalog's Pages dictionary,
	 * first replacing it with a fresh Pages node when it is absent or is itself a Page.
	 */
	protected PdfDictionary getPagesRoot() throws SQLException {
		if (pagesRoot == null) {
			if (catalog != null) {

				pagesRoot = catalog.getDictionary("Pages");

				// A single page under Pages is wrapped in a new Pages node, as is a missing Pages
				// entry.
				boolean isSinglePage = pagesRoot != null && "Page".equals(pagesRoot.getString("Type"));
				if (pagesRoot == null || isSinglePage) {
					PdfDictionary pages = new PdfDictionary(this);
					pages.put("Type", "Pages");
					PdfArray array = new PdfArray();
					if (isSinglePage)
						array.add(pagesRoot);

					pages.put("Kids", array);
					// Count is 1 when an existing single page was wrapped, otherwise 0 for the
					// empty Kids.
					pages.putNumber("Count", array.size());
					catalog.put("Pages", pages);
					pagesRoot = pages;
				}
			}
		}
		return pagesRoot;
	}

	/**
	 * Descends from the Pages root. With two leaf kids, page 2 passes the first (0 + 1 < 2) and
	 * returns the second (1 + 1 >= 2).
	 */
	public PageObject getPage(int page) throws SQLException {
		return findPage(getPagesRoot(), 0, page);
	}

	/**
	 * A Page node is returned as soon as it is reached. Intermediate nodes are chosen by summing
	 * each kid's Count, and null is returned when the running total never reaches the requested
	 * number or a node has no Kids.
	 */
	private PageObject findPage(PdfDictionary dic, int pnCount, int page) throws SQLException {
		if ("Page".equals(dic.getString("Type"))) {
			return new PageObject(dic);
		}

		PdfArray kids = dic.getArray("Kids");

		if (kids != null) {

			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kidDic = kids.getDictionary(i);
				// A kid without Count is taken to be a leaf and counts as one page.
				int realCount = kidDic.getInt("Count", 1);
				if (pnCount + realCount >= page) {
					return findPage(kidDic, pnCount, page);
				}
				pnCount += realCount;
			}
		}

		return null;
	}

	protected void registerObject(PdfObject obj) {
		objects.add(obj);
	}

	/**
	 * Wrappers are unwrapped so that the underlying object is flagged and stored for rewriting,
	 * not the wrapper.
	 */
	protected void trackObject(PdfObject obj) throws SQLException {
		if (obj instanceof PdfObjectWrapper) {
			obj = ((PdfObjectWrapper) obj).unwrap();
		}

		obj.setFlag(true);
		objects.put(obj, obj);
	}

	/**
	 * Appends the page node to the root's Kids and sets its Parent to the root. It then walks up
	 * through each node's Parent or P entry, raising Count by one and tracking every node so the
	 * updated counts are rewritten.
	 */
	protected void insertPage(int index, PageObject page) throws SQLException {
		ensureCatalog();

		PdfDictionary ref = page.getNode();
		ref.put("Parent", getPagesRoot());

		getPagesRoot().requireArray("Kids").add(ref);

		trackObject(getPagesRoot());

		do {
			ref = ref.getRef("Parent", "P");
			if (ref != null) {
				ref.putNumber("Count", ref.getInt("Count", 0) + 1);
				trackObject(ref);
			}
		} while (ref != null);

	}

	/**
	 * Removes the page from its parent's Kids. Only when something was actually removed does it
	 * lower Count along the Parent or P chain, and a missing Count is treated as 1, so it becomes
	 * 0.
	 */
	protected void removePage(PageObject page) throws SQLException {
		ensureCatalog();
		PdfDictionary ref = page.getNode();
		registerObject(ref);
		PdfDictionary parent = ref.getRef("Parent", "P");
		PdfArray kids = parent.requireArray("Kids");
		trackObject(parent);
		if (kids.remove(ref)) {
			do {
				ref = ref.getRef("Parent", "P");
				if (ref != null) {
					ref.putNumber("Count", ref.getInt("Count", 1) - 1);
					trackObject(ref);
				}
			} while (ref != null);
		}
	}

	/**
	 * Reads Count from the Pages root; it is 0 when there is no catalog, and a lookup failure is
	 * printed and also yields 0.
	 */
	public int getPageCount() {
		int count = 0;
		try {
			PdfDictionary pageRoot = getPagesRoot();
			if (pageRoot == null)
				return 0;

			count = pageRoot.getIntValue("Count");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public PdfObject getObject(ObjectId objectRef) throws SQLException {

		// Numbers outside 0..max index, unknown entries and generation mismatches all answer
		// PdfNull.NULL rather than throwing.
		if (objectRef.getObjectNumber() > xrefTable.getMaxIndex() || objectRef.getObjectNumber() < 0) {
			return PdfNull.NULL;
		}

		CmapSubtable entry = xrefTable.getByRange(objectRef);
		if (entry == null || !entry.matchesCode(objectRef.getGeneration())) {
			return PdfNull.NULL;
		}

		return resolveEntry(entry, getFilterContext());
	}

	protected PdfObject resolveEntry(CmapSubtable entry, FilterContext filterContext) throws SQLException {

		return null;
	}

	/**
	 * Creates the root trailer and catalog on first use. The catalog gets Type Catalog and the
	 * current version as text, for example "1.4", and is linked under Root.
	 */
	protected void ensureCatalog() {
		if (rootTrailer == null) {
			rootTrailer = new PdfDictionary(this);

		}

		if (catalog == null) {
			catalog = new PdfDictionary(this);
			catalog.put("Type", "Catalog");
			catalog.put("Version", getMajorVersion() + "." + getMinorVersion());
			rootTrailer.put("Root", catalog);
		}
	}

	public boolean isLinearized() {
		return linearized;
	}

	public void setLinearized(boolean linearized) {
		this.linearized = linearized;
	}

	/**
	 * Builds a Page node with an empty Resources dictionary, sets its media box from the named
	 * size and its rotation, tracks it, and appends it to the page tree.
	 */
	protected PageObject createPage(FontSizeAttributes attrs) throws SQLException {
		ResourceDictionary prevResources = null;
		if (getPageCount() > 0) {
			prevResources = getPage(getPageCount() - 1).getResources();
		}

		PdfDictionary node = new PdfDictionary(this);
		node.put("Type", "Page");
		node.put("Resources", new PdfDictionary(this));

		PageObject page = new PageObject(node);
		page.setMediaBoxByName(attrs.getSize());
		page.setRotate(attrs.getRotate());

		trackObject(page);
		insertPage(getPageCount(), page);
		return page;
	}

	/**
	 * The order of steps matters. The header or append point comes first, then the catalog and the
	 * objects reachable from it, the tracked objects, and the trailer. The unencrypted extras come
	 * last, followed by the cross-reference section, the trailer and startxref, and in append mode
	 * the signature patch.
	 */
	private void writeDocument(BinaryStream stream, ByteSerialBuffer mem, RenderContext ctx) throws SQLException {
		if (ctx.appendMode) {
			// Append mode positions at the current end so the update follows the existing bytes.
			stream.seek(stream.length());
		}

		for (int i = 0; i < ctx.fonts.size(); i++) {
			((PdfFont) ctx.fonts.get(i)).reset();
		}

		ctx.fonts.clear();

		// A document with no catalog or no pages gets one page built from the page state's
		// settings.
		if (catalog == null || getPageCount() == 0) {
			createPage(pageState.pageSettings);
		}

		// the numbers in use are kept in both modes, so new objects get numbers above them
		ctx.loadObjectIds(this, xrefTable);

		PdfDictionary modResources = null;

		// Encryption still applies to the objects written before the flag is cleared further down.
		if (ctx.encrypt) {
			PdfDictionary resources = resourceDict;

			if (resourceDict == null) {
				modResources = new PdfDictionary(null);
			} else {
				modResources = new PdfDictionary(null, (CacheMap) resourceDict.getMap().clone());
			}

		}

		if (ctx.appendMode) {
			// objectsStart is the file offset where the first appended object will land, counting
			// bytes still buffered.
			mem.write(PdfNames.EOL_BYTES);
			ctx.objectsStart = stream.position() + mem.getSize();
		} else {

			// A full rewrite truncates any existing content before writing the header.
			if (stream.length() > 0) {
				stream.setLength(0);
			}

			writeHeader(mem, majorVersion, minorVersion, ctx);

		}

		if (this.catalog != null) {
			this.queueObject(catalog, ctx);
		}

		// Draining writes the catalog and every indirect object queued while writing it,
		// transitively.
		writePending(stream, mem, ctx);

		// Objects already written through the catalog are skipped by queueObject, so only the rest
		// are added here.
		if (this.objects.size() > 0) {
			Object[] temp = this.objects.toArray();
			for (int i = 0; i < temp.length; i++) {
				this.queueObject((PdfObject) temp[i], ctx);
			}

			writePending(stream, mem, ctx);
		}

		if (this.trailer != null) {
			this.queueObject(this.trailer, ctx);
		}

		// Everything queued from here on is written without encryption.
		ctx.encrypt = false;

		if (modResources != null) {
			this.queueObject(modResources, ctx);
		}

		// the Encrypt dictionary is reached only from the trailer and is never encrypted
		if (rootTrailer != null && rootTrailer.get("Encrypt") != null && !ctx.appendMode) {
			this.queueObject(rootTrailer.get("Encrypt"), ctx);
		}

		writePending(stream, mem, ctx);

		// The trailer is written from a copy of the root trailer's map, so Size, ID and Prev edits
		// stay in the copy.
		PdfDictionary trailer = new PdfDictionary(null, (CacheMap) rootTrailer.getMap().clone());

		// Append and linearized output go through writeXrefAndTrailer with Prev taken from the
		// previous startxref. A cross-reference stream is produced when the root trailer carries
		// XRefStm.
		if (ctx.appendMode || isLinearized()) {
			long xrefStm = -1;
			if (rootTrailer != null) {
				xrefStm = rootTrailer.getLong("XRefStm", -1);
			}
			writeXrefAndTrailer(stream, mem, getStartXref(), trailer, isLinearized(), xrefStm != -1, ctx);

		} else {

			writeXrefTable(stream, mem, ctx);

			generateId(trailer, ctx);

			writeTrailer(stream, mem, trailer, isLinearized(), ctx);

		}

		mem.writeRawByte((byte) '\n');
		mem.write(STARTXREF_KEYWORD);
		mem.writeRawByte((byte) '\n');
		// ctx.startXref was set by whichever cross-reference writer ran above.
		mem.writeDecimalLong(ctx.startXref);
		mem.writeRawByte((byte) '\n');
		mem.write(EOF_MARKER);
		mem.writeRawByte((byte) '\n');
		if (ctx.appendMode) {

			// patch the reserved ByteRange value and sign the ranges around the Contents value
			if (ctx.contentsStart != 0 && ctx.byteRangeStart != 0) {
				// With contentsStart 1000, contentsLength 200 and a file end of 5000, this gives
				// rc 1200 and rd_length 3800, so ByteRange becomes [0 1000 1200 3800].
				long rc, rc_start = ctx.contentsStart, rc_length = ctx.contentsLength;
				rc = rc_start + rc_length;
				long rd_length = stream.position() + mem.getSize() - rc_length - rc_start;

				ctx.byteRangeArray.set(0, new PdfNumber(0));
				ctx.byteRangeArray.set(1, new PdfNumber(rc_start));
				ctx.byteRangeArray.set(2, new PdfNumber(rc));
				ctx.byteRangeArray.set(3, new PdfNumber(rd_length));

				// byteRangeStart was recorded one byte past where the value began, so the
				// rewritten text carries the numbers and the closing bracket. It is space-padded
				// to the reserved length so no later offset moves.
				String byteRangeVal = "0 " + rc_start + " " + rc + " " + rd_length + "]";
				if (byteRangeVal.length() > ctx.byteRangeLength) {
					throw DriverRegistry.newSqlException("Can't write new byteRange '" + byteRangeVal + "'" + " not enough space: " + "byteRange.length(): " + byteRangeVal.length() + ", byteRangeLength: " + ctx.byteRangeLength, 139264);
				}

				// Buffered bytes must reach the stream before seeking back, or the patch would be
				// overwritten or land at the wrong place.
				TableUtil.flush(stream, mem);

				byte[] arr = TypeConverter.toByteArray(byteRangeVal, "ISO-8859-1");
				stream.seek(ctx.byteRangeStart);
				for (int i = 0; i < ctx.byteRangeLength; i++) {
					if (i < arr.length) {
						stream.writeByte(arr[i]);
					} else {
						stream.writeByte((byte) ' ');
					}
				}

				if (ctx.signer != null) {
					// The signed ranges are everything before the Contents value and everything
					// after it to the end of the file.
					ExtentMap signExts = new ExtentMap();
					signExts.addRange(0, ctx.contentsStart);

					long postkey_off = ctx.contentsStart + ctx.contentsLength;
					signExts.addRange(postkey_off, stream.length() - postkey_off);

					byte[] signBytes = ctx.signer.sign(stream, signExts);
					String sign = ArrayUtil.toText(signBytes);
					signBytes = TypeConverter.toByteArray(sign, "ISO-8859-1");
					// Two bytes of the reserved Contents span are its delimiters, so the signature
					// text is written starting one byte in and must fit in the remaining length.
					if (signBytes.length > ctx.contentsLength - 2) {
						throw DriverRegistry.newSqlException("Can't write signature, not enough space", 139264);
					}
					stream.seek(ctx.contentsStart + 1);
					stream.writeAll(signBytes);
				}
			}
		}
		TableUtil.flush(stream, mem);
	}

	/**
	 * Writes a cross-reference stream when linearized or when the previous file used XRefStm. It
	 * writes a classic table and trailer unless the output is linearized without XRefStm, so the
	 * hybrid XRefStm case produces both.
	 */
	private static void writeXrefAndTrailer(BinaryStream stream, ByteSerialBuffer mem, long startXref, PdfDictionary trailer, boolean linearized, boolean toXrefStm, RenderContext ctx) throws SQLException {

		if (linearized || toXrefStm) {

			PdfDictionary xrefStm = new PdfDictionary(null);
			// Only these four trailer keys are carried into the stream dictionary.
			String[] selectKeys = new String[] { "Info", "Root", "Encrypt", "ID" };
			for (int i = 0; i < selectKeys.length; i++) {
				PdfObject obj = trailer.get(selectKeys[i]);
				if (obj != null) {
					xrefStm.put(selectKeys[i], obj);
				}
			}

			if (ctx.appendMode) {
				xrefStm.putLong("Prev", startXref);
			} else {
				xrefStm.remove("Prev");
			}

			// The stream's own offset becomes the startxref value for this section.
			ctx.startXref = (stream.position() + mem.getSize());
			xrefStm.put("Type", "XRef");

			PdfArray indexArr = new PdfArray();
			FlagSet indexSet = new FlagSet();

			// Entries are finished before the stream gets its own number, and its entry is added
			// afterwards at the offset it is about to be written to.
			ctx.finishEntries();

			ObjectId xrefstmObjId = ctx.allocateId(xrefStm);
			ctx.addEntry(1, xrefstmObjId, stream.position() + mem.getSize());
			for (int i = 0; i < ctx.getEntryCount(); i++) {
				indexSet.add(ctx.getObjectIdAt(i).getObjectNumber());
			}

			// Builds Index pairs of first number and run length in the order the set returns the
			// numbers. For 1,2,3,7,8 the result is [1 3 7 2].
			if (indexSet.size() > 0) {
				int first = -1;
				int len = -1;

				for (int i = 0; i < indexSet.size(); i++) {
					int curr = indexSet.get(i);

					if (first < 0) {
						first = curr;
						len = 1;
					}

					if (first + len == curr) {
						len += 1;
					}

					if (first + len < curr) {

						indexArr.add(new PdfNumber(first));
						indexArr.add(new PdfNumber(len));

						first = curr;
						len = 1;
					}
				}

				indexArr.add(new PdfNumber(first));
				indexArr.add(new PdfNumber(len));

			}

			if (indexArr.size() > 0) {
				xrefStm.put("Index", indexArr);
			}

			// Each W width is the number of bytes needed for the largest value in that field. A
			// largest offset of 70000 shifts right three times before reaching 0, giving width 3,
			// and an all-zero field gets width 0.
			long[] maxValues = new long[3];
			for (int i = 0; i < ctx.getEntryCount(); i++) {
				CmapSubtable entry = ctx.getEntry(i);
				maxValues[0] = Math.max(maxValues[0], entry.getFormat());
				maxValues[1] = Math.max(maxValues[1], entry.getValue());
				switch (entry.getFormat()) {
				case CmapSubtable.FORMAT_PAIRED:
					maxValues[2] = Math.max(maxValues[2], entry.getLowValue());
					break;
				default:
					maxValues[2] = Math.max(maxValues[2], entry.getRangeStart());
				}
			}

			int[] bytes = new int[3];
			for (int i = 0; i < bytes.length; i++) {
				while (maxValues[i] > 0) {
					bytes[i] += 1;
					maxValues[i] >>= 8;
				}
			}

			PdfArray wArr = new PdfArray();
			for (int i = 0; i < bytes.length; i++) {
				wArr.add(new PdfNumber(bytes[i]));
			}

			xrefStm.put("W", wArr);
			xrefStm.putNumber("Size", ctx.getXrefSize() + 1);

			ByteSerialBuffer buf = new ByteSerialBuffer();

			// Each entry is packed as type, value and a third field that is the low value for
			// paired entries and the range start otherwise, each at its W width.
			for (int i = 0; i < ctx.getEntryCount(); i++) {
				CmapSubtable entry = ctx.getEntry(i);

				buf.writeFixedWidth((long) entry.getFormat(), bytes[0]);
				buf.writeFixedWidth(entry.getValue(), bytes[1]);

				switch (entry.getFormat()) {
				case CmapSubtable.FORMAT_PAIRED:
					buf.writeFixedWidth((long) entry.getLowValue(), bytes[2]);
					break;
				default:
					buf.writeFixedWidth((long) entry.getRangeStart(), bytes[2]);
				}
			}

			xrefStm.put("Filter", "FlateDecode");

			// The packed rows are deflated, matching the FlateDecode filter declared above.
			BinaryStream sis = new ByteArrayStream(buf);
			buf = StreamFilters.deflate(sis);

			PdfDictionary stmRef = new PdfStream(xrefStm.getMap(), buf.toByteArray());

			// Dictionaries in the stream dictionary that have no object number yet are made
			// indirect, so they are written as references.
			Object[] values = stmRef.getMap().values();
			for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof PdfDictionary && ((PdfDictionary) values[i]).getObjectNumber() < 0) {
					((PdfDictionary) values[i]).setIndirect(true);
				}
			}

			generateId(stmRef, ctx);
			writeIndirectObject(stream, mem, xrefstmObjId, stmRef, ctx);
		}

		if (!linearized || toXrefStm) {

			// Captured before writeXrefTable overwrites ctx.startXref, so XRefStm points at the
			// stream written above.
			long xrefStmOffset = ctx.startXref;
			writeXrefTable(stream, mem, ctx);

			trailer.putLong("Prev", startXref);
			if (toXrefStm) {
				trailer.putLong("XRefStm", xrefStmOffset);
			}

			generateId(trailer, ctx);
			writeTrailer(stream, mem, trailer, linearized || toXrefStm, ctx);
		}
	}

	/**
	 * Writes "%PDF-" or, for FDF, "%FDF-", then major.minor and a newline, then the marker line.
	 */
	private static void writeHeader(ByteSerialBuffer mem, int major, int minor, RenderContext ctx) throws SQLException {
		mem.write(ctx.fdf ? FDF_HEADER : PDF_HEADER);
		mem.writeDecimalInt(major);
		mem.writeRawByte((byte) '.');
		mem.writeDecimalInt(minor);
		mem.writeRawByte((byte) '\n');
		mem.write(BINARY_MARKER);
		mem.writeRawByte((byte) '\n');
	}

	/**
	 * Writing an object can queue further objects, so the loop runs until the queue stays empty.
	 */
	private static void writePending(BinaryStream stream, ByteSerialBuffer mem, RenderContext ctx) throws SQLException {
		while (ctx.pendingObjects.size() > 0) {
			final PdfObject obj = (PdfObject) ctx.pendingObjects.removeFirst();
			writeObject(stream, mem, obj, ctx);
		}
	}

	/**
	 * Skips objects already written or already pending, and those whose parent was seen before. It
	 * also skips an unresolved lazy object whose parent already has a number mapped to another
	 * unresolved lazy object. Otherwise the object is queued and its parent remembered.
	 */
	protected static void queueObject(PdfObject obj, RenderContext ctx) throws SQLException {

		PdfObject parent = obj.getParent();

		if (ctx.writtenObjects.containsKey(obj) || ctx.parentsSeen.containsKey(parent) || ctx.pendingObjects.contains(obj))
			return;

		ObjectId old_id = null;
		if (parent != null) {
			old_id = (ObjectId) ctx.objectMap.get(parent);
		}

		PdfObject existing = null;
		if (old_id != null) {
			existing = (PdfObject) ctx.idMap.get(old_id);
		}

		if (parent != null && ctx.objectMap.containsKey(parent) && obj instanceof PdfLazyObject && !((PdfLazyObject) obj).isResolved() && existing instanceof PdfLazyObject && !((PdfLazyObject) existing).isResolved())
			return;

		ctx.pendingObjects.addLast(obj);

		if (parent != obj && parent != null) {
			ctx.parentsSeen.put(parent, parent);
		}
	}

	/**
	 * The object is marked written before its body is emitted, so a reference back to it during
	 * the body does not write it again. Its entry records type 1 and the current file offset.
	 */
	public static void writeObject(BinaryStream stream, ByteSerialBuffer mem, PdfObject obj, RenderContext ctx) throws SQLException {
		if (ctx.writtenObjects.containsKey(obj))
			return;

		ObjectId id = ctx.allocateId(obj);
		ctx.writtenObjects.put(obj, obj);

		ctx.addEntry(1, id, stream.position() + mem.getSize());

		writeIndirectObject(stream, mem, id, obj, ctx);
	}

	/**
	 * ctx.objectId is set before the body so strings inside it are processed with this object's
	 * number.
	 */
	private static void writeIndirectObject(BinaryStream stream, ByteSerialBuffer mem, ObjectId id, PdfObject obj, RenderContext ctx) throws SQLException {
		mem.writeDecimalInt(id.getObjectNumber());
		mem.writeRawByte((byte) ' ');
		mem.writeDecimalInt(id.getGeneration());
		mem.writeRawByte((byte) ' ');
		mem.write(OBJ_KEYWORD);
		mem.writeRawByte((byte) '\n');
		ctx.objectId = id;

		writeObjectBody(stream, mem, obj.getParent(), true, ctx);

		mem.writeRawByte((byte) '\n');
		mem.write(ENDOBJ_KEYWORD);
		mem.writeRawByte((byte) '\n');
	}

	protected static boolean writeArray(BinaryStream stream, ByteSerialBuffer mem, Object[] objs, RenderContext ctx) throws SQLException {
		ObjectList list = new ObjectList();
		list.appendFrom(objs, 0);

		return writeArrayList(stream, mem, list, ctx);
	}

	/**
	 * The flag returned by each value decides whether the next one needs a separating space.
	 */
	private static boolean writeArrayList(BinaryStream stream, ByteSerialBuffer mem, ObjectList objs, RenderContext ctx) throws SQLException {

		boolean first = true;

		mem.writeRawByte(ARRAY_START);

		int len = objs.size();
		for (int i = 0; i < len; i++) {
			first = writeValue(stream, mem, objs.get(i), first, ctx);
		}

		mem.writeRawByte(ARRAY_END);

		return true;
	}

	/**
	 * Returns true when the written value ends with a delimiter, such as a string, array or
	 * dictionary, so the next value needs no space. Returns false after null, numbers and
	 * references, which need a space before the next token.
	 */
	protected static boolean writeValue(BinaryStream stream, ByteSerialBuffer mem, Object obj, boolean first, RenderContext ctx) throws SQLException {

		if (obj == null) {

			if (!first)
				mem.writeRawByte((byte) ' ');

			mem.write(PdfNull.NULL_BYTES);

			return false;
		}

		if (obj instanceof PdfObject) {
			PdfObject pObj = (PdfObject) obj;

			switch (pObj.getTypeCode()) {
			case PdfObject.TYPE_DICTIONARY:
			case PdfObject.TYPE_STREAM:
				// Direct dictionaries and streams are written inline; others are queued and
				// replaced by a reference.
				if (((PdfDictionary) pObj).isDirect()) {
					return writeObjectBody(stream, mem, pObj, first, ctx);
				} else {
					queueObject(pObj, ctx);
					return writeReference(stream, mem, pObj, first, ctx);
				}
			case PdfObject.TYPE_INDIRECT:
				PdfObject refObj = pObj.getParent();

				// References are kept in append mode or when they point at a dictionary or
				// nothing; other targets are written inline.
				if (ctx.appendMode || refObj instanceof PdfDictionary || refObj == null) {
					queueObject(pObj, ctx);
					return writeReference(stream, mem, pObj, first, ctx);
				}
				return writeObjectBody(stream, mem, refObj, first, ctx);
			default:
				return writeObjectBody(stream, mem, pObj, first, ctx);
			}
		} else if (obj instanceof Object[]) {
			return writeArray(stream, mem, (Object[]) obj, ctx);
		} else if (obj instanceof byte[]) {
			PdfString.writeString(mem, (byte[]) obj, false);
			return true;
		} else if (obj instanceof Number) {
			if (!first)
				mem.writeRawByte((byte) ' ');

			PdfNumber.writeNumber(mem, (Number) obj);

			return false;
		} else if (obj instanceof CacheMap) {
			return writeDictionaryMap(stream, mem, (CacheMap) obj, ctx);
		} else if (obj instanceof ObjectArrayHolder) {
			return ObjectArrayHolder.writeElements(stream, mem, (ObjectArrayHolder) obj, first, ctx);
		} else if (obj instanceof Char) {
			Char ch = (Char) obj;

			ByteSerialBuffer buf = new ByteSerialBuffer();
			// Text is encoded through the character's font and written as a string.
			writeFontString(mem, buf, ch.getText(), ch.getFont());

			return true;
		} else {
			throw DriverRegistry.newSqlException("Failed to write an unkown object " + obj, 40960);
		}
	}

	/**
	 * Vertical fonts first register every code point used, stepping by charCount so a
	 * supplementary character such as U+1F600 counts once, not twice. The shared buffer is locked
	 * while the font encodes into it, because it is cleared and reused.
	 */
	protected static void writeFontString(ByteSerialBuffer mem, ByteSerialBuffer fontBuf, String text, PdfFont fnt) throws SQLException {
		if (fnt.isVertical()) {

			for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
				int ch = text.codePointAt(i);
				fnt.onGlyphUsed(ch);
			}
		}

		synchronized (fontBuf) {
			fontBuf.setSize(0);

			fnt.writeString(fontBuf, text);
			PdfString.writeString(mem, fontBuf.getBuffer(), 0, fontBuf.getSize(), false);
		}
	}

	private static boolean writeObjectBody(BinaryStream stream, ByteSerialBuffer mem, PdfObject obj, boolean first, RenderContext ctx) throws SQLException {

		// Flushing at 32768 bytes bounds memory while keeping offsets as position plus buffered
		// size.
		if (mem.getSize() > 32768) {

			TableUtil.flush(stream, mem);
		}

		if (!first && !obj.isDirectValue())
			mem.writeRawByte((byte) ' ');

		switch (obj.getType()) {
		case PdfObject.TYPE_NULL:
			mem.write(PdfNull.NULL_BYTES);
			break;
		case PdfObject.TYPE_NUMBER:
			final PdfNumber num = (PdfNumber) obj;
			PdfNumber.writeNumber(mem, num.getNumber());
			break;
		case PdfObject.TYPE_NAME:
			final PdfName literal = (PdfName) obj;
			mem.writeBytes(literal.getToken());
			break;
		case PdfObject.TYPE_BOOLEAN:
			final PdfBoolean bol = (PdfBoolean) obj;
			PdfBoolean.write(mem, bol.getBooleanValue());
			break;
		case PdfObject.TYPE_STRING:
			final PdfString str = (PdfString) obj;
			final byte[] data = str.getBytes();
			byte[] result = data;
			if (ctx.encrypt && ctx.getEncryptor() != null) {
				// a string is encrypted with the number of the indirect object that holds it
				ObjectId id = ctx.objectId != null ? ctx.objectId : ctx.allocateId(obj);
				result = ctx.getEncryptor().decrypt(id.getObjectNumber(), id.getGeneration(), data, false);
			}
			PdfString.writeString(mem, result, false);
			break;
		case PdfObject.TYPE_KEYWORD:
			final PdfKeyword name = (PdfKeyword) obj;
			PdfName.writeName(mem, name.asString());
			break;
		case PdfObject.TYPE_ARRAY:
			final PdfArray arr = (PdfArray) obj;
			writeArrayList(stream, mem, arr.getItems(), ctx);
			break;
		case PdfObject.TYPE_DICTIONARY:
			final PdfDictionary dic = (PdfDictionary) obj;
			writeDictionaryMap(stream, mem, dic.getMap(), ctx);
			break;
		case PdfObject.TYPE_STREAM:
			PdfStream stm = (PdfStream) obj;
			BinaryStream data2 = stm.copyContent();
			ByteSerialBuffer enc_data2 = null;

			// data read from the file is still encrypted under the same number
			if (ctx.encrypt && ctx.getEncryptor() != null && !(data2 instanceof RangeStreamSource)) {
				enc_data2 = ctx.getEncryptor().transform(null, stm, data2, false);
			}

			// Length is the byte count actually written, meaning the transformed size when the
			// data was re-encrypted.
			stm.putLong("Length", (enc_data2 == null ? data2.length() : enc_data2.getSize()));

			writeDictionaryMap(stream, mem, stm.getMap(), ctx);
			mem.write(STREAM_KEYWORD);
			mem.write(PdfNames.EOL_BYTES);
			if (enc_data2 != null)
				data2 = new ByteArrayStream(enc_data2);

			int readLength;
			byte[] buf = new byte[4096];

			// Content is copied in 4096-byte chunks, flushing whenever the buffer passes the
			// limit.
			while (-1 != (readLength = data2.readInto(buf))) {
				mem.write(buf, 0, readLength);
				if (mem.getSize() > 32768) {

					TableUtil.flush(stream, mem);
				}
			}

			mem.write(PdfNames.EOL_BYTES);
			mem.write(ENDSTREAM_KEYWORD);
			break;
		default:
			throw DriverRegistry.newSqlException("Failed to write an unkown object type" + obj.getType(), 40960);
		}

		return obj.isObjectLike();
	}

	private static boolean writeDictionaryMap(BinaryStream stream, ByteSerialBuffer mem, CacheMap map, RenderContext ctx) throws SQLException {

		// A Type of Sig or DocTimeStamp switches on signing, which stays on until a ByteRange
		// entry has been written, so Contents and ByteRange positions are recorded only inside
		// such a dictionary.
		if (!ctx.signing) {
			PdfKeyword typeName = PdfObjects.getName((PdfObject) map.get("Type"));
			if (typeName != null) {
				String typeValue = typeName.asString();
				ctx.signing = "Sig".equals(typeValue) || "DocTimeStamp".equals(typeValue);
			}
		}

		mem.write(DICT_START);

		Object[][] entries = map.getEntries();

		Object[] keys = entries[0];
		Object[] values = entries[1];

		boolean first = true;

		for (int i = 0; i < keys.length; i++) {
			PdfObject obj = (PdfObject) values[i];
			// Keys whose value is null are omitted entirely.
			if (obj == null)
				continue;

			PdfName.writeName(mem, (String) keys[i]);
			first = false;

			if (obj instanceof PdfDictionary) {
				PdfDictionary dic = (PdfDictionary) obj;

				// Outside append mode, nested XObject and Resources dictionaries are forced
				// indirect unless this entry's own key already has that name.
				if (!ctx.appendMode) {
					PdfDictionary xobject = dic.getDictionary("XObject");
					if (xobject != null) {
						if (!"XObject".equals(keys[i])) {
							xobject.setIndirect(true);
						}
					}

					PdfDictionary resources = dic.getDictionary("Resources");
					if (resources != null) {
						if (!"Resources".equals(keys[i])) {
							resources.setIndirect(true);
						}
					}
				}

				if (dic.isDirect()) {
					writeObjectBody(stream, mem, dic, first, ctx);
				} else {
					queueObject(dic, ctx);
					writeReference(stream, mem, dic, first, ctx);
				}
			} else if (obj instanceof PdfIndirectRef) {

				PdfObject refObj = obj.getParent();

				if (ctx.appendMode || refObj instanceof PdfDictionary || refObj == null) {
					queueObject(obj, ctx);
					writeReference(stream, mem, obj, first, ctx);
				} else {
					writeObjectBody(stream, mem, refObj, first, ctx);
				}
			} else if (ctx.signing && "Contents".equals(keys[i])) {
				// contentsStart and contentsLength span the value exactly as written, and
				// writeDocument later fills the signature into this span.
				ctx.contentsStart = stream.position() + mem.getSize();
				writeObjectBody(stream, mem, obj, first, ctx);
				ctx.contentsLength = stream.position() + mem.getSize() - ctx.contentsStart;
			} else if (ctx.signing && "ByteRange".equals(keys[i])) {
				ctx.byteRangeArray = (PdfArray) obj;
				// The offset is taken one byte past the current end, and the value's length is
				// measured from there.
				ctx.byteRangeStart = stream.position() + mem.getSize() + 1;
				writeObjectBody(stream, mem, obj, first, ctx);
				ctx.byteRangeLength = stream.position() + mem.getSize() - ctx.byteRangeStart;
				ctx.signing = false;
			} else {
				writeObjectBody(stream, mem, obj, first, ctx);
			}
		}

		mem.write(DICT_END);

		return true;
	}

	/**
	 * Writes "N G R" for the object's number, allocating one if needed; it returns false because a
	 * number ends the token.
	 */
	private static boolean writeReference(BinaryStream stream, ByteSerialBuffer mem, PdfObject obj, boolean first, RenderContext ctx) throws SQLException {

		ObjectId id = ctx.allocateId(obj);

		if (!first)
			mem.writeRawByte((byte) ' ');

		mem.writeDecimalInt(id.getObjectNumber());
		mem.writeRawByte((byte) ' ');
		mem.writeDecimalInt(id.getGeneration());
		mem.writeRawByte((byte) ' ');
		mem.writeRawByte(REFERENCE_MARK);

		return false;
	}

	/**
	 * Adds the free head entry 0 with generation 65535 before finishing the entries. Each range
	 * pair then writes its start and count, followed by one line per entry with formatted offset
	 * and generation, and 'n' when the context finds the object or 'f' otherwise.
	 */
	private static void writeXrefTable(BinaryStream stream, ByteSerialBuffer mem, RenderContext ctx) throws SQLException {

		ctx.addEntry(0, new ObjectId(0, 65535), 0);

		ctx.finishEntries();

		ctx.startXref = stream.position() + mem.getSize();
		mem.write(XREF_KEYWORD);
		mem.writeRawByte((byte) '\n');

		FlagSet ranges = ctx.getRanges();
		int entry = 0;

		for (int i = 0; i < ranges.size(); i += 2) {
			mem.writeDecimalInt(ranges.get(i));
			mem.writeRawByte((byte) ' ');

			int len = ranges.get(i + 1);
			mem.writeDecimalInt(len);
			mem.writeRawByte((byte) '\n');

			for (int j = 0; j < len; j++) {
				CmapSubtable p = ctx.getEntry(entry++);

				mem.writeString(ctx.startXrefFormat.format(p.getValue()), "ISO-8859-1");
				mem.writeRawByte((byte) ' ');
				mem.writeString(ctx.generationFormat.format(p.getRangeStart()), "ISO-8859-1");
				mem.writeRawByte((byte) ' ');

				mem.writeRawByte(ctx.findObject(p.getRange()) == null ? FREE_FLAG : IN_USE_FLAG);
				mem.write(PdfNames.EOL_BYTES);
			}
		}
	}

	/**
	 * A missing ID or one without exactly two elements gets both elements from a single MD5 of the
	 * current time and the Info values. In append mode a valid first element is kept and only the
	 * second is replaced. Otherwise an existing pair is left as it is.
	 */
	private static void generateId(PdfDictionary trailer, RenderContext ctx) throws SQLException {
		PdfArray id = trailer.getArray("ID");
		boolean generate = id == null || id.size() != 2;

		if (generate || ctx.appendMode) {

			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {

				throw new RuntimeException(e);
			}

			digest.update(TypeConverter.toByteArray(Long.toString(System.currentTimeMillis()), "ISO-8859-1"));

			PdfDictionary info = trailer.getDictionary("Info");
			if (info != null) {
				Object[] values = info.getMap().values();
				for (int i = 0; i < values.length; i++) {
					digest.update(TypeConverter.toByteArray(values[i].toString(), "ISO-8859-1"));
				}
			}

			PdfString i1 = generate ? new PdfString(digest.digest()) : (PdfString) id.get(0);
			PdfString i2 = generate ? i1 : new PdfString(digest.digest());

			id = new PdfArray();
			id.add(i1);
			id.add(i2);

			trailer.put("ID", id);
		}
	}

	private static void writeTrailer(BinaryStream stream, ByteSerialBuffer mem, PdfDictionary trailer, boolean linearized, RenderContext ctx) throws SQLException {

		mem.write(TRAILER_KEYWORD);
		mem.writeRawByte((byte) '\n');

		ctx.finishEntries();

		// Size is the highest object number plus one: the last finished entry, which is the largest,
		// or the highest number in use when appending.
		trailer.putNumber("Size", Math.max(ctx.getObjectIdAt(ctx.getEntryCount() - 1).getObjectNumber(), ctx.getXrefSize()) + 1);

		// Prev survives only in append mode, XRefStm only when the flag is set, DocChecksum never,
		// and Encrypt only when an encryptor exists.
		if (!ctx.appendMode)
			trailer.remove("Prev");
		if (!linearized)
			trailer.remove("XRefStm");
		trailer.remove("DocChecksum");

		if (ctx.getEncryptor() == null)
			trailer.remove("Encrypt");

		writeObjectBody(stream, mem, trailer, true, ctx);

		if (trailer instanceof PdfStream) {
			mem.writeRawByte((byte) '\n');
		}
	}

	// checks whether an "endstream" token follows hint bytes after the current position
	protected static boolean isEofAt(BinaryStream stream, int hint) throws SQLException {
		boolean streamEnds = false;

		// When the target lies past the end, no seek happens and the result is false; otherwise
		// the stream is left after whatever token was read.
		long off = stream.position() + hint;

		if (off <= stream.length()) {
			stream.seek(off);

			int t = PdfSyntax.nextNonWhitespace(stream);

			if (t == 'e') {
				ByteSerialBuffer mem = new ByteSerialBuffer();
				PdfSyntax.readRegularToken(mem, stream, (byte) t);

				streamEnds = 0 == ArrayUtil.compareBytes(mem.getBuffer(), 0, mem.getSize(), ENDSTREAM_KEYWORD);
			}
		}

		return streamEnds;
	}

	// scans forward for "endstream" (or "endobj"); returns the bytes counted before it, or -1
	protected static int findEndStreamOffset(BinaryStream stream) throws SQLException {

		int matchIndex = 0;

		byte[] token = ENDSTREAM_KEYWORD;

		byte[] nxtM = new byte[2048], buffer = nxtM;

		int bytesRead, pos, matchedSoFar = 0;

		// A partial match is carried over by copying the matched prefix to the buffer's start and
		// reading the next chunk after it. The stream is left wherever the last read ended.
		while ((bytesRead = stream.readRange(buffer, matchIndex, (2048 - matchIndex))) > 0) {
			bytesRead += matchIndex;

			int len = bytesRead - 5;
			int i;
			for (i = matchIndex; i < bytesRead; i++) {
				if (matchIndex == 0) {
					int pos5 = i + 5;
					if (pos5 < len) {
						byte n5 = buffer[pos5];
						// no keyword letter five bytes ahead, so no match can start before it
						if (n5 > 't' || n5 < 'a') {

							i += 5;
							continue;
						}
					}
				}
				byte nb = buffer[i];

				if (nb != token[matchIndex]) {

					// After "end" has matched, an 'o' switches the search to endobj.
					if (matchIndex == 3 && nb == ENDOBJ_KEYWORD[matchIndex]) {
						token = ENDOBJ_KEYWORD;
						matchIndex++;
					} else {

						// A mismatching 'e' can begin a new match, and an 'n' after "endstre"
						// forms "en" with the last matched letter, so matching resumes at index 2.
						matchIndex = (nb == 'e') ? 1 : (nb == 'n' && matchIndex == 7) ? 2 : 0;
						token = ENDSTREAM_KEYWORD;
					}
					continue;
				}

				matchIndex++;

				if (matchIndex == token.length) {
					i++;
					break;
				}
			}

			// Bytes before the current partial match are added to the running count for each
			// chunk.
			pos = Math.max(0, i - matchIndex);
			if (pos > 0)
				matchedSoFar += pos;

			if (matchIndex == token.length) {
				break;
			}

			System.arraycopy(token, 0, buffer, 0, matchIndex);
		}

		if (matchIndex == token.length) {
			return matchedSoFar;
		} else {
			return -1;
		}

	}

	protected ActivatableFlag getActivatable() {
		if (activatable == null) {
			activatable = new ActivatableFlag();
		}
		return activatable;
	}

	@Override
	protected void doWrite(RandomAccessStorage raf, RenderContext ctx) throws SQLException {

		// Each write uses a fresh buffered view and serial buffer; writeDocument performs the
		// final flush.
		BinaryStream stream = new BufferedFile(raf);
		ByteSerialBuffer mem = new ByteSerialBuffer();

		writeDocument(stream, mem, ctx);
	}

}
