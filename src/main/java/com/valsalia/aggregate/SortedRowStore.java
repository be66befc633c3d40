/*
 * Keeps fixed-width byte rows in key order, dropping or folding rows with duplicate keys, and then
 * serves them by index or through a cursor. Rows are appended into an in-memory region. While
 * collecting, a full region is quicksorted, deduplicated and, when still over half full, spilled
 * as a CachingFileBuffer run kept in pageList. finishWrite merges the runs pairwise into one
 * sorted file, which becomes overflowPage, and switches to read mode; from then on reads and
 * appends use the memory region or that file. One array is shared by offset between the row
 * region, a work area cut into thirds for merges, a tail area for the final file's cache and one
 * scratch row. buildCombinations appends rollup or cube rows, with grouping columns replaced by
 * all-value bytes and tagged with a mask, and then re-sorts through finishWrite.
 */
package com.valsalia.aggregate;

import com.valsalia.concurrent.CachingFileBuffer;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.util.RowCursor;

import java.sql.SQLException;

/**
 * Rows are addressed by zero-based index, and the RowCursor position runs from -1 (before the
 * first row) to getRowCount() (after the last).
 */
public class SortedRowStore implements RowCursor {
	public static final int DEFAULT_PAGE_COUNT = 20;
	public static final int DEFAULT_BUFFER_SIZE = 64;
	@Override
	public int getRowCount() {
		if (overflowPage == null) {
			return bufferUsed / rowSize;
		} else {
			try {
				return (int)(overflowPage.length() / rowSize);
			} catch (SQLException sqlexception) {
				return 0;
			}
		}
	}
	
	private InterruptState interruptState;
	private StorageConfig config;
	private ObjectList pageList;
	/**
	 * Set by finishWrite after merging, or by a spill in read mode; while non-null, it and not
	 * buffer holds the rows that readBytes and getRowCount see.
	 */
	private CachingFileBuffer overflowPage = null;
	private int rowSize;
	private int keyLength;
	private int dataLength;
	private int columnOffsets[];
	private int columnLengths[];
	private RowEncoder listener;
	/**
	 * 1091 and 1092 select how dedupRows and mergeSorted treat rows with equal keys; any other
	 * value keeps every row.
	 */
	private int mode;
	private byte buffer[];
	private int bufferOffset;
	private int bufferCapacity;
	private int bufferUsed;
	private byte workBuffer[];
	private int workOffset;
	private int workSize;
	private byte tailBuffer[];
	private int tailOffset;
	private int tailSize;
	private byte scratchBuffer[];
	private int scratchOffset;
	private int rowBufferSize;
	/**
	 * False while rows are being collected for sorting; true after finishWrite, when appends go
	 * unsorted to the end.
	 */
	private boolean readMode;
	private boolean compressedColumns[];
	private int columnPositions[];
	private int columnSizes[];
	private ColumnCodec codec;
	private String name;
	/**
	 * Row used by getColumn and the fetch methods; -1 before the first row, getRowCount() after
	 * the last.
	 */
	private transient int cursor;

	public StorageConfig getSettings() {
		return config;
	}

	/**
	 * Sizes the shared array from config. Example: rowSize 10, maxCachePages 20, cacheGrowth 64
	 * and maxCacheSize 10000 give pageCount 20 (10000/10/5 = 200 is not smaller) and bufferSize 64
	 * rounded up to 66. That yields 200 bytes of rows, 660 of work area, 660 of tail area and 10
	 * of scratch, 1530 bytes in all.
	 */
	public SortedRowStore(int mode, int rowSize, int keyLength, boolean[] compressedColumns, int[] columnPositions, int[] columnSizes, int dataLength, int[] columnLengths, RowEncoder listener, InterruptState interruptState, StorageConfig config, String name) {
		readMode = false;
		this.compressedColumns = null;
		this.columnPositions = null;
		this.columnSizes = null;

		this.mode = mode;
		this.rowSize = rowSize;
		this.keyLength = keyLength;
		this.columnPositions = columnPositions;
		this.columnSizes = columnSizes;
		// The codec is created and compressedColumns kept only when at least one column is
		// flagged; otherwise the field stays null and compareRows falls back to plain byte
		// comparison.
		if (compressedColumns != null) {
			for (int i = 0; i < compressedColumns.length; i++) {
				if (compressedColumns[i]) {
					this.compressedColumns = compressedColumns;
					codec = new ColumnCodec(false, config);
					break;
				}
			}
		}
		this.dataLength = dataLength;
		this.listener = listener;
		this.columnLengths = columnLengths;
		columnOffsets = new int[columnLengths.length];
		// Value columns start right after the key and follow one another: keyLength 8 and
		// columnLengths {4, 2} give offsets {8, 12}.
		int exp_columnOffset = keyLength;
		for (int i = 0; i < columnLengths.length; i++) {
			columnOffsets[i] = exp_columnOffset;
			exp_columnOffset += columnLengths[i];
		}
		this.interruptState = interruptState;
		this.config = config;
		int pageCount = config.maxCachePages;
		int bufferSize  = config.cacheGrowth;
		// Caps pageCount so the row region stays within a fifth of maxCacheSize.
		if (pageCount > config.maxCacheSize / rowSize / 5)
			pageCount = config.maxCacheSize / rowSize / 5;
		if (bufferSize > 4 * pageCount)
			bufferSize = 5 * pageCount;
		// Rounds bufferSize up to a multiple of three, so each of the three caches mergePages cuts
		// from the work area holds whole rows; 64 becomes 66.
		if (bufferSize % 3 != 0)
			bufferSize = bufferSize / 3 * 3 + 3;
		pageList = new ObjectList(10);
		bufferCapacity = rowSize * pageCount;
		tailSize = bufferSize * rowSize;
		workSize = tailSize;
		rowBufferSize = rowSize;
		// one backing array holds the row buffer, the work area, the tail area and a single scratch row
		bufferOffset = 0;
		workOffset = bufferOffset + bufferCapacity;
		tailOffset = workOffset + workSize;
		scratchOffset = tailOffset + tailSize;
		byte[] allBuf   = new byte[bufferCapacity + workSize + tailSize + rowBufferSize];
		// Writes made through any of these names land in the same array, so each user has to stay
		// inside its own offset and size.
		scratchBuffer = tailBuffer = workBuffer = buffer = allBuf;
		bufferUsed = 0;
		this.name = name;
	}

