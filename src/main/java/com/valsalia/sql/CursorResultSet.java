/*
 * Implements a scrollable, optionally updatable JDBC result set over a cursor source that reads
 * rows in blocks from one or more tables into rowStore. Every positioning call ends in moveCursor,
 * which shifts both the absolute position (rowPosition) and the index inside the current block
 * (cursorRow); when the target falls outside the block, it clears the block, asks the cursor
 * source to skip, and refills. Updates are staged per column in pendingValues and columnDirty,
 * then written to the single key-indexed table by updateRow or insertRow, which can also lock rows
 * for the connection's transaction or for a private token. Serialization writes every row, so a
 * deserialized copy holds all rows in memory and is read-only.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;

import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.ReferenceList;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ResultSetImpl;

/**
 * 该类的实例运行时自动产生，应用程序不能直接用 new() 方式生成。
 */

public final class CursorResultSet extends AbstractResultSet
{
  /**
   * Column descriptors decoded from the first-row column objects; index i describes currentRow[i]
   * and pendingValues[i].
   */
  private transient ColumnInfo[] columns = null;
  /**
   * Table field indexes of the columns that are not auto-valued and have a field index of 0 or
   * more; built lazily by getUpdatableColumns and cleared by close.
   */
  private transient int[] updatableIndexes = null;
  /**
   * Result-column positions matching updatableIndexes one for one; set only when at least one
   * column was skipped, otherwise null.
   */
  private transient int[] mappedIndexes = null;
  /**
   * Scratch array reused by every mapRowValues call, so a returned array is overwritten by the
   * next call.
   */
  private transient Object[] mappedValues = null;

  /**
   * tableInfo must already be set, because getCharSet reads it to decode the descriptors; both the
   * constructor and readObject set it before calling here.
   */
  private void initColumns(Object[] columns)
  {
    columnValues = columns;
    this.columns = Column.fromObjects(columns,getCharSet());
    columnInfos = ColumnInfo.copyArray(this.columns);
  }

  /**
   * True once updateObject has staged a value for the current row; updateRow and clearUpdateState
   * reset it.
   */
  private transient boolean rowUpdating;
  /**
   * Allocated only for concurrency 1008, so on a read-only result these stay null and the update
   * paths catch NullPointerException to report that the set is not updatable.
   */
  private transient boolean[]     columnDirty = null;
  private transient Object[]     pendingValues = null;
  /**
   * 返回值不为 null.
   * @throws SQLException
   * @return int[]
   */
  private int[] getUpdatableColumns() throws SQLException {
    // Example: four columns where column 0 is auto-valued, column 2 has field index -1, and
    // columns 1 and 3 map to fields 1 and 2 give updatableIndexes {1,2}, mappedIndexes {1,3} and a
    // two-slot mappedValues.
    if(updatableIndexes==null){
      FlagSet array =new FlagSet(columnValues.length),
      array_id=new FlagSet(columnValues.length);
      for(int i=0; i<columnValues.length; i++) {
        if (columns[i].isAutoValue() ||
            columns[i].getFieldIndex() < 0)
          continue;
        array.add(columns[i].getFieldIndex());
        array_id.add(i);
      }
      updatableIndexes=array.toArray();
      // When every column is updatable, mappedValues stays null and mapRowValues hands back the
      // full row itself.
      if(updatableIndexes.length<columnValues.length){
        mappedIndexes = array_id.toArray();
        mappedValues = new Object[updatableIndexes.length];
      }
    }
    return updatableIndexes;
  }
  /**
   * Picks the updatable columns out of a full row in the order of updatableIndexes;
   * getUpdatableColumns must run first, since it sets the mapping arrays.
   */
  private Object[] mapRowValues(Object[] row){
    if(mappedValues==null) return row;
    for (int i=0;i<mappedIndexes.length;i++) {
      mappedValues[i]=row[mappedIndexes[i]];
    }
    return mappedValues;
  }

  protected void setConcurrency(int concurrency){    this.concurrency = concurrency;  }
  /**
   * Defaults to 1007 (read-only); the constructor raises it only for a single key-indexed table.
   */
  private transient int concurrency=1007;
  /**
   * Passed to every CursorUtil fetch and count call; readObject replaces it with a fresh state.
   */
  private transient InterruptState transactionContext;

  /**
   * Null once close has run, which is how getTables, getCursorName and tryCursorName detect a
   * closed result set.
   */
  private transient AbstractMetaData[] tables=null;
    private AbstractMetaData[] getTables() throws SQLException
    {
	if(tables==null) throw DriverRegistry.newSqlException("This current ResultSet is also closed when its refered Statement is closed.", 393216);
	return tables;
    }
    /**
     * Only the first table is ever written to, and only when it is an AbstractKeyIndex.
     */
    private AbstractKeyIndex getUpdatableTable() throws SQLException
    {
	if(tables[0] instanceof AbstractKeyIndex) return (AbstractKeyIndex)tables[0];
	throw DriverRegistry.newSqlException("Table "+tables[0].describe()+" is not updatable",0x24000);
    }
  @Override
  public String getCharSet(){    return tableInfo.charSet;  }
  /**
   * Subquery values released, or kept when keepStatement is set, on close.
   */
  protected SubqueryValue[] statements;
  /**
   * When true, lockRows locks every row and insertRow locks each new row.
   */
  private transient boolean lockRecords;
  /**
   * The rows of the current block; when fetchIndex is negative it holds every row of the result.
   */
  private ColumnNameList rowStore = null;
  private StorageConfig tableInfo;
  /**
   * When true, close leaves tables, subqueries and the cursor source open, so the statement can
   * run again on them.
   */
  protected boolean keepStatement=false;
  /**
   * Private lock owner created by lockRows when no transaction is active; close passes it to the
   * first table's setOwner before the tables are closed.
   */
  private transient Object lockToken;
  private static final long VERSION = 2L;

