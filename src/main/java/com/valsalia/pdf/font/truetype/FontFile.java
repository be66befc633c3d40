/*
 * Reads a TrueType or OpenType file, or a collection of them, into one tag-keyed table map per
 * face, and writes those maps back out as a font file. Each map starts with raw TableDirectory
 * entries, which getTable replaces with parsed FontTable objects on first access, so reading,
 * querying and writing all share that lazily filled state. The constructor builds one FontFace per
 * map and sets incomplete from which tables are present. The rest of the class derives glyph
 * outlines, bounds and metrics from the parsed tables, scaling metrics to 1000 units per em.
 */
package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.font.RectangleUtil;
import com.valsalia.pdf.stream.TableUtil;
import com.valsalia.pdf.stream.Writable;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/** Wraps a TTF or CFF file, or a collection of such files.
 *
 */

public class FontFile implements Writable {
	/** Set to true if the font file is incomplete. An incomplete font file will fail
	 * the embedding text.
	 */
	public boolean incomplete;
	
	private int version;
	/**
	 * One map per face, keyed by the 32-bit table tag; a value is a TableDirectory until it is
	 * loaded, then a FontTable.
	 */
	private IntHashtable[] faceTables;
	/** If set to true, a CFF table marks this font file as incomplete, while the post,
	 * name and cmap tables are not required.
	 */
	public boolean newFormat;
	
	private static final int VERSION_1 = 0x00010000;
	private static final int OTTO_TAG = 0x4f54544F;
	private static final int TTCF_TAG = 0x74746366;
	
	private FontFace[] faces;
	
	/**
	 * -1 means the glyph count has not been read yet; getNumberOfGlyphs fills it for the face in
	 * cachedGlyphFace and returns the cached value while that face is queried.
	 */
	private int cachedGlyphCount = -1;
	private int cachedGlyphFace = -1;

	/** Returns true if this font file contains CFF font programs.
	 */

	public boolean isCff() {
		return(version == OTTO_TAG);
	}
	
	protected int faceCount() {
		return faceTables.length;
	}

	/** Creates a new truetype font file. If a stream is specified, will read tables from
	 * the stream, otherwise will create an empty truetype file.
	 *
	 * @throws java.sql.SQLException
	 */

