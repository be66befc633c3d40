/*
 * Local-disk implementation of AbstractFile backed by a java.io.File. Opening a name goes through
 * resolveWithExtension and resolveCaseInsensitive, which add an extension, strip a repeated base
 * directory and fall back to case-insensitive directory matches. resolveChild sends URL-style and
 * memory names to UrlFile and VirtualFile, and archive paths to ArchiveFile; anything else goes to
 * openFile. Temporary files are created beside this file, and every twelfth delete-on-exit request
 * also removes stale leftovers. Cached state from the superclass takes precedence in exists() and
 * getFileKind().
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.TypeConverter;

public class LocalFile extends AbstractFile{
	protected File file;
	@Override
	public int hashCode(){
		return file.hashCode();
	}
	@Override
	public boolean equals(Object obj){
		if(this == obj)return true;
		// Two LocalFile objects are equal when their File objects compare equal; any other type is
		// left to the superclass.
		if(obj instanceof LocalFile)return TypeConverter.valuesEqual(file,((LocalFile)obj).file,false);
		return super.equals(obj);
	}
	@Override
	public boolean contains(AbstractFile file){
		if(this == file)return true;
		if(file instanceof LocalFile){
			return isWithin(this.file,((LocalFile)file).file);
		}
		return super.contains(file);
	}
	public File getFile(){
		return file;
	}
	@Override
	protected InputStream openInputStream() throws SQLException{
		try{
			return new FileInputStream(file);
		}catch(IOException ex){
			throw DriverRegistry.toSqlException(ex,393216);
		}
	}
	@Override
	protected OutputStream openOutputStream() throws SQLException{
		try{
			return new FileOutputStream(file);
		}catch(IOException ex){
			throw DriverRegistry.toSqlException(ex,393216);
		}
	}
	@Override
	public long getLength(){
		return file.length();
	}
	@Override
	public long getLastModified(){
		return file.lastModified();
	}
	public boolean isWritable(){
		return file.canWrite();
	}
	private LocalFile(File open,String name,String format,StorageConfig options){
		this.file = resolveWithExtension(open,name,format);
		// The stored name comes from the resolved file, so it reflects any extension or case
		// change made during lookup.
		initialize(this,this.file.getName(),format,options);
	}
	public LocalFile(File file,StorageConfig options){
		this.file = file;
		initialize(this,file == null ? null : file.getName(),null,options);
	}
	public RandomAccessFile openRandomAccess(String omode) throws SQLException{
		try{
			return new RandomAccessFile(file,omode);
		}catch(IOException ex){
			throw DriverRegistry.newSqlException(ex.toString(),393216);
		}
	}
	@Override
	public boolean delete() throws SQLException{
		if(file != null)return file.delete();
		return false;
	}
	@Override
	public boolean copyFrom(AbstractFile file) throws SQLException{
		try{
			// Renames this object's file onto the other LocalFile's path before the superclass
			// runs; a non-LocalFile argument or a failed rename raises SQLException.
			if(file instanceof LocalFile && this.file.renameTo(((LocalFile)file).file)){
				return super.copyFrom(file);
			}
			throw DriverRegistry.newSqlException("Failed to rename file " + this + " to " + file + ".",393216);
		}catch(SecurityException ex){
			throw DriverRegistry.newSqlException(ex.toString(),393216);
		}
	}
	@Override
	public boolean mkdirs() throws SQLException{
		if(file != null)return file.mkdirs();
		return false;
	}
	final private static File parentOf(File file){
		return file == null ? null : file.getParentFile();
	}
	/**
	 * true when f lies inside top, or when top is null.
	 */
	final private static boolean isWithin(File top,File f){
		// If canonicalization fails, the non-canonical file is used as is.
		if(top == null)return true;
		try{
			top = top.getCanonicalFile();
		}catch(IOException ex){
		}
		// Walks up f's parents until one equals top or the path becomes no longer than top's; for
		// example, with top /a/b, f /a/b/c/d reaches /a/b (true), and /a/x stops at length 4
		// (false).
		int tlen = top.getAbsolutePath().length();
		File tmp = f;
		if(tmp != null)try{
			tmp = tmp.getCanonicalFile();
		}catch(IOException ex){
		}
		for(;tmp != null;tmp = tmp.getParentFile()){
			if(tmp.equals(top))return true;
			if(tmp.getAbsolutePath().length() <= tlen)return false;
		}
		return false;
	}
	/**
	 * convert a file to cannonical file object, with case-sensitive.
	 */
	final private static File resolveCaseInsensitive(File top,String name){
		File file = new File(top,name);
		// Only a name that does not exist and contains a separator is checked for repeating top's
		// own path.
		if(!file.exists() && top != null && (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)){
			try{
				String topPath = top.getCanonicalPath();
				boolean sameAsTop;
				// Where the separator is not '/', a '/' in the name also matches a '\' in top's
				// path; for example, top C:\data and name c:/data/t.dbf match over the first seven
				// characters.
				if(File.separatorChar != '/'){
					sameAsTop = true;
					String nameLow = name.toLowerCase();
					String tpLow = topPath.toLowerCase();
					for(int i = 0;i < tpLow.length();i++){
						if(i >= nameLow.length()){
							sameAsTop = false;
							break;
						}
						char b1 = nameLow.charAt(i);
						char b2 = tpLow.charAt(i);
						if(b1 == b2)continue;
						if(b1 == '/' && b2 == '\\')continue;
						sameAsTop = false;
						break;
					}
				}else sameAsTop = name.toLowerCase().startsWith(topPath.toLowerCase());
				if(!sameAsTop){
					return file;
				}
				// A name that is just top's path, plus at most one character, resolves to top
				// itself.
				if(name.length() <= topPath.length() + 1){
					return top;
				}
				// Otherwise the top prefix is cut off, so c:/data/t.dbf becomes /t.dbf under top.
				return new File(top,name.substring(topPath.length()));
			}catch(IOException ex){
			}
		}
		return file;
	}
	private static int tempCounter = 0;
	/**
	 * Resolves a name, adding the extension when needed, and falls back to a
	 * case-insensitive lookup in the parent directory.
	 */
	final private static File resolveWithExtension(File top,String name,String extension){
		if(extension != null){
			// An empty extension counts as none.
			if(extension.length() == 0){
				extension = null;
			}else if(name.length() > extension.length() + 1 && //
					name.charAt(name.length() - extension.length() - 1) == '.' && //
					name.toLowerCase().endsWith("." + extension.toLowerCase())){ // not case-sensitive.
				// A name that already carries the extension in any case is tried as given; if that
				// file is missing, the extension is stripped and lookup continues from the bare
				// name.
				File file = resolveCaseInsensitive(top,name);
				if(file.exists())return file;
				name = name.substring(0,name.length() - extension.length() - 1);
			}
		}
		String val = name;
		if(extension != null)val = val + "." + extension;
		File ret = resolveCaseInsensitive(top,val);
		if(!ret.exists()){
			if(extension != null){
				// Then the upper-case extension is tried, for example Orders.DBF after Orders.dbf,
				// but this is accepted only when it is a regular file.
				val = name + "." + extension.toUpperCase();
				File file = resolveCaseInsensitive(top,val);
				if(file.isFile())return file;
			}
			// look for an entry of the parent directory whose name matches ignoring case
			File first = parentOf(ret);
			if(first != null){
				// The directory scan runs on '/' systems unless the name starts with two
				// backslashes, or on any system for names starting with '//'.
				if(File.separatorChar == '/' && !val.startsWith("\\\\")
						|| val.startsWith("//")){
					String[] files = first.list();
					if(files != null){
						File retFirst = null;
						for(int i = 0;i < files.length;i++){
							File f = resolveCaseInsensitive(first,files[i]);
							// Among entries matching ignoring case, the first one whose name
							// starts with the bare name (case-sensitive) wins; otherwise the first
							// match is returned.
							if(ret.getName().equalsIgnoreCase(f.getName())){
								if(f.getName().startsWith(name)){
									return f; // 找到了
								}
								if(retFirst == null){
									retFirst = f;
								}
							}
						}
						if(retFirst != null){
							return retFirst;
						}
					}
				}
			}
		}
		return ret;
	}
	@Override
	public boolean exists(){
		// A cached copy, or having no file at all, counts as existing.
		if(isCached())return true;
		if(file != null)return file.exists();
		return true;
	}
	@Override
	protected int getFileKind() throws SQLException{
		if(isCached()){
			// Kind codes used here are 1 for a cached or regular file, 2 for no file or a
			// directory, and 4 for anything else, such as a missing path.
			return 1;
		}else if(file == null){
			return 2;
		}else if(file.isFile()){
			return 1;
		}else if(file.isDirectory()){
			return 2;
		}
		return 4;
	}
	@Override
	public String getPath(){
		if(file != null){
			try{
				// Falls back to the absolute path when canonicalization fails.
				return file.getCanonicalPath();
			}catch(IOException e){
				return file.getAbsolutePath();
			}
		}
		return null;
	}
	@Override
	public String getParentPath(){
		File parent = parentOf(file);
		if(parent != null){
			try{
				return parent.getCanonicalPath();
			}catch(IOException e){
				return parent.getAbsolutePath();
			}
		}
		return null;
	}
	@Override
	public AbstractFile getParentFile(){
		// A file with no parent yields a LocalFile wrapping null, which exists() reports as
		// present and getFileKind() as 2.
		return new LocalFile(parentOf(file),getOptions());
	}
	@Override
	public AbstractFile resolveChild(String fileName,String subpathPassword) throws SQLException{
		int type = getProtocolIndex(fileName);
		switch(type){
		// Protocol indexes 2 to 6 are opened through UrlFile; 0 and 1 are handled here.
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return UrlFile.open(type,fileName,subpathPassword,getOptions());
		case 0:
			// When the lowercased name starts with URL_PREFIXES[0], the first five characters are
			// cut, or seven when characters 5 and 6 are both '/'.
			if(fileName.length() > 5 && //
					fileName.toLowerCase().startsWith(URL_PREFIXES[0])){
				int skip = 5;
				if(fileName.length() > 7 && fileName.charAt(5) == '/' && fileName.charAt(6) == '/'){
					skip = 7;
				}
				fileName = fileName.substring(skip);
			}
			break;
		case 1:
			// For a memory name, "_memory_" and one following separator are dropped; for example,
			// _memory_/t.dbf becomes t.dbf, and a name with nothing after the separator becomes
			// null.
			int skip = "_memory_".length();
			if(fileName.length() > skip + 1){
				fileName = fileName.substring(skip + 1);
			}else fileName = null;
			return VirtualFile.open(true,fileName,subpathPassword,getOptions());
		}
		// paths inside an archive are resolved by the archive
		if(hasBaseType()){
			return ArchiveFile.resolveEntry(this,fileName,subpathPassword);
		}
		return openFile(file,fileName,subpathPassword,getOptions());
	}
	/**
	 * Opens a path relative to top.
	 */
	public static AbstractFile openFile(File top,String fileName,String subpathPassword,StorageConfig options) throws SQLException{
		// If the name contains an archive boundary and the part before it exists, the rest is
		// resolved inside that archive; otherwise the whole name is opened directly under top.
		int index = findArchiveEnd(fileName);
		if(index > 0){
			String parentPath = fileName.substring(0,index);
			LocalFile f = new LocalFile(top,parentPath,null,options);
			if(f.exists()){
				if(fileName.length() > index + 1)return f.resolveChild(fileName.substring(index + 1),subpathPassword);
				return f;
			}
		}
		return new LocalFile(top,fileName,subpathPassword,options);
	}

	@Override
	public AbstractFile createTemp(String basename,String extension) throws SQLException{
		return new LocalFile(createTempFile(basename,extension,parentOf(file),false),getOptions());
	}
	@Override
	public AbstractFile resolveEntry(String otherSideFileName,String subpathPassword){
		return new LocalFile(parentOf(file),otherSideFileName,subpathPassword,getOptions());
	}
	@Override
	public String[] list() throws SQLException{
		switch(getFileKind()){
		case 1:
			// Without a base type, control falls through to the default branch and lists the
			// directory on disk.
			if(hasBaseType()){
				return ArchiveFile.listEntries(this,null);
			}
		default:
			break;
		}
		if(file != null){
			// For anything other than a directory, java.io.File.list returns null.
			return file.list();
		}
		return null;
	}
	/**
	 * Creates a temporary file. When deleteOnExit is set, the file is deleted on exit,
	 * and stale HXTT/UNZ/TIDX temporary files in the same directory are removed now and then.
	 */
	final public static File createTempFile(String prefix,String ext,File file,boolean deleteOnExit) throws SQLException{
		if(deleteOnExit){
			tempCounter++;
			// Cleanup runs on the 1st, 13th, 25th and later delete-on-exit calls.
			if(tempCounter % 12 == 1){
				if(file != null){
					String[] files = file.list();
					if(files != null){
						for(int i = 0;i < files.length;i++){
							// Only names ending in TMP and starting with HXTT, UNZ or TIDX are
							// candidates for deletion.
							if(files[i].endsWith("TMP")){
								if(files[i].startsWith("HXTT") || files[i].startsWith("UNZ") || files[i].startsWith("TIDX")){
									File f = new File(file.getPath(),files[i]);
									/**
									 * delete files left over for more than three minutes
									 */
									if(System.currentTimeMillis() - f.lastModified() > 60 * 3 * 1000){
										f.delete();
									}
								}
							}
						}
					}
				}
			}
		}
		try{
			// The extension gets a leading dot; a null directory puts the file in the system
			// temporary directory.
			File f = File.createTempFile(prefix,"." + ext,file);
			if(deleteOnExit)f.deleteOnExit();
			return f;
		}catch(IOException ex){
			throw DriverRegistry.newSqlException(ex.toString(),393216);
		}
	}
}
