package com.valsalia.xml.parse;

import com.valsalia.xml.XmlDeclaration;

/**
 * Reads the XML or text declaration ("&lt;?xml version=... encoding=... standalone=...?&gt;") at
 * the start of a char range. kind() is 1 when there is one, and parsed holds its values (a
 * version of null for a text declaration without one); end is the index after "?&gt;".
 */
class XmlDeclScanner {
  protected XmlDeclaration parsed;
  protected int end;
  private int kind;

  XmlDeclScanner(char[] buf, int off, int len) {
    int limit = off + len;
    if (!startsWith(buf, off, limit, "<?xml") || off + 5 >= limit || !isSpace(buf[off + 5])) {
      return;
    }
    XmlDeclaration decl = new XmlDeclaration();
    decl.version = null;
    int i = off + 5;
    while (true) {
      while (i < limit && isSpace(buf[i])) {
        i++;
      }
      if (startsWith(buf, i, limit, "?>")) {
        break;
      }
      int nameStart = i;
      while (i < limit && buf[i] != '=' && !isSpace(buf[i])) {
        i++;
      }
      String name = new String(buf, nameStart, i - nameStart);
      while (i < limit && isSpace(buf[i])) {
        i++;
      }
      if (i >= limit || buf[i] != '=') {
        return;
      }
      i++;
      while (i < limit && isSpace(buf[i])) {
        i++;
      }
      if (i >= limit || (buf[i] != '"' && buf[i] != '\'')) {
        return;
      }
      char quote = buf[i++];
      int valueStart = i;
      while (i < limit && buf[i] != quote) {
        i++;
      }
      if (i >= limit) {
        return;
      }
      String value = new String(buf, valueStart, i - valueStart);
      i++;
      if (name.equals("version")) {
        decl.version = value;
      }
      else if (name.equals("encoding")) {
        decl.encoding = value;
      }
      else if (name.equals("standalone")) {
        decl.standalone = value.equals("yes") ? Boolean.TRUE : Boolean.FALSE;
      }
      else {
        return;
      }
    }
    this.parsed = decl;
    this.end = i + 2;
    this.kind = 1;
  }

  int kind() {
    return kind;
  }

  private static boolean startsWith(char[] buf, int off, int limit, String s) {
    if (off + s.length() > limit) {
      return false;
    }
    for (int i = 0; i < s.length(); i++) {
      if (buf[off + i] != s.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }
}