	// collapses sorted rows with equal keys into one; mode 1092 also folds their trailing data through the listener
	private final int dedupRows(byte[] srcbuf, int srcoff, int srclen, int columnIndex) throws SQLException {
		if (srclen == 0)
			return srclen;
		// The input must already be sorted so that equal keys are adjacent. Within each run of
		// equal keys, the row whose data bytes are smallest (unsigned, earliest on a tie) is kept
		// and moved down to slot dstcur. For example, keys A, A, B with data 5, 3, 7 leave A/3 and
		// B/7 and return 2 * rowSize.
		if (mode == 1092) {
			int srcrows = srclen / rowSize;
			int srcsel = 0;
			int dstcur = 0;
			if (listener != null) {
				listener.reset();
				// The listener accumulates the trailing parts of every row in the current key run,
				// starting with row 0. When the run ends, encodeWithEncoding writes the folded
				// result into the kept row, and reset starts the next run.
				listener.decodeWithEncoding(srcbuf, srcoff + keyLength + dataLength, columnIndex, name);
			}
			for (int i = 1; i < srcrows; i++) {
				if (compareRows(srcbuf, srcoff + srcsel * rowSize, srcbuf, srcoff + i * rowSize, keyLength) == 0) {
					if (compareBytes(srcbuf, srcoff + srcsel * rowSize + keyLength, srcbuf, srcoff + i * rowSize + keyLength, dataLength) > 0)
						srcsel = i;
				} else {
					if (dstcur != srcsel)
						System.arraycopy(srcbuf, srcoff + srcsel * rowSize, srcbuf, srcoff + dstcur * rowSize, rowSize);
					if (listener != null) {
						listener.encodeWithEncoding(srcbuf, srcoff + dstcur * rowSize + keyLength + dataLength, columnIndex, name, config);
						listener.reset();
					}
					dstcur++;
					srcsel = i;
				}
				if (listener != null)
					listener.decodeWithEncoding(srcbuf, srcoff + i * rowSize + keyLength + dataLength, columnIndex, name);
			}
			interruptState.checkInterrupted();
			// The last run has no following key to close it, so it is copied and encoded after the
			// loop.
			if (dstcur != srcsel)
				System.arraycopy(srcbuf, srcoff + srcsel * rowSize, srcbuf, srcoff + dstcur * rowSize, rowSize);
			if (listener != null)
				listener.encodeWithEncoding(srcbuf, srcoff + dstcur * rowSize + keyLength + dataLength, columnIndex, name, config);
			dstcur++;
			srclen = dstcur * rowSize;
		} else if (mode == 1091) {
			int srcrows = srclen / rowSize;
			int srcsel = 0;
			int dstcur = 0;
			for (int i = 1; i < srcrows; i++)
				if (compareRows(srcbuf, srcoff + srcsel * rowSize, srcbuf, srcoff + i * rowSize, keyLength) == 0) {
					if (compareBytes(srcbuf, srcoff + srcsel * rowSize + keyLength, srcbuf, srcoff + i * rowSize + keyLength, dataLength) > 0)
						srcsel = i;
				} else {
					if (dstcur != srcsel)
						System.arraycopy(srcbuf, srcoff + srcsel * rowSize, srcbuf, srcoff + dstcur * rowSize, rowSize);
					dstcur++;
					srcsel = i;
				}
			interruptState.checkInterrupted();
			if (dstcur != srcsel)
				System.arraycopy(srcbuf, srcoff + srcsel * rowSize, srcbuf, srcoff + dstcur * rowSize, rowSize);
			dstcur++;
			srclen = dstcur * rowSize;
		}
		// Any other mode leaves the rows and their length unchanged.
		return srclen;
	}

	// finds the first page from which on the pages are small enough to be merged together
	private static int findSplitIndex(ObjectList objectlist) throws SQLException {
		int i = 0;
		// Fewer than three pages give 0. Otherwise the walk starts at the second-to-last page and
		// stops at the first index whose predecessor is over 64 KiB and more than twice its size.
		// With lengths 1 MB, 100 KB, 60 KB, 50 KB it starts at index 2 (60 KB). 100 KB is not over
		// 120 KB, so it moves to index 1, and 1 MB exceeds 200 KB, so it returns 1.
		if (objectlist.size() > 2) {
			i = objectlist.size() - 2;
			long l = ((CachingFileBuffer)objectlist.get(i)).length();
			do {
				if (i <= 0)
					break;
				long l1 = ((CachingFileBuffer)objectlist.get(i - 1)).length();
				if (l1 > 0x10000L && l * 2L < l1)
					break;
				l = l1;
				i--;
			} while (true);
		}
		return i;
	}

