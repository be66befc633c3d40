package com.valsalia.xml.parse;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlException;

/**
 * A parsed node read from a file; relative system identifiers in it resolve against that file.
 */
public abstract class EntityBase extends ParsedNode {
  protected AbstractFile file;
  protected StorageConfig config;
  protected EncodingStreamReader reader;

  protected EntityBase(AbstractFile file, StorageConfig config) {
    this.file = file;
    this.config = config;
  }

  @Override
  public void close() throws XmlException {
    if (opened) {
      opened = false;
      if (reader != null) {
        reader.close();
        reader = null;
      }
    }
  }

  @Override
  public DataSource getSource() {
    return reader;
  }
}
