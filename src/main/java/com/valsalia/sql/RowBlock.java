/*
 * Records a pending change to one block of a cached table. It carries the bytes before and after
 * the change and the lock resource that guards the block. revert, apply and release each go
 * through the table cursor's handle. release frees the lock once and clears the resource, so later
 * calls do nothing.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.Resource;
import java.sql.SQLException;

/**
 * Pending change to one row of a CachedTableCursor, carrying its before and after bytes.
 */
public class RowBlock extends RawRecord
{
  /**
   * Identifies the block whose lock release passes back to the handle.
   */
  public int caseIndex;
  public CachedTableCursor table;

  public RowBlock(CachedTableCursor table, Resource resource, int position, int caseIndex, byte[] oldData, byte[] newData, int mode, int baseCode, String description)
  {
    this.table = table;
    this.resource = resource;
    this.kind = position;
    this.caseIndex = caseIndex;
    this.oldData = oldData;
    this.newData = newData;
    this.mode = mode;
    // Codes stored here are offset by 2000 from the base code.
    this.code = (baseCode + 2000);
    this.description = description;
  }

  @Override
  public void revert(boolean flag)
    throws SQLException
  {
    // Gives the whole record, with both byte images, to the handle together with the caller's
    // flag.
    this.table.getHandle().applyChanges(this, flag);
  }

  @Override
  public void apply()
    throws SQLException
  {
    // Passes the record to the handle's flushDatabase.
    this.table.getHandle().flushDatabase(this);
  }

  @Override
  public void release()
    throws SQLException
  {
    // Clearing the resource makes release run its unlock only once.
    if (this.resource != null) {
      this.table.getHandle().releaseBlock(this.caseIndex, this.resource);
      this.resource = null;
    }
  }
}