	/**
	 * Merges the pages from index i onward in pairs, keeping earlier pages and an odd last page as
	 * they are, and recurses until no more than j pages remain from i. Each merge caches the two
	 * inputs in the first two thirds of the work area and the output in the last third.
	 */
	private void mergePages(int i, int j, int columnIndex) throws SQLException {
		if (pageList.size() > 1) {
			ObjectList objectlist = new ObjectList(pageList.size());
			objectlist.appendRange(pageList, 0, i);
			int k;
			for (k = i; k < pageList.size() - 1; k += 2) {
				CachingFileBuffer cachingfilebuffer = (CachingFileBuffer)pageList.get(k);
				cachingfilebuffer.flushDirty();
				cachingfilebuffer.setBuffer(workBuffer, workOffset, workSize / 3);
				CachingFileBuffer cachingfilebuffer1 = (CachingFileBuffer)pageList.get(k + 1);
				cachingfilebuffer1.flushDirty();
				cachingfilebuffer1.setBuffer(workBuffer, workOffset + workSize / 3, workSize / 3);
				CachingFileBuffer cachingfilebuffer2;
				// When exactly two pages remain and overflowPage exists, they are merged straight
				// onto its end, so the result is not added back to pageList.
				if (overflowPage != null && pageList.size() == 2)
					cachingfilebuffer2 = overflowPage;
				else {
					cachingfilebuffer2 = new CachingFileBuffer(config);
					cachingfilebuffer2.setBuffer(workBuffer, workOffset + workSize / 3 * 2, workSize / 3);
				}
				mergeSorted(mode, cachingfilebuffer, workBuffer, workOffset, workSize / 3, cachingfilebuffer1, workBuffer, workOffset + workSize / 3, workSize / 3, cachingfilebuffer2, rowSize, keyLength, dataLength, listener, interruptState, columnIndex, config);
				// Both inputs are closed once merged; only the new output page is kept.
				cachingfilebuffer.close();
				cachingfilebuffer1.close();
				if (cachingfilebuffer2 != overflowPage) {
					cachingfilebuffer2.flushDirty();
					objectlist.add(cachingfilebuffer2);
				}
			}

			// With an odd count, the last page has no partner and moves on unmerged.
			if (k == pageList.size() - 1)
				objectlist.add(pageList.get(pageList.size() - 1));
			pageList.clear();
			pageList.appendAll(objectlist);
			if (pageList.size() - i > j)
				mergePages(i, j, columnIndex);
		}
	}

	/**
	 * Appends aggregate rows in which grouping columns are replaced by an all-value and tagged
	 * with a bit mask, then sorts and merges everything through finishWrite. A null bool does
	 * nothing. Any other value produces rollup rows, and the Boolean.FALSE instance also adds the
	 * remaining cube rows.
	 */
	public void buildCombinations(Boolean bool, boolean flag, byte[] outbuf, int columnIndex) throws SQLException {
		if (bool == null)
			return;
		int i = getRowCount();
		if (i <= 0)
			return;
		int cols = columnPositions.length;
		byte[][] colvals;
		colvals = new byte[cols][];
		// The all-value is 0xFF in every byte, except that a compressed column's value starts with
		// a 0 byte.
		for (int j = 0; j < cols; j++) {
			colvals[j] = new byte[columnSizes[j]];
			if (compressedColumns != null && compressedColumns[j]) {
				colvals[j][0] = 0;
				for (int l1 = 1; l1 < colvals[j].length; l1++)
					colvals[j][l1] = -1;
			} else {
				for (int l2 = 0; l2 < colvals[j].length; l2++)
					colvals[j][l2] = -1;
			}
		}
		// The mask takes ceil(cols / 8) bytes and is written twice: in the last bytes of the key
		// and right after the data bytes.
		int tmpcolsmaskfuncsize = (cols + 7) / 8;
		int tmpstart = keyLength - tmpcolsmaskfuncsize;
		int tmpcolsmasks[] = new int[cols];
		byte tmpcolsmaskfuncs[][] = new byte[tmpcolsmasks.length][tmpcolsmaskfuncsize];
		// The mask for index l1 is (1 << (cols - l1)) - 1, where bit cols-1-c stands for column c.
		// With cols 3, index 2 gives 1 (column 2), index 1 gives 3 (columns 1 and 2) and index 0
		// gives 7 (all three).
		for (int l1 = tmpcolsmasks.length - 1; l1 >= 0; l1--) {
			tmpcolsmasks[l1] = (1 << cols - l1) - 1;
			ByteUtil.writeInt(tmpcolsmasks[l1], tmpcolsmaskfuncs[l1], 0, tmpcolsmaskfuncsize);
		}

		// i was taken before any append, so only the original rows are expanded. outbuf is not
		// refreshed between l3 steps, so each step replaces one more column from the end, matching
		// the growing masks.
		for (int l2 = 0; l2 < i; l2++) {
			readRow(l2, outbuf);
			for (int l3 = tmpcolsmasks.length - 1; l3 >= 0; l3--) {
				System.arraycopy(tmpcolsmaskfuncs[l3], 0, outbuf, tmpstart, tmpcolsmaskfuncsize);
				System.arraycopy(colvals[l3], 0, outbuf, columnPositions[l3], columnSizes[l3]);
				System.arraycopy(tmpcolsmaskfuncs[l3], 0, outbuf, keyLength + dataLength, tmpcolsmaskfuncsize);
				listener.decodeRows(outbuf, keyLength + dataLength, columnIndex);
				appendRow(outbuf, columnIndex);
			}
		}

		if (bool == Boolean.FALSE) {
			// imin is always 2, since cols - cols + 1 is 1. The cube masks are the values from
			// imax - 1 down to 2 that are not of the form 2^k - 1, because those were already
			// produced as rollup masks. For cols 3 these are 6, 5, 4 and 2, and the array length
			// (1 << cols) - 1 - cols is 4.
			int imax = (1 << cols) - 1;
			int imin = 1 << cols - cols + 1;
			int tmpcolsmasks1[] = new int[(1 << cols) - 1 - cols];
			byte tmpcolsmaskfuncs1[][] = new byte[tmpcolsmasks1.length][tmpcolsmaskfuncsize];
			int tmpindex1 = 0;
			for (int j = imax - 1; j > imin - 1; j--)
				if ((j + 1 & j) != 0) {
					tmpcolsmasks1[tmpindex1] = j;
					ByteUtil.writeInt(tmpcolsmasks1[tmpindex1], tmpcolsmaskfuncs1[tmpindex1], 0, tmpcolsmaskfuncsize);
					tmpindex1++;
				}

			byte tmpbuffer1[] = new byte[outbuf.length];
			// Here each mask starts from a fresh copy of the original row, so only the columns
			// whose bits are set are replaced. With flag set, the copy's first byte becomes 0xFF.
			for (int l7 = 0; l7 < i; l7++) {
				readRow(l7, tmpbuffer1);
				if (flag)
					tmpbuffer1[0] = -1;
				for (int l10 = tmpcolsmasks1.length - 1; l10 >= 0; l10--) {
					System.arraycopy(tmpbuffer1, 0, outbuf, 0, outbuf.length);
					System.arraycopy(tmpcolsmaskfuncs1[l10], 0, outbuf, tmpstart, tmpcolsmaskfuncsize);
					for (int l11 = cols - 1; l11 >= 0; l11--)
						if ((tmpcolsmasks1[l10] & 1 << cols - 1 - l11) != 0)
							System.arraycopy(colvals[l11], 0, outbuf, columnPositions[l11], columnSizes[l11]);

					System.arraycopy(tmpcolsmaskfuncs1[l10], 0, outbuf, keyLength + dataLength, tmpcolsmaskfuncsize);
					listener.decodeRows(outbuf, keyLength + dataLength, columnIndex);
					appendRow(outbuf, columnIndex);
				}

			}

		}
		// Clearing readMode makes finishWrite sort and dedup the rows still in memory before
		// merging.
		readMode = false;
		finishWrite(columnIndex);
	}