	public FontFile(BinaryStream stream, boolean newFormat) throws SQLException {
		this.newFormat = newFormat;
		if(stream!=null) {
			// The first 4 bytes pick the layout: a collection tag leads to the offset list, and
			// anything else is taken as a single font whose table directory follows immediately.
			this.version = stream.readInt();
			switch(version) {
				case TTCF_TAG:
					int version_1 = stream.readInt();
					int numFonts = stream.readInt();
					// Each offset takes 4 bytes, so a count above the remaining bytes divided by 4
					// cannot be satisfied; for example, 40 bytes left allow at most 10 fonts.
					if(numFonts<0 || numFonts>(stream.length()-stream.position())/4)
						throw DriverRegistry.newSqlException("Invalid font collection count: "+numFonts, 0x22000);
					int[] offsets = new int[numFonts];
					for (int i=0; i < numFonts; i++)
						offsets[i] = stream.readInt();
					
					// Version 2 collection headers carry three more 32-bit fields, which are read
					// only to advance past them.
					if(version_1==0x00020000) {
						//skip the three additional header fields
						int dsig1 = stream.readInt();
						int dsig2 = stream.readInt();
						int dsig3 = stream.readInt();
					}
		
					faceTables = new IntHashtable[numFonts];
					for (int i=0; i < numFonts; i++) {
						stream.seek(offsets[i]);
						// Read only to move the stream onto the table count that readFaceTables
						// expects.
						int fontVersion = stream.readInt();
						faceTables[i] = readFaceTables(stream);
					}
					
					break;
					
				default:
					faceTables = new IntHashtable[] { readFaceTables(stream) };
			}
		} else { //create an empty table
			this.version = VERSION_1;
			faceTables = new IntHashtable[] { new IntHashtable() };
		}
		
		faces = new FontFace[faceTables.length];
		for(int j=0; j<faceTables.length; j++) {
			// getTable parses OS/2 and cmap here, so construction already loads them into the map.
			Os2Table table = (Os2Table) getTable(j, 0x4F532F32 /* 'OS/2' */);
			CmapTable cmaps = (CmapTable) getTable(j, 0x636D6170 /* 'cmap' */);
			int unicodePairs = 0;
			
			if(cmaps!=null) {
				// Tries the platform/encoding pairs (0,4), then (0,3), then (3,1); any hit sets
				// unicodePairs to 30, otherwise it stays 0.
				CmapSubtable ust = cmaps.getSubtable((short) 0, (short) 4);
				if(ust==null) {
					ust = cmaps.getSubtable((short) 0, (short) 3);
					if(ust==null) ust = cmaps.getSubtable((short) 3, (short) 1);
				}
				if (ust!=null) unicodePairs = 30;
			}
			
			faces[j] = new FontFace(j, table, isCff(), unicodePairs);
			
			NameTable npgi = (NameTable) getTable(j, 0x6E616D65 /* 'name' */);
			if(npgi!=null) {
				Object[] entries = npgi.records.toArray();
				faces[j].entries = new NameRecord[entries.length];
				for(int k=0; k<entries.length; k++) {
					faces[j].entries[k] = (NameRecord)entries[k];
				}
				faces[j].uid = npgi.getUid();
			} else faces[j].entries = new NameRecord[0];
			
			// Each check goes through getTable, so every listed table the face has is parsed
			// during construction; hmtx, loca and glyf are required whatever newFormat is.
			if(newFormat&&getTable(j, 0x43464620 /* 'CFF ' */)!=null) this.incomplete = true;
			if((!newFormat)&&getTable(j, 0x706F7374 /* 'post' */)==null) this.incomplete = true;
			if((!newFormat)&&getTable(j, 0x6E616D65 /* 'name' */)==null) this.incomplete = true;
			if(getTable(j, 0x686D7478 /* 'hmtx' */)==null) this.incomplete = true;
			if((!newFormat)&&getTable(j, 0x636D6170 /* 'cmap' */)==null) this.incomplete = true;
			if(getTable(j, 0x6C6F6361 /* 'loca' */)==null) this.incomplete = true;
			if(getTable(j, 0x676C7966 /* 'glyf' */)==null) this.incomplete = true;
		}
	}
	
	/** Returns the fonts of this file, one per face.
	 */

	public FontFace[] getFaces() {
		return faces;
	}
	
	/**
	 * A face index already in range is returned as is. Otherwise the first face whose findEntry
	 * matches lang wins; if none matches, newFormat falls back to face 0, and the old format
	 * throws.
	 */
	public int findFace(String lang, int faceIndex) throws SQLException {
		if (faceIndex>=0 && faceIndex < faces.length)
			return faceIndex;
		
		int found = newFormat ? 0 : -1;
		
		for (int j = 0; j < faces.length; j++) {
			Object face = faces[j].findEntry(lang);
			if (face!=null) {
				found = j;
				break;
			}
		}
		
		if (found<0)
			throw DriverRegistry.newSqlException("Failed to find matched platform cmap", 0x22000);
		
		return found;
	}
	
	public boolean isCffFont(int faceIndex) throws SQLException {
		return faces[faceIndex].hasUnicodeCmap();
	}

	/**
	 * Expects the stream just past the 4-byte version. Reads the directory header, skipping the
	 * binary-search fields, then one TableDirectory per table keyed by its numTables value;
	 * entries reporting -1 are dropped.
	 */
	private IntHashtable readFaceTables(BinaryStream stream) throws SQLException {
		IntHashtable table = new IntHashtable(60);

		int numTables = stream.readUnsignedShort();
		int searchRange = stream.readUnsignedShort();
		int entrySelector = stream.readUnsignedShort();
		int rangeShift = stream.readUnsignedShort();
		
		for (int i=0; i < numTables; i++) {
			TableDirectory entry = new TableDirectory(stream);
			if(entry.tag!=-1) table.put(entry.tag, entry);
		}
		
		return table;
	}

	/** Writes the entire file to a BinaryStream.
	 *
	 * @throws java.sql.SQLException
	 */

