package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * A document or entity that the parser reads: opened once, read through getSource, then closed.
 */
abstract class ParsedNode {
  protected boolean opened = false;

  public abstract void open() throws XmlException;

  public void close() throws XmlException {
    opened = false;
  }

  public void reset() throws XmlException {
    close();
  }

  public abstract DataSource getSource();
}
