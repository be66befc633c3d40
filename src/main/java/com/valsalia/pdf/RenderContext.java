/*
 * Keeps the object numbering used when writing a PDF. objectMap maps objects to ObjectIds and
 * idMap maps them back. loadObjectIds seeds both maps from a table, and allocateId extends them
 * with numbers above the highest one loaded. Written entries are recorded with addEntry and sorted
 * by finishEntries. They are then read back by index, or grouped by getRanges into
 * start-and-length pairs of consecutive object numbers. The later fields hold write settings,
 * positions of signature data, and fixed-width number formats.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.concurrent.ExtentMap;
import com.valsalia.global.CacheMap;
import com.valsalia.global.FlagSet;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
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
	/**
	 * Stays null until assigned, and getEncryptor returns it as it is.
	 */
	protected FilterContext cryptContext = null;
	/**
	 * Highest object number in use. loadObjectIds sets it from the table's maximum index, and
	 * allocateId increments it before each new number, so getXrefSize reports the latest highest
	 * number.
	 */
	private int maxCode;
	final ObjectList fonts = new ObjectList();
	/**
	 * objectMap goes from object to ObjectId and idMap from ObjectId to object. Both are filled
	 * together, except that allocateId also maps the resolved object in objectMap only.
	 */
	final CacheMap objectMap = new CacheMap();
	final CacheMap idMap = new CacheMap();
	private ObjectList segments = new ObjectList();
	final CacheMap writtenObjects = new CacheMap();
	final LinkedObjectList pendingObjects = new LinkedObjectList();
	final CacheMap parentsSeen = new CacheMap();

	public FilterContext getEncryptor() {
		return cryptContext;
	}

	protected int getXrefSize() {
		return maxCode;
	}

	protected void addEntry(int uid, ObjectId ref, long offset) {
		segments.add(new CmapSubtable(uid, ref, offset));
	}

	protected void finishEntries() throws SQLException {
		// After this sort, the indexes used by getEntry, getObjectIdAt and getRanges refer to the
		// sorted order.
		segments.sort();
	}

	protected int getEntryCount()  {
		return segments.size();
	}

	protected CmapSubtable getEntry(int i) {
		return (CmapSubtable) segments.get(i);
	}

	protected ObjectId getObjectIdAt(int i) {
		return getEntry(i).getRange();
	}

	protected PdfObject findObject(ObjectId code) throws SQLException {
		return (PdfObject) idMap.get(code);
	}

	protected void loadObjectIds(ObjectSource objectSource, CmapTable xrefTable) throws SQLException {
		if (xrefTable != null) {
			Object[] codes = xrefTable.values();
			for (int i = 0; i < codes.length; i++) {
				ObjectId objectId = ((CmapSubtable) codes[i]).getRange();
				PdfObject obj = objectSource.getObject(objectId);
				// Missing objects, PdfNull and PdfNumber values are not registered, so findObject
				// returns null for their ids.
				if (obj == null) {
				} else if (obj instanceof PdfNull) {

				} else if (obj instanceof PdfNumber) {

				} else {
					this.objectMap.put(obj, objectId);
					this.idMap.put(objectId, obj);
				}
			}
			// Set only when a table is given. Otherwise maxCode stays as it was, and new numbers
			// start just above it.
			this.maxCode = xrefTable.getMaxIndex();
		}
	}

	protected ObjectId allocateId(PdfObject key) throws SQLException {
		// The key must not be null. Looking up both the resolved object and the key itself gives
		// one id to the same object reached through different wrappers.
		PdfObject globalKey = key.resolve();
		ObjectId objectId = null;
		if (globalKey != null) {
			objectId = (ObjectId) this.objectMap.get(globalKey);
		}
		if (objectId == null) {
			objectId = (ObjectId) this.objectMap.get(key);
		}
		if (objectId == null) {
			if (key instanceof PdfLazyObject) {
				// A lazy object with a negative number has none of its own, so it borrows the
				// positive number of the object it resolves to. A number of zero or above is used
				// as is.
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
				// Example: with maxCode 41 the new id is object 42, generation 0. It is copied
				// onto the lazy key and its resolved object so both report it.
				maxCode++;
				objectId = new ObjectId(maxCode, 0);
				if (key instanceof PdfLazyObject) {
					((PdfLazyObject) key).setId(objectId);
					if (globalKey != key && globalKey instanceof PdfLazyObject) {
						((PdfLazyObject) globalKey).setId(objectId);
					}
				}
			}
			this.objectMap.put(key, objectId);
			this.idMap.put(objectId, key);
			if (globalKey != null && globalKey != key) {
				this.objectMap.put(globalKey, objectId);
			}
		}
		return objectId;
	}

	/**
	 * Collects runs of consecutive object numbers as pairs of start and length.
	 */
	protected FlagSet getRanges() {
		// Example: entry numbers 1, 2, 3, 7, 8 give the pairs (1, 3) and (7, 2). At 7 the pending
		// run is closed with start 3 - 3 + 1 = 1, and the last run is closed after the loop with 8
		// - 2 + 1 = 7. Runs are found in the list's current order.
		int lastId = -2;
		int rangeLen = 1;
		FlagSet set = new FlagSet();
		for (int i = 0; i < getEntryCount(); i++) {
			ObjectId objectId = getObjectIdAt(i);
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
		// Closes the final run. With no entries the set stays empty.
		if (segments.size() > 0) {
			int rangeStart = lastId - rangeLen + 1;
			set.add(rangeStart);
			set.add(rangeLen);
		}
		return set;
	}

	boolean appendMode = false;
	boolean encrypt = false;
	boolean fdf;
	boolean extractText;
	long byteRangeLength;
	long startXref;
	PdfArray byteRangeArray;
	long contentsLength;
	long contentsStart;
	long byteRangeStart;
	long objectsStart;
	Signer signer;
	boolean copyExisting;
	ObjectId objectId;
	boolean signing;
	/**
	 * Both formats pad with zeros to a fixed width, so 1234 becomes "0000001234" or "01234". US
	 * symbols keep the digits independent of the default locale.
	 */
	protected final NumberFormat startXrefFormat = new DecimalFormat("0000000000",
			DecimalFormatSymbols.getInstance(Locale.US));
	protected final NumberFormat generationFormat = new DecimalFormat("00000",
			DecimalFormatSymbols.getInstance(Locale.US));

	/**
	 * Signs the byte ranges of a written document (the bytes around the signature's Contents).
	 */
	interface Signer {
		byte[] sign(BinaryStream stream, ExtentMap ranges) throws SQLException;
	}
}
