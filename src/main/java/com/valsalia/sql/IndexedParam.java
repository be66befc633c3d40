/*
 * A column that also carries its index within a buffer row. readCell uses that index to address
 * the per-row values and nulls arrays.
 */
package com.valsalia.sql;

import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnMeta;

public class IndexedParam extends Column
{
  transient int columnIndex;

  public IndexedParam(ColumnValueSource source, int columnIndex, QualifiedName name, int type, String label, ColumnMeta meta, String alias)
  {
    super(source, name, type, label, meta, alias);

    this.columnIndex = columnIndex;
  }

  @Override
  public void copyFrom(ColumnMeta meta)
  {
    super.copyFrom(meta);
    // The index is copied only from another IndexedParam. Other metadata leaves the current index
    // in place.
    if ((meta instanceof IndexedParam))
      this.columnIndex = ((IndexedParam)meta).columnIndex;
  }
}