	/**
	 * Ends the collecting phase. It sorts and dedups what is in memory, spills it when runs or a
	 * file already exist, merges the runs into one, makes that overflowPage and sets read mode.
	 * With no runs, the rows stay in memory.
	 */
	public void finishWrite(int columnIndex) throws SQLException {
		if (bufferUsed > 0) {
			flushBuffer(columnIndex);
			if (overflowPage != null || pageList.size() > 0)
				spillBuffer();
		}
		if (pageList.size() == 0) {
			readMode = true;
			return;
		}
		// Each round merges the tail of small pages down to one page; once the split index is 0,
		// the whole list has been merged and the loop ends.
		do {
			int i = findSplitIndex(pageList);
			mergePages(i, 1, columnIndex);
			if (i == 0)
				break;
		} while (true);
		// The final page's cache moves from the work area to the tail area, leaving the work area
		// for later copyRange calls; flushDirty precedes each setBuffer.
		if (overflowPage == null) {
			overflowPage = (CachingFileBuffer)pageList.removeAt(0);
			overflowPage.flushDirty();
			overflowPage.setBuffer(tailBuffer, tailOffset, tailSize);
		} else
			if (pageList.size() == 1) {
				overflowPage.flushDirty();
				overflowPage.setBuffer(tailBuffer, tailOffset, tailSize);
				CachingFileBuffer cachingfilebuffer = (CachingFileBuffer)pageList.removeAt(0);
				copyRange(cachingfilebuffer, 0L, overflowPage, overflowPage.length(), cachingfilebuffer.length(), workBuffer, workOffset, workSize);
				cachingfilebuffer.close();
			}
		readMode = true;
	}

	private void flushBuffer(int columnIndex) throws SQLException {
		// Sorts on the whole row only when the mode is not 1091 and the row holds nothing beyond
		// key and data; otherwise it sorts on the key alone. For example, key 16 + data 8 =
		// rowSize 24 compares 24 bytes, but a rowSize of 40 with listener bytes compares 16.
		quickSort(buffer, bufferOffset, 0, bufferUsed / rowSize - 1, scratchBuffer, scratchOffset, mode != 1091 && rowSize == keyLength + dataLength ? rowSize : keyLength);
		bufferUsed = dedupRows(buffer, bufferOffset, bufferUsed, columnIndex);
		interruptState.checkInterrupted();
	}

	/**
	 * Keeps the first newSize rows. In memory only bufferUsed shrinks; a file is rebuilt by
	 * copying its first newSize rows into a new file cached in the tail area and closing the old
	 * one.
	 */
	public void truncate(int newSize) throws SQLException {
		if (getRowCount() <= newSize)
			return;
		if (overflowPage == null) {
			bufferUsed = newSize * rowSize;
		} else {
			CachingFileBuffer cachingfilebuffer = overflowPage;
			overflowPage = new CachingFileBuffer(config);
			overflowPage.setBuffer(tailBuffer, tailOffset, tailSize);
			copyRange(cachingfilebuffer, 0L, overflowPage, 0L, newSize * rowSize, workBuffer, workOffset, workSize);
			cachingfilebuffer.close();
		}
	}

	/**
	 * Removes one row and ignores an out-of-range index. The last row goes through truncate and
	 * leaves the cursor after the end. In memory, later rows slide down one slot; in a file, the
	 * rows before and after it are copied to a new file. The middle cases do not move the cursor.
	 */
	public void deleteRow(int rowIndex) throws SQLException {
		if (rowIndex < 0 || rowIndex >= getRowCount())
			return;
		if (rowIndex == getRowCount() - 1) {
			truncate(getRowCount() - 1);
			afterLast();
		} else if (overflowPage == null) {
			System.arraycopy(buffer, bufferOffset + (rowIndex + 1) * rowSize, buffer, bufferOffset + rowIndex * rowSize, bufferUsed - (rowIndex + 1) * rowSize);
			bufferUsed -= rowSize;
		} else {
			CachingFileBuffer cachingfilebuffer = overflowPage;
			overflowPage = new CachingFileBuffer(config);
			overflowPage.setBuffer(tailBuffer, tailOffset, tailSize);
			if (rowIndex > 0)
				copyRange(cachingfilebuffer, 0L, overflowPage, 0L, rowIndex * rowSize, workBuffer, workOffset, workSize);
			copyRange(cachingfilebuffer, (rowIndex + 1) * rowSize, overflowPage, rowIndex * rowSize, cachingfilebuffer.length() - (rowIndex + 1) * rowSize, workBuffer, workOffset, workSize);
			cachingfilebuffer.close();
		}
	}

