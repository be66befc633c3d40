/*
 * Local file whose kind is asked of a FileProxyConnection, except that a handle with a live cached
 * object is taken to be a plain file without a query.
 */
package com.valsalia.concurrent;

import com.valsalia.global.CloneInterface;

import java.sql.SQLException;

/**
 * Local file whose kind is resolved through a FileProxyConnection
 */
public class FileSource extends LocalFile implements CloneInterface {
  FileProxyConnection kindResolver;

  public FileSource(LocalFile full, FileProxyConnection gateway) {
    super(full.file, full.getOptions());
    kindResolver = gateway;
  }

  protected int getFileKind() throws SQLException {
    return isCached() ? AbstractFile.KIND_FILE : kindResolver.queryPathType(file);
  }

  /**
   * The clone shares the same resolver instance with this handle.
   */
  public Object clone() {
    return new FileSource(this, kindResolver);
  }
}