	@Override
	public void writeTo(BinaryStream stream, ByteSerialBuffer buffer) throws SQLException {
		// Pending buffered bytes are flushed first so the stream positions used below are
		// accurate.
		TableUtil.flush(stream, buffer);
		
		if(faceTables.length==1) {
			writeFaceTables(version, faceTables[0], stream, buffer);
		} else {
			// Several faces are written as the collection tag, a version word and a count, then one
			// 4-byte offset per face, then the face data.
			stream.writeInt(TTCF_TAG);
			stream.writeInt(VERSION_1);
			
			stream.writeInt(faceTables.length);
			
			long indices = stream.position();
			// Data begins right after the offset array; with 3 faces and the array starting at 12,
			// the first face starts at 24.
			long content = indices+faceTables.length*4;
			
			for(int j=0; j<faceTables.length; j++) {
				//rewrite the offset at the moving "offset" list
				stream.seek(indices);
				stream.writeInt((int)content);
				indices += 4;
				
				//write the sub table to the content, and sync the content position
				stream.seek(content);
				writeFaceTables(VERSION_1, faceTables[j], stream, buffer);
				
				TableUtil.flush(stream, buffer);
				content = stream.position();
			}
		}
	}
	
	private static void writeFaceTables(int version, IntHashtable tables, BinaryStream stream, ByteSerialBuffer buffer) throws SQLException {
		// Writes the header through the buffer, then alternates between two stream regions: table
		// data at contents, and one record per table at entries holding tag, checksum, start and
		// length.
		long fileStart = stream.position();
		
		buffer.writeRawInt(version);
		buffer.writeRawShort((short)tables.getCount());
		buffer.writeRawShort(computeSearchRange(tables));
		buffer.writeRawShort(computeEntrySelector(tables));
		buffer.writeRawShort(computeRangeShift(tables));
		TableUtil.flush(stream, buffer);
		
		long entries = stream.position(); //entries location
		long contents = entries+16*tables.getCount(); //data contents location
		
		long headLocation = -1L;
		
		int[] tags = tables.keys();
		for(int j=0; j<tags.length; j++) {
			if(tags[j]==0x68656164 /* 'head' */) headLocation = contents;	//mark location for head table, to be filled in later
			
			Object t = tables.get(tags[j]);
			
			stream.seek(contents);
			int pos = (int) contents;
			// A parsed table serializes itself, while a directory entry that was never loaded is
			// copied byte for byte in 2048-byte chunks.
			if (t instanceof FontTable) ((FontTable)t).writeTo(stream, buffer);
			else { //input file's directory, copy the data directly
				TableDirectory en = (TableDirectory) t;
				byte[] buff = new byte[2048];
				BinaryStream s = en.openStream();
				int size = (int)s.length();
				// Loops until the table's full length is copied; a zero-length read simply
				// retries, and a negative one aborts with an exception.
				while (size>0) {
					int len = s.readInto(buff);
					if (len>0) {
						stream.writeRange(buff,0,len);
						size -= len;
					}
					else if (len<0)
						throw DriverRegistry.newSqlException("Failed to read enough font table data", 0x22000);
				}
			}
			TableUtil.flush(stream, buffer);
			
			contents = stream.position();
			int len = (int)(contents-pos);

			// The checksum is read back from the bytes just written, which is why the flush above
			// must come before it.
			int checksum = computeChecksum(tags[j], stream, pos, len);
			stream.seek(entries); //entry info is written to de-sync'd area
			stream.writeInt(tags[j]);
			stream.writeInt(checksum);
			stream.writeInt(pos);
			stream.writeInt(len);
			entries += 16;
			stream.seek(contents); //back to the end of the table data

			//ensure table is aligned at 4-bytes
			while (contents%4>0) contents++;
		}
		
		TableUtil.flush(stream, buffer);
		
		//the checksum adjustment of the head table is derived from the checksum of the whole file
		int fontChecksum = 0xb1b0afba - computeChecksum(-1, stream, fileStart, (int)(stream.position()-fileStart));
		// Written only when a head table was found; the value lands at offset 8 of head, the same
		// word computeChecksum leaves out.
		if(headLocation>0) {
			stream.seek(headLocation+8);
			stream.writeInt(fontChecksum);
		}
		
		TableUtil.flush(stream, buffer);
	}
	