  /**
   * rowSource must not be null. knownRowCount is set to its size for the first buildResultInfo,
   * then reset to -1 and rebuilt, so later counts come from the cursor. Concurrency is taken from
   * the statement only for exactly one AbstractKeyIndex table; any other shape stays read-only.
   */
  protected CursorResultSet(InterruptState transactionContext,QueryStatement statement, AbstractMetaData[] tables, SubqueryValue[] subqueries,Object[] first, ColumnNameList rowSource, boolean lockRecords, StorageConfig tableInfo) throws SQLException{
    this.rowStore=rowSource;
    this.lockRecords=lockRecords;
    this.tableInfo = tableInfo;
    // All three cursor indexes start at -1, meaning before the first row.
    rowPosition = -1;
    cursorRow = -1;
    savedCursorRow = -1;
    initColumns(first);
    knownRowCount = rowSource.size();
    resultInfo = buildResultInfo();
    this.transactionContext=transactionContext;
    this.statement=statement;
    this.tables=tables;
    this.statements=subqueries;
    if(statement!=null){
      setFetchDirection(statement.getFetchDirection());
      this.setType(statement.getResultSetType());
      if(tables!=null&&tables.length==1&&tables[0] instanceof AbstractKeyIndex){
        concurrency=statement.getResultSetConcurrency();
      }else
        concurrency=1007;
    }
    // Without a statement, concurrency keeps its 1007 default here, so no staging arrays are made.
    // pendingValues gets one slot more than the column count.
    if (getConcurrency()==1008) {
      columnDirty = new boolean[first.length];
      pendingValues = new Object[first.length + 1];
    }
    knownRowCount=-1;
    resultInfo = buildResultInfo();
  }

  /**
   * Returns null unless the set is read-only and small: under 50 rows, or under 200 when the
   * source is an IndexedStatement. For example, 120 rows from a ParamBatch give null, while 120
   * rows from an IndexedStatement give a cached copy.
   */
  public ResultSetImpl toCachedRowSet() throws SQLException  {
    ResultSetImpl result=null;
    if (getConcurrency() == 1007) {
      int rowCount = getRowCount(false);

      // 只有记录数较少时才生成离线结果集
      if (rowCount < 50 ||
          (rowCount < 200 && (cursorSource instanceof IndexedStatement))
          ) {
        result = toCachedResult();
      }
    }
    return result;
  }

  /**
   * Walks the whole cursor from the start, so afterwards the cursor sits after the last row. More
   * than 10000 rows go into a ReferenceList built on tableInfo instead of an in-memory ObjectList.
   */
  public ResultSetImpl toCachedResult() throws SQLException {
    ColumnInfo[] infos=getColumnInfos();

    ColumnNameList rows;
    if(getRowCount(false) < 10000) {
      rows=new ObjectList(200);
    }else{
      rows=new ReferenceList(null,tableInfo,null);
    }
    // On a forward-only set this succeeds only while the cursor is still before the first row.
    beforeFirst();
    while(next())
      rows.add(currentRow);
    ResultSetImpl impl = new ResultSetImpl(infos, rows, tableInfo.charSet);
    impl.setStatement(statement);
    if (warnings != null) impl.setWarnings(warnings);
    return impl;
  }

  /**
   * The lock token is returned before the tables are closed. The finally block marks the set
   * closed and empties the row store even if a release call throws.
   */
  @Override
  public void close() throws SQLException  {
    try{
      if(tables!=null){
        if (lockToken != null) {
          ( (AbstractRecordSet) tables[0]).setOwner(lockToken);
          lockToken = null;
        }
        if(!keepStatement){
          int millis = 0;
          // The close delay comes from the connection config only when a statement is attached;
          // otherwise it is 0.
          if(statement!=null) millis = ((QueryStatement)statement).connection.getConfig().delayedCloseMillis;
          CursorUtil.closeAll(tables, millis);
        }
        tables=null;
      }
      if (statements!=null){
        if(!keepStatement){
          int millis = 0;
          if(statement!=null) millis = ((QueryStatement)statement).connection.getConfig().delayedCloseMillis;
          SubqueryValue.releaseAll(statements, millis);
        }
        statements=null;
      }
      if(cursorSource!=null){
        // A kept statement (prepared) runs again on the same query state and tables.
        if(!keepStatement) cursorSource.release();
        cursorSource=null;
      }
      // Dropping these caches makes getUpdatableColumns and the column lookups unusable after
      // close.
      this.statement=null;
      this.updatableIndexes=null;
      this.columns=null;
      this.columnInfos=null;
    }finally{
      closed=true;
      columnValues=null;
      if(rowStore!=null){
        rowStore.clear();
        rowStore=null;
      }
      warnings=null;
    }
  }

  /**
   * Rewinds, then walks every row, registering each row key either as a deferred entry of the open
   * transaction or through getLobStream on the lock owner. A null from getLobStream means another
   * holder has the row. Any failure closes this result set and rethrows. A final rewind leaves the
   * cursor before the first row.
   */
  protected void lockRows() throws SQLException {
    if (lockRecords) {
      if(lockToken==null && getTransactionOwner() == null){
        // 没有外部所有者时，由本结果集持有锁
        lockToken = new Object();
      }
      AbstractRecordSet table = (AbstractRecordSet) tables[0];
      resetFetchState();
      Object owner=getLockTarget();
      if(owner instanceof Transaction){
        Transaction transaction = (Transaction)owner;
        while (moveCursor(1)) {
          try{
            transaction.addDeferred(table.rowSource,transaction,getRowKey());
          }catch(SQLException e){
            close();
            throw e;
          }
        }
      }else{
        while (moveCursor(1)) {
          try {
            if (table.getLobStream(owner,getRowKey()) == null) {
              throw DriverRegistry.newSqlException(
                  "Failed to lock record " + ArrayUtil.toHexString(getRowKey()) +
                  " because it has been locked by another process", 721152);
            }
          } catch (SQLException e) {
            close();
            throw e;
          }
        }
      }
      resetFetchState();
    }
  }

