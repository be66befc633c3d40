/*
 * An Opener that builds an SftpConnection for the given SftpFile, passing the name, flags, type
 * and config through and ignoring the path argument.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class SftpFileFactory implements com.valsalia.concurrent.Opener {
	@Override
	public Object open( String instanceName,
			int connectionType, Object connection, int flags,
			StorageConfig disk, Object path ) throws SQLException {
		return new SftpConnection( instanceName, ( SftpFile ) connection, flags, connectionType, disk );
	}
}