	private static short computeSearchRange(IntHashtable tables) {
		// Takes the largest power of two not above the table count and multiplies it by 16: 5
		// tables give floor(log2 5) = 2, so 4 * 16 = 64. A count of 0 makes the logarithm negative
		// infinity, and the result is 0.
		return (short)(16.0 * Math.pow(2.0, Math.floor(Math.log(tables.getCount()) / Math.log(2.0))));
	}

	private static short computeEntrySelector(IntHashtable tables) {
		// Yields the exponent of that power of two, for example 2 for 5 tables.
		return(short)(Math.log(Math.pow(2.0, Math.floor(Math.log(tables.getCount()) / Math.log(2.0)))) / Math.log(2.0));
	}

	private static short computeRangeShift(IntHashtable tables) {
		return(short)(tables.getCount() * 16 - computeSearchRange(tables));
	}

	/** Stores the specified table in the tables of the given face, replacing any previous entry
	 * for the same tag.
	 */

	public void cacheTable(int faceIndex, int tag, FontTable t) {
		faceTables[faceIndex].put(tag, t);
	}

	/** Fetches the specified table.
	 *
	 * @return If the specified tag exists, and a corresponding table implementation exists, the loaded
	 *           table object is returned, otherwise <code>null</code> will be returned.
	 *
	 * @throws java.sql.SQLException
	 */

	public FontTable getTable(int faceIndex, int tag) throws SQLException {
		// Locks the face's map so that two threads cannot both parse the same directory entry; the
		// nested cacheTable call reenters the same lock. An absent tag returns null.
		synchronized(faceTables[faceIndex]) {
			Object obj = faceTables[faceIndex].get(tag);
			FontTable t = null;
			if(obj instanceof TableDirectory) {
				//load the table on first access and cache it in place of its directory entry
				t = FontTable.create(faceIndex, this, tag, (TableDirectory) obj);
				cacheTable(faceIndex, tag, t);
			} else t = (FontTable)obj;
			return t;
		}
	}

	/** Returns the number of glyphs in this font file 
	 *
	 * @return if the font file is empty, 0 will be returned.
	 */
	public int getNumberOfGlyphs(int faceIndex) throws SQLException {
		// Computed from the 'maxp' entry on the first call for a face and served from the cache
		// while that face is queried again; a missing table gives 0.
		if(cachedGlyphCount==-1 || cachedGlyphFace!=faceIndex) {
			HorizontalHeaderTable maxp = (HorizontalHeaderTable) getTable(faceIndex, 0x6D617870 /* 'maxp' */);
			if(maxp!=null) cachedGlyphCount = maxp.getNumGlyphs(); else cachedGlyphCount = 0;
			cachedGlyphFace = faceIndex;
		}
		return cachedGlyphCount;
	}

	/** Returns the character map table for this font file, or <code>null</code> if it has none.
	 */
	
	public CmapTable getCmap(int faceIndex) throws SQLException {
		return (CmapTable)(getTable(faceIndex, 0x636D6170 /* 'cmap' */));
	}

	/** Returns the CFF font program in this font file, if present.
	 *
	 * @throws java.sql.SQLException
	 */

	public OutlineFont getCff(int faceIndex) throws SQLException {
		// Only files whose version is OTTO_TAG return a table; others give null.
		if(version==OTTO_TAG) return(OutlineFont) getTable(faceIndex, 0x43464620 /* 'CFF ' */);
			else return null;
	}

	/** Creates a graphics path that represents the shape of the specified glyph.
	 *
	 * @return If the specified glyphs does not define any outline data, then a non-<code>null</code>
	 * empty shape is returned.
	 *
	 * @throws java.sql.SQLException
	 */

