/*
 * Handles files reached by URL; FTP (kind 5) supports reading, writing, listing, deleting,
 * renaming and creating directories, while other kinds read through java.net.URL and throw on
 * changes. Each FTP operation locks this object, borrows a connection from FtpFile.open, sends its
 * commands, releases the connection on success or closes it on IOException, and releases the
 * FtpFile in finally. The cached fileKind and the bits in flags are shared state: getFileKind
 * probes and stores the kind, delete and rename reset it to unknown, and a rejected SIZE clears
 * DETECT_SIZE for later calls. wrap loads content and upload stores it back.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.util.ArrayOps;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.Provider;
import java.security.Security;
import java.sql.SQLException;

public class UrlFile extends ManagedHandle{
	
	protected int fileKind=8;//1:文件,2:目录,4:不存在,8:未知
	
	/**
	 * Each stays true until its library check in open succeeds, after which later opens skip that
	 * check.
	 */
	private static boolean smbChecked=true;
	private static boolean sftpChecked=true;
	private static boolean sslChecked=true;
	
	/**
	 * ACTIVE_USE, PASSIVE_USE and DETECT_SIZE are bits kept in flags; RETRIEVE, STORE and LIST are
	 * operation codes passed to openDataStream.
	 */
	protected static final int ACTIVE_USE=1;
	private static final int PASSIVE_USE=2;
	protected static final int DETECT_SIZE=8;
	protected static final int RETRIEVE=16;
	protected static final int STORE=32;
	protected static final int LIST=64;
	
	/**
	 * Copied into every child, parent or sibling handle created through this one.
	 */
	protected int flags;
	
	/**
	 * Builds a NetworkFile over the parent's stream of the given type, passing the parent as owner
	 * only when it is an FTP handle.
	 */
	protected static RandomAccessStorage create(String path,UrlFile parent,int type,StorageConfig config) throws SQLException {
		switch (parent.kind) {
			default:
				return new NetworkFile(path,parent.kind==5?parent:null,parent.getStream(type),type,config.lockTimeout);
		}
	}
	
	private UrlFile(int _kind,String path,String suffix,StorageConfig config) {
		super(_kind,config);
		
		switch(_kind){
			case 5:{
				flags|=DETECT_SIZE;//使用FTP,默认支持detectsize
				
				flags|=PASSIVE_USE;//默认使用被动模式
				
				// Options after ';' are removed from the path and unknown parts kept:
				// "h/a.txt;mode=active;x=1" leaves "h/a.txt;x=1" with ACTIVE_USE and DETECT_SIZE
				// set.
				if(path.indexOf(";") >=0){
					String[] ps=ArrayOps.split(path,';');
					StringBuffer buff=new StringBuffer(path.length());
					buff.append(ps[0]);
					for(int i=1;i<ps.length;i++){
						if ("mode=active".equalsIgnoreCase(ps[i])){
							flags-=PASSIVE_USE;
							flags|=ACTIVE_USE;
						} else if ("mode=passive".equalsIgnoreCase(ps[i])){
						} else if ("detectsize=true".equalsIgnoreCase(ps[i])){
						} else if ("detectsize=false".equalsIgnoreCase(ps[i])){
							flags-=DETECT_SIZE;
						} else {
							buff.append(';');
							buff.append(ps[i]);
						}
					}
					path=buff.toString();
				}
				break;
			}
		}
		
		// Appends "."+suffix unless the path already ends with it or has a '?' past its first
		// character: "dir/data" with "csv" gives "dir/data.csv", and a bare ".csv" still becomes
		// ".csv.csv".
		if(path!=null&&suffix!=null&&suffix.length()!=0&&((!path.toLowerCase().endsWith("."+suffix))||path.length()<=suffix.length()+1)&&path.indexOf('?')<=0){
			path=path+"."+suffix;
		}
		
		nameSource=new Url(_kind,path);
		
		//取路径的最后一段作为文件名
		String lastName=path;
		if(lastName!=null){
			// The trailing '/' goes first so "a/b/" yields "b" rather than an empty name.
			if(lastName.length()>0&&lastName.charAt(lastName.length()-1)=='/'){
				lastName=lastName.substring(0,lastName.length()-1);
			}
			int cursor=lastName.lastIndexOf('/');
			if(cursor>=0){
				lastName=lastName.substring(cursor+1);
			}
		}
		
		initialize(this,lastName,suffix,config);
	}
	/**
	 * For FTP with DETECT_SIZE, a SIZE reply such as "213 1024" gives 1024 and marks a file; a
	 * reply containing "not found" marks the path missing and gives -1. Replies 500 to 502 clear
	 * DETECT_SIZE, and they and other replies fall through to measuring the loaded stream; an
	 * SQLException gives 0.
	 */
	@Override
	public long getLength(){
        try {
			switch(kind){  
				case 5:{
					synchronized(this) {
						// This break leaves the outer switch and goes straight to the stream
						// length.
						if((flags&DETECT_SIZE)==0) break;
						FtpFile ftp=null;
						try {
							ftp=FtpFile.open(this);
							FtpConnection connectio=ftp.borrowConnection();
							try {
								String responsText=connectio.sendCommand("SIZE "+nameSource.getPathOrDot());
								ftp.release(connectio);
								int statusCode=Integer.parseInt(responsText.substring(0,3));
								// The length test makes sure text follows the three-digit code and
								// its separator.
								if(statusCode>=200&&statusCode<300&&responsText.length()>4) {
									fileKind=1;
									try{
										return Long.parseLong(responsText.substring(4));
									}catch(Exception e){
									}
									return -1;
								}
								else if(statusCode>=500&&statusCode<=502){
									flags-=DETECT_SIZE;
								}
								else if(responsText.indexOf("not found")>0){
									fileKind=4;
									return -1;
								}
								break;
							}
							catch (IOException ex) {
								// A connection that failed mid-command is closed instead of
								// released.
								connectio.close();
								return -1;
							}
						}
						finally {
							BaseRemoteFile.releaseNow(ftp);
						}
					}
				}
			}
			// A null stream counts as length 0.
			return (getStream(3)==null)?0:getStream(3).length();
        }
        catch(SQLException ex) {
            return 0;
        }
	}
	/**
	 * Only FTP answers: the MDTM reply text after the code is parsed as a number; non-2xx replies
	 * and any exception give -1, other kinds 0.
	 */
	@Override
	public long getLastModified(){
        switch(kind){  
			case 5:{
				synchronized(this) {
					try {
						FtpFile ftp=null;
						try {
							ftp=FtpFile.open(this);
							FtpConnection connectio=ftp.borrowConnection();
							try {
								String responsText=connectio.sendCommand("MDTM "+nameSource.getPathOrDot());
								
								ftp.release(connectio);
								
								int statusCode=Integer.parseInt(responsText.substring(0,3));
								if(statusCode<200||statusCode>=300||responsText.length()<=4) return -1;
								
								try{
									return Long.parseLong(responsText.substring(4));
								}catch(Exception e){
									return -1;
								}
							}
							catch (IOException ex) {
								connectio.close();
								return -1;
							}
						}
						finally {
							// Released through releaseWithDelay with this handle's options, not
							// releaseNow.
							BaseRemoteFile.releaseWithDelay(ftp,getOptions());
						}
					}
					catch (Exception ex) {
						return -1;
					}
				}
			}
		}
		return 0;
    }
	public boolean isRemote(){
        switch(kind){  
			case 5:
				return true;
		}
		return false;
	}
	/**
	 * A cached copy always counts as a file. Otherwise the stored kind is returned, and the server
	 * is probed only when it is unknown (8), or missing (4) and isTimedOut(false) reports true.
	 */
	@Override
	protected int getFileKind() throws SQLException {
        if(isCached()){
			return 1;
		}
        
        switch(kind){  
			case 5:{
				if ((fileKind!=8)&&(fileKind!=4||!isTimedOut(false))){//原来已经做过判断了,就不需要再做判断了
					break;
				}
				boolean isFileSizeFailed=false;
				synchronized(this) {
					FtpFile ftp=null;
					try {
						ftp=FtpFile.open(this);
						FtpConnection connectio=ftp.borrowConnection();
						try{
							boolean isListDir=false;
							// A path with no '.' is tried as a directory first; on success one
							// "CWD .." per level counted by Url.pathDepth undoes the change before
							// the connection is released.
							if(nameSource.path.indexOf('.')<0) {
								isListDir=true;
								int statusCode=connectio.sendCommandCode("CWD "+nameSource.getPathOrDot());
								if(statusCode>=200&&statusCode<400) {
									fileKind=2;
									for(int i=Url.pathDepth(nameSource.path);i>0;i--){
										connectio.sendCommand("CWD ..");
									}
									ftp.release(connectio);
									return fileKind;
								}
							}
							
							// Replies 500 to 502 mean SIZE is unsupported, so DETECT_SIZE is
							// cleared and the stream fallback below is enabled.
							if((flags&DETECT_SIZE)!=0){
								String op=connectio.sendCommand("SIZE "+nameSource.getPathOrDot());
								int statusCode=Integer.parseInt(op.substring(0,3));
								if(statusCode>=200&&statusCode<300) {
									fileKind=1;
									ftp.release(connectio);
									return fileKind;
								}
								else if(statusCode>=500&&statusCode<=502){
									flags-=DETECT_SIZE;
									isFileSizeFailed=true;
								}
							}
							
							if(!isListDir) {
								int statusCode=connectio.sendCommandCode("CWD "+nameSource.getPathOrDot());
								if(statusCode>=200&&statusCode<400) {
									fileKind=2;
									for(int i=Url.pathDepth(nameSource.path);i>0;i--){
										connectio.sendCommand("CWD ..");
									}
									ftp.release(connectio);
									return fileKind;
								}
							}
						
							// Every test failed, so the path is recorded missing; an IOException
							// leaves fileKind as it was.
							fileKind=4;
							ftp.release(connectio);
						}
						catch (IOException ex) {
							connectio.close();
						}
					}
					finally {
						BaseRemoteFile.releaseNow(ftp);
					}
				}
				
				// Without SIZE a file can look missing, so a stream that still loads makes it a
				// file; fileKind only holds 1, 2, 4 or 8, so the mask matches just 4.
				if(isFileSizeFailed&&(fileKind&4)!=0){
					try{
						if(getStream(3)!=null){
							fileKind=1;
						}
					}
					catch(SQLException ex) {
					}
				}
				break;
			}
			case 3:
			case 4:{
				// http(s) has no stat: the root or a path ending in '/' is a folder, a readable
				// stream makes a file, a missing one (404) a path that does not exist; other
				// failures leave the kind unknown.
				if(fileKind==8&&(nameSource.path==null||nameSource.path.length()==0||nameSource.path.endsWith("/"))){
					fileKind=2;
				}
				if(fileKind==8){
					try{
						getStream(3);
						fileKind=1;
					}catch(SQLException ex){
						if(ex.getErrorCode()==212992){
							fileKind=4;
						}
					}
				}
				break;
			}
		}
		
		return fileKind;
    }
    /**
     * Only FTP directories are listed; other kinds and non-directories give null. Each LIST line
     * keeps the text after its last '/', dropping "." and "..", so "/pub/a.txt" gives "a.txt". A
     * 2xx final reply with no names also gives null; other replies and IOExceptions close the
     * connection and throw.
     */
    @Override
    public String[] list() throws SQLException {
        switch(kind) {
            case 5: {
				if(getFileKind()!=2){
					break;
				}
				synchronized(this) {
					FtpFile ftp=null;
					try {
						ftp=FtpFile.open(this);
						FtpConnection connectio=ftp.borrowConnection();
						Socket socket=null;
						try {
							long _restLength[]=new long[1];
							_restLength[0]=-1;
							socket=connectio.openDataStream(this,nameSource.path,LIST,_restLength);
							
							InputStream in=socket.getInputStream();
							BufferedReader bufferedreader =null;
							// An encoding the JVM rejects falls back to the platform default
							// charset.
							if(getOptions().encoding!=null){
								try{
									bufferedreader = new BufferedReader(new InputStreamReader(in,getOptions().encoding));
								}catch(UnsupportedEncodingException exception){
								}
							}
							
							if(bufferedreader==null){
								bufferedreader = new BufferedReader(new InputStreamReader(in));
							}
							
							ObjectList names = new ObjectList();
							String line;
							while((line = bufferedreader.readLine()) != null) {
								int cursor=line.lastIndexOf('/');
								if(cursor>=0){
									line=line.substring(cursor+1);
								}
								if(!(".".equals(line)||"..".equals(line))){
									names.add(line);
								}
							}
							in.close();
							socket.close();
							
							// The final reply comes only after the data socket is closed.
							int statusCode=connectio.readStatusCode();
							ftp.release(connectio);
							
							if(statusCode>=200&&statusCode<300) {
								if(names.size() > 0) {
									String result[] = new String[names.size()];
									names.copyInto(result);
									return result;
								}
								else{
									return null;
								}
							}
							else{
								throw new IOException("Failed to list "+nameSource.path);
							}
						}
						catch (IOException ex) {
							if(socket!=null){
								try{
									socket.close();
								}catch(IOException e){
								}
							}
							connectio.close();
							throw DriverRegistry.toSqlException(ex,393216);
						}
					}
					finally {
						BaseRemoteFile.releaseNow(ftp);
					}
				}
			}
        }
        return null;
    }
    @Override
    public AbstractFile resolveChild(String concat,String suffix) throws SQLException {
		AbstractFile theFile=resolve(kind,this,concat,suffix);
		if(theFile instanceof UrlFile){
			((UrlFile)theFile).flags=this.flags;
		}
		return theFile;
	}
	/**
	 * Picks the handle by protocol index: 1 an in-memory file, 2 to 6 a new absolute location, a
	 * handle with a base type an archive entry, and otherwise the path joined under this handle's
	 * name.
	 */
	protected static AbstractFile resolve(int kind0,ManagedHandle file0,String path,String suffix) throws SQLException {
		int newType=getProtocolIndex(path);
		if(newType==1){
			// Cuts "_memory_" and one separator: "_memory_/t" gives "t", and a path no longer than
			// nine characters gives null.
			return VirtualFile.open(true,path.length()>"_memory_".length()+1?path.substring("_memory_".length()+1):null,suffix,file0.getOptions());
		}
		else if(newType==2||newType==3||newType==4||newType==5||newType==6){
			return open(newType,path,suffix,file0.getOptions());
		}
		else if(file0.hasBaseType()){
			return ArchiveFile.resolveEntry(file0,path,suffix);
		}
		else if(file0.getName()!=null){
            // One '/' joins the parts, so "dir" or "dir/" with "x.csv" gives "dir/x.csv".
            if(file0.getName().length()>0&&file0.getName().charAt(file0.getName().length()-1)=='/')
            	path=file0.getName()+path;
            else
            	path=file0.getName()+'/'+path;
            return open(kind0,path,suffix,file0.getOptions());
        }
        else{
			return open(kind0,path,suffix,file0.getOptions());
        }
	}
	@Override
	public AbstractFile getParentFile() throws SQLException {
		AbstractFile theFile=parentOf(kind,this);
		if(theFile instanceof UrlFile){
			((UrlFile)theFile).flags=this.flags;
		}
		return theFile;
	}
	/**
	 * Drops the last segment, "a/b/c" giving "a/b"; a name with no '/' past its first character
	 * becomes null.
	 */
	protected static AbstractFile parentOf(int kind0,ManagedHandle file0) throws SQLException {
		String name=file0.getName();
		if(name!=null){
	        int cursor=name.lastIndexOf('/');
	        if(cursor>0) {
	            name=name.substring(0,cursor);
	        }
	        else{
				name=null;
	        }
		}
		return open(kind0,name,null,file0.getOptions());
	}
	@Override
	public AbstractFile resolveEntry(String name,String suffix) throws SQLException {
		AbstractFile theFile=siblingOf(kind,this,name,suffix);
		if(theFile instanceof UrlFile){
			((UrlFile)theFile).flags=this.flags;
		}
		return theFile;
	}
	/**
	 * Replaces the last segment: "a/b" with "c" gives "a/c"; without a '/' past the first
	 * character the name is used alone.
	 */
	protected static AbstractFile siblingOf(int kind0,ManagedHandle file0,String name,String suffix) throws SQLException {
		if(file0.getName()!=null){
			int cursor=file0.getName().lastIndexOf('/');
			if(cursor>0){
				name=file0.getName().substring(0,cursor)+'/'+name;
			}
		}
		return open(kind0,name,suffix,file0.getOptions());
	}
	@Override
	public AbstractFile createTemp(String suffix,String s1) throws SQLException {
        switch(kind) {  
			case 5: {
				// The temporary name is the given prefix followed by the current time in
				// milliseconds and a sequence number, placed next to this file.
				return resolveEntry(uniqueName(suffix),s1);
			}
		}
        throw DriverRegistry.newSqlException("url file is readonly now",40960);
    }
	/**
	 * Uses DELE when the probed kind is 1 and RMD otherwise, even for a missing path. Success
	 * resets fileKind to 8 so the next query probes again; a non-2xx reply returns false.
	 */
	@Override
	public boolean delete() throws SQLException {
        switch(kind){  
			case 5: {
				synchronized(this) {
					FtpFile ftp=null;
					try {
						ftp=FtpFile.open(this);
						FtpConnection connectio=ftp.borrowConnection();
						try {
							int sc;
							if(getFileKind()==1){
								sc=connectio.sendCommandCode("DELE "+nameSource.getPathOrDot());
							}
							else{
								sc=connectio.sendCommandCode("RMD "+nameSource.getPathOrDot());
							}
							
							if(sc>=200&&sc<300) {
	                            fileKind=8;
	                            ftp.release(connectio);
	                        }
							else{
	                            ftp.release(connectio);
	                            return false;
	                        }
						}
						catch (IOException ex) {
							connectio.close();
							throw DriverRegistry.toSqlException(ex,393216);
						}
					}
					finally {
						BaseRemoteFile.releaseNow(ftp);
					}
					return true;
				}
            }
        }
        throw DriverRegistry.newSqlException("url file is readonly now",40960);
    }
	/**
	 * Sends one MKD for the whole path and records a directory on 2xx; other replies throw.
	 */
	@Override
	public boolean mkdirs() throws SQLException  {
		switch(kind){  
			case 5: {
				synchronized(this) {
					FtpFile ftp=null;
					try {
						ftp=FtpFile.open(this);
						FtpConnection connectio=ftp.borrowConnection();
						try {
							int sc=connectio.sendCommandCode("MKD "+nameSource.getPathOrDot());
							ftp.release(connectio);
							
							if (sc<200||sc>=300){
								throw new IOException("Failed to mkdirs "+getPath());
							}
                            fileKind=2;
						}
						catch (IOException ex) {
							connectio.close();
							throw DriverRegistry.toSqlException(ex,393216);
						}
					}
					finally {
						BaseRemoteFile.releaseNow(ftp);
					}
					return true;
				}
            }
        }
        throw DriverRegistry.newSqlException("url file is readonly now",40960);
    }
    /**
     * Renames this path on the server to the target's: RNFR must get a 3xx reply, RNTO a 2xx, then
     * fileKind is reset to 8. The target must be a ManagedHandle.
     */
    @Override
    public boolean copyFrom(AbstractFile target) throws SQLException {
		switch(kind){
			case 5: {
				synchronized(this) {
					FtpFile ftp=null;
					try {
						ftp=FtpFile.open(this);
						FtpConnection connectio=ftp.borrowConnection();
						try {
							int sc=connectio.sendCommandCode("RNFR "+nameSource.getPathOrDot());
							if (sc<300||sc>=400){
								throw new IOException("Failed to rename "+getPath()+" to "+target.getPath());
							}
							sc=connectio.sendCommandCode("RNTO "+((ManagedHandle)target).nameSource.getPathOrDot());
							
							ftp.release(connectio);
							
							if (sc<200||sc>=300){
								throw new IOException("Failed to rename "+getPath()+" to "+target.getPath());
							}
							fileKind=8;
						}
						catch (IOException ex) {
							connectio.close();
							throw DriverRegistry.toSqlException(ex,393216);
						}
					}
					finally {
						BaseRemoteFile.releaseNow(ftp);
					}
					return true;
				}
            }
        }
        throw DriverRegistry.newSqlException("url file is readonly now",40960);
	}
	private InputStream openUrl(String urlPath) throws IOException ,SQLException {
		URL url0=new URL(urlPath);
		URLConnection conn=url0.openConnection();
		conn.setAllowUserInteraction(false);
		if(!conn.getDoInput()){
			conn.setDoInput(true);
		}
		conn.connect();
		return conn.getInputStream();
	}
	
	/**
	 * Fills buffer with the whole content, emptying a given one or creating one sized 8388608
	 * bytes (8 MiB); mode 0 skips reading and returns it empty. Without either FTP mode bit the
	 * content comes from openUrl, otherwise from FTP RETR.
	 */
	@Override
	protected DataBuffer wrap(DataBuffer buffer,int mode) throws IOException,SQLException {
		if((flags&ACTIVE_USE)==0&&(flags&PASSIVE_USE)==0){
			InputStream in=null;
			if(mode!=0){
				try{
					in=openUrl(getName());
				}catch(FileNotFoundException e){
					// A missing resource is retried once with the extension's case flipped,
					// "data.CSV" becoming "data.csv"; if that also fails the first error is
					// thrown, and a name without extension rethrows at once.
					if(getExtension()==null){
						throw e;
					}
					//换一种大小写的后缀再试一次
					String base=getName().substring(0,getName().length()-getExtension().length());
					String tail=getName().substring(getName().length()-getExtension().length());
					String newSuffix;
					// If the name's tail is not the stored extension, the stored one is tried.
					if(tail.equals(getExtension())){
						newSuffix=tail.equals(tail.toLowerCase())?tail.toUpperCase():tail.toLowerCase();
					}
					else{
						newSuffix=getExtension();
					}
					try{
						in=openUrl(base+newSuffix);
					}catch(FileNotFoundException e2){
						throw e;
					}
				}
			}
			if(buffer==null){
				buffer=DataBuffer.create(getOptions(),8388608);
			}
			else{
				buffer.setLength(0);
			}
			byte[] buff=new byte[8192];
			long position=0;
			if(in!=null){
				int len;
				try{
					while((len=in.read(buff,0,8192))>0){
						buffer.writeAt(position,buff,0,len);
						position+=len;
					}
				}finally{
					try{
						in.close();
					}catch(IOException e){
					}
				}
			}
		}
		else{
			if(mode!=0){
				synchronized(this) {
					FtpFile ftp=null;
					try {
						ftp=FtpFile.open(this);
						FtpConnection connectio=ftp.borrowConnection();
						try {
							long _restLength[]=new long[1];
							_restLength[0]=-1;
							Socket socket=connectio.openDataStream(this,nameSource.path,RETRIEVE,_restLength);
							
							InputStream in=socket.getInputStream();
							if(buffer==null){
								buffer=DataBuffer.create(getOptions(),8388608);
							}
							else{
								buffer.setLength(0);
							}
							byte[] buff=new byte[4096];
							long position=0;
							long limit=Long.MAX_VALUE;
							// With DETECT_SIZE and a size left in _restLength by openDataStream,
							// reading stops once that many bytes arrived.
							if((flags&DETECT_SIZE)!=0&&_restLength[0]>=0){
								limit=_restLength[0];
							}
							int len;
							while((len=in.read(buff,0,4096))>0){
								buffer.writeAt(position,buff,0,len);
								position+=len;
								if(position>=limit){
									break;
								}
							}
							in.close();
							socket.close();
							
							int statusCode=connectio.readStatusCode();
							ftp.release(connectio);
							
							// Without a known size the transfer needs a 2xx reply; with one only a
							// short read fails, e.g. 900 of 1000 bytes, and the reply is ignored.
							if((flags&DETECT_SIZE)==0||_restLength[0]<0){
								if(statusCode<200||statusCode>=300){
									throw new IOException("Failed to ftp total file");
								}
							}
							else if(position<_restLength[0]){
								throw new IOException("Failed to ftp total file");
							}
						}
						catch (IOException ex) {
							connectio.close();
							throw ex;
						}
					}
					finally {
						BaseRemoteFile.releaseNow(ftp);
					}
				}
				return buffer;
			}
			if(buffer==null){
				buffer=DataBuffer.create(getOptions(),8388608);
			}
			else{
				buffer.setLength(0);
			}
		}
		return buffer;
	}
	
	/**
	 * Checks optional libraries, builds the handle for the kind (SftpFile for 2, SmbFileObject for
	 * 6, this class otherwise) and passes it through intern.
	 */
	public static AbstractFile open(int kindz,String path,String suffix,StorageConfig config) throws SQLException {
		
		if(smbChecked&&kindz==6){
			// SmbFileStore takes the length from the SmbFile, whose cached size would hide the
			// writes made since; jcifs reads this setting when its classes load.
			if(System.getProperty("jcifs.smb.client.attrExpirationPeriod")==null)
				System.setProperty("jcifs.smb.client.attrExpirationPeriod","0");
			// A failed load leaves smbChecked set, so each later SMB open checks and throws again.
			try{
				Class.forName("jcifs.smb.SmbFile");
				smbChecked=false;
			}catch(Exception e){
				throw DriverRegistry.newSqlException("For SAMBA support, you should download http://files.example/test/jcifs.jar package.",393216);
			}
		}
		
		if(sftpChecked&&kindz==2){
			try{
				Class.forName("com.jcraft.jsch.JSch");
				sftpChecked=false;
			}catch(Exception e){
				if(DriverRegistry.javaVersion<13){
					throw DriverRegistry.newSqlException("For SFTP support, you should download http://files.example/test/jschme.jar package.",393216);
				}
				else{
					throw DriverRegistry.newSqlException("For SFTP support, you should download http://files.example/test/jsch.jar package.",393216);
				}
			}
		}
		
		// Kind 4 on Java below 14 where DriverRegistry.isVendorType1() holds installs the com.sun
		// SSL handlers and provider once.
		if(sslChecked&&kindz==4&&DriverRegistry.javaVersion<14&&DriverRegistry.isVendorType1()){
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
			try{
				Provider provider;
				provider=(Provider)(Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance());
				Security.addProvider(provider);
			}catch(Exception e){
				throw DriverRegistry.newSqlException("For SSL support, you should download http://files.example/test/jsse.jar package.",393216);
			}
			sslChecked=false;
		}
		
		// A positive prefix length makes that prefix its own handle without suffix, and the rest
		// after one separator is resolved as its child: length 10 in a 15-character path resolves
		// the last 4 characters.
		int schemeLength=findArchiveEnd(path);
		if(schemeLength>0){
			String schemeName=path.substring(0,schemeLength);
			ManagedHandle realFile;
			switch(kindz){
				case 2:{
					realFile=new SftpFile(schemeName,null,config);
					break;
				}
				case 6:{
					realFile=new SmbFileObject(schemeName,null,config);
					break;
				}
				default:{
					realFile=new UrlFile(kindz,schemeName,null,config);
				}
			}
			ManagedHandle theFile=intern(realFile);
			if(path.length()>schemeLength+1){
				return theFile.resolveChild(path.substring(schemeLength+1),suffix);
			}
			return theFile;
		}
		
		ManagedHandle realFile;
		switch(kindz){
			case 2:{
				realFile=new SftpFile(path,suffix,config);
				break;
			}
			case 6:{
				realFile=new SmbFileObject(path,suffix,config);
				break;
			}
			default:{
				realFile=new UrlFile(kindz,path,suffix,config);
			}
		}
		
		return intern(realFile);
	}
	
	/**
	 * Stores the loaded content by FTP STOR only while isWriteThrough() holds; the buffer is
	 * fetched before locking. Blocks of 4096 bytes are read from offset 0 until readAt returns 0
	 * or less, and the socket is closed before the final reply is read. A 2xx reply clears
	 * write-through so a repeat returns early.
	 */
	protected void upload() throws SQLException {
		switch(kind){  
			case 5: {
				DataBuffer dataBuffer=getStream(4);
				synchronized(this) {
					if (!isWriteThrough()){
						return;
					}
					FtpFile ftp=null;
					try {
						ftp=FtpFile.open(this);
						FtpConnection connectio=ftp.borrowConnection();
						Socket socket=null;
						try {
							long _restLength[]=new long[1];
							_restLength[0]=-1;
							socket=connectio.openDataStream(this,nameSource.path,STORE,_restLength);
							
							OutputStream out=socket.getOutputStream();
							byte[] buff=new byte[4096];
							int len;
							long restLength=0;
							while ((len=dataBuffer.readAt(restLength,buff,0,buff.length))>0){
								out.write(buff,0,len);
								restLength+=len;
							}
							out.flush();
							socket.close();
							
							int statusCode=connectio.readStatusCode();
							ftp.release(connectio);
							
							if (statusCode>=200&&statusCode<300){
								setWriteThrough(false);
							}
							else{
								throw new IOException("Failed to ftp total file");
                            }
						}
						catch (IOException ex) {
							if(socket!=null){
								try{
									socket.close();
								}catch(IOException e){
								}
							}
							connectio.close();
							throw DriverRegistry.toSqlException(ex,393216);
						}
					}
					finally {
						BaseRemoteFile.releaseNow(ftp);
					}
				}
				
				// Reached only after a successful store, since failures throw and an unneeded
				// store returns early.
				isTimedOut(true);
				break;
			}
		}
    }
}
