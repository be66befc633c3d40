package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * A parsed node whose characters are held in memory.
 */
abstract class SourceBase extends ParsedNode {
  protected CharArraySource source;

  @Override
  public void close() throws XmlException {
    if (opened) {
      opened = false;
      reset();
    }
  }

  @Override
  public DataSource getSource() {
    return source;
  }
}
