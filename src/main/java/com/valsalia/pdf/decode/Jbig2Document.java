package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class Jbig2Document{
	/**
	 * The 8 byte header at the top of a native JBIG2 file.
	 */
	static private byte[] fileHeader = new byte[] {
			(byte)0x97, 'J', 'B', '2',
			(byte)0x0D, (byte)0x0A, (byte)0x1A, (byte)0x0A
		};

	private int flags;
	private int numPages = -1;
	private ObjectList segments = new ObjectList(); //containing Segment
	private ObjectList pages = new ObjectList(); //containing page Bitmaps
	private byte[] globals;
	private JbigCodeTables codeTables;
	private ArithmeticContexts contexts;
	private ArithmeticDecoder decoder;

	private boolean isRandomAccess() { return (flags & 0x01) == 0; }
	private boolean hasKnownPageCount() { return (flags & 0x02) == 0; }

	/**
	 * Looks through the segments and tries to find one with a specific segment number.
	 * @param segmentNumber The segment number to look for.
	 * @return The found segment body, or null if we did not find the segment.
	 */
	protected SegmentBody findSegmentByNumber(int segmentNumber)
	{
		SegmentBody seg;
		for (int uu = 0; uu<segments.size(); uu++) {
			seg = (SegmentBody)segments.get(uu);
			if (seg.header.getSegmentNumber()==segmentNumber) {
				return seg;
			}
		}
		return null;
	}

	/**
	 * Looks through all the segments for a PageInformationSegment with a specific page number.
	 * @param pageAssociation The page number to look for.
	 * @return The PageInformationSegment, or null if we did not find it.
	 */
	protected PageInformationSegment findPageInfo(int pageAssociation)
	{
		SegmentBody seg;
		for (int uu=0; uu<segments.size(); uu++) {
			seg = (SegmentBody)segments.get(uu);
			if (seg.header.getSegmentType()==SegmentBody.PAGE_INFORMATION
				&& seg.header.getPageAssociation()==pageAssociation) {
				return (PageInformationSegment)seg;
			}
		}
		return null;
	}

	protected void addPage(Bitmap page) {
		pages.add(page);
	}

	/**
	 * Looks through all the added page bitmaps for one with a specific page number.
	 * @param pageNumber The page number to look for.
	 * @return The page bitmap, or null if we did not find it.
	 */
	protected Bitmap findPage(int pageNumber) {
		for (int uu = 0; uu<pages.size(); uu++) {
			Bitmap bmap = (Bitmap)pages.get(uu);
			if (bmap.getPageNumber()==pageNumber) {
				return bmap;
			}
		}
		return null;
	}

	/**
	 * Set the global segments.
	 * @param globalBytes The bytes which contains the global segments.
	 */
	public void setGlobals(byte[] globalBytes) {
		globals = globalBytes;
	}

	/**
	 * Get the code tables.
	 * @return The tables already decoded.
	 */
	protected JbigCodeTables getTables() {
		return codeTables;
	}

	/**
	 * Get the context table for decoding.
	 * @return The ArithmeticsContext.
	 */
	protected ArithmeticContexts getContexts() {
		return contexts;
	}

	/**
	 * Get the ArithmeticDecoder.
	 * @return The ArithmeticDecoder.
	 */
	protected ArithmeticDecoder getDecoderState() {
		return decoder;
	}

	private void reset() {
		flags = 1|2;
		numPages = -1;
		segments.clear();
	    pages.clear();
	}

	/**
	 * Parses data to create a Jbig2Document.
	 * The routine does not return until the full document is parsed.
	 * If you have global data associated with this image, you must
	 * first set the global segments and then call this using the non-global
	 * segments.
	 * @param stream The stream where the image data is.
	 */
	public void parseStream(BinaryStream stream) throws SQLException {
		reset();
		byte[] header = new byte[8];
		stream.readInto(header);
		if (ArrayUtil.bytesEqual(header, fileHeader)) {
			//this is a native image, with the file header on it
			flags = stream.readByte();
			if (hasKnownPageCount()) {
				numPages = stream.readInt();
			}

		} else {
			//this is an embedded image, setup some default options
			flags = 1; //sequential organisation
			numPages = 1;

			//we need to push the 8 bytes back, they were not for a native doc
			stream.seek(stream.position()-8);
			//read the global segments if we have some
			if (globals!=null) {
				codeTables = new JbigCodeTables();
				contexts = new ArithmeticContexts();
				decoder = new ArithmeticDecoder();
				parseSegments(new ByteArrayStream(globals));
			}
		}

		//build our decoding state for this doc
		codeTables = new JbigCodeTables();
		contexts = new ArithmeticContexts();
		decoder = new ArithmeticDecoder();

		//parse the actual data
		parseSegments(stream);
	}

	private void parseSegments(BinaryStream stream) throws SQLException {
		boolean foundEof = false;
		boolean randomAccess = isRandomAccess();
		while (stream.position()<stream.length() &&
				!foundEof)
		{
			SegmentHeader pq = new SegmentHeader(stream);

			SegmentBody seg = null;
			switch (pq.getSegmentType()) {
				case SegmentBody.SYMBOL_DICTIONARY:
					seg = new SymbolDictionarySegment(pq); break;
				case SegmentBody.INTERMEDIATE_TEXT_REGION:
					seg = new TextRegionSegment(pq, false); break;
				case SegmentBody.IMMEDIATE_TEXT_REGION:
				case SegmentBody.IMMEDIATE_LOSSLESS_TEXT_REGION:
					seg = new TextRegionSegment(pq, true); break;
				case SegmentBody.PATTERN_DICTIONARY:
					seg = new PatternDictionarySegment(pq); break;
				case SegmentBody.INTERMEDIATE_HALFTONE_REGION:
					seg = new HalftoneRegionSegment(pq, false); break;
				case SegmentBody.IMMEDIATE_HALFTONE_REGION:
				case SegmentBody.IMMEDIATE_LOSSLESS_HALFTONE_REGION:
					seg = new HalftoneRegionSegment(pq, true); break;
				case SegmentBody.INTERMEDIATE_GENERIC_REGION:
					seg = new GenericRegionSegment(pq, false); break;
				case SegmentBody.IMMEDIATE_GENERIC_REGION:
				case SegmentBody.IMMEDIATE_LOSSLESS_GENERIC_REGION:
					seg = new GenericRegionSegment(pq, true); break;
				case SegmentBody.INTERMEDIATE_GENERIC_REFINEMENT_REGION:
					seg = new RefinementRegionSegment(pq, false); break;
				case SegmentBody.IMMEDIATE_GENERIC_REFINEMENT_REGION:
				case SegmentBody.IMMEDIATE_LOSSLESS_GENERIC_REFINEMENT_REGION:
					seg = new RefinementRegionSegment(pq, true); break;
				case SegmentBody.PAGE_INFORMATION:
					seg = new PageInformationSegment(pq); break;
				case SegmentBody.END_OF_PAGE: continue; //no parse on either
				case SegmentBody.END_OF_STRIPE:
					seg = new EndOfStripeSegment(pq); break;                
				case SegmentBody.END_OF_FILE: foundEof = true; continue; //done parsing
				case SegmentBody.EXTENSION:
				default:
					seg = new SkipSegment(pq); break;
			}

			//now add it
			if (!randomAccess) {
				seg.parseBody(this, stream);
			}
			segments.add(seg);
		}

		if (randomAccess) {
			for (int uu=0; uu<segments.size(); uu++) {
				SegmentBody seg = (SegmentBody)segments.get(uu);
				seg.parseBody(this, stream);
			}
		}
	}


	/**
	 * Gets the current decoded bits for a specific page.
	 * You must call parsing of a full page buffer before
	 * looking at a specific page.
	 * @param pageNumber The page number you want the bytes for, starting with page 0 as
	 * the first one.
	 * @return The bytes for the bits.
	 */
	public byte[] getPageBytes(int pageNumber)
	{
		pageNumber++;
		PageInformationSegment seg = findPageInfo(pageNumber);
		return seg.getPageBitmap().toBytes(true);
	}
}