  /**
   * Uses the single table's alias, falling back to its describe text; closed or multi-table sets
   * throw.
   */
  @Override
  public String getCursorName() throws SQLException  {
    if(tables == null || tables.length!=1) throw DriverRegistry.newSqlException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
    if(tables[0].getAlias()==null) return tables[0].describe();
    return tables[0].getAlias();
  }
  /**
   * Same lookup as getCursorName, but returns null instead of throwing.
   */
  public String tryCursorName() {
    if(tables == null || tables.length!=1) return null;
    if(tables[0].getAlias()==null) return tables[0].describe();
    return tables[0].getAlias();
  }

  //********ResultSet 写操作********
  @Override
  public void insertRow() throws SQLException  {
    // Valid only on the insert row (cursorRow is Integer.MIN_VALUE). The packet from buildPacket
    // is used as the row key for the lock calls and is also stored in the cursor source.
    if(getConcurrency()!=1008) throw DriverRegistry.newSqlException("Can't call ResultSet.insertRow() because it is not updatable.",139264);
    if(cursorRow!=Integer.MIN_VALUE) throw DriverRegistry.newSqlException("ResultSet.insertRow() called when not on the insert row.",139264);
    byte[] buffer = getUpdatableTable().buildPacket(getUpdatableColumns(),
        mapRowValues(pendingValues), null);
    if (lockRecords) {
      Object owner = getLockTarget();
      if(owner instanceof Transaction){
        ((Transaction)owner).addDeferred(((AbstractRecordSet) tables[0]).rowSource,(Transaction)owner,buffer);
      }else{
        ( (AbstractRecordSet)tables[0]).getLobStream(owner,buffer);
      }
    }
    if (cursorSource != null) { //把新增的记录,插入缓存
      CursorUtil.setBytes(this.cursorSource,buffer,tableInfo.cachePages);
    }
  }
  /**
   * checkValue's result is tested only after the row has been removed and the cursor repositioned.
   * When tableInfo is read-only, the row stays and flag bit 1 is set, which rowDeleted reports.
   * Otherwise the row leaves the block, fetchIndex drops by one, and moveCursor(0) reloads the
   * same index: in a block of 5 at cursorRow 2, the former fourth row becomes current. With all
   * rows held, fetchIndex is already -1 and the decrement keeps it negative.
   */
  @Override
  public void deleteRow() throws SQLException  {
    if(getConcurrency()!=1008) throw DriverRegistry.newSqlException("Can't call ResultSet.deleteRow() because it is not updatable.",139264);
    boolean b = getUpdatableTable().checkValue(getRowKey(),true);
    if(tableInfo.readOnly){
      RowFlagHolder h=(RowFlagHolder)currentRow[currentRow.length-1];
      h.flags|=1;
    }else{
      rowStore.remove(cursorRow);
    }
    if (cursorSource != null) {
      CursorUtil.setBatchSize(cursorSource,rowPosition);
    }
    clearWarnings();
    fetchIndex--;
    moveCursor(0);
    if (!b) {
      throw DriverRegistry.newSqlException("Failed to delete a row because it has modified by other transactions.",
                                             139264);
    }
  }
  /**
   * With all rows held, the row is re-read from the table by its key, replaced in rowStore, and
   * staged values are dropped. In block mode the cursor steps to one row before the block start,
   * forcing a refetch, then forward by the same amount. For example, cursorRow 3 at position 10
   * moves to position 6, reads a new block starting there, and returns to block index 4.
   */
  @Override
  public void refreshRow() throws SQLException  {
    if(cursorRow==Integer.MIN_VALUE) throw DriverRegistry.newSqlException("ResultSet.refreshRow() called when on the insert row.",139264);
    if (this.fetchIndex < 0) {
      byte[] buffer=getRowKey();
      if(buffer!=null){
        try{
          currentRow = tables[0].prepareArgs(true,
              columnValues, buffer, tableInfo.cachePages, tableInfo.charSet);
        }catch(NullPointerException e){
          throw DriverRegistry.newSqlException("ResultSet.refreshRow() called but can't find table message." ,139264);
        }
        rowStore.set(cursorRow, currentRow);
      }
    clearUpdateState();
    } else {
      int offset = cursorRow + 1;
      moveCursor(-offset);
      moveCursor(offset);
    }
  }

  /**
   * Prefers this set's private lock token; otherwise the open transaction, or null under
   * autocommit.
   */
  private Object getLockTarget() throws SQLException{
    return lockToken==null? getTransactionOwner():lockToken;
  }

  /** The connection's transaction while it is out of autocommit: locks taken then last until it ends. */
  private Transaction getTransactionOwner() {
    // Requires statement to be a QueryStatement.
    Transaction transaction = ((QueryStatement)statement).connection.transactionState;
    return transaction == null || transaction.autoCommit ? null : transaction;
  }

