/*
 * Builds a tree of name maps from column paths, one node per path step, so a path can be resolved
 * name by name. Each node has an element map and an attribute map. Their values are either a
 * column index, where a path ends, or the child node for the next step. When a path passes through
 * a name that already ends a shorter column, that column's index moves into the new child's level.
 * getNames lists a node's keys, with attributes prefixed by "@", and caches the list until an
 * insert changes the node.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.CacheMap;
import com.valsalia.global.TypeConverter;

/**
 * Trie of column paths with one node per level.
 * Maps element and attribute names to column indexes or to child nodes.
 */
class PathTrie {
  private PathTrie(int level, boolean caseSensitive) {
    this.level=level;
    this.elements=new CacheMap(level>=0 ? 32 : 16, caseSensitive);
    this.attributes=new CacheMap(level>=0 ? 32 : 16, caseSensitive);
  }

  /**
   * Builds trie tree from cluster of column names.
   */
  protected static PathTrie build(Column[] columns, boolean caseSensitive) {
    // The root ends no column, so its level is -1.
    PathTrie root=new PathTrie(-1, caseSensitive);
    for (int i=0; i<columns.length; i++) {
      insert(root, columns[i], i, 0, caseSensitive);
    }
    return root;
  }

  /**
   * Inserts single path.
   */
  protected static void insert(PathTrie into, Column column, int columnIndex, int level, boolean caseSensitive) {
    // At the last step the column index is stored. An attribute name loses its first character, so
    // a path ["order","item","@id"] stores "id" at depth 2.
    if (level==column.getDepth()-1) {
      String matchingName=column.getName(level);
      if (column.isAttribute()) {
        into.attributes.put(matchingName.substring(1), TypeConverter.boxInt(columnIndex));
      }
      else {
        into.elements.put(matchingName, TypeConverter.boxInt(columnIndex));
      }
      // Any change to this node's maps clears the cached name list so that getNames rebuilds it.
      into.cachedNames=null;
    }
    else {
      PathTrie next;
      Object obj=into.elements.get(column.getName(level));
      // An index already under this name becomes a child node that keeps it as its level. For
      // example, column "a" (index 0) followed by "a/b" (index 1) leaves a node at "a" with level
      // 0 mapping "b" to 1.
      if (obj instanceof Integer) {
        next=new PathTrie(((Integer)obj).intValue(), caseSensitive);
        into.elements.put(column.getName(level), next);
        into.cachedNames=null;
      }
      else if (obj==null) {
        next=new PathTrie(-1, caseSensitive);
        into.elements.put(column.getName(level), next);
        into.cachedNames=null;
      }
      else {
        next=(PathTrie)obj;
      }
      insert(next, column, columnIndex, level+1, caseSensitive);
    }
  }

  /**
   * Returns all element and attribute names.
   */
  protected String[] getNames() {
    if (cachedNames==null) {
      Object[] elementNames=elements.keys();
      Object[] attrNames=attributes.keys();
      cachedNames=new String[elementNames.length+attrNames.length];
      System.arraycopy(elementNames, 0, cachedNames, 0, elementNames.length);
      for (int i=0; i<attrNames.length; i++) {
        // Attribute keys are stored without their marker, so "@" is added back here. Element names
        // come first, then attributes.
        cachedNames[elementNames.length+i]="@"+attrNames[i];
      }
    }
    return cachedNames;
  }

  protected int level;
  protected CacheMap elements;
  protected CacheMap attributes;
  private String[] cachedNames;
}
