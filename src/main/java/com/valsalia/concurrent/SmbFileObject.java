/*
 * Represents an SMB file or folder through jcifs and creates its SmbFile on demand. getSmbFile
 * builds it from the name alone or with NTLM credentials, depending on authState. Every operation
 * catches IOException, asks handleIOException whether to retry, and if so calls itself again with
 * the rebuilt SmbFile. resolveChild and getParentFile copy authState to the new entry, so it
 * starts with the same credential choice.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

class SmbFileObject extends ManagedHandle {
	SmbFile smbFile;
	/**
	 * Holds FLAG_AUTH, FLAG_AUTH_RETRY and FLAG_ACCESS_DENIED bits; bits are only ever set, never
	 * cleared, which limits the number of retries.
	 */
	private int authState;
	protected static final int FLAG_AUTH=1;
	protected static final int FLAG_AUTH_RETRY=2;
	protected static final int FLAG_ACCESS_DENIED=4;

	private SmbFile getSmbFile()throws IOException{
		if(smbFile==null){
			// Credentials are used only while FLAG_AUTH is set without FLAG_AUTH_RETRY; the cached
			// file is reused until a retry sets it to null.
			if((0!=(authState&FLAG_AUTH))&&(0==(authState&FLAG_AUTH_RETRY))){
				NtlmPasswordAuthentication auth=
					new NtlmPasswordAuthentication(nameSource.userInfo,nameSource.user,nameSource.password);
				smbFile=new SmbFile(nameSource.buildUrl(false,false),auth);
			}else{
				smbFile=new SmbFile(getName());
			}
		}
		return smbFile;
	}

	// Returns true when the cached SmbFile was reset and the operation should be retried
	private boolean handleIOException(IOException t){
		// Example: a first "Logon failure" sets FLAG_AUTH, so the rebuild uses credentials; a
		// second sets FLAG_AUTH_RETRY, so it returns to the name-only form; after that, auth
		// failures fall to the access-denied branch, which retries at most once more.
		if(	0!=(authState&FLAG_AUTH)&&
			0!=(authState&FLAG_AUTH_RETRY)||
			!(t instanceof SmbAuthException))
		{
			// An access-denied failure gets one retry with a freshly built SmbFile, and the flag
			// stops it from repeating.
			if(
				0==(authState&FLAG_ACCESS_DENIED)&&
				smbFile!=null&&
				t instanceof SmbException&&
				t.getMessage().indexOf("Access is denied")>=0){
					authState|=FLAG_ACCESS_DENIED;
					smbFile=null;
					return true;
			}
			return false;
		}
		if(t.getMessage().indexOf("Logon failure")>=0){
			if((authState&FLAG_AUTH)==0)
				authState|=FLAG_AUTH;
			else
				authState|=FLAG_AUTH_RETRY;
			smbFile=null;
			return true;
		}
		return false;
	}

	SmbFileObject(String fileName,String suffix,StorageConfig options)throws SQLException{
		// Example: name "data" with suffix "dbf" becomes "data.dbf", while "DATA.DBF" is left
		// alone because the ending check ignores case.
		super(6,options);
		// appends the extension unless the name already ends with it or carries a query part
		if(fileName!=null&&suffix!=null&&suffix.length()!=0
				&&(!fileName.toLowerCase().endsWith("."+suffix)||fileName.length()<=suffix.length()+1)
				&&fileName.indexOf('?')<=0)
			fileName+="."+suffix;
		nameSource=new Url(6,fileName);
		String filename=fileName;
		if(filename!=null){
			// initialize gets only the last path segment, so "dir/a.dbf" gives "a.dbf", while
			// nameSource keeps the whole name.
			int i=filename.lastIndexOf('/');
			if(i>=0)
				filename=filename.substring(i+1);
		}
		initialize(this,filename,suffix,options);
	}

	@Override
	public long getLength(){
		try{
			return getSmbFile().length();
		}catch(java.io.IOException t){
			// A failure that can't be retried reads as length 0.
			if(handleIOException(t))
				return getLength();
			return 0;
		}
	}

	protected void createFile()throws SQLException{
		try{
			getSmbFile().createNewFile();
		}catch(java.io.IOException t){
			if(!handleIOException(t))
				throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
			createFile();
		}
	}

	@Override
	public AbstractFile createTemp(String fileName,String suffix)throws SQLException{
		// Tries fileName1000.suffix through fileName9999.suffix as siblings and creates the first
		// that doesn't exist, such as "tmp1000.dbf"; after 9000 misses it throws.
		for (int no=1000;no<=9999;no++){
			SmbFileObject temp=(SmbFileObject)resolveEntry(fileName+no+"."+suffix,suffix);
			if(!temp.exists()){
				temp.createFile();
				return temp;
			}
		}
		throw com.valsalia.global.DriverRegistry.newSqlException("Failed to create a temporary file in "+getParentFile(),393216);
	}

	@Override
	public boolean delete()throws SQLException{
		try{
			getSmbFile().delete();
			return true;
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return delete();
			throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
		}
	}

	// 1: file, 2: folder, 4: neither, 8: not accessible
	@Override
	protected int getFileKind()throws SQLException{
		// A cached entry counts as a file without contacting the share; an error that isn't
		// retried gives 8.
		if(isCached())
			return 1;
		try{
			if(getSmbFile()==null)
				return 2;
			if(getSmbFile().isFile())
				return 1;
			if(getSmbFile().isDirectory())
				return 2;
			return 4;
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return getFileKind();
		}
		return 8;
	}

	@Override
	public String[] list()throws SQLException{
		try{
			// SmbFile lists only a URL ending in '/', so a directory name without one is listed
			// through a fresh SmbFile that carries the cached file's credentials.
			if(getName().endsWith("/"))
				return getSmbFile().list();
			else
				return new SmbFile(getSmbFile().getPath()+"/",(NtlmPasswordAuthentication)getSmbFile().getPrincipal()).list();
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return list();
			throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
		}
	}

	@Override
	public AbstractFile resolveChild(String name,String suffix)throws SQLException{
		AbstractFile ret=UrlFile.resolve(6,this,name,suffix);
		if(ret instanceof SmbFileObject){
			SmbFileObject f2=(SmbFileObject)ret;
			f2.authState=this.authState;
		}
		return ret;
	}

	@Override
	public AbstractFile getParentFile()throws SQLException{
		AbstractFile ret=UrlFile.parentOf(6,this);
		if(ret instanceof SmbFileObject){
			SmbFileObject f2=(SmbFileObject)ret;
			f2.authState=this.authState;
		}
		return ret;
	}

	@Override
	public AbstractFile resolveEntry(String name,String suffix)throws SQLException{
		return UrlFile.siblingOf(6,this,name,suffix);
	}

	@Override
	public boolean mkdirs()throws SQLException{
		try{
			getSmbFile().mkdirs();
			return true;
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return mkdirs();
			throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
		}
	}

	@Override
	public boolean copyFrom(AbstractFile f)throws SQLException{
		try{
			// Moves this entry onto f's location with renameTo; f must be an SmbFileObject.
			getSmbFile().renameTo(((SmbFileObject)f).getSmbFile());
			return true;
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return copyFrom(f);
			throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
		}
	}

	private SmbRandomAccessFile openRandomAccess(int mode)throws SQLException{
		try{
			return new SmbRandomAccessFile(getSmbFile(),SmbFileStore.modeFor(mode));
		}catch(IOException t){
			if(handleIOException(t))
				return openRandomAccess(mode);
			throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
		}
	}

	protected SmbFileStore createRandomAccessFile(int mode,int timeout)throws SQLException{
		SmbRandomAccessFile raf=openRandomAccess(mode);
		// smbFile is read after openRandomAccess, so it is the instance that opened raf, even if
		// retries rebuilt it.
		return new SmbFileStore(smbFile,raf,mode,timeout);
	}

	@Override
	protected InputStream openInputStream()throws SQLException{
		try{
			return getSmbFile().getInputStream();
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return openInputStream();
			throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
		}
	}

	@Override
	protected OutputStream openOutputStream()throws SQLException{
		try{
			return getSmbFile().getOutputStream();
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return openOutputStream();
			throw com.valsalia.global.DriverRegistry.newSqlException(t.toString(),393216);
		}
	}

	@Override
	public long getLastModified(){
		try{
			return getSmbFile().lastModified();
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return getLastModified();
			return 0;
		}
	}

	/**
	 * A failure that isn't retried reads as not writable, just as getLastModified reads one as 0.
	 */
	public boolean isWritable(){
		try{
			return getSmbFile().canWrite();
		}catch(java.io.IOException t){
			if(handleIOException(t))
				return isWritable();
			return false;
		}
	}

	@Override
	protected DataBuffer wrap(DataBuffer buffer,int defaultBufferSize)throws IOException,SQLException{
		throw com.valsalia.global.DriverRegistry.newSqlException("Inner error 20150428",40960);
	}
}
