/*
 * Holds the shared state of one parsed statement: its commands, one lazily built plan per command,
 * named parameter slots, and holders for prepared calls. getResultSet builds and caches each
 * command's plan. getParamInfo and findParamIndex map parameter names to one-based positions.
 * close releases everything once and keeps only a weak reference to the connection. A version
 * counter decides, through the PositionSeekable methods, when seek closes the state.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ParamSlot;
import com.valsalia.global.CacheMap;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.PositionSeekable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

class StatementState
  implements PositionSeekable
{
  private transient WeakReference connectionRef;
  protected com.valsalia.concurrent.StorageConfig lockManager;
  protected StatementList parsedStatement;
  protected BaseNode[] resultSets;
  /**
   * One command per parsed statement. getResultSet and close rely on this array and on resultSets
   * having the same length.
   */
  protected SqlCommand[] columns;
  protected transient boolean keyFlag = false;
  /** How the statement reads (8 and 2 refuse some lock functions), keepOpen keeps cursors over commits, cacheHint is handed to the tables' plans. */
  protected transient int queryMode;
  protected transient boolean keepOpen;
  protected transient boolean cacheHint;

  protected com.valsalia.aggregate.RowBuffer cursorBuffer;

  /**
   * Maps each CallStatement to its PreparedCallHolder. findParamIndex searches it for names this
   * statement does not define.
   */
  protected CacheMap paramTable;

  /**
   * Maps parameter names to their slots. It is created on first use.
   */
  private CacheMap nameIndex;
  private String name;
  private int version;
  protected transient BaseConnection connection;

  protected String getName()
  {
    return this.name;
  }

  protected String getColumnName(int index)
  {
    // Out-of-range indexes fall back to the statement's own name.
    if ((this.columns != null) && (index < this.columns.length)) return this.columns[index].name;
    return this.name;
  }

  protected StatementState(BaseConnection connection, StatementList statement, String name) throws SQLException
  {
    this.connection = connection;
    this.lockManager = connection.getConfig();
    this.parsedStatement = statement;
    this.name = name;
    this.columns = new SqlCommand[statement.statements.size()];
    statement.statements.copyInto(this.columns);
    this.resultSets = new BaseNode[this.columns.length];
    // On a read-only connection, any command other than type 63 makes construction fail.
    if (connection.isReadOnly())
      for (int i = 0; i < this.columns.length; i++)
        if (this.columns[i].type != 63)
          throw DriverRegistry.newSqlException("Error: The database is in read-only mode so that you can only use SELECT sql command, ohterwise please use Connection.setReadOnly(false) first.", 147456);
  }

  @Override
  protected void finalize()
  {
    close(-1);
  }

  protected final synchronized BaseNode getResultSet(int index, QueryStatement statement)
    throws SQLException
  {
    // A plan is built once per command index and then reused. A command type the switch does not
    // handle leaves the entry null, so null is returned and the build is tried again on the next
    // call.
    if (this.resultSets[index] == null) {
      QueryState query;
      // Types 63, 64 and 3 need StatementData, which the buildPlan calls below cast to. Every
      // other type gets a plain QueryState.
      switch (this.columns[index].type) {
      case 63:
      case 64:
      case 3:
        query = new StatementData(this);
        break;
      default:
        query = new QueryState(this);
      }

      try
      {
        switch (this.columns[index].type) {
        case 62:
          this.resultSets[index] = CursorUtil.prepareInsert(this.keyFlag, (InsertNode)this.columns[index], query, statement.getFetchSize(), this.lockManager);

          break;
        case 66:
          this.resultSets[index] = CursorUtil.prepareSelect((SelectDescriptor)this.columns[index], query, statement.getFetchSize(), this.lockManager);

          break;
        case 65:
          this.resultSets[index] = CursorUtil.fetchRows((UpdateRowsDescriptor)this.columns[index], query, statement.getFetchSize(), this.lockManager);

          break;
        case 3:
          // Concurrency 1008 is CONCUR_UPDATABLE, so the flag passed is true for read-only result
          // sets.
          // a view may take parameters (a stored procedure): its markers are bound, not evaluated
          if (this.cursorBuffer == null) {
            this.cursorBuffer = new com.valsalia.aggregate.RowBuffer();
          }
          this.resultSets[index] = CursorUtil.buildPlan(0, null, (SelectQuery) ((CreateTableInfo)this.columns[index]).extra, (StatementData)query, statement.getFetchSize(), statement.getResultSetConcurrency() != 1008, this.lockManager);

          break;
        case 63:
        case 64:
          this.resultSets[index] = CursorUtil.buildPlan(0, null, (SelectQuery)this.columns[index], (StatementData)query, statement.getFetchSize(), statement.getResultSetConcurrency() != 1008, this.lockManager);
        }

      }
      catch (SQLException e)
      {
        // A failed build releases the query state before rethrowing, so it is not left half set
        // up.
        query.release(-1);
        throw e;
      }

    }

    return this.resultSets[index];
  }

  protected void close(int mode)
  {
    // The null columns marker makes close act only once. Later calls, including the one from
    // finalize, do nothing.
    if (this.columns != null) {
      this.columns = null;
      if (this.resultSets != null) {
        for (int i = 0; i < this.resultSets.length; i++)
          if (this.resultSets[i] != null) {
            this.resultSets[i].release(mode);
            this.resultSets[i] = null;
          }

        this.resultSets = null;
      }

      if (this.cursorBuffer != null) {
        this.cursorBuffer.clear();
        this.cursorBuffer = null;
      }

      if (this.paramTable != null) {
        // The holders are taken out and the table is cleared before any holder is closed.
        CacheMap table = this.paramTable;
        Object[] holders = table.values();
        table.clear();
        this.paramTable = null;
        for (int j = 0; j < holders.length; j++) {
          ((PreparedCallHolder)holders[j]).close();
        }
      }

      if (this.nameIndex != null) {
        this.nameIndex.clear();
        this.nameIndex = null;
      }

      // The connection is kept only weakly, so isWritable can still check it after close without
      // keeping it alive.
      this.connectionRef = new WeakReference(this.connection);
      this.connection = null;
    }
  }

  protected int findParamIndex(String paramName) throws SQLException {
    ParamSlot slot;
    if (this.nameIndex != null) {
      slot = (ParamSlot)this.nameIndex.get(paramName);
      if (slot != null) {
        // Slot indexes start at 0, so the returned position starts at 1.
        return slot.getIndex() + 1;
      }
    }
    // parameters of prepared calls are numbered after the call's first argument
    Object[] calls = this.paramTable == null ? new Object[0] : this.paramTable.keys();
    for (int i = 0; i < calls.length; i++) {
      // A call's parameters are numbered after its first argument's column index. For example,
      // offset 2 and slot index 0 give position 3.
      int offset = ((CallStatement)calls[i]).arguments[0].getColumnIndex();
      PreparedCallHolder holder = (PreparedCallHolder)this.paramTable.get(calls[i]);
      if (holder.statement.sharedStatement.nameIndex != null) {
        slot = 
          (ParamSlot)holder.statement.sharedStatement.nameIndex.get(paramName);
        if (slot != null) {
          return offset + slot.getIndex() + 1;
        }
      }
    }
    // A name found in neither this statement nor any prepared call raises an SQLException with
    // code 139299.
    throw DriverRegistry.newSqlException("An invalid parameter name " + paramName, 139299);
  }

  protected ParamSlot getParamInfo(DottedName paramName)
  {
    if (this.nameIndex == null) {
      this.nameIndex = new CacheMap(100, true);
    }
    ParamSlot slot = (ParamSlot)this.nameIndex.get(paramName);
    if (slot == null) {
      // A new name takes the next number from the parsed statement's shared counter. For example,
      // with count 3 the slot gets index 3 and count becomes 4. Asking again for the same name
      // returns that same slot.
      slot = new ParamSlot(this.parsedStatement.count++);
      slot.setName(paramName);
      this.nameIndex.put(paramName, slot);
    }
    return slot;
  }

  /**
   * The names of the first count parameters, by position; a '?' parameter has none (null).
   */
  protected String[] getParamNames(int count)
  {
    String[] names = new String[count];
    if (this.nameIndex != null) {
      Object[] slots = this.nameIndex.values();
      for (int i = 0; i < slots.length; i++) {
        ParamSlot slot = (ParamSlot)slots[i];
        // Slots numbered at or beyond count are left out.
        if (slot.getIndex() < count && slot.getName() != null)
          names[slot.getIndex()] = slot.getName().toString();
      }
    }
    return names;
  }

  protected synchronized int getVersion() {
    return this.version;
  }

  protected synchronized void incrementVersion() {
    this.version += 1;
  }

  @Override
  public synchronized boolean isReadable(int expectedVersion) {
    // Returns true when the version has moved on from the expected one.
    return this.version != expectedVersion;
  }

  @Override
  public boolean isWritable(int expectedVersion) {
    // The answer is whether the connection is closed. It is false when no connection can be
    // reached or when the check throws.
    BaseConnection current = this.connection;
    if ((current == null) && (this.connectionRef != null)) {
      current = (BaseConnection)this.connectionRef.get();
    }
    if (current != null)
      try {
        return current.isClosed();
      } catch (SQLException e) {
        return false;
      }
    return false;
  }

  @Override
  public synchronized void seek(int expectedVersion) {
    // The state is closed when the version still equals the expected one.
    if (!isReadable(expectedVersion))
      close(-1);
  }

  /** A named variable of the statement, as the parameter marker of its slot. */
  protected com.valsalia.aggregate.ColumnValue resolveVariable(DottedName paramName) {
    return new com.valsalia.aggregate.ColumnValue(getParamInfo(paramName).getIndex());
  }
}