  /**
   * Does nothing unless a value was staged. The first pass keeps only dirty columns that map to a
   * table field; other dirty columns are dropped, except field index -2, whose value is copied
   * into currentRow and whose boolean later picks getLobStream or updateLob. If every updatable
   * column is dirty, the whole mapped row is sent; otherwise only the dirty fields are. A null key
   * from encodeValue means a conflict, and a changed key is stored in the row and the cursor
   * source. The row is then re-read into the block.
   */
  @Override
  public void updateRow() throws SQLException  {
    if(rowUpdating){
      byte[] buffer = getRowKey();
      int lobCol=-1;
      int fieldCount=0;
      int[] indexes;
      Object[] rowValues;
      try{
        //移出所有 AUTO 字段
        for (int i = 0; i < columnDirty.length; i++) {
          if (columnDirty[i]) {
            if (!columns[i].isAutoValue() &&
                columns[i].getFieldIndex() >= 0) {
              fieldCount++;
            } else {
              if(columns[i].getFieldIndex() == -2){
                lobCol=i;
                currentRow[lobCol]=pendingValues[i];
              }
              columnDirty[i] = false;
            }
          }
        }
        //执行更新操作
        indexes = getUpdatableColumns();
        if(fieldCount==indexes.length){
          //更新所有字段
          for (int i = 0; i < columnDirty.length; i++) {
            if (columnDirty[i]) {
              currentRow[i]=pendingValues[i];
              columnDirty[i] = false;
              pendingValues[i]=null;
            }
          }
          rowValues=mapRowValues(currentRow);
        }else{
          //只更新部分字段
          indexes = new int[fieldCount];
          rowValues = new Object[fieldCount];
          for (int i = 0, j = 0; i < columnDirty.length; i++) {
            if (columnDirty[i]) {
              indexes[j] = columns[i].getFieldIndex();
              columnDirty[i] = false;
              rowValues[j++] = pendingValues[i];
            }
          }
        }
      }catch(NullPointerException e){
        throw DriverRegistry.newSqlException("Can't call ResultSet.updateRow() because it is not updatable.",139264);
      }
      rowUpdating=false;
      if(fieldCount>0){
        AbstractKeyIndex table = getUpdatableTable();
        byte[] newKey = table.encodeValue(buffer,indexes,rowValues,null,null,false);
        if (newKey==null) {
          throw DriverRegistry.newSqlException("Failed to update a row because it has modified by other transactions.",
                                                 139264);
        }
        if(! ArrayUtil.equalBytes(buffer,newKey)){
          //直接修改当前记录
          ((RowFlagHolder) currentRow[currentRow.length - 1]).rowKey = newKey;
          buffer = newKey;
          if (cursorSource != null) {
            CursorUtil.setBinaryAt(cursorSource,rowPosition,newKey);
          }
        }
      }
      if (lobCol >= 0) {
        AbstractRecordSet table = (AbstractRecordSet) tables[0];
        if (TypeConverter.toBooleanValue(currentRow[lobCol],getCharSet())) {
          table.getLobStream(getLockTarget(), buffer);
        }
        else {
          table.updateLob(getLockTarget(), buffer);
        }
      }
      currentRow = tables[0].prepareArgs(true,
                    columnValues, buffer, tableInfo.cachePages, tableInfo.charSet);
      rowStore.set(cursorRow, currentRow);
    }
  }

  /**
   * Not allowed on the insert row; otherwise it discards staged values just as navigation does.
   */
  @Override
  public void cancelRowUpdates() throws SQLException  {
    if(cursorRow==Integer.MIN_VALUE) throw DriverRegistry.newSqlException("ResultSet.cancelRowUpdates() called when on the insert row.",139264);
    clearUpdateState();
  }
  /**
   * Clears every dirty flag and staged value; a non-updatable set reaches the catch through its
   * null arrays.
   */
  private void clearUpdateState() throws SQLException{
    if(rowUpdating){
      rowUpdating=false;
      try{
        for(int i=0;i<columnDirty.length;i++){
          if(columnDirty[i]){
            columnDirty[i]=false;
            pendingValues[i]=null;
          }
        }
      }catch(NullPointerException e){
        throw DriverRegistry.newSqlException("ResultSet is not updatable.",139264);
      }
    }
  }

  /**
   * Block index to return to when leaving the insert row.
   */
  private transient int savedCursorRow=-1;
  /**
   * Staged updates on the current row are discarded before switching. A second call while already
   * on the insert row keeps any staged insert values.
   */
  @Override
  public void moveToInsertRow() throws SQLException  {
    if(getConcurrency()!=1008) throw DriverRegistry.newSqlException("Can't use ResultSet.moveToInsertRow() when it is not updatable.",139264);
    if(cursorRow!=Integer.MIN_VALUE){
      clearWarnings();
      cancelRowUpdates();
      savedCursorRow=cursorRow;
      cursorRow=Integer.MIN_VALUE;
    }
  }
  /**
   * Ignored on read-only sets.
   */
  @Override
  public void moveToCurrentRow() throws SQLException  {
    if(getConcurrency()==1008) restoreCurrentRow();
  }
  /**
   * Reloads the saved row only if its index is inside the current block; otherwise there is no
   * current row. Every navigation method calls this, so updates that were staged but never applied
   * are lost on the next move.
   */
  private void restoreCurrentRow() throws SQLException{
    if(cursorRow==Integer.MIN_VALUE){
      cursorRow=savedCursorRow;
      if(cursorRow>=0 && cursorRow<getKnownRowCount()){
        currentRow = (Object[])rowStore.get(cursorRow);
      }else{
        currentRow=null;
      }
    }
    clearUpdateState();
  }

  //查询定位接口
  @Override
  public boolean isAfterLast() throws SQLException  {
    // With all rows held, the list end is the result end. In block mode the end of the block also
    // needs fetchState past STATE_UNFETCHED, since more rows may still follow.
    if(fetchIndex<0) return cursorRow>=rowStore.size();
    return cursorRow>=rowStore.size() && fetchState!=STATE_UNFETCHED;
  }