	public void updateRow(int rowIndex, byte[] data) throws SQLException {
		// The data length must equal columnLengths[0], the width of the first column, or the call
		// is silently ignored.
		if (rowIndex < 0 || rowIndex >= getRowCount() || data.length != columnLengths[0])
			return;
		// Only the first value column, at columnOffsets[0], is overwritten; the key and other
		// bytes stay as they are.
		if (overflowPage == null)
			System.arraycopy(data, 0, buffer, bufferOffset + rowIndex * rowSize + columnOffsets[0], columnLengths[0]);
		else
			overflowPage.writeAt(rowIndex * rowSize + columnOffsets[0], data, 0, data.length);
	}

	/**
	 * Copies len bytes from src at srcoff to dst at dstoff in chunks of half of bufSize. The upper
	 * half becomes src's cache and the lower half holds each chunk. With bufSize 660, len 700 and
	 * full reads, the chunks are 330, 330 and 40. Copying stops early when readAt returns a
	 * negative count.
	 */
	private static void copyRange(CachingFileBuffer src, long srcoff, CachingFileBuffer dst, long dstoff, long len, byte buffer[], int offset, int bufSize) throws SQLException {
		src.flushDirty();
		src.setBuffer(buffer, offset + bufSize / 2, bufSize / 2);
		int iLen = bufSize / 2;
		for (long l2 = srcoff + len; srcoff < l2 && len > 0L;) {
			int cnt = src.readAt(srcoff, buffer, offset, iLen);
			if (cnt < 0)
				break;
			if (cnt > len)
				cnt = (int)len;
			dst.writeAt(dstoff, buffer, offset, cnt);
			srcoff += iLen;
			dstoff += cnt;
			len -= cnt;
		}
	}

	/**
	 * Writes a value's sort bytes at dest[offset]. For a descending column every byte becomes 255
	 * minus itself, which reverses unsigned order under compareBytes: 0x00 becomes 0xFF and 0x10
	 * becomes 0xEF. Compressed columns go through the codec; others take exactly len0 bytes, with
	 * zeroByte passed to ValueCodec.
	 */
	public void transformField(boolean isCompressed, int sqlType, boolean isDescending, Object param, byte[] dest, int offset, int len0, byte zeroByte) throws SQLException {
		if (isCompressed) {
			byte[] encoded = ValueCodec.valueToNewBytes(sqlType, param, name);
			if (isDescending && encoded != null)
				for (int i = 0; i < encoded.length; i++)
					encoded[i] = (byte)(255 - encoded[i]);
			codec.writeBytes(encoded, dest, offset);
		} else {
			ValueCodec.writeValue(sqlType, param, dest, offset, len0, zeroByte, name);
			if (isDescending)
				for (int j = 0; j < len0; j++)
					dest[offset + j] = (byte)(255 - dest[offset + j]);
		}
	}

	/**
	 * Writes the row from data[0]; its int argument is passed on as writeRow's columnIndex.
	 */
	public void appendRow(byte[] data, int len) throws SQLException {
		writeRow(data, 0, len);
	}

	protected int getCursor() {
		return cursor;
	}

	@Override
	public void beforeFirst() {
		cursor = -1;
	}

	@Override
	public void afterLast() throws SQLException {
		cursor = getRowCount();
	}

	@Override
	public int getNextRowIndex() throws SQLException {
		return cursor + 1;
	}

	@Override
	public boolean moveCursor(int rows) throws SQLException {
		cursor += rows;
		if (cursor >= 0 && cursor < getRowCount())
			return true;
		if (cursor < 0)
			cursor = -1;
		else
			cursor = getRowCount();
		return false;
	}

	public void readRow(int rowIndex, byte[] ret) throws SQLException {
		readBytes(rowIndex, 0, ret, 0, rowSize);
	}

	/**
	 * Copies the key into ret in its output form and returns the bytes written. Without compressed
	 * columns this is the raw key. With a one-entry flag array, the codec's copyBytes from ret
	 * onto itself gives the length. Otherwise columns are taken in order from the key start at
	 * their columnSizes widths, with compressed ones copied through the codec, which returns the
	 * length it wrote.
	 */
	public int readRowFields(int rowIndex, byte[] ret) throws SQLException {
		if (compressedColumns == null) {
			readKey(rowIndex, ret, 0);
			return keyLength;
		}
		if (compressedColumns.length == 1) {
			readKey(rowIndex, ret, 0);
			return codec.copyBytes(ret, 0, ret, 0);
		}
		byte buf[] = new byte[keyLength];
		readKey(rowIndex, buf, 0);
		int len = 0;
		int srcoffset = 0;
		for (int d = 0; d < compressedColumns.length; d++) {
			if (compressedColumns[d]) {
				len += codec.copyBytes(buf, srcoffset, ret, len);
			} else {
				System.arraycopy(buf, srcoffset, ret, len, columnSizes[d]);
				len += columnSizes[d];
			}
			srcoffset += columnSizes[d];
		}

		return len;
	}

	public void readKey(int rowIndex, byte[] dest, int destoffset) throws SQLException {
		readBytes(rowIndex, 0, dest, destoffset, keyLength);
	}

	public void readValue(int rowIndex, byte[] dest) throws SQLException {
		readBytes(rowIndex, keyLength, dest, 0, rowSize - keyLength);
	}

	public void readValueAt(int rowIndex, byte[] dest, int destoffset) throws SQLException {
		readBytes(rowIndex, keyLength, dest, destoffset, rowSize - keyLength);
	}

	/**
	 * Zero-fills the scratch row, hands row to ArrayUtil.copyInto at the first column's offset and
	 * width, and appends the scratch row, so all other bytes, key included, are zero.
	 */
	public void insertRow(byte[] row, int columnIndex) throws SQLException {
		ArrayUtil.fillZero(scratchBuffer, scratchOffset, rowSize);
		ArrayUtil.copyInto(row, scratchBuffer, scratchOffset + columnOffsets[0], columnLengths[0]);
		writeRow(scratchBuffer, scratchOffset, columnIndex);
	}

