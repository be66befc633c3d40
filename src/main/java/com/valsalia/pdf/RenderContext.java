package com.valsalia.pdf;

import com.valsalia.global.CacheMap;
import com.valsalia.global.FlagSet;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.codec.Encoder;
import com.valsalia.pdf.encryption.FilterContext;
import com.valsalia.pdf.objects.ObjectId;
import com.valsalia.pdf.objects.ObjectSource;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfLazyObject;
import com.valsalia.pdf.objects.PdfNull;
import com.valsalia.pdf.objects.PdfNumber;
import com.valsalia.pdf.objects.PdfObject;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class RenderContext {
	protected FilterContext currentFont = null;
	private int maxCode;
	final ObjectList pendingSegments = new ObjectList();
	final CacheMap objectToCode = new CacheMap();
	final CacheMap codeToObject = new CacheMap();
	private ObjectList segments = new ObjectList();
	final CacheMap objectOffsets = new CacheMap();
	final LinkedObjectList indexList = new LinkedObjectList();
	final CacheMap extraObjects = new CacheMap();

	public FilterContext getFont() {
		return currentFont;
	}

	protected int getMaxCode() {
		return maxCode;
	}

	protected void addSegment(int uid, ObjectId ref, long offset) {
		segments.add(new CmapSubtable(uid, ref, offset));
	}

	protected void clearSegments() throws SQLException {
		segments.sort();
	}

	protected int segmentCount()  {
		return segments.size();
	}

	protected CmapSubtable getSegment(int i) {
		return (CmapSubtable) segments.get(i);
	}

	protected ObjectId getSegmentCode(int i) {
		return getSegment(i).getRange();
	}

	protected PdfObject getObject(ObjectId code) throws SQLException {
		return (PdfObject) codeToObject.get(code);
	}

	protected void applyMapping(ObjectSource objectSource, CmapTable encoding) throws SQLException {
		if (encoding != null) {
			Object[] codes = encoding.values();
			for (int i = 0; i < codes.length; i++) {
				ObjectId objectId = (ObjectId) codes[i];
				PdfObject obj = objectSource.resolve(objectId);
				if (obj == null) {
				} else if (obj instanceof PdfNull) {

				} else if (obj instanceof PdfNumber) {

				} else {
					this.objectToCode.put(obj, objectId);
					this.codeToObject.put(objectId, obj);
				}
			}
			this.maxCode = encoding.getMaxIndex();
		}
	}

	protected ObjectId getOrAssignCode(PdfObject key) throws SQLException {
		PdfObject globalKey = key.resolve();
		ObjectId objectId = null;
		if (globalKey != null) {
			objectId = (ObjectId) this.objectToCode.get(globalKey);
		}
		if (objectId == null) {
			objectId = (ObjectId) this.objectToCode.get(key);
		}
		if (objectId == null) {
			if (key instanceof PdfLazyObject) {
				if (((PdfLazyObject) key).getObjectNumber() < 0) {
					if (globalKey != key && globalKey instanceof PdfLazyObject
							&& ((PdfLazyObject) globalKey).getObjectNumber() > 0) {
						PdfLazyObject lk = (PdfLazyObject) globalKey;
						objectId = lk.getId();
						((PdfLazyObject) key).setId(objectId);
					}
				} else {
					objectId = ((PdfLazyObject) key).getId();
				}
			}
			if (objectId == null) {
				maxCode++;
				objectId = new ObjectId(maxCode, 0);
				if (key instanceof PdfLazyObject) {
					((PdfLazyObject) key).setId(objectId);
					if (globalKey != key && globalKey instanceof PdfLazyObject) {
						((PdfLazyObject) globalKey).setId(objectId);
					}
				}
			}
			this.objectToCode.put(key, objectId);
			this.codeToObject.put(objectId, key);
			if (globalKey != null && globalKey != key) {
				this.objectToCode.put(globalKey, objectId);
			}
		}
		return objectId;
	}

	/**
	 * Collects runs of consecutive object numbers as pairs of start and length.
	 */
	protected FlagSet computeRanges() {
		int lastId = -2;
		int rangeLen = 1;
		FlagSet set = new FlagSet();
		for (int i = 0; i < segmentCount(); i++) {
			ObjectId objectId = getSegmentCode(i);
			int id = objectId.getObjectNumber();
			if (id == (lastId + 1)) {
				rangeLen++;
				lastId = id;
			} else {
				if (lastId == -2) {
					lastId = id;
				} else {
					int rangeStart = lastId - rangeLen + 1;
					set.add(rangeStart);
					set.add(rangeLen);
					lastId = id;
					rangeLen = 1;
				}
			}
		}
		if (segments.size() > 0) {
			int rangeStart = lastId - rangeLen + 1;
			set.add(rangeStart);
			set.add(rangeLen);
		}
		return set;
	}

	boolean initialized = false;
	boolean sealed = false;
	long totalLength;
	long tableOffset;
	PdfArray encodingArray;
	long resultCount;
	long writtenBytes;
	long bytesRead;
	long startOffset;
	Encoder encoder;
	boolean modified;
	boolean hasChanges;
	protected final NumberFormat tenDigitFormat = new DecimalFormat("0000000000",
			DecimalFormatSymbols.getInstance(Locale.US));
	protected final NumberFormat fiveDigitFormat = new DecimalFormat("00000",
			DecimalFormatSymbols.getInstance(Locale.US));
}