  /**
   * -1 means rowStore holds every row and no cursor fetch occurs; 0 or more is the number of rows
   * in the current block.
   */
  private transient int fetchIndex = -1;
  private transient int fetchState = STATE_UNFETCHED;

  /**
   * UNFETCHED means rows may remain beyond the block, FETCHED means the source is exhausted, and
   * FETCHING is set when no room was left under the row limit.
   */
  private static final int STATE_UNFETCHED=0;
  private static final int STATE_FETCHING=1;
  private static final int STATE_FETCHED=2;

  /**
   * -1 while the total is unknown.
   */
  private transient int knownRowCount = -1;
  /**
   * Index inside rowStore: -1 before the first row, Integer.MIN_VALUE on the insert row.
   */
  private transient int cursorRow = -1;

  /**
   * 首记录前。
   * @throws SQLException
   */
  private void resetFetchState() throws SQLException{
    // In block mode the source is rewound: a ParamBatch resets each table with its diagonal entry
    // paramValues[i][i], while an IndexedStatement closes its result writer. The block is emptied
    // and fetchIndex set to 0, so the next moveCursor refetches.
    if(fetchIndex>=0){
      if(cursorSource instanceof ParamBatch){
        ParamBatch d=(ParamBatch)cursorSource;
        d.batchCount=0;
        for(int i=0;i<tables.length;i++){
          CursorUtil.rewindTable(tables[i],d.paramValues[i][i]);
        }
      }else{
        CursorUtil.closeWriter(((IndexedStatement)cursorSource).resultHandle);
      }
      rowStore.clear();
      fetchIndex=0;
    }
    fetchState=STATE_UNFETCHED;
    cursorRow=-1;
    rowPosition=-1;
    currentRow=null;
  }

  /**
   * 末记录后
   * @throws SQLException
   */
  private void moveToEnd() throws SQLException{
    // With a known count, the set rewinds and moves that many rows. A single uncached table that
    // is opened or read-only jumps straight to its end. Otherwise it steps 10000 rows at a time
    // and then forgets the count, or, when a sort order exists, steps one row at a time.
    if(fetchIndex>=0){
      if(cursorSource instanceof ParamBatch){
        ((ParamBatch)cursorSource).batchCount=0;
        if(fetchState==STATE_UNFETCHED)
          if(knownRowCount>=0){
            resetFetchState();
            moveCursor(knownRowCount);
          }else{
            if(tables.length==1&&((ParamBatch)cursorSource).cursor.cacheLevel1[0][0]==null
               && (tables[0].opened || tableInfo.readOnly)
              ) //直接移动到末记录。
              tables[0].afterLast(); //只有单表才这样
            else 
            	if(((ParamBatch)cursorSource).parameters.sortOrder==null)
            	{
		            while(moveCursor(10000)); //以批数据多次转向末记录。
		            knownRowCount=-1;
            	}
            	else while(moveCursor(1)); //逐条移到末记录。
          }
      }else{
          // For an IndexedStatement the result handle is released instead of scanned.
          CursorUtil.release( ( (IndexedStatement) cursorSource).resultHandle);
      }
      rowStore.clear();
      fetchIndex=0;
    }
    fetchState=STATE_FETCHED;
    // In block mode getKnownRowCount is 0 here, so cursorRow becomes 0 over an empty block while
    // rowPosition holds the total count.
    cursorRow=getKnownRowCount();
    rowPosition=getRowCount(true);
    // A count by scan (a filtered table) rewinds the table: put it back after its last row.
    if(fetchIndex>=0 && tables!=null && tables.length==1 && cursorSource instanceof ParamBatch){
      ParamBatch batch=(ParamBatch)cursorSource;
      if(batch.paramValues[0][0]!=null) batch.paramValues[0][0].close();
      else tables[0].afterLast();
    }
    currentRow=null;
  }
  /**
   * At the last row of a block whose source is not exhausted, it probes one row ahead and steps
   * back in finally; the probe may read a new block. For example, at index 99 of a full 100-row
   * block, a failed step forward means this is the last row.
   */
  @Override
  public boolean isLast() throws SQLException  {
    if(cursorRow<0) return false;
    if(fetchIndex<0) return cursorRow==rowStore.size()-1;
    if (cursorRow == rowStore.size() - 1) {
      if (fetchState != STATE_UNFETCHED) return true;
      if (fetchIndex <= cursorRow + 1) {
        try {
          return !moveCursor(1);
        }
        finally {
          moveCursor( -1);
        }
      }
    }
    return false;
  }
  /**
   * Returns at once when already before the first row, even on forward-only sets, which lets
   * toCachedResult and writeObject run on a fresh forward-only result.
   */
  @Override
  public void beforeFirst() throws SQLException  {
    if(cursorRow==-1) return;
    if(resultSetType==1003) throw DriverRegistry.newSqlException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",139264);
    clearWarnings();
    restoreCurrentRow();
    resetFetchState();
  }
  /**
   * Leaves the insert row first, so the saved index does not survive the jump.
   */
  @Override
  public void afterLast() throws SQLException  {
    if(resultSetType==1003) throw DriverRegistry.newSqlException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",139264);
    clearWarnings();
    restoreCurrentRow();
    moveToEnd();
    currentRow = null;
  }
  @Override
  public boolean first() throws SQLException  {
    if(resultSetType==1003) throw DriverRegistry.newSqlException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",139264);
    resetFetchState();
    return moveCursor(1);
  }