	@Override
	public byte[] getColumn(int colIndex) throws SQLException {
		readBytes(cursor, 0, scratchBuffer, scratchOffset, rowSize);
		return ArrayUtil.slice(scratchBuffer, scratchOffset + columnOffsets[colIndex], columnLengths[colIndex]);
	}

	public void writeColumn(byte[] row, byte[] val, int colIndex) throws SQLException {
		ArrayUtil.copyInto(row, val, columnOffsets[colIndex], columnLengths[colIndex]);
	}

	public void writeIntColumn(int value, byte[] val, int colIndex) throws SQLException {
		ByteUtil.writeInt(value, val, columnOffsets[colIndex], columnLengths[colIndex]);
	}

	/**
	 * formatIndex selects the row and columnIndex is a byte offset inside it; the bytes land in
	 * colName from startIndex. Row 3, offset 8 and rowSize 24 read from byte 80. The memory path
	 * reports length; the file path returns what readAt gives.
	 */
	private int readBytes(int formatIndex, int columnIndex, byte[] colName, int startIndex, int length) throws SQLException {
		if (overflowPage == null) {
			System.arraycopy(buffer, bufferOffset + formatIndex * rowSize + columnIndex, colName, startIndex, length);
			return length;
		} else {
			return overflowPage.readAt(formatIndex * rowSize + columnIndex, colName, startIndex, length);
		}
	}

	/**
	 * In read mode, rows go to the end unsorted, and a full region first spills to the file. While
	 * collecting, a full region is sorted and deduped; if more than half of it is still used after
	 * that, it is spilled as a new run, and past 16 runs the small tail is merged. With a 20-row
	 * capacity, 12 surviving rows plus the new one exceed 10 and spill, while 8 survivors stay in
	 * memory.
	 */
	private void writeRow(byte[] data, int dataIndex, int columnIndex) throws SQLException {
		if (readMode) {
			if (bufferUsed + rowSize > bufferCapacity)
				spillBuffer();
			if (overflowPage == null) {
				System.arraycopy(data, dataIndex, buffer, bufferOffset + bufferUsed, rowSize);
				bufferUsed += rowSize;
			} else {
				overflowPage.writeAt(overflowPage.length(), data, dataIndex, rowSize);
			}
		} else {
			if (bufferUsed + rowSize > bufferCapacity) {
				flushBuffer(columnIndex);
				if (bufferUsed + rowSize > bufferCapacity / 2) {
					spillBuffer();
					if (pageList.size() > 16)
						mergePages(findSplitIndex(pageList), 1, columnIndex);
				}
			}
			System.arraycopy(data, dataIndex, buffer, bufferOffset + bufferUsed, rowSize);
			bufferUsed += rowSize;
		}
	}

	/**
	 * Writes the rows in memory to file and empties the region. Without overflowPage, a new file
	 * cached in the work area is made; in read mode it becomes overflowPage, otherwise it is added
	 * to pageList as a run. With overflowPage, the rows are appended to it.
	 */
	private void spillBuffer() throws SQLException {
		if (overflowPage == null) {
			CachingFileBuffer cachingfilebuffer = new CachingFileBuffer(config);
			cachingfilebuffer.setBuffer(workBuffer, workOffset, workSize);
			cachingfilebuffer.writeAt(cachingfilebuffer.length(), buffer, bufferOffset, bufferUsed);
			cachingfilebuffer.flushDirty();
			if (readMode)
				overflowPage = cachingfilebuffer;
			else
				pageList.add(cachingfilebuffer);
		} else {
			overflowPage.writeAt(overflowPage.length(), buffer, bufferOffset, bufferUsed);
		}
		bufferUsed = 0;
	}

	@Override
	protected void finalize() {
		close();
	}

	@Override
	public void close() {
		if (pageList != null) {
			for (int i = 0; i < pageList.size(); i++)
				((CachingFileBuffer) pageList.get(i)).close();

			pageList = null;
			config = null;
			scratchBuffer = null;
			tailBuffer = null;
			workBuffer = null;
			buffer = null;
		}
		if (overflowPage != null) {
			overflowPage.close();
			overflowPage = null;
		}
		if (codec != null) {
			codec.close();
			codec = null;
		}
	}

	/**
	 * Sorts rows i..j inclusive with compareRows over compareFields bytes. medianOfThree leaves
	 * row i no larger and row j no smaller than the pivot parked at j - 1, which keeps both scans
	 * inside the range without bound checks. Ranges of fewer than four rows use insertion sort.
	 */
	private void quickSort(byte[] data, int dataoffset, int i, int j, byte[] swapbuf, int pivotIndex, int compareFields) throws SQLException {
		if (i + 3 <= j) {
			medianOfThree(data, dataoffset, i, j, swapbuf, pivotIndex, compareFields);
			int k = dataoffset + (j - 1) * rowSize;
			int i1 = i;
			int j1 = j - 1;
			do {
				do {
					i1++;
				} while (compareRows(data, dataoffset + i1 * rowSize, data, k, compareFields) < 0);
				do
					j1--;
				while (compareRows(data, dataoffset + j1 * rowSize, data, k, compareFields) > 0);
				if (i1 >= j1)
					break;
				swapRows(data, dataoffset + i1 * rowSize, dataoffset + j1 * rowSize, swapbuf, pivotIndex);
			} while (true);
			// The pivot moves from j - 1 to i1, its final place, and the two sides are then sorted
			// without it.
			swapRows(data, dataoffset + i1 * rowSize, dataoffset + (j - 1) * rowSize, swapbuf, pivotIndex);
			quickSort(data, dataoffset, i, i1 - 1, swapbuf, pivotIndex, compareFields);
			quickSort(data, dataoffset, i1 + 1, j, swapbuf, pivotIndex, compareFields);
		} else {
			insertionSort(data, dataoffset, i, j, swapbuf, pivotIndex, rowSize, compareFields);
		}
	}

