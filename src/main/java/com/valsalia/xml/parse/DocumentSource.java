package com.valsalia.xml.parse;

/**
 * A parsed node whose characters are decoded from a byte stream.
 */
abstract class DocumentSource extends ParsedNode {
  protected EncodingStreamReader reader;

  @Override
  public DataSource getSource() {
    return reader;
  }
}