  /**
   * Goes past the end, then steps back one row, which reads the final block.
   */
  @Override
  public boolean last() throws SQLException  {
    if(resultSetType==1003) throw DriverRegistry.newSqlException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",139264);
    moveToEnd();
    return moveCursor(-1);
  }
  /**
   * Converts to a 0-based offset; negative rows count from the end, so row -1 of 10 rows gives
   * offset 9. A target that is behind the cursor and closer to the start than to the cursor
   * rewinds first: at position 100, offset 30 rewinds and moves 31, while offset 60 moves back 40.
   * Targets outside the limit land before the first or after the last row and return false.
   */
  @Override
  public boolean absolute(int row) throws SQLException  {
    if(resultSetType==1003) throw DriverRegistry.newSqlException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",139264);
    if(row==0) throw DriverRegistry.newSqlException("Row is 0 in ResultSet.absolute(int row).",139264);
    clearWarnings();
    restoreCurrentRow();
    int offset;
    if(row>0) offset=row-1;
    else offset=getRowCount(true)+row;
    int fetchUpperLimit;
    if(this.fetchIndex>=0){
      fetchUpperLimit=cursorSource.rowLimit;
    }else{
      fetchUpperLimit=rowStore.size();
    }
    if(offset>=0 && offset< fetchUpperLimit){
      // 目标更靠近首记录时从头开始移动
      if(offset<rowPosition && offset<(rowPosition-offset)){
        resetFetchState();
      }
      return moveCursor(offset-rowPosition);
    }else{
      if(offset<0) resetFetchState();
      else moveToEnd();
    }
    return false;
  }
  /**
   * Allowed on forward-only sets, unlike the other moves.
   */
  @Override
  public boolean next() throws SQLException  {
    clearWarnings();
    restoreCurrentRow();
    return moveCursor(1);
  }
  @Override
  public boolean previous() throws SQLException  {
    if(resultSetType==1003) throw DriverRegistry.newSqlException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",139264);
    clearWarnings();
    restoreCurrentRow();
    return moveCursor(-1);
  }
  /**
   * Rejected on the insert row, since there is no position to move from.
   */
  @Override
  public boolean relative(int row) throws SQLException  {
    if(resultSetType==1003) throw DriverRegistry.newSqlException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",139264);
    if(cursorRow==Integer.MIN_VALUE) throw DriverRegistry.newSqlException("Called ResultSet.relative(int row), but there is no current row.",139264);
    clearWarnings();
    restoreCurrentRow();
    return moveCursor(row);
  }

  //列访问接口
  @Override
  public void updateObject(int columnIndex, Object x) throws SQLException  {
    // Converts the 1-based index to 0-based; column 0 becomes -1 and is reported in the message as
    // 0 after the index is restored.
    try{
      columnIndex--;
      columnDirty[columnIndex] = true;
      pendingValues[columnIndex] = x;
      rowUpdating = true;
    }catch(NullPointerException e){
      throw DriverRegistry.newSqlException("ResultSet is not updatable.",139264);
    }catch(ArrayIndexOutOfBoundsException e){
      throw DriverRegistry.newSqlException("An incorrect columnIndex:"+(++columnIndex)+".",217346);
    }
  }

  @Override
  public int getConcurrency(){    return concurrency;  }
  /**
   * The three flags are bits of the RowFlagHolder kept as the row's last element; deleteRow sets
   * bit 1.
   */
  @Override
  public boolean rowUpdated() throws SQLException  {    return hasRowFlag((byte) 2);  }
  @Override
  public boolean rowInserted() throws SQLException  {    return hasRowFlag((byte) 4);  }
  @Override
  public boolean rowDeleted() throws SQLException  {    return hasRowFlag((byte) 1);  }
  /**
   * A row whose last element is not a RowFlagHolder reports no flags.
   */
  private boolean hasRowFlag(byte flag){
    try{
      return RowFlagHolder.hasFlag((RowFlagHolder)currentRow[currentRow.length-1],flag);
    }catch(ClassCastException e){
      return false;
    }
  }
  /*序列化接口*/
  private void writeObject(ObjectOutputStream out) throws IOException {
    // A type of 1005 is written as 1004. The stream holds the charset, cache pages, column count
    // and column objects, then each row as its length followed by its values, ending with -1.
    // Walking the rows leaves the cursor after the last row.
    try{
      switch(getType()){
        case 1005:out.writeInt(1004);break;
        default:out.writeInt(getType());break;
      }
      out.writeObject(tableInfo.charSet);
      out.writeInt(tableInfo.cachePages);
      out.writeInt(columnValues.length);
      for(int i=0;i<columnValues.length;i++){
        out.writeObject(columnValues[i]);
      }
      beforeFirst();
      while(next()){
        out.writeInt(currentRow.length);
        for(int i=0;i<currentRow.length;i++){
          out.writeObject(currentRow[i]);
        }
      }
      out.writeInt(-1);
    }catch(SQLException ex){
      throw new IOException(ex.getMessage());
    }
  }

  /**
   * The stored type is read and then overridden with 1004. Transient fields get default values on
   * deserialization, not their declared initializers, so concurrency, fetchIndex and the cursor
   * indexes are set explicitly. Tables, statement and cursorSource stay null, and fetchIndex -1
   * keeps every row in rowStore.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    setType(in.readInt());
    setType(1004);
    try {
      tableInfo = new StorageConfig(0, null, null, null);
    }catch (SQLException ex) {}
    tableInfo.charSet = (String) in.readObject();
    tableInfo.cachePages = in.readInt();
    int count=in.readInt();
    Object[] columns=new Object[count];
    for(int i=0;i<count;i++) columns[i]=in.readObject();
    initColumns(columns);
    rowStore = new ObjectList( 500);
    while((count=in.readInt())>=0){
      Object[] buffer = new Object[count];
      for(int i=0;i<count;i++) buffer[i]=in.readObject();
      rowStore.add(buffer);
    }
    concurrency = 1007;
    fetchDirection = 1000;
    initFetchSize(0);
    fetchIndex = -1;
    rowPosition = -1;
    cursorRow = -1;
    savedCursorRow=-1;
    knownRowCount = rowStore.size();
    transactionContext = new InterruptState("");
  }

  /**
   * Only a ParamBatch source passes its cursor, all tables and the given table to
   * markMatchingColumn; other sources are left as they are.
   */
  protected void addUpdateTable(AbstractKeyIndex table)
      throws SQLException {
    if (cursorSource instanceof ParamBatch) {
      CursorUtil.markMatchingColumn(null,
          ( (ParamBatch) cursorSource).cursor,
          tables, table);
    }
  }