	/**
	 * Orders rows i, middle and j so that i <= middle <= j, then swaps the middle row into j - 1
	 * as the pivot. quickSort calls it only with at least four rows, so j - 1 is never i.
	 */
	private void medianOfThree(byte[] data, int dataoffset, int i, int j, byte[] swapbuf, int pivotIndex, int compareFields) throws SQLException {
		int k = (i + j) / 2;
		int l = dataoffset + i * rowSize;
		int i1 = dataoffset + j * rowSize;
		int j1 = dataoffset + k * rowSize;
		if (compareRows(data, j1, data, l, compareFields) < 0)
			swapRows(data, l, j1, swapbuf, pivotIndex);
		if (compareRows(data, i1, data, l, compareFields) < 0)
			swapRows(data, l, i1, swapbuf, pivotIndex);
		if (compareRows(data, i1, data, j1, compareFields) < 0)
			swapRows(data, j1, i1, swapbuf, pivotIndex);
		swapRows(data, j1, dataoffset + (j - 1) * rowSize, swapbuf, pivotIndex);
	}

	/**
	 * Row k is held in swapbuf while larger rows shift up one slot; swapLen is the row width used
	 * for offsets.
	 */
	private void insertionSort(byte[] data, int dataoffset, int i, int j, byte[] swapbuf, int pivotIndex, int swapLen, int compareFields) throws SQLException {
		for (int k = i + 1; k <= j; k++) {
			System.arraycopy(data, dataoffset + k * swapLen, swapbuf, pivotIndex, swapLen);
			int l;
			for (l = k; l > i && compareRows(swapbuf, pivotIndex, data, dataoffset + (l - 1) * swapLen, compareFields) < 0; l--)
				System.arraycopy(data, dataoffset + (l - 1) * swapLen, data, dataoffset + l * swapLen, swapLen);

			System.arraycopy(swapbuf, pivotIndex, data, dataoffset + l * swapLen, swapLen);
		}

	}

	private final void swapRows(byte[] data, int index1, int index2, byte[] swapbuf, int pivotIndex) {
		System.arraycopy(data, index1, swapbuf, pivotIndex, rowSize);
		System.arraycopy(data, index2, data, index1, rowSize);
		System.arraycopy(swapbuf, pivotIndex, data, index2, rowSize);
	}

	/**
	 * Without compressed columns, compareLen unsigned bytes are compared. Otherwise columns are
	 * compared one by one at columnPositions, compressed ones by the codec and the rest over
	 * columnSizes. compareLen then matters only when it equals rowSize, which adds the data bytes
	 * as a tie-breaker.
	 */
	private final int compareRows(byte[] data1, int data1off, byte[] data2, int data2off, int compareLen) throws SQLException {
		if (compressedColumns == null)
			return compareBytes(data1, data1off, data2, data2off, compareLen);
		if (compressedColumns.length == 1) {
			int i = codec.compareBytes(data1, data1off + columnPositions[0], data2, data2off + columnPositions[0]);
			if (i == 0 && compareLen == rowSize)
				i = compareBytes(data1, data1off + keyLength, data2, data2off + keyLength, dataLength);
			return i;
		}
		int j = 0;
		int i = 0;
		do {
			if (i >= compressedColumns.length)
				break;
			if (compressedColumns[i])
				j = codec.compareBytes(data1, data1off + columnPositions[i], data2, data2off + columnPositions[i]);
			else
				j = compareBytes(data1, data1off + columnPositions[i], data2, data2off + columnPositions[i], columnSizes[i]);
			if (j != 0)
				return j;
			i++;
		} while (true);
		if (j == 0 && compareLen == rowSize)
			j = compareBytes(data1, data1off + keyLength, data2, data2off + keyLength, dataLength);
		return j;
	}

	// compares the bytes as unsigned values
	private static final int compareBytes(byte[] data1, int off1, byte[] data2, int off2, int len) {
		// Returns the difference of the first unequal pair, so 0x01 against 0xFF gives 1 - 255 =
		// -254, and returns 0 when len is 0.
		for (; len-- != 0;) {
			byte b1 = data1[off1++];
			byte b2 = data2[off2++];
			if (b1 != b2)
				return (b1 >= 0 ? b1 : b1 + 256) - (b2 >= 0 ? b2 : b2 + 256);
		}
		return 0;
	}