	public GeneralPath getGlyphPath(int faceIndex, int index) throws SQLException {
		GeneralPath gp;
		// CFF files take outlines from the CFF program and others from glyf; a glyf entry that is
		// neither simple nor composite yields an empty path.
		if(version==OTTO_TAG) {
			OutlineFont f = (OutlineFont) getTable(faceIndex, 0x43464620 /* 'CFF ' */);
			gp = f.getGlyphPath(index);
		} else {
			GlyfTable g = (GlyfTable) getTable(faceIndex, 0x676C7966 /* 'glyf' */);
			GlyphData d = g.getGlyph(index);
			if(d instanceof SimpleGlyph) gp = buildSimplePath((SimpleGlyph)d);
				else if(d instanceof CompositeGlyph) gp = buildCompositePath(g, (CompositeGlyph)d);
				else gp = new GeneralPath();
		}
		
		return gp;
	}
	
	/*
	 * Computes the checksum of len bytes at offset. For the head table the
	 * checkSumAdjustment field is skipped.
	 */
	private static int computeChecksum(int tag, BinaryStream stream, long offset, int len) throws SQLException {
		// Sums the range as big-endian 32-bit words, and Java int overflow wraps, which gives the
		// sum modulo 2^32.
		int chk = 0;
		stream.seek(offset);
		
		// For head, the first two words count and the third is read but left out of the sum.
		if (tag==0x68656164 /* 'head' */) {
			chk += stream.readInt();
			chk += stream.readInt();
			stream.readInt(); //checkSumAdjustment
			len -= 12;
		}
		
		// just in case the data within the directory isn't DWORD aligned, round up the length to 4
		// to compute the exact check sum
		int blocks = (len + 3)/4;

		while (blocks-- > 0) {
			int b1 = 0, b2=0, b3=0, b4=0;
			// A tail shorter than 4 bytes is padded with zero bytes on the right: with the 2 bytes
			// 12 34 left, b1 and b2 are read and 0x12340000 is added.
			if(len>3) chk += stream.readInt(); else {
				if(len>0) b1 = stream.readByte();
				len--; if(len>0) b2 = stream.readByte();
				len--; if(len>0) b3 = stream.readByte();
				len--;

				chk += (((0xff&b1)<<24) | ((0xff&b2)<< 16) | ((0xff&b3)<< 8));
			}
			len -= 4;
		}

		return chk;
	}
	
	/**
	 * First flags each point that ends a contour, then turns each contour into moveTo, lineTo and
	 * quadTo segments; end points {3, 7} flag points 3 and 7, giving contours 0-3 and 4-7.
	 */
	private static GeneralPath buildSimplePath(SimpleGlyph g) {
		//extract a list of points from the glyph definition
		int contour = 0;
		int lastPointInContour = -1;
		GlyphPoint[] points = new GlyphPoint[g.getPointCount()];
		for(int j=0; j<points.length; j++) {
			// getEndPoint is read only after the previous contour has closed, so contour always
			// names the contour that point j belongs to.
			if(lastPointInContour==-1) lastPointInContour = g.getEndPoint(contour);
			boolean endOfContour = lastPointInContour==j;
			if(endOfContour) {
				contour++;
				lastPointInContour = -1;
			}
			
			points[j] = new GlyphPoint(g, j, endOfContour);
		}
		
		//build contours from the point outlines
		GeneralPath gp = new GeneralPath();
		int contourStart = 0, contourEnd;
		
		for(int max = points.length, cur=0; cur<max; cur++) if(points[cur].endOfContour) {
			contourEnd = cur;
			
			//walk through the contour from all points
			GlyphPoint start = points[contourStart];
			GlyphPoint last = points[contourEnd];
			
			ObjectList pointList = new ObjectList();
			// The copied list is then made to start on an on-curve point. If the start is
			// on-curve, it is appended again to close the contour. Otherwise an on-curve last
			// point is put in front. If both are off-curve, their midpoint goes at both ends.
			for(int p=contourStart; p<=contourEnd; p++) pointList.add(points[p]);

			//begin moving around the points of the glyph
			if(points[contourStart].onCurve) {
				pointList.add(start);
			} else if(points[contourEnd].onCurve) {
				pointList.insert(0, last);
			} else {
				GlyphPoint mid = midPoint(start, last);
				pointList.insert(0, mid);
				pointList.add(mid);
			}

			moveTo(gp, (GlyphPoint) pointList.get(0));
			for(int p=1, m=pointList.size(); p<m; p++) {
				GlyphPoint point = (GlyphPoint) pointList.get(p);
				if(point.onCurve) lineTo(gp, point); else {
					// In the first two cases the list ends on an on-curve point, so this
					// look-ahead has a successor. Two off-curve points in a row imply an on-curve
					// point halfway between them, which ends this curve without consuming the next
					// point.
					GlyphPoint nextPoint = (GlyphPoint) pointList.get(p+1);
					if(nextPoint.onCurve) {
						quadTo(gp, point, nextPoint);
						p++;
					} else quadTo(gp, point, midPoint(point, nextPoint));
				}
			}

			gp.closePath();
			contourStart = cur+1;
		}
		
		return gp;
	}
	
