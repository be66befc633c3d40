/*
 * Records one pending change to large-object data together with the lock resource that guards it.
 * revert and apply pass the record to the owner's LOB store. release frees the lock and clears the
 * resource, so it acts at most once.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.Resource;
import com.valsalia.global.ArrayUtil;
import java.sql.SQLException;

public class LobRow extends BufferedRow
{
  public byte[] data;
  public BlobStatement owner;

  public LobRow(BlobStatement owner, Resource resource, int position, byte[] data, Object lengthsArray, Object dataArray, int mode, int baseCode, String description)
  {
    this.owner = owner;
    this.resource = resource;
    this.kind = position;
    // The key bytes are copied, so later changes to the caller's array do not affect this record.
    this.data = ArrayUtil.copyOf(data);
    this.lengthsArray = lengthsArray;
    this.dataArray = dataArray;
    this.mode = mode;
    // Codes stored here are offset by 2000 from the base code.
    this.code = (baseCode + 2000);
    this.description = description;
  }

  @Override
  public void revert(boolean flag) throws SQLException {
    this.owner.getLobStore().applyChangesWithFlag(this, flag);
  }

  @Override
  public void apply() throws SQLException {
    this.owner.getLobStore().applyChanges(this);
  }

  @Override
  public void release() throws SQLException {
    // Clearing the resource after freeing it makes a second call do nothing.
    if (this.resource != null) {
      this.owner.getLobStore().releaseLock(this.data, this.resource);
      this.resource = null;
    }
  }
}