  /**
   * Rows available for indexing: the whole list, or the size of the current block.
   */
  private int getKnownRowCount(){    return fetchIndex<0? rowStore.size():fetchIndex;  }

  /**
   * Counts through CursorUtil and clamps to rowLimit. The count is cached only when fetchAll is
   * set and the set is not updatable, so counts after insertRow or deleteRow are recomputed.
   */
  @Override
  public int getRowCount(boolean fetchAll) throws SQLException{
    if(fetchIndex<0) return rowStore.size(); //全部获取了
    if (knownRowCount>=0) return knownRowCount;
    int count = CursorUtil.countRows(fetchAll, tables,
                             columnValues, transactionContext, cursorSource,
                             tableInfo);
    if (count > cursorSource.rowLimit) {
      count = cursorSource.rowLimit;
    }
    if(fetchAll && getConcurrency()!=1008){
      knownRowCount=count;
    }
    return count;
  }
  /**
   * The fetch size is clamped to rowLimit, so a fetch size of 500 with a limit of 100 gives 100. A
   * fetched flag selects block mode (fetchIndex 0, refill on the first move); otherwise fetchIndex
   * -1 serves rows from rowStore only.
   */
  protected void attachCursor(CursorSource cursor, boolean fetched) throws SQLException{
    if (cursor != null){
      cursorSource=cursor;
      initFetchSize( (cursor.fetchSize>cursor.rowLimit)?cursor.rowLimit:cursor.fetchSize);
    }
    cursorRow = -1;
    savedCursorRow = -1;
    fetchIndex = (fetched) ? 0 : -1;
  }

  /**
   * Positions the source before the first fetch. A percent below 100 lowers rowLimit to
   * count*percent/100, so 400 rows at 25 percent give a limit of 100. For a ParamBatch the table
   * at batchCount is then rewound, because counting has moved it.
   */
  protected void prefetch() throws SQLException{
    int skiprows=0;
    CursorSource source=cursorSource;
    if (source != null) {
      if (source instanceof ParamBatch) {
        ParamBatch param=(ParamBatch)source;
        if(param.lobs!=null)
          for(int i=0;i<param.lobs.length;i++)
            param.lobs[i].reset();
        param.batchCount = skiprows;
        CursorUtil.fillFromRow(param.paramValues,
                                skiprows, param.cursor, tables,
                                transactionContext, 1003,
                                param.rowLimit, tableInfo);
        // 按百分比限制最大记录数
        if(cursorSource.percent<100){
          int newRows= CursorUtil.countRows(true, tables, columnValues, transactionContext,cursorSource,tableInfo)* cursorSource.percent/100;
          if(newRows<cursorSource.rowLimit) cursorSource.rowLimit=newRows;
        }
        CursorUtil.rewindTable(tables[param.batchCount],
                                param.paramValues[param.batchCount][
                                param.batchCount]);
      } else {
        IndexedStatement param=(IndexedStatement)source;
        if(param.lobStream!=null){
          if (param.resultSet!= null) {
            param.resultSet.reset();
          }
          CursorUtil.refreshResult(param,
                                   param.lobStream.cursor, tables,
                                   param.lobStream.owner, param.resultSet,
                                   transactionContext, param.rowLimit, tableInfo);
        }
        if(cursorSource.percent<100){
          int newRows= CursorUtil.countRows(true, tables, columnValues, transactionContext,cursorSource,tableInfo)* cursorSource.percent/100;
          if(newRows<cursorSource.rowLimit) cursorSource.rowLimit=newRows;
        }
        CursorUtil.closeWriter(param.resultHandle);
      }
    }
  }

