/*
 * Represents one file on an SFTP server through JSch's ChannelSftp and caches its lstat attributes
 * in fileInfo. Each remote operation opens an SftpConnection for this file, borrows a channel,
 * hands the channel back on both success and SftpException, and releases the connection in a
 * finally block. SftpExceptions become SQLExceptions with code 393216. A not-found lstat sets
 * fileInfo.symlink, which, while attributes stay null, stops further lstat calls until isTimedOut
 * reports true. Content moves as a whole: wrap downloads the file into a DataBuffer, and upload
 * puts the buffered stream back to the same path.
 */
package com.valsalia.concurrent;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Vector;

public class SftpFile extends ManagedHandle {
	@Override
	public long getLength(){
		// Stat failures are ignored here, so the size comes from whatever attributes are cached.
		try {
			refreshStat();
		}catch(SQLException e) {
		}
		return fileInfo.getSize();
	}
	

	@Override
	public long getLastModified() {
		// Clearing the attributes forces a fresh lstat unless the not-found flag is set.
		fileInfo.attributes = null;
		try {
			refreshStat();
		}catch(SQLException e) {
		}
		return fileInfo.getModifiedTime();
	}

	SftpFileEntry fileInfo;
	
	protected SftpFile(String first, String name, StorageConfig c) {
		super(2, c);
		
		// The extension is appended unless the path already ends with '.'+name, ignoring case, and
		// is longer than that suffix; for example, '/d/a' with 'txt' gives '/d/a.txt', while
		// '/d/a.TXT' stays unchanged. Otherwise a trailing slash is dropped.
		if (first!=null) {
			// append the extension unless the path already ends with it
			if (name!=null && name.length()!=0 && (!first.toLowerCase().endsWith("."+name) || first.length()<=name.length()+1)) {
				first = first + "." + name;
			}else if (first.charAt(first.length()-1)=='/') {
				first = first.substring(0, first.length()-1);
			}
		}
		
		nameSource = fileInfo = new SftpFileEntry(first);
		
		// base name after the last '/', such as xxx.xxx of /p1/p2/xxx.xxx
		String absx = fileInfo.getPath();
		if (absx!=null) {
			int i = absx.lastIndexOf('/');
			if (i>=0) absx = absx.substring(i+1);
		}
		initialize(this, absx, name, c);
	}
	
	private static boolean isNotFound(SftpException e) {
		String msg = e.getMessage();
		// Not-found is recognised only from the message text.
		if (msg.indexOf("No such file")>=0 || msg.indexOf("not found")>=0) {
			return true;
		}
		return false;
	}
	
	// stat the remote file again when nothing is cached yet or the cache has timed out
    private void refreshStat()throws SQLException {
    	if ((fileInfo.attributes==null && !fileInfo.symlink) ||
    		isTimedOut(false)) {
	    	SftpConnection h = null;
    		try {
				h = SftpConnection.open(this);
				ChannelSftp channel = h.borrowChannel();
	    		try {
	    			// The flag is cleared before lstat and set again only if the server reports
	    			// the path missing.
	    			fileInfo.symlink = false;
		    		SftpATTRS att = channel.lstat(fileInfo.getPath());
		    		fileInfo.attributes = att;
		    		h.returnChannel(channel);
	    		}catch(SftpException e) {
    				h.returnChannel(channel);
 	    			if (isNotFound(e)) {
		 	    		fileInfo.symlink = true;
		 	    		fileInfo.attributes = null;
	 	    		}else {  			// e.g. no permission
	 	    			throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
	 	    		}
	    		}
    		}finally {
    			BaseRemoteFile.releaseNow(h);
    		}
    	}
    }
    
