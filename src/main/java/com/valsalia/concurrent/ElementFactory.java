package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens each object as an FtpFile; the table argument must be a UrlFile or the cast throws.
 */
class ElementFactory implements Opener {
			  @Override
			  public Object open(String objectName, int mode, Object table,int connectionId, StorageConfig dbFactory, Object userName) throws SQLException {
				return new FtpFile( objectName, (UrlFile) table, connectionId, mode, dbFactory );
			  }
			}
