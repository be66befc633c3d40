package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * A window of another source: length characters from base on, read again when a dropped element
 * is reloaded. Positions given to readAt are relative to the window.
 */
class SourceCursor implements DataSource {
  private DataSource source;
  private long base;
  private long length;
  private long position;

  SourceCursor(DataSource source, long base, int length) {
    this.source = source;
    this.base = base;
    this.length = length;
  }

  @Override
  public int read(char[] buffer, int offset, int len) throws XmlException {
    int n = readAt(position, buffer, offset, len);
    if (n > 0) {
      position += n;
    }
    return n;
  }

  @Override
  public int readAt(long pos, char[] buffer, int offset, int len) throws XmlException {
    if (pos >= length) {
      return -1;
    }
    if (pos + len > length) {
      len = (int) (length - pos);
    }
    return source.readAt(base + pos, buffer, offset, len);
  }

  @Override
  public int skip(int n) {
    if (position < n) {
      n = (int) position;
    }
    position -= n;
    return n;
  }

  @Override
  public String getEncoding() {
    return source.getEncoding();
  }

  @Override
  public void close() throws XmlException {
    // the underlying source belongs to the document
  }
}
