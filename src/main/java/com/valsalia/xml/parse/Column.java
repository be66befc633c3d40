package com.valsalia.xml.parse;

/**
 * A column of an XML table: the path of element names below a row element, ending in an element
 * or an attribute ("@name") name, written with '.' between the parts. values holds the parts as
 * the tree is searched with them: for an attribute the path, the attribute part and then its name
 * without '@', so that the element that holds it is the one reached at depth values.length - 2.
 * valueIndex is the position of the node among its siblings when the column was found. A key
 * column of the form name="first,second,third" keeps its three numbers.
 */
public class Column {
  protected String[] path;
  protected String[] parts;
  public Object[] values;
  public int valueIndex;
  public int first;
  public int second;
  public int third;

  public Column(String name) {
    this(split(name), 0);
  }

  private Column(String[] parts, int index) {
    this.parts = parts;
    this.path = new String[parts.length - 1];
    System.arraycopy(parts, 0, this.path, 0, this.path.length);
    this.values = new Object[isAttribute() ? parts.length + 1 : parts.length];
    for (int i = 0; i < parts.length; i++) {
      this.values[i] = parts[i];
    }
    if (isAttribute()) {
      this.values[parts.length] = parts[parts.length - 1].substring(1);
    }
    this.valueIndex = index;
  }

  public static Column create(String[] path, String name, int index) {
    int n = path == null ? 0 : path.length;
    String[] parts = new String[n + 1];
    if (n > 0) {
      System.arraycopy(path, 0, parts, 0, n);
    }
    parts[n] = name;
    return new Column(parts, index);
  }

  private static String[] split(String name) {
    int count = 1;
    for (int i = 0; i < name.length(); i++) {
      if (name.charAt(i) == '.') {
        count++;
      }
    }
    String[] parts = new String[count];
    int start = 0;
    for (int i = 0, p = 0; i <= name.length(); i++) {
      if (i == name.length() || name.charAt(i) == '.') {
        parts[p++] = name.substring(start, i);
        start = i + 1;
      }
    }
    return parts;
  }

  /**
   * Joins the first len parts of path and then name (when not null) with '.'.
   */
  public static String joinPath(String[] path, int len, String name) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; path != null && i < len && i < path.length; i++) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      sb.append(path[i]);
    }
    if (name != null) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      sb.append(name);
    }
    return sb.toString();
  }

  public static String keyOf(String[] path, int len, String name) {
    return joinPath(path, len, name);
  }

  public String key() {
    return joinPath(path, path.length, parts[parts.length - 1]);
  }

  public String getName() {
    return key();
  }

  /**
   * The part at the given level, an attribute part with its '@'.
   */
  public String getName(int level) {
    return parts[level];
  }

  public int getDepth() {
    return parts.length;
  }

  public int length() {
    return parts.length;
  }

  public String partAt(int i) {
    return parts[i];
  }

  public Object valueAt(int i) {
    return values[i];
  }

  public boolean isAttribute() {
    String last = parts[parts.length - 1];
    return last.length() > 0 && last.charAt(0) == '@';
  }

  public String toString() {
    return key();
  }
}
