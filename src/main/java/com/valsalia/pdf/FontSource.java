package com.valsalia.pdf;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * Declares that this object can provide information about the available fonts.
 */
public interface FontSource {

  /**
   * Get access to the internal index for fonts.
   * 
   * @param boldIndex
   *          if the index of bold faces is wanted, else the index of the other faces
   * @return the index mapping identifiers to font faces
   * @throws SQLException
   */
  public CacheMap getFontIndex(boolean boldIndex,StorageConfig storageConfig) throws SQLException;

  /**
   * Get access to the list of font faces.
   * 
   * @param storageConfig
   *          the storage settings
   * @return a list of {@link com.valsalia.pdf.font.truetype.FontFace} objects detailing the available fonts
   * @throws SQLException
   */
  public ObjectList getFontList(StorageConfig storageConfig) throws SQLException;

}
