package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * Characters of a document or entity: read on from the current position, read at a position,
 * step back, and the encoding they were decoded from.
 */
public interface DataSource {
  int read(char[] buffer, int offset, int len) throws XmlException;

  int readAt(long position, char[] buffer, int offset, int len) throws XmlException;

  int skip(int n);

  String getEncoding();

  void close() throws XmlException;
}
