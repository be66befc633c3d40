/*
 * Keeps an ordered array of columns together with two lookups that must stay in step with it: a
 * name-to-position map (columnIndex) and a trie (hashIndex) built from the same columns. The
 * constructor fills both, addColumn updates both in place for the appended column, and
 * renameColumns and removeColumns rewrite the array and then rebuild the trie from scratch.
 * indexOf resolves a dotted name to a position and retries a plain single-segment name as an
 * attribute name.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.DottedName;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public class ColumnList {
  public String name;
  public Column[] columns;
  public ChangeTracker columnIndex;
  protected PathTrie hashIndex;
  public boolean ignoreCase;

  protected ColumnList(String tableName, ObjectList c, boolean ignoreCase) {
    name = tableName;
    columns = new Column[c.size()];
    c.copyInto(columns);
    columnIndex = new ChangeTracker(32, ignoreCase);
    for (int i = 0; i < columns.length; i++) {
      columnIndex.put(columns[i].getName(), i);
    }
    hashIndex = PathTrie.build(columns, ignoreCase);
    this.ignoreCase = ignoreCase;
  }

  public int indexOf(DottedName cn) {
    int idx = columnIndex.find(cn);
    if (idx >= 0) {
      return idx;
    }
    // match to attribute
    if (cn.size() == 1) {
      if (cn.getName().length() > 0 &&
          cn.getName().charAt(0) != '@') {
        idx = columnIndex.find("@" + cn);
        if (idx >= 0) {
          return idx;
        }
      }
    }
    // Integer.MIN_VALUE marks "not found", so any test for a negative result treats it as a miss.
    return Integer.MIN_VALUE;
  }

  /**
   * True when cn1's name is a whole-segment path prefix of cn2's name, or when both are the same
   * object; a longer cn1 can never be a prefix.
   */
  private static boolean isPrefixMatch(Column cn1, Column cn2, boolean ignoreCase) {
    if (cn1 == cn2) {
      return true;
    }
    if (cn1.length() > cn2.length()) {
      return false;
    }
    if (ignoreCase) {
      return cn2.getName().toLowerCase().startsWith(cn1.getName().toLowerCase())
          && isPathBoundary(cn1, cn2);
    }
    else {
      return cn2.getName().startsWith(cn1.getName()) && isPathBoundary(cn1, cn2);
    }
  }

  private static boolean isPathBoundary(Column cn1, Column cn2) {
    String n1 = cn1.getName();
    String n2 = cn2.getName();
    // A prefix counts only at a segment edge: "a.b" is a prefix of "a.b.c" (next char '.') but not
    // of "a.bc" (next char 'c').
    return n2.length() == n1.length()
        || (n2.length() > n1.length() && n2.charAt(n1.length()) == '.');
  }

  public Column addColumn(String name) throws SQLException {
    // The old length is the position the appended column will occupy.
    int index = columns.length;
    Column cn = new Column(name);
    columns = (Column[]) ArrayUtil.appendObject(columns, cn);
    columnIndex.put(cn.getName(), index);
    PathTrie.insert(hashIndex, cn, index, 0, ignoreCase);
    return cn;
  }

  public void renameColumns(int[] indexes, String[] names) throws SQLException {
    for (int i = 0; i < indexes.length; i++) {
      int idx = indexes[i];
      Column origin = columns[idx];
      columnIndex.remove(origin.getName());
      Column cn = new Column(names[i]);
      columns[idx] = cn;
      columnIndex.put(cn.getName(), idx);
    }
    // Renaming changes the keys the trie was built from, so it is rebuilt over the whole array.
    hashIndex = PathTrie.build(columns, ignoreCase);
  }

  public void removeColumns(boolean[] removed) {
    ObjectList lst = new ObjectList();
    // Positions shift after removal, so the map is cleared and refilled with each survivor's new
    // position.
    columnIndex.clear();
    for (int i = 0; i < columns.length; i++) {
      // removed is indexed by column position and must be at least as long as columns.
      boolean ok = removed[i];
      if (ok) {
        continue;
      }
      // a column under a removed column's path is removed too
      for (int j = 0; j < removed.length && !ok; j++) {
        if (removed[j]) {
          ok = isPrefixMatch(columns[j], columns[i], ignoreCase);
        }
      }
      if (!ok) {
        lst.add(columns[i]);
        // Survivors are renumbered compactly: removing index 1 of [a, b, c] leaves c at position
        // 1.
        columnIndex.put(columns[i].getName(), lst.size() - 1);
      }
    }
    columns = new Column[lst.size()];
    lst.copyInto(columns);
    hashIndex = PathTrie.build(columns, ignoreCase);
  }
}
