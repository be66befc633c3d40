/*
 * Opener that wraps the already opened AbstractFile in a CompressedFile; the spec argument is not
 * used.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class HandleFactory implements Opener{
	@Override
	public Object open(String path,int privategrant,Object open,int mode,StorageConfig forallfiles,Object spec) throws SQLException{
		return new CompressedFile(path,(AbstractFile)open,mode,privategrant,forallfiles);
	}
}