	private static int midpoint(int a, int b) {
		// Adds half the difference rather than halving the sum, which keeps large coordinates from
		// overflowing; division truncates toward zero, so midpoint(1, 4) is 2 and midpoint(4, 1)
		// is 3.
		return a+(b-a)/2;
	}

	private static GlyphPoint midPoint(GlyphPoint a, GlyphPoint b) {
		return new GlyphPoint(midpoint(a.x, b.x), midpoint(a.y, b.y));
	}
	
	private static void moveTo(GeneralPath gp, GlyphPoint p) {
		gp.moveTo(p.x, p.y);
	}
	
	private static void lineTo(GeneralPath gp, GlyphPoint p) {
		gp.lineTo(p.x, p.y);
	}
	
	private static void quadTo(GeneralPath gp, GlyphPoint p1, GlyphPoint p2) {
		gp.quadTo(p1.x, p1.y, p2.x, p2.y);
	}
	
	private static GeneralPath buildCompositePath(GlyfTable glyfTable, CompositeGlyph g) throws SQLException {
		// Starts with an empty set of composites in progress.
		return buildCompositePath(glyfTable, g, new HashSet<Integer>());
	}

	private static void checkComponentIndex(int index, int count) throws SQLException {
		if(index<0 || index>=count)
			throw DriverRegistry.newSqlException("Invalid composite glyph component index: "+index, 0x22000);
	}

	/**
	 * Builds each component's path, recursing into composite components, and places it either by
	 * the component's transform or by matching anchors between components.
	 */
	private static GeneralPath buildCompositePath(GlyfTable glyfTable, CompositeGlyph g, Set<Integer> openGlyphs) throws SQLException {
		GeneralPath gp = new GeneralPath();
		float px1 = -1, px2 = -1, py1 = -1, py2 = -1;
		
		//track all composite x,y values for anchor point calculations
		float[] xs = new float[g.getComponentCount()];
		float[] ys = new float[g.getComponentCount()];

		for(int i=0; i<g.getComponentCount(); i++) {
			int glyphIndex = g.getGlyphIndex(i);
			GlyphData data = glyfTable.getGlyph(glyphIndex);
			GeneralPath compPath = null;
			if(data instanceof SimpleGlyph) compPath = buildSimplePath((SimpleGlyph)data);
				else if(data instanceof CompositeGlyph) {
					// openGlyphs holds the composites on the current recursion path, so meeting
					// one again means a cycle, which is rejected instead of recursing forever. The
					// finally removes it so that a later sibling may reuse the same glyph.
					if(!openGlyphs.add(glyphIndex))
						throw DriverRegistry.newSqlException("Composite glyph refers to itself: "+glyphIndex, 0x22000);
					try {
						compPath = buildCompositePath(glyfTable, (CompositeGlyph)data, openGlyphs);
					} finally {
						openGlyphs.remove(glyphIndex);
					}
				}
				else throw new RuntimeException("Unsupported glyph type "+data.getClass().getCanonicalName());
			
			//do we have offset arguments, if so, append the path to the total path
			//with the specified offset
			if(g.getArg1(i)<0&&g.getArg2(i)<0) {
				double[] mtx = g.getTransform(i);
				xs[i] = (float)mtx[4];
				ys[i] = (float)mtx[5];

				//apply transformation
				compPath.transform(new AffineTransform(mtx));
				gp.append(compPath, false);
			} else { //offset with point arguments
				// -1 in all four anchors means no pair is open; this component records the anchor
				// of component arg1, and the next one supplies the second anchor from arg2.
				if((px1==-1&&px2==-1)&&(py1==-1&&py2==-1)) {
					checkComponentIndex(g.getArg1(i), xs.length);
					px1 = xs[g.getArg1(i)];
					py1 = ys[g.getArg1(i)];
				} else {
					checkComponentIndex(g.getArg2(i), xs.length);
					px2 = xs[g.getArg2(i)];
					py2 = ys[g.getArg2(i)];

					// The shift is the distance between the two anchors: anchors at (100, 0) and
					// (40, 0) move every recorded offset by (60, 0).
					float xo = px1-px2;
					float yo = py1-py2;

					int max = xs.length;
					for(int j=0; j<max; j++) {
						xs[j] += xo;
						ys[j] += yo;
					}

					double[] mtx = g.getTransform(i);
					mtx[4] = xs[i];
					mtx[5] = ys[i];
					compPath.transform(new AffineTransform(mtx));
					gp.append(compPath, false);

					// Resets to the sentinel so the next point-matched component starts a new
					// pair.
					px1 = py1 = px2 = py2 = -1;
				}
			}
		}
		
		return gp;
	}