	/**
	 * Merges two sorted files into f12, starting from f12's current end. After each prefetch, the
	 * code reads a source row straight from its cache array at slot (row number mod rows per
	 * cache): with 22 rows per cache, row 25 is read at offset + 3 * rowLength. In other modes
	 * both rows of equal keys are written, f1's first when the data ties.
	 */
	private void mergeSorted(int mode, CachingFileBuffer f1, byte[] buffer1, int offset1, int buffer1Capacity, CachingFileBuffer f2, byte[] buffer2, int offset2, 
							  int buffer2Capacity, CachingFileBuffer f12, int rowLength, int keyLength, int dataLength, 
							  RowEncoder listener, InterruptState interruptState, int columnIndex, StorageConfig config) throws SQLException {
		long readpos1 = 0L;
		long endpos1 = f1.length() - rowLength;
		int buffer1Rows = buffer1Capacity / rowLength;
		long readpos2 = 0L;
		long endpos2 = f2.length() - rowLength;
		int buffer2Rows = buffer2Capacity / rowLength;
		long writepos12 = f12.length();
		f1.prefetch(readpos1);
		int curofs1 = offset1 + (int)(readpos1 / rowLength) % buffer1Rows * rowLength;
		f2.prefetch(readpos2);
		int curofs2 = offset2 + (int)(readpos2 / rowLength) % buffer2Rows * rowLength;
		int lastCurrentRowBeingEncoded = 0;
		do {
			if (readpos1 > endpos1 || readpos2 > endpos2)
				break;
			int l = compareRows(buffer1, curofs1, buffer2, curofs2, keyLength);
			// Mode 1091 writes the row with the smaller data (f2's on a tie) and advances both
			// sides.
			if (l == 0 && (mode == 1091 || mode == 1092)) {
				int k = compareBytes(buffer1, curofs1 + keyLength, buffer2, curofs2 + keyLength, dataLength);
				if (mode == 1091) {
					if (k < 0)
						f12.writeAt(writepos12, buffer1, curofs1, rowLength);
					else
						f12.writeAt(writepos12, buffer2, curofs2, rowLength);
					writepos12 += rowLength;
					readpos1 += rowLength;
					f1.prefetch(readpos1);
					curofs1 = offset1 + (int)(readpos1 / rowLength) % buffer1Rows * rowLength;
					readpos2 += rowLength;
					f2.prefetch(readpos2);
					curofs2 = offset2 + (int)(readpos2 / rowLength) % buffer2Rows * rowLength;
				} else {
					if (listener != null) {
						if (lastCurrentRowBeingEncoded == 0) {
							listener.reset();
							listener.decodeWithEncoding(buffer1, curofs1 + keyLength + dataLength, columnIndex, name);
							listener.decodeWithEncoding(buffer2, curofs2 + keyLength + dataLength, columnIndex, name);
						} else
							if (lastCurrentRowBeingEncoded == 1)
								listener.decodeWithEncoding(buffer2, curofs2 + keyLength + dataLength, columnIndex, name);
							else
								listener.decodeWithEncoding(buffer1, curofs1 + keyLength + dataLength, columnIndex, name);
						if (k < 0)
							lastCurrentRowBeingEncoded = 1;
						else
							lastCurrentRowBeingEncoded = 2;
					}
					if (k < 0) {
						readpos2 += rowLength;
						f2.prefetch(readpos2);
						curofs2 = offset2 + (int)(readpos2 / rowLength) % buffer2Rows * rowLength;
					} else {
						readpos1 += rowLength;
						f1.prefetch(readpos1);
						curofs1 = offset1 + (int)(readpos1 / rowLength) % buffer1Rows * rowLength;
					}
				}
			} else {
				// Before a surviving row is written, its folded trailing part is encoded into it;
				// the side with the smaller key is the one about to be written.
				if (lastCurrentRowBeingEncoded != 0)
					if (l < 0) {
						if (lastCurrentRowBeingEncoded == 1) {
							listener.encodeWithEncoding(buffer1, curofs1 + keyLength + dataLength, columnIndex, name, config);
							lastCurrentRowBeingEncoded = 0;
						}
					} else
						if (lastCurrentRowBeingEncoded == 2) {
							listener.encodeWithEncoding(buffer2, curofs2 + keyLength + dataLength, columnIndex, name, config);
							lastCurrentRowBeingEncoded = 0;
						}
				int k;
				if (l == 0)
					k = compareBytes(buffer1, curofs1 + keyLength, buffer2, curofs2 + keyLength, dataLength);
				else
					k = l;
				if (k <= 0) {
					f12.writeAt(writepos12, buffer1, curofs1, rowLength);
					writepos12 += rowLength;
					readpos1 += rowLength;
					f1.prefetch(readpos1);
					curofs1 = offset1 + (int)(readpos1 / rowLength) % buffer1Rows * rowLength;
				} else {
					f12.writeAt(writepos12, buffer2, curofs2, rowLength);
					writepos12 += rowLength;
					readpos2 += rowLength;
					f2.prefetch(readpos2);
					curofs2 = offset2 + (int)(readpos2 / rowLength) % buffer2Rows * rowLength;
				}
			}
			interruptState.checkInterrupted();
		} while (true);
		// A survivor still pending when either input runs out is encoded before the remaining rows
		// are copied.
		if (lastCurrentRowBeingEncoded == 1)
			listener.encodeWithEncoding(buffer1, curofs1 + keyLength + dataLength, columnIndex, name, config);
		else
			if (lastCurrentRowBeingEncoded == 2)
				listener.encodeWithEncoding(buffer2, curofs2 + keyLength + dataLength, columnIndex, name, config);
		// Whatever is left of f1, and then of f2, is appended unchanged.
		do {
			if (readpos1 > endpos1)
				break;
			f1.prefetch(readpos1);
			f12.writeAt(writepos12, buffer1, offset1 + (int)(readpos1 / rowLength) % buffer1Rows * rowLength, rowLength);
			readpos1 += rowLength;
			writepos12 += rowLength;
		} while (true);
		interruptState.checkInterrupted();
		do {
			if (readpos2 > endpos2)
				break;
			f2.prefetch(readpos2);
			f12.writeAt(writepos12, buffer2, offset2 + (int)(readpos2 / rowLength) % buffer2Rows * rowLength, rowLength);
			readpos2 += rowLength;
			writepos12 += rowLength;
		} while (true);
		interruptState.checkInterrupted();
	}

	/**
	 * Reads the cursor's row and, when ret is non-null, copies listener.totalLength bytes of its
	 * trailing part to ret at offset before decodeWithCharset. Nothing happens without a listener.
	 */
	public void fetchRow(byte[] ret, int offset, int columnIndex) throws SQLException {
		if (listener != null) {
			readBytes(cursor, 0, scratchBuffer, scratchOffset, rowSize);
			if (ret != null)
				System.arraycopy(scratchBuffer, scratchOffset + keyLength + dataLength, ret, offset, listener.totalLength);
			listener.decodeWithCharset(scratchBuffer, scratchOffset + keyLength + dataLength, columnIndex, name);
		}
	}

	/**
	 * Same steps as fetchRow, but the trailing part goes to decodeWithEncoding.
	 */
	public void fetchRowWithListener(byte[] ret, int offset, int columnIndex) throws SQLException {
		if (listener != null) {
			readBytes(cursor, 0, scratchBuffer, scratchOffset, rowSize);
			if (ret != null)
				System.arraycopy(scratchBuffer, scratchOffset + keyLength + dataLength, ret, offset, listener.totalLength);
			listener.decodeWithEncoding(scratchBuffer, scratchOffset + keyLength + dataLength, columnIndex, name);
		}
	}

}