	@Override
	public String[] list() throws SQLException {
		int flag = this.getFileKind();
		// only entries with flag bit 2 (directories) are listed
		if ((flag&2)==0) return null;
    	SftpConnection h = null;
		try {
			h = SftpConnection.open(this);
			ChannelSftp channel = h.borrowChannel();
			Vector v = null;
    		try {
    			v = channel.ls(fileInfo.getPath());
	    		h.returnChannel(channel);
    		}catch(SftpException e) {
				h.returnChannel(channel);
				throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
    		}
    		
    		// ls output may include "." and "..", which are left out.
    		Vector names = new Vector();
    		for (int i = 0; i<v.size(); i++) {
    			ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) v.get(i);
    			if (!entry.getFilename().equals(".") && !entry.getFilename().equals(".."))
    				names.add(entry.getFilename());
    		}
    		return (String[]) names.toArray(new String[names.size()]);
		}finally {
			BaseRemoteFile.releaseNow(h);
		}
	}
	
	@Override
	public AbstractFile resolveChild(String child, String prefix) throws SQLException {
		return UrlFile.resolve(2, this, child, prefix);
	}

	@Override
	public AbstractFile getParentFile() throws SQLException {
    	return UrlFile.parentOf(2, this);
	}

	@Override
	public AbstractFile resolveEntry(String child, String prefix) throws SQLException {
		return UrlFile.siblingOf(2, this, child, prefix);
	}

	@Override
	public AbstractFile createTemp(String prefix, String suffix) throws SQLException {
		// The temp name is the prefix plus the current millisecond clock and a sequence number,
		// so two calls in the same millisecond still give different names.
		return resolveEntry(uniqueName(prefix), suffix);
	}

	public boolean isRemote() {return true;}

	@Override
	protected int getFileKind() throws SQLException {
		// A cached file reports kind 1 without contacting the server.
		if (isCached()) return 1;
		refreshStat();
		return fileInfo.getType();
	}
	
	@Override
	public boolean delete() throws SQLException {
    	SftpConnection h = null;
		try {
			h = SftpConnection.open(this);
			ChannelSftp channel = h.borrowChannel();
    		try {
    			// Returns true only on success; any SftpException is thrown instead.
    			channel.rm(fileInfo.getPath());
	    		h.returnChannel(channel);
    		}catch(SftpException e) {
				h.returnChannel(channel);
				throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
    		}
    		
    		return true;
		}finally {
			BaseRemoteFile.releaseNow(h);
		}
	}

	@Override
	public boolean mkdirs() throws SQLException {throw com.valsalia.global.DriverRegistry.newSqlException("Sftp file is readonly now", 40960);}

	@Override
	public boolean copyFrom(AbstractFile target0) throws SQLException {
    	SftpConnection h = null;
		try {
			h = SftpConnection.open(this);
			ChannelSftp channel = h.borrowChannel();
    		try {
    			// The remote file is moved by rename to the target's path; a target of another
    			// kind is first reopened as an SFTP file from its path.
    			SftpFile target = target0 instanceof SftpFile? (SftpFile)target0 : (SftpFile)UrlFile.open(2, target0.getPath(), null, getOptions());
    			channel.rename(fileInfo.getPath(), target.fileInfo.getPath());
	    		h.returnChannel(channel);
    		}catch(SftpException e) {
				h.returnChannel(channel);
				throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
    		}
    		
    		return true;
		}finally {
			BaseRemoteFile.releaseNow(h);
		}
	}
	
	/**
	 * @param mode 0 only allocates an empty buffer, any other mode downloads the remote content into the buffer
	 */
	@Override
	protected DataBuffer wrap(DataBuffer x, int mode) throws java.io.IOException, SQLException {
		if (mode==0) {
			// Any buffer passed in is ignored in this mode.
			x = DataBuffer.create(getOptions(), 8*1024*1024);
		}else {
	    	SftpConnection h = null;
			try {
				h = SftpConnection.open(this);
				ChannelSftp channel = h.borrowChannel();
	    		try {
					InputStream in = channel.get(fileInfo.getPath());
					if (x==null) {
						x = DataBuffer.create(getOptions(), 8*1024*1024);
					}else {
						// A reused buffer is truncated first so that old bytes past the new
						// content cannot remain.
						x.setLength(0L);
					}
		    		byte b[] = new byte[8*1024];
		    		long p = 0;
		    		if (in!=null) {
						// Copies in 8 KiB chunks, writing each one at the running offset p, until
						// read returns 0 or less.
						for (int i = 0; (i=in.read(b, 0, b.length)) >0; ) {
							x.writeAt(p, b, 0, i);
				    		p += i;
				    	}
		    		}
					in.close();
		    		h.returnChannel(channel);
				}catch(SftpException e) {
					if (isNotFound(e)) {
						// Marks the file as missing so that refreshStat skips lstat until the
						// cache times out.
						fileInfo.symlink= true;
					}
	    			h.returnChannel(channel);
					throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
				}catch(IOException e) {
					// On a stream error the channel is disconnected rather than returned for
					// reuse.
					channel.disconnect();
					throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
				}
	    	}finally {
	    		BaseRemoteFile.releaseNow(h);
	    	}
		}
		
		return x;
	}


	protected void upload() throws SQLException {
		setWriteThrough(false);
    	SftpConnection h = null;
		try {
			h = SftpConnection.open(this);
			ChannelSftp channel = h.borrowChannel();
    		try {
				channel.put(new RecordInputStream(getStream(4)), fileInfo.getPath());
	    		h.returnChannel(channel);
				
				fileInfo.attributes = null;		// force to re-lstat
				// This is cleared together with the attributes so that a stale not-found flag
				// cannot make the next refreshStat skip its lstat.
				fileInfo.symlink = false;
			}catch(SftpException e) {
				h.returnChannel(channel);
				throw com.valsalia.global.DriverRegistry.toSqlException(e, 393216);
			}
		}finally {
			BaseRemoteFile.releaseNow(h);
		}
	}
}
