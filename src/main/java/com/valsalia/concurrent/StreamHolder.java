/*
 * Pairs a content source with an optional cache file, classifies it by the codes UrlFile uses (1
 * file, 2 directory, 4 missing), and deletes local cache files on finalization.
 */
package com.valsalia.concurrent;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.zip.ZipEntry;

/**持有内容的来源对象及其缓存文件**/
class StreamHolder {
	
	protected Object source;//内容的来源对象
	protected AbstractFile file;//内容缓存文件
	protected StreamHolder(Object source0){
		source=source0;
	}
	/**
	 * With a cache file, any non-null source except a directory ZipEntry counts as a file.
	 */
	protected int getKind(){
		if(source==null){
			return 4;
		}
		else if(source instanceof ZipEntry){
			if(((ZipEntry)source).isDirectory())
				return 2;
			return 1;
		}
		else if(source instanceof InputStream||file!=null){
			return 1;
		}
		return 2;
	}
	@Override
	protected void finalize(){
		if(file!=null){
			if(file instanceof LocalFile||file instanceof LargeFileStream){
				try{
					file.delete();
				}catch(SQLException exception){
				}
			}
			file=null;
		}
	}
}
