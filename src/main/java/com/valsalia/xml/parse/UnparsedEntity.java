/*
 * Represents an unparsed entity with public and system identifiers and a notation name. open
 * throws if a notation name is set, and also when the entity is already open; otherwise it wraps
 * the entity's file in random-access storage read through an EncodingStreamReader. reset clears
 * opened and the reader, which allows open to be called again.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.XmlException;

import java.sql.SQLException;

class UnparsedEntity
    extends EntityBase {
  protected String publicId = null;
  protected String systemId;
  String notationName;

  public String getPublicId() {
    return publicId;
  }

  public String getSystemId() {
    return systemId;
  }

  UnparsedEntity(String systemId, String publicKey, String strCharSetName,
                 AbstractFile sourceFileInfo, StorageConfig config) {
    super(sourceFileInfo, config);
    this.publicId = publicKey;
    this.systemId = systemId;
    // The third constructor argument becomes the notation name, so any non-null value here makes
    // open throw.
    notationName = strCharSetName;
  }

  @Override
  public void reset() throws XmlException {
    opened = false;
    reader = null;
  }

  @Override
  public void open() throws XmlException {
    if (notationName != null) {
      throw new XmlException(2, "3",
                             "Unknown NDATA type \'" + notationName + "\'");
    }
    // A second open without a reset in between is refused.
    if (opened) {
      throw new XmlException(2, "2",
                             null);
    }
    try {
      RandomAccessStorage buffer = DbFileOps.openWrapped(file, 6, 4096, config);
      reader = new EncodingStreamReader(true,
                                        buffer, null);
    }
    catch (SQLException x) {
      // A storage failure is reported as an XmlException that carries the SQL error's message.
      throw new XmlException(2, "8",
                             x.getMessage());
    }
    opened = true;
  }
}