  /**
   * Null with all rows in memory and after close or releaseResources.
   */
  private transient CursorSource cursorSource=null;
  /*
   * 移动定位游标并读记录数据；如果记录已经存在，只移动游标而不读数据。
   */
  private synchronized boolean moveCursor(int delta) throws SQLException{
    // Both counters move by delta first. In block mode a target outside the block triggers a
    // refetch, where offset is how far the source must skip from its read point just past the
    // block. For example, with 50 rows at positions 100-149, moving to 160 gives cursorRow 60 and
    // offset 10; moving to 98 gives cursorRow -2 and offset -52. Once the source is exhausted,
    // backward offsets subtract one more.
    ensureOpen();
    rowPosition+=delta;
    cursorRow+=delta;
    if(fetchIndex<0){
      if(rowPosition<0 || rowPosition>=rowStore.size()){
        if(rowPosition<0) resetFetchState();
        else moveToEnd();
        return false;
      }
    }else{
      if(rowPosition<0){
        resetFetchState();
        return false;
      }else{
        if(cursorRow<0 || cursorRow>=getKnownRowCount()){
          int offset;
          if(cursorRow<0){
            if(fetchState==STATE_FETCHED) offset=cursorRow-fetchIndex-1;
            else offset=cursorRow-fetchIndex;
          }else{
            offset=cursorRow-fetchIndex;
          }
          int oldIndex=fetchIndex;
          rowStore.clear();
          fetchIndex=0;

          int max=getFetchSize();
          // A fetch size of 0 gives no hint: the block then reaches up to the row limit.
          if(max<=0) max=cursorSource.rowLimit;
          // The block never passes rowLimit: a limit of 1000 at position 980 with fetch size 50
          // gives 20.
          max=(max>cursorSource.rowLimit-rowPosition)?cursorSource.rowLimit-rowPosition:max;
          if(tables == null)
            max=Integer.MAX_VALUE;
          else if(offset>max ||offset+max<0){
            max=1; //非顺序扫描，使用最小读取策略。
          }
          // cursorRow 0 here means the first move over an empty block, as after resetFetchState,
          // so the source's start offset is added.
          if(cursorRow==0) offset+=cursorSource.startOffset;
          if(cursorSource instanceof ParamBatch){
            ParamBatch source=(ParamBatch)cursorSource;
            if(offset!=0){
              if(tables.length==1 && (source.cursor.cacheLevel1[0][0]==null)
        	  && (tables[0].opened ||  tableInfo.readOnly) 
               ){
                CursorUtil.canFetch(tables[0],source.paramValues[0][0],offset);
              }else{
               CursorUtil.fetchNestedRows(offset, tables,
                                        columnValues, transactionContext, source,
                                        cursorSource.rowLimit, tableInfo);
              }
            }
            boolean isFirstBlock=(source.lobs!=null) && cursorSource.cursorFilter==null && rowPosition==0;
            CursorUtil.fillRows(tables,columnValues,rowStore, transactionContext,source,max,isFirstBlock,tableInfo);
          }else{
            IndexedStatement source=(IndexedStatement)cursorSource;
            if(offset!=0){
              CursorUtil.fetchRows(offset, tables,
                               columnValues, source, tableInfo);
            }
            boolean isFirstBlock=(source.resultSet!=null) && cursorSource.cursorFilter==null && rowPosition==0;
            CursorUtil.fillSimpleRows(tables,columnValues,rowStore, transactionContext,source,max,isFirstBlock,tableInfo);
          }
          fetchIndex=rowStore.size();
          // A short block means the source is exhausted. A single-step move derives the total as
          // rowPosition plus the rows read, so 15 of 20 rows read at position 980 give 995. A
          // forward move from the end state (FETCHED, empty block) is undone so the position stays
          // at the end.
          if(fetchIndex<max){
            if(fetchState==STATE_FETCHED&&oldIndex==0&&delta>0){
              rowPosition-=delta;
            }
            knownRowCount=(delta<=1)? rowPosition+fetchIndex:getRowCount(true);
            fetchState=STATE_FETCHED;
          }else if(max==0){//最大量为0,知道全部记录数,才能移动到记录后.
            knownRowCount=rowPosition;
            fetchState=STATE_FETCHING;
          }else{
            fetchState=STATE_UNFETCHED;
          }

          // Nothing read: moving back lands before the first row, moving forward stays after the
          // last row at knownRowCount.
          if(fetchIndex<1){
            if(delta<0){
              cursorRow=-1;
              rowPosition=-1;
            }else{
              cursorRow=0;
              rowPosition=knownRowCount;
            }
            currentRow=null;
            return false;
          }
          if(tables.length==1 && tables[0] instanceof AbstractRecordSet){
            //修改 warnings 将向上传递
            AbstractRowBuffer rtx = ((AbstractRecordSet)tables[0]).getResultContext();
            // Warnings go to the statement unless there is none or the code is 786694, in which
            // case they stay on this result set; clearing them afterwards stops them from being
            // reported twice.
            if(rtx.getWarnings()!=null){
              SQLWarning w=rtx.getWarnings();
              if(statement!=null && w.getErrorCode()!=786694){
                ((QueryStatement)statement).addWarning(w);
              }else{
                addWarning(w);
              }
              rtx.clearWarnings();
            }
          }
          // The new block begins at the target row.
          cursorRow=0;
        }
      }
    }
    currentRow = (Object[])rowStore.get(cursorRow);
    return true;
  }

  /**
   * The key lives in the RowFlagHolder that ends each row; if that element is not a holder, the
   * key is null. Having no current row gives a message that depends on whether the cursor is on
   * the insert row.
   */
  private byte[] getRowKey() throws SQLException{
    try{
      return ((RowFlagHolder)currentRow[currentRow.length-1]).rowKey;
    }catch(NullPointerException e){
      if(cursorRow==Integer.MIN_VALUE) throw DriverRegistry.newSqlException("ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.",139264);
      throw DriverRegistry.newSqlException("Please move the cursor to a data row first.",139264);
    }catch(ClassCastException e){
      return null;
    }
  }

  /**
   * Stages only the columns flagged in above, using 1-based indexes; updateRow still runs when
   * data is null, applying any values staged earlier.
   */
  @Override
  public void updateValues(boolean[] above, Object[] data) throws SQLException {
    if(data!=null)
	    for(int i=0;i<above.length;i++)
	      if(above[i])
		        updateObject(i+1,data[i]);
    updateRow();
  }

  /**
   * Stages every column, so data must have at least as many entries as there are columns.
   */
  @Override
  public void insertValues(Object[] data) throws SQLException {
    moveToInsertRow();
    if(data!=null)
	    for(int i=0;i<columnDirty.length;i++)
	        updateObject(i+1,data[i]);
    insertRow();
  }
  /**
   * Drops the source references without closing them and switches to serving rows from rowStore
   * alone.
   */
  protected void releaseResources(){
    tables=null;
    statements=null;
    cursorSource=null;
    fetchIndex=-1;
  }
}
