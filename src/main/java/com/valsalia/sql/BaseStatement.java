/*
 * Abstract base for a table-like statement built on LazyInitializer. It keeps a string-keyed cache
 * of RowSource results, chains filter conditions into combined row sources, and maps filter
 * operations onto indexes. resolveChain opens a cursor for the first condition and folds in each
 * later one through resolveNext. resolveNext asks getCached, computes a result through fetchValue
 * or CursorUtil.joinConditions, then stores it with cacheResult; the cache counters are shared by
 * those three methods. applyIndexFilter and serializeValue read objectTable, which closeResource
 * and releaseCursor set to null, so it must be assigned again before they run.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class BaseStatement extends com.valsalia.concurrent.LazyInitializer {
	/**
	 * Read and written only through getMode and setMode; executeStored binds parameters only when
	 * this holds 4096.
	 */
	private int mode;

	protected String name = null;
	/**
	 * Closed and set to null by releaseCursor.
	 */
	protected ParameterDispatcher cursor;
	/**
	 * Looked up by field name in applyIndexFilter and by column type id in serializeValue; set to
	 * null by closeResource and releaseCursor.
	 */
	protected transient ParameterBuffer objectTable = null;

	protected static final int NOT_FOUND = -1;
	protected static final int NULL_KEY = -2;

	protected abstract ResultSet buildResultSet(Vector records, String keyArgs)
		throws SQLException;

	public abstract void loadRows(Vector rows) throws SQLException;
	/**
	 * Holds RowSource results, or PendingLock placeholders that getCached waits on. cacheResult
	 * and filterOpenStatements lock on this map, and getCached and resolveNext dereference it, so
	 * it must be set before any of them runs.
	 */
	protected transient com.valsalia.global.CacheMap cache = null;
	/**
	 * Byte budget taken from the constructor's cacheSize argument; cacheResult starts evicting
	 * once cacheSize exceeds it.
	 */
	private transient int maxCacheSize;
	/**
	 * Running estimate of cached bytes, each entry counted as byteSize() plus ENTRY_OVERHEAD; set
	 * to 0 on flush and close, and recounted during eviction.
	 */
	private transient int cacheSize = 0;
	/**
	 * Sum of the use counts of inserted entries plus each cache hit; cacheResult divides it by the
	 * map's averageSize() to get the eviction threshold, then resets it.
	 */
	private transient int usageCount = 0;
	/**
	 * Inserts since the last reset; at 2000 cacheResult stops storing and removes the key instead,
	 * and a cache hit, flushCache or the every-third eviction pass resets it.
	 */
	private transient int insertCount = 0;
	public static final int MAX_CONTENT_LENGTH = 2000000;
	private static final int ENTRY_OVERHEAD = 32;
	/**
	 * Bumped by recordCall and returned by getVersion.
	 */
	private int callCount = 0;

	@Override
	protected String getTypeName() {
		return "table";
	}

	/**
	 * The type-name prefix appears only in the idle case: an open idle table gives "table idle", a
	 * closed one "CLOSED", and any other state an empty string.
	 */
	protected String describeState() {
		String prefix = getTypeName();
		String status;
		if (isClosed()) {
			status = "CLOSED";
		} else if (isIdle()) {
			status = prefix + " idle";
		} else {
			status = "";
		}
		return status;
	}

	/**
	 * Gathers every row through the subclass's loadRows into a new Vector, then builds the result
	 * with a null keyArgs.
	 */
	public ResultSet toResultSet() throws SQLException {
		Vector rows = new Vector();
		loadRows(rows);
		return buildResultSet(rows, null);
	}

	public abstract com.valsalia.concurrent.AbstractFile getSession();

	/**
	 * The snapshot is taken under the map's lock, so the loop runs without holding it; only
	 * BaseStatement elements are kept, in snapshot order, and each array slot is cleared as it is
	 * read.
	 */
	public static Vector filterOpenStatements(com.valsalia.global.CacheMap cache) {
		Object keys[] = null;
		synchronized(cache){
			keys = cache.snapshot();
		}
		Vector result = new Vector(keys.length);

		for(int i=0;i< keys.length;i++){
			if(keys[i] instanceof BaseStatement){
				result.addElement(keys[i]);
			}
			keys[i] = null;
		}
		keys = null;
		return result;
	}

	protected abstract RowSource openCursor(
		OpenCursor objSession,
		AbstractRowBuffer buffer,
		FilterCondition middle,
		int sessionNumber,
		com.valsalia.concurrent.StorageConfig sc,
		String binaryFilter)
		throws SQLException;

	/**
	 * Zero-based position of the last row, so an empty table gives -1.
	 */
	protected int getLastPosition() throws SQLException {
		return getRowCount() - 1;
	}

	public abstract int getRowCount() throws SQLException;

	public abstract int getSize(boolean rematch, int maxRows) throws SQLException;

	/**
	 * Treats the value as a 1-based row number: with getSize returning 10, 10 is within the limit
	 * and 11 is not.
	 */
	protected boolean isWithinLimit(int value, com.valsalia.concurrent.StorageConfig sc) throws SQLException {
		return value <= getSize(false, sc.lockWait);
	}

	@Override
	public void closeResource() throws SQLException {
		// Releases every cached entry and drops the map; objectTable is cleared even when there
		// was no cache.
		if (cache != null) {
			cache.releaseAll();
			cache = null;
			cacheSize = 0;
		}
		objectTable = null;
	}

	/**
	 * Concatenates the session's canonical prefix, the code as a single char, '&' and the suffix;
	 * code 65 adds "A&" before the suffix.
	 */
	public static final String buildKeyWithSuffix(com.valsalia.concurrent.AbstractFile session, int code, String suffix)
		throws SQLException {
		return session.getCanonicalPrefix() + (char) code + "&" + suffix;
	}

	public static final String buildKey(com.valsalia.concurrent.AbstractFile session, int code)
		throws SQLException {
		return session.getCanonicalPrefix() + (char) code;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int i) {
		mode = i;
	}

	public String getTableName() {
		return name;
	}

	/**
	 * The cacheSize argument sets the eviction budget maxCacheSize; the cacheSize field itself
	 * starts at 0.
	 */
	protected BaseStatement(
		String baseKey,
		String nameArg,
		int idleTtl,
		int mode,
		int objectId,
		int requestId,
		int cacheSize)
		throws SQLException {
		super(baseKey, nameArg, idleTtl, objectId, requestId);
		this.name = nameArg;

		setMode(mode);
		maxCacheSize = cacheSize;
	}

	protected void releaseCursor() {
		// Closes the dispatcher once and sets it to null, so a second call does nothing to it;
		// objectTable is cleared either way.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		objectTable = null;
	}

	protected abstract int executeStatement(
		int slotNo,
		String sql,
		Object args[]) throws SQLException;

	protected void flushCache(OpenCursor session) throws SQLException {
		// Acts only when something has been counted as cached; resetting insertCount lets
		// cacheResult store entries again after reaching its cap.
		if (cacheSize > 0 && cache != null) {
			cache.releaseAll();

			cacheSize = 0;
			insertCount = 0;
		}
	}

	/**
	 * Stores an entry only if it is non-null, not shared and fewer than 2000 inserts have
	 * happened; otherwise the key is removed, so a null result also clears a placeholder or old
	 * entry under that key.
	 */
	protected void cacheResult(String key, RowSource entry) {
		synchronized (cache) {
			if (entry != null && !entry.shared && insertCount < 2000) {
				if (cacheSize > maxCacheSize) {
					// evict entries by usage before adding a new one
					Object keys[] = cache.entries();

					// Eviction threshold: with usageCount 30 and averageSize() 10 it is 3, and the
					// second loop keeps entries used at least 3 times and removes the rest.
					int avgSize = usageCount / cache.averageSize();
					usageCount = 0;
					cacheSize = 0;
					// A threshold of 0 or 1 cannot tell entries apart by use, so only
					// odd-positioned entries at or below it are removed; survivors have their use
					// count reset and their size recounted into cacheSize.
					if (avgSize <= 1) {
						for (int i = 0; i < keys.length; i++) {
							Object e = cache.get(keys[i]);
							if (e instanceof RowSource) {
								RowSource entry2 = (RowSource) e;
								if (entry2.useCount <= avgSize && i % 2 != 0) {
									cache.remove(keys[i]);
								} else {
									entry2.useCount = 0;
									cacheSize += entry2.byteSize() + ENTRY_OVERHEAD;
								}
							}
						}
					} else {
						for (int i = 0; i < keys.length; i++) {
							Object e = cache.get(keys[i]);
							if (e instanceof RowSource) {
								RowSource entry2 = (RowSource) e;
								if (entry2.useCount >= avgSize) {
									entry2.useCount = 0;
									cacheSize += entry2.byteSize() + ENTRY_OVERHEAD;
								} else {
									cache.remove(keys[i]);
								}
							}
						}
					}

					// When the recount still exceeds the budget or more than 1000 inserts have
					// happened, only every third entry (positions 0, 3, 6 ...) is kept.
					if (cacheSize > maxCacheSize || insertCount > 1000) {
						insertCount = 0;
						cacheSize = 0;
						for (int i = 0; i < keys.length; i++) {
							Object e = cache.get(keys[i]);
							if (e instanceof RowSource) {
								RowSource entry2 = (RowSource) e;
								if (i % 3 == 0) {
									cacheSize += entry2.byteSize() + ENTRY_OVERHEAD;
								} else {
									cache.remove(keys[i]);
								}

							}
						}
					}
				}
				// The new entry is counted after any eviction, so cacheSize may exceed the budget
				// until the next insert triggers eviction again.
				cacheSize += entry.byteSize() + ENTRY_OVERHEAD;
				usageCount += entry.useCount;
				cache.put(key, entry);
				insertCount++;
			} else {
				cache.remove(key);
			}
		}
	}

	/**
	 * A negated lookup skips the cache and returns null, so negated conditions are always
	 * recomputed.
	 */
	protected RowSource getCached(String key, boolean isNegated) {
		RowSource entry = null;
		Object e;

		for (e = null; true;) {
			e = null;
			if (!isNegated) {
				// Loops until it finds a RowSource or nothing; a PendingLock makes it sleep 1 ms
				// and ask again, passing 2000 as the wait to getWithTimeout each time.
				e = cache.getWithTimeout(key, 2000);
			}
			if (e == null) {
				break;
			} else if (e instanceof RowSource) {
				// A hit resets insertCount and raises both the entry's use count and usageCount,
				// which cacheResult uses when deciding what to evict.
				insertCount = 0;
				entry = (RowSource) e;

				entry.useCount++;
				usageCount++;
				break;
			} else if (e instanceof com.valsalia.global.PendingLock) {
				// another thread is still computing this entry
				try {
					Thread.sleep(1);
				} catch (InterruptedException exception) {
					// Restores the interrupt flag and returns null instead of waiting further.
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		
		return entry;
	}

	protected KeyEntry resolveChain(
		OpenCursor objSession,
		AbstractRowBuffer buffer,
		Object cleaned[],
		int filters[],
		int sessionNumber,
		com.valsalia.concurrent.StorageConfig sc,
		String binaryFilter)
		throws SQLException {
		// filters holds positions into cleaned; the first condition's prefixChar becomes the
		// connector for every later join, and its separator is passed to finish.
		FilterCondition m0 = (FilterCondition) cleaned[filters[0]];
		RowSource result = openCursor(objSession, buffer, m0, sessionNumber, sc, binaryFilter);
		int connector = m0.prefixChar;
		// Stops as soon as the running result has no rows, so the remaining conditions are never
		// evaluated.
		for (int i = 1; i < filters.length && result.size() != 0; i++) {
			FilterCondition m = (FilterCondition) cleaned[filters[i]];
			result =
				resolveNext(
					connector,
					objSession,
					buffer,
					result,
					m,
					sessionNumber,
					sc,
					binaryFilter);
		}

		return result.finish(m0.separator);
	}

	private final RowSource resolveNext(
		int sep,
		OpenCursor objSession,
		AbstractRowBuffer buffer,
		RowSource prev,
		FilterCondition middle,
		int sessionNumber,
		com.valsalia.concurrent.StorageConfig sc,
		String binaryFilter)
		throws SQLException {
		String nameMask = null;
		RowSource next = null;
		// For 800 rows or fewer the key is built from the condition's SQL text without opening a
		// cursor; larger inputs open a cursor for the condition and use its name instead.
		if (prev.size() <= 800) {
			nameMask = FilterCondition.buildSql(middle,
				com.valsalia.aggregate.BinaryOperation.computeOp(middle.opcode, middle.right, 1, binaryFilter));
		} else {
			next = openCursor(objSession, buffer, middle, sessionNumber, sc, binaryFilter);
			nameMask = next.name;
		}
		// Combined key: the previous source's name, '&', then the condition's text or cursor name.
		String key = prev.name + "&" + nameMask;

		RowSource combined = getCached(key, middle.negated);
		if (combined != null) {
			return combined;
		}
		try {
			if (next == null) {
				// Reuses a standalone cached result for the condition if one is stored under its
				// text.
				Object entry = cache.get(nameMask);
				if (entry instanceof RowSource) {
					next = (RowSource) entry;
				}
			}

			if (next == null) {
				// Evaluates the condition against the previous rows; a FlagSet result becomes a
				// ListRowSource, anything else is cast to a ByteArrayList for a FilteredRowSource.
				Object result = fetchValue(buffer, prev, middle, sessionNumber, sc, binaryFilter);
				if (result instanceof com.valsalia.global.FlagSet) {
					combined = new ListRowSource(key, (com.valsalia.global.FlagSet) result, prev.type);
				} else {
					combined = new FilteredRowSource(key, (com.valsalia.util.ByteArrayList) result, prev.type);
				}
			} else {
				combined = CursorUtil.joinConditions(key, sep, prev, next);
			}
			return combined;
		} finally {
			// Runs on exceptions too: the result is shared only if the condition's own source was,
			// and for non-negated conditions cacheResult then stores it, or removes the key when
			// combined is null or shared.
			if (combined != null) {
				combined.shared = (next != null && next.shared);
			}
			if (!middle.negated) {
				cacheResult(key, combined);
			}
		}
	}

	protected abstract Object fetchValue(
		AbstractRowBuffer buffer,
		RowSource entry,
		com.valsalia.aggregate.BinaryOperation operation,
		int sessionNumber,
		com.valsalia.concurrent.StorageConfig sc,
		String binaryFilter)
		throws SQLException;

	protected abstract ColumnMeta getBlock(int filedNo) throws SQLException;

	protected abstract boolean matchesBytes(Object b1, byte[] b2);

	protected abstract void releaseObject(Object object);

	protected abstract void closeSession(OpenCursor objSession);

	protected abstract int findIndex(AbstractRecordSet bbMeta, com.valsalia.global.DottedName ib) throws SQLException;

	protected abstract Column openIndex(
		AbstractRecordSet bbMeta,
		int cols,
		String memoFilter)
		throws SQLException;

	protected int lookupId(String fieldName) {
		return findIdFor(new com.valsalia.global.DottedName(fieldName));
	}

	protected abstract int findIdFor(com.valsalia.global.DottedName name);

	protected abstract Column openIndexFor(
		ColumnValueSource bmMeta,
		int flags,
		com.valsalia.msg.QualifiedName signature,
		int sessionNumber,
		String binaryFilter) throws SQLException;

	protected int executeStored(
		int slotNo,
		String sql,
		Object args[],
		int argCount) throws SQLException {
		// Returns 0 without binding when there are no arguments or the mode is not 4096.
		if (args == null || getMode() != 4096) {
			return 0;
		}

		return ParameterDispatcher.bindParameter(
			this,
			slotNo,
			sql,
			args,
			argCount);
	}

	/**
	 * Default hooks report no indexes, so applyIndexFilter returns at once and scoreIndex finds no
	 * match unless a subclass overrides them.
	 */
	protected int getIndexCount() throws SQLException {
		return 0;
	}

	protected KeyGroup getIndexAt(int index) throws SQLException {
		return null;
	}

	protected boolean isSortedOnly() {
		return false;
	}

	protected boolean isIndexUsable(KeyGroup idx) {
		return false;
	}

	protected boolean isRangeAllowed() {
		return false;
	}

	protected com.valsalia.global.IntHashtable getFilterMap() {
		return null;
	}

	private boolean matchesFilter(
		com.valsalia.global.IntHashtable partialMask,
		int no,
		com.valsalia.global.ObjectList operands,
		boolean trusted) {
		// Indexes without a filter entry always match; a filtered index matches only if some
		// operand has exactly one name equal to the filter text, or if the filter is "NOT
		// DELETED()" and trusted is false.
		if (partialMask != null) { // only partial index can have filter
			String filter = (String) partialMask.get(no);
			if (filter != null) { // if it is partial index
				if (!trusted && "NOT DELETED()".equals(filter)) {
					return true;
				}
				if (operands != null) {
					for (int i = 0; i < operands.size(); i++) {
						IndexCandidate operand = (IndexCandidate) operands.get(i);
						if (operand.names != null
							&& operand.names.length == 1
							&& filter.equals(operand.names[0])) {
							return true;
						}
					}
				}
				return false;
			}
		}
		return true;
	}

	protected int findBestIndex(String name) throws SQLException {
		return scoreIndex(name, null, false);
	}

	/**
	 * Returns groupNo * 1000 + key position of the best matching index, or a negative value.
	 */
	private int scoreIndex(
		String name,
		com.valsalia.global.ObjectList operands,
		boolean trusted) throws SQLException {
		// Integer.MIN_VALUE means nothing found yet; it is also what the method returns when no
		// index holds the name, and applyIndexFilter tests for it.
		int index = Integer.MIN_VALUE;
		int groupNo = Integer.MIN_VALUE;
		int keyCount = Integer.MIN_VALUE;

		com.valsalia.global.IntHashtable partialIndexMap = getFilterMap();
		int indexCount = getIndexCount();
		for (int i = 0; i < indexCount; i++) { // loop all indexes
			KeyGroup idx = getIndexAt(i);
			if (idx != null && matchesFilter(partialIndexMap, i, operands, trusted)) {
				int newIndex = idx.indexOfKey(name);

				if (newIndex >= 0) {

					int newKeyCount = idx.keyCount();
					// An earlier key position wins, and equal positions favour the index with more
					// keys: the name at position 0 of index 2 beats position 1 of index 0 and
					// yields 2 * 1000 + 0 = 2000.
					if (index < 0
						|| newIndex < index
						|| newIndex == index && newKeyCount > keyCount) {
						index = newIndex;
						groupNo = i;
						keyCount = newKeyCount;
						// When the first index wins and isSortedOnly() holds, later indexes are
						// not examined.
						if (i == 0 && isSortedOnly()) {
							break;
						}
					}
				}
			}
		}
		return index < 0 ? index : groupNo * 1000 + index;
	}

	protected void applyIndexFilter(
		AbstractRecordSet bb,
		int exceptDeleted,
		com.valsalia.global.ObjectList operations,
		com.valsalia.global.ObjectList operandsDiscardIfComposed,
		int sessionNumber,
		boolean hideDeleted,
		boolean allowVector) throws SQLException {
		// With no indexes both lists are left untouched.
		if (getIndexCount() == 0) {
			return;
		}

		// Slots are groupNo * 1000 + key position from scoreIndex, or -(fieldNo) - 1 for an
		// objectTable field holding a KeyGroup (field 2 gives -3). Each slot holds triples of
		// operation, candidate and column name.
		com.valsalia.global.IntHashtable table = new com.valsalia.global.IntHashtable(operations.size());
		com.valsalia.global.IntHashtable partialIndexMap = getFilterMap();

		// Triples pushed out of a slot by a later candidate; they are appended back to both lists
		// after the loop.
		com.valsalia.global.ObjectList discarded = new com.valsalia.global.ObjectList();
		// operations and operandsDiscardIfComposed are parallel lists; removing at i from both and
		// then decrementing i keeps them aligned and revisits the element that moved into i.
		for (int i = 0; i < operations.size(); i++) {
			IndexCandidate candidate = (IndexCandidate) operandsDiscardIfComposed.get(i);
			// Candidates without column groups stay in the lists unchanged.
			if (candidate.columnGroups != null) {
				int fieldType0 = CursorUtil.reduceFlags(candidate.columns);
				if (fieldType0 != -2147483542 && fieldType0 != -2147483543) {
					if (fieldType0 == exceptDeleted
						|| fieldType0 == -2147483541
							&& candidate.columns[candidate.columns.length - 1] == exceptDeleted) {
						// Two groups ending in the same value make the candidate unindexable: its
						// groups are dropped and it stays in the lists.
						if (candidate.columnGroups.length == 2
							&& candidate.columnGroups[0][candidate.columnGroups[0].length - 1]
								== candidate.columnGroups[1][candidate.columnGroups[1].length - 1]) {
							candidate.columnGroups = null;
						} else {
							for (int j = 0; j < candidate.columnGroups.length; j++) {
								if (CursorUtil.reduceFlags(candidate.columnGroups[j]) == exceptDeleted) {
									int indexedFieldNo = objectTable.indexOf(candidate.names[j]);
									int index;
									// A non-descending objectTable field claims its own negative
									// slot, but only when its value is a KeyGroup and
									// isRangeAllowed() is false; otherwise that group is skipped.
									if (indexedFieldNo >= 0 && !IndexSpec.isDescending(candidate.flags[j])) {
										if (!(objectTable.getValue(indexedFieldNo) instanceof KeyGroup)
											|| isRangeAllowed()) {
											continue;
										}
										index = -indexedFieldNo - 1;
									} else {
										index = scoreIndex(candidate.names[j], operandsDiscardIfComposed, hideDeleted);
									}
									if (index != Integer.MIN_VALUE) {
										com.valsalia.global.ObjectList baList = (com.valsalia.global.ObjectList) table.get(index);
										// For an occupied slot, baList.get(1) is the first
										// claimant's candidate. If it lacks the exceptDeleted
										// pattern, its triple moves to discarded and the new
										// candidate takes the slot; otherwise the new candidate's
										// flag is cleared and it stays in the lists.
										if (baList != null) {
											IndexCandidate p0 = (IndexCandidate) baList.get(1);
											int fieldType1 = CursorUtil.reduceFlags(p0.columns);
											if (fieldType1 != exceptDeleted
												&& (fieldType1 != -2147483541
													|| p0.columns[p0.columns.length - 1] != exceptDeleted)) {
												discarded.addRange(baList, 0, 3);
												baList.removeRange(0, 3);
											} else {
												candidate.flags[j] = 0;
												baList = null;
											}
										} else {
											baList = new com.valsalia.global.ObjectList();
										}
										if (baList != null) {
											String idxName = candidate.names[j];
											// A match found through the second group negates the
											// operation and resets the candidate before both are
											// moved into the slot.
											if (j == 1) {
												((com.valsalia.aggregate.BinaryOperation) operations.get(i)).negate();
												candidate.reset();
											}
											baList.add(operations.removeAt(i));
											baList.add(operandsDiscardIfComposed.removeAt(i));
											baList.add(idxName);
											table.put(index, baList);
											i--;
										}
										// Only the first group that resolves to a slot is used for
										// a candidate.
										break;
									}
								}
							}
						}
					}
				} else {
					// Branch for candidates whose columns reduce to -2147483542 or -2147483543;
					// here the first claimant of a slot keeps it.
					for (int j = 0; j < candidate.columnGroups.length; j++) {
						if (exceptDeleted == CursorUtil.reduceFlags(candidate.columnGroups[j])) {
							int indexedFieldNo = objectTable.indexOf(candidate.names[j]);
							int index;
							if (indexedFieldNo >= 0 && !IndexSpec.isDescending(candidate.flags[j])) {
								if (!(objectTable.getValue(indexedFieldNo) instanceof KeyGroup)
									|| isRangeAllowed()) {
									continue;
								}
								index = -indexedFieldNo - 1;
							} else {
								index = scoreIndex(candidate.names[j], operandsDiscardIfComposed, hideDeleted);
							}

							// A slot is accepted when it is key position 0 of a group (index %
							// 1000 == 0), or when the other group of a two-group candidate passes
							// the flag tests shown; the allowVector test must pass as well.
							if (index != Integer.MIN_VALUE
								&& (index % 1000 == 0
									|| j == 0
										&& candidate.columnGroups.length == 2
										&& CursorUtil.reduceFlags(candidate.columnGroups[1]) != -2147483542
										&& (candidate.flags[1] == 0 || IndexSpec.isDescending(candidate.flags[1]))
									|| j == 1
										&& candidate.columnGroups.length == 2
										&& CursorUtil.reduceFlags(candidate.columnGroups[0]) != -2147483542
										&& (candidate.flags[0] == 0 || IndexSpec.isDescending(candidate.flags[0])))
								&& (allowVector
									|| fieldType0 != -2147483542
									|| candidate.columnGroups.length == 2
										&& (j == 0 && CursorUtil.reduceFlags(candidate.columnGroups[1]) != -2147483542
											|| j == 1 && CursorUtil.reduceFlags(candidate.columnGroups[0]) != -2147483542)
										&& exceptDeleted == 1)) {

								com.valsalia.global.ObjectList baList;
								// Slot already taken: the later candidate gets its flag cleared
								// and stays in the lists.
								if ((com.valsalia.global.ObjectList) table.get(index) != null) {
									candidate.flags[j] = 0;
									baList = null;
								} else {
									baList = new com.valsalia.global.ObjectList();
								}

								if (baList != null) {
									String idxName = candidate.names[j];
									if (j == 1) {
										((com.valsalia.aggregate.BinaryOperation) operations.get(i)).negate();
										candidate.reset();
									}
									baList.add(operations.removeAt(i));
									baList.add(operandsDiscardIfComposed.removeAt(i));
									baList.add(idxName);
									table.put(index, baList);
									i--;
								}
							}
						}
					}
				}
			}
		}

		// re-add discarded items
		for (int i = 0; i < discarded.size(); i += 3) {
			operations.add(discarded.get(i));
			IndexCandidate p0 = (IndexCandidate) discarded.get(i + 1);

			// Clears the flag of the first still-flagged group matching exceptDeleted before the
			// candidate is appended again.
			for (int z = 0; z < p0.columnGroups.length; z++) {
				if (p0.flags[z] != 0
					&& CursorUtil.reduceFlags(p0.columnGroups[z]) == exceptDeleted) {
					p0.flags[z] = 0;
					break;
				}
			}
			operandsDiscardIfComposed.add(p0);
		}
		// Nothing was grouped and there are no partial indexes, so no optimizer is needed.
		if (table.count() == 0 && partialIndexMap == null) {
			return;
		}

		ExpressionOptimizer theOptimizer = null;
		com.valsalia.global.ObjectList optimizerList =
			new com.valsalia.global.ObjectList(table.count());
		int indexCount = getIndexCount();
		// Visits indexes in order and stops at the first null, leaving later indexes' slots in
		// table.
		for (int i = 0; i < indexCount; i++) {
			KeyGroup idx = getIndexAt(i);
			if (idx == null) {
				break;
			}

			// Slot -i - 1 is the objectTable field slot for number i, paired here with index i.
			com.valsalia.global.ObjectList baList = (com.valsalia.global.ObjectList) table.remove(-i - 1);
			// Slots are i * 1000 + keyAt(k); for group 1 with keys at positions 0 and 2 these are
			// 1000 and 1002. Candidates returned to the lists get flags[0] cleared.
			if (baList != null || table.get(i * 1000) == null) {
				// put back key-matched operations that cannot use this index
				for (int k = 0; k < idx.keyCount(); k++) {
					com.valsalia.global.ObjectList keyList = (com.valsalia.global.ObjectList) table.remove(
							i * 1000 + idx.keyAt(k));
					if (keyList != null) {
						for (int j = 0; j < keyList.size(); j += 3) {
							operations.add(keyList.get(j));
							IndexCandidate p0 =
								(IndexCandidate) keyList.get(j + 1);
							p0.flags[0] = 0;
							operandsDiscardIfComposed.add(p0);
						}
					}
				}
			}

			ExpressionOptimizer optimizer = null;
			// Field-slot triples are all added at key position 0; group-slot triples are placed by
			// positionOf on their column name.
			if (baList != null) {
				optimizer = idx.createOptimizer();
				for (int j = 0; j < baList.size(); j += 3) {
					optimizer.addExpression(
						0,
						baList.get(j),
						(IndexCandidate) baList.get(j + 1));
				}
			} else if (table.get(i * 1000) != null) {
				optimizer = idx.createOptimizer();
				for (int k = 0; k < idx.keyCount(); k++) {
					com.valsalia.global.ObjectList keyList = (com.valsalia.global.ObjectList) table.remove(
							i * 1000 + idx.keyAt(k));
					if (keyList != null) {
						for (int j = 0; j < keyList.size(); j += 3) {
							optimizer.addExpression(
								idx.positionOf((String) keyList.get(j + 2)),
								keyList.get(j),
								(IndexCandidate) keyList.get(j + 1));
						}
					}
				}
			}

			// Among optimizers whose index passes isIndexUsable, the last one becomes
			// theOptimizer; the others are collected in optimizerList.
			if (optimizer != null) {
				if (isIndexUsable(idx)) {
					theOptimizer = optimizer;
				} else {
					optimizerList.add(optimizer);
				}
			} else if (partialIndexMap != null) {
				String filter = (String) partialIndexMap.get(i);
				if (filter != null) {
					for (int j = 0; j < operandsDiscardIfComposed.size(); j++) {
						IndexCandidate operand =
							(IndexCandidate) operandsDiscardIfComposed.get(j);
						if (operand.names != null
							&& operand.names.length == 1
							&& filter.equals(operand.names[0])) {
							idx.createOptimizer();
						}
					}
				}
			}
		}
		if (table.count() > 0) { // some operations have no matching index
			return;
		}

		// theOptimizer is merged into every collected optimizer, or becomes the only entry when
		// none were collected.
		if (theOptimizer != null) {
			if (optimizerList.size() > 0) {
				for (int i = 0; i < optimizerList.size(); i++) {
					((ExpressionOptimizer) optimizerList.get(i)).merge(
						theOptimizer);
				}
			} else {
				optimizerList.add(theOptimizer);
			}
			theOptimizer = null;
		}

		for (int i = 0; i < optimizerList.size(); i++) {
			ExpressionOptimizer optimizer =
				(ExpressionOptimizer) optimizerList.get(i);

			// bitField marks filled optimizer positions; realSet marks the owner's key index for
			// each. With positions 0 and 2 filled, mapping to key indexes 0 and 1, the sorted list
			// is [0, 1] and the values come from positions 0 and 2.
			com.valsalia.global.FlagSet bitField = new com.valsalia.global.FlagSet(optimizer.present.length);
			com.valsalia.global.FlagSet realSet = new com.valsalia.global.FlagSet(optimizer.present.length);
			for (int j = 0; j < optimizer.present.length; j++) {
				if (optimizer.present[j]) {
					bitField.set(j);
					realSet.set(optimizer.getOwner().getKeyIndex(j));
				}
			}
			int indexList[] = realSet.toIndexArray();
			com.valsalia.global.ArrayUtil.sort(indexList);
			// arrange types and values in sorted field order
			int[] disOrderedTypes = new int[indexList.length];
			Object[] disOrderedVals = new Object[indexList.length];
			for (int j = 0; j < indexList.length; j++) {
				int rank = realSet.rankOf(indexList[j]);
				disOrderedTypes[j] =
					optimizer.types[bitField.nthSetBit(rank)];
				disOrderedVals[j] =
					optimizer.constants[bitField.nthSetBit(rank)];
			}

			// One-type key formatting needs a contiguous key prefix: sorted distinct indexes whose
			// last equals the count minus one ([0, 1, 2] passes, [0, 2] fails), enough owner keys,
			// and isSortedOnly() false.
			boolean bigIndex =
				!isSortedOnly()
					&& optimizer.getOwner().keyCount()
						>= indexList.length
					&& indexList[indexList.length - 1] == indexList.length - 1;
			if (bigIndex) {
				for (int j = 1; j < disOrderedTypes.length; j++) {
					// Mixed types, or a first type of 1081, 1078 or 1071, fall back to
					// IndexedValuesEncoder; addIndex then receives 2 instead of 1.
					if (disOrderedTypes[0] != disOrderedTypes[j]
						|| disOrderedTypes[0] == 1081
						|| disOrderedTypes[0] == 1078
						|| disOrderedTypes[0] == 1071) {
						bigIndex = false;
						break;
					}
				}
			}
			IndexedValues values;
			if (bigIndex) {
				values =
					new KeyFormatter(
						disOrderedTypes[0],
						indexList,
						disOrderedVals);
			} else {
				values =
					new IndexedValuesEncoder(
						disOrderedTypes,
						indexList,
						disOrderedVals);
			}
			optimizer.addIndex(
				bigIndex ? 1 : 2,
				values,
				exceptDeleted,
				operations,
				operandsDiscardIfComposed,
				sessionNumber);

			if (partialIndexMap != null) {
				// Remove filter expression if use partial index
				int keyForPartialIndex = -1;
				// The owner's index number is found by identity; the first non-FilterCondition
				// operation whose candidate has exactly one name equal to that index's filter text
				// is removed from both lists.
				for (int j = 0; j < indexCount; j++) {
					if (optimizer.getOwner() == getIndexAt(j)) {
						keyForPartialIndex = j;
						break;
					}
				}
				if (keyForPartialIndex >= 0) {
					String filter = (String) partialIndexMap.get(keyForPartialIndex);
					if (filter != null) {
						for (int j = 0; j < operandsDiscardIfComposed.size(); j++) {
							if (operations.get(j) instanceof FilterCondition)
								continue;

							IndexCandidate f = (IndexCandidate) operandsDiscardIfComposed.get(j);
							if (f.names != null
								&& f.names.length == 1
								&& filter.equals(f.names[0])) {
								operations.removeAt(j);
								operandsDiscardIfComposed.removeAt(j);
								break;
							}
						}
					}
				}
			}
		}
	}

	protected byte[] serializeValue(
		int columnTypeId,
		int columnNo,
		Object val,
		int stmtSessionNo,
		String binaryFilter)
		throws SQLException {
		// Fields holding an IndexListener convert through toBytes; any other value is cast to
		// AbstractIndex and keyed through computeKey.
		Object data = objectTable.getValue(columnTypeId);
		if (data instanceof IndexListener) {
			return ((IndexListener) data).toBytes(
				val,
				stmtSessionNo,
				binaryFilter);
		}
		return ((AbstractIndex) data).computeKey(
			val,
			stmtSessionNo,
			binaryFilter);
	}

	protected byte[][] serializeValues(
		int objectId,
		int no,
		int type,
		Object vals,
		int stmtSessionNo,
		String binaryFilter)
		throws SQLException {

		// Returns one key per value, or null when the values cannot form a key.
		byte expr[][] = null;
		switch (type) {
			case 1071 :
				{
					byte bv[] = (byte[]) vals;
					byte result[] = serializeValue(objectId, no, bv, stmtSessionNo, binaryFilter);
					// serialized result may lose zero bytes at the end of byte data
					if (result instanceof byte[] && bv.length != result.length) {
						// A key shorter than the input bytes gives null; a longer one is cut to
						// the input's length, so 4 input bytes and a 6-byte key keep the first 4.
						if (bv.length >= result.length) {
							return null;
						}
						result =
							com.valsalia.global.ArrayUtil.copyRange(
								result,
								0,
								bv.length);
					}
					expr = new byte[][] { result };
					break;
				}
			case 1078 :
			case 1081 :
				{

					Object va[] = (Object[]) vals;
					// Type 1078 needs evaluateBinary with operator 1034 on the two bounds to
					// return Boolean true, and an empty list of type 1081 gives null; each value
					// is then serialized in order.
					if (type == 1078) {
						Object ordered = com.valsalia.aggregate.SqlOps.evaluateBinary(1034, va[0], va[1], stmtSessionNo, binaryFilter);
						if (!(ordered instanceof Boolean) || !((Boolean) ordered).booleanValue()) {
							return null;
						}
					} else if (va.length == 0) {
						return null;
					}
					expr = new byte[va.length][];
					for (int i = 0; i < va.length; i++) {
						expr[i] = serializeValue(objectId, no, va[i], stmtSessionNo, binaryFilter);
					}
					// Lists with more than one value are sorted before they are returned (the
					// index walks the IN keys in order).
					if (type == 1081 && va.length > 1) {
						com.valsalia.global.ArrayUtil.sortByteArrays(expr);
					}
					break;
				}
			case 1091 :
			case 1093 :
				{
					// Types 1091 and 1093 get a one-slot array whose key is null.
					expr = new byte[1][];
					break;
				}
			default :
				{
					expr =
						new byte[][] {
							serializeValue(
								objectId,
								no,
								vals,
								stmtSessionNo,
								binaryFilter)
						};
					break;
				}
		}
		return expr;
	}

	protected RowSource createValueEntry(
		OpenCursor objSession,
		int idx,
		FilterCondition middle,
		Object value,
		String key,
		com.valsalia.concurrent.StorageConfig sc)
		throws SQLException {
		// Opcode 1036 with a number selects one row: with getSize 10, the value 3 gives {3}, while
		// 0 or 11 give an empty source.
		if (middle.opcode == 1036 && value instanceof Number) {
			int v = ((Number) value).intValue();
			RowSource result = null;
			if (v < 1 || !isWithinLimit(v, sc)) {
				result = ListRowSource.empty(key);
			} else {
				com.valsalia.global.FlagSet set = new com.valsalia.global.FlagSet(1);
				set.set(v);
				result = new ListRowSource(key, set, middle.separator);
			}
			return result;
		}
		com.valsalia.util.PathSet interval = null;
		// Any other numeric value becomes a scope over rows 1 to getSize(false, sc.lockWait).
		if (value instanceof Number) {
			interval =
				RowidScope.computeScope1(
					1,
					getSize(false, sc.lockWait),
					middle.opcode,
					((Number) value).intValue());
		} else if (value instanceof Object[]) {
			Object vals[] = (Object[]) value;
			com.valsalia.global.FlagSet set = new com.valsalia.global.FlagSet(vals.length);
			// Non-numeric elements are ignored; for opcode 1081 only positive values within the
			// limit are kept, while other opcodes keep every value.
			for (int i = 0; i < vals.length; i++) {
				if (vals[i] instanceof Number) {
					int v = ((Number) vals[i]).intValue();
					if (middle.opcode == 1081) {
						if (v > 0 && isWithinLimit(v, sc)) {
							set.set(v);
						}
					} else {
						set.set(v);
					}
				}
			}
			// Opcode 1078 needs two distinct numeric bounds in order, so [3, 7] gives
			// computeScope2(1, size, 1078, 3, 7), while [7, 3] or [5, 5] give an empty source.
			if ((middle.opcode == 1081 && set.cardinality() > 0)
				|| (middle.opcode == 1078
					&& set.cardinality() == 2
					&& vals[0] instanceof Number
					&& vals[1] instanceof Number
					&& ((Number) vals[0]).intValue() <= ((Number) vals[1]).intValue())) {
				if (middle.opcode == 1081) {
					interval =
						RowidScope.computeScope(
							1,
							getSize(false, sc.lockWait),
							middle.opcode,
							set.toIndexArray());
				} else {
					interval =
						RowidScope.computeScope2(
							1,
							getSize(false, sc.lockWait),
							middle.opcode,
							set.nthSetBit(0),
							set.nthSetBit(1));
				}
			}
		} else if (
			middle.opcode == 1093 || middle.opcode == 1091) {
			// Opcodes 1093 and 1091 with a non-numeric, non-array value span the whole range from
			// 1 to the table size.
			interval = new com.valsalia.util.PathSet(5);
			interval.addPair(
				1,
				getSize(false, sc.lockWait));
		}
		RowSource set;
		// Any case that produced no interval yields an empty source under the same key.
		if (interval == null) {
			set = ListRowSource.empty(key);
		} else {
			set = RowidScope.create(key, interval);
		}
		return set;
	}

	/** Fails once the table was closed. */
	protected void ensureOpen() throws SQLException {
		// The message names the table and passes 393216 as the error code.
		if (isClosed())
			throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access table " + getTableName() + " for it has been closed.", 393216);
	}

	/** True while no cursor holds the table's lock. */
	public boolean isIdle() {
		return !isWritable(MODE_READ);
	}

	public int getVersion() {
		return callCount;
	}

	/**
	 * Stamps the session with the new count, so right after the call its version equals
	 * getVersion().
	 */
	protected void recordCall(OpenCursor session) {
		callCount++;
		if (session != null) {
			session.setVersion(callCount);
		}
	}

	@Override
	protected void scheduleTimeout(int timeout) throws SQLException {
		// A ManagedHandle session turns useSharedPool off before the base scheduling runs, and it
		// stays off for later calls.
		if (useSharedPool
			&& getSession() instanceof com.valsalia.concurrent.ManagedHandle) {
			useSharedPool = false;
		}
		super.scheduleTimeout(timeout);
	}
}