	/**
	 * The first point opens the path; later points end a pending quadratic curve when a control
	 * point is held, and draw a line otherwise.
	 */
	private static void appendPoint(GlyphPoint point, PathState state) {
		if(state.start==null) {
			state.start=point;
			state.path.moveTo(point.x, point.y);
		} else {
			if(state.control!=null) {
				state.path.quadTo(state.control.x, state.control.y, point.x, point.y);
				state.control = null;
			} else state.path.lineTo(point.x, point.y);
		}
	}

	private static void appendQuadraticPoint(GlyphPoint point, PathState state) {
		// Two control points in a row imply an on-curve point at their average, which is emitted
		// before the new control is kept.
		if(state.control!=null) appendPoint(new GlyphPoint((point.x+state.control.x)/2, (point.y+state.control.y)/2, true), state); else {
			if(state.start==null) state.pending = point;
		}

		state.control = point;
	}
	
	/**
	 * Returns the bounds from the first face whose map holds a head entry, scaled to 1000 units
	 * per em: an xMin of -100 at 2048 units per em becomes about -48.8. Returns null when no face
	 * has one.
	 */
	public Rectangle2D.Float getBoundingBox() {
		for(int i=0; i<faceTables.length; i++) {
			HeadTable head = (HeadTable) faceTables[i].get(0x68656164 /* 'head' */);
			
			if(head!=null) {
				short minX = head.getXMin();
				short maxX = head.getXMax();
				short minY = head.getYMin();
				short maxY = head.getYMax();
				
				float unit = 1000f/head.getUnitsPerEm();
				return RectangleUtil.fromCorners(
					minX*unit, minY*unit,
					maxX*unit, maxY*unit
				);
			}
		}
		
		return null;
	}
	
	public int getUnitsPerEm(int faceIndex) {
		// Reads the map entry directly rather than through getTable; without a head entry, 1000 is
		// assumed.
		HeadTable head = (HeadTable) faceTables[faceIndex].get(0x68656164 /* 'head' */);
		if(head!=null) return head.getUnitsPerEm(); else return 1000;
	}
	
	public float getAdvanceWidth(int faceIndex, int index) throws SQLException {
		HmtxTable hmtx = (HmtxTable) faceTables[faceIndex].get(0x686D7478 /* 'hmtx' */);
		if(hmtx!=null) {
			float w = (float) hmtx.getAdvance(index);
			int em = getUnitsPerEm(faceIndex);
			// Rescales to 1000 units per em, so an advance of 1024 at 2048 units per em becomes
			// 500.
			if(em!=1000) w *= 1e3f/em;
			return w;
		}
		
		//default width when no hmtx table is present
		return 250;
	}
}
