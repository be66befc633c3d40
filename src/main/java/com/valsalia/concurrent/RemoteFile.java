/*
 * Presents a file on a FileProxy server as a random-access file, forwarding each operation with
 * the handle the server returned at open. Failures reported by the server as false, short counts
 * or negative lengths become IOExceptions. A handle of zero or less marks the object as closed;
 * close and finalization release the handle once and zero it. tryLockWithWait adds client-side
 * polling on top of the single tryLock request.
 */
package com.valsalia.concurrent;

import java.io.IOException;

public final class RemoteFile{
	private FileProxyConnection server = null;
	private LocalFile file = null;
	private int mode = 6;
	private long handle;
	/**
	 * Guards every forwarded call, so any use after close fails before anything is sent.
	 */
	private long getHandle() throws IOException{
		if(handle <= 0){
			throw new IOException("Try to access a closed file object.");
		}
		return handle;
	}
	public RemoteFile(FileSource file,int mode) throws IOException{
		this.server = file.kindResolver;
		this.file = file;
		this.mode = mode;
		this.handle = server.open(file.getPath(),mode);
		// A negative handle from the server means the open failed.
		if(handle < 0)throw new IOException("Failed to open " + file + ".");
	}
	@Override
	protected void finalize() throws IOException{
		close();
	}
	public void close() throws IOException{
		releaseHandle();
	}
	private void releaseHandle() throws IOException{
		try{
			if(handle > 0){
				server.releaseHandle(handle);
			}
		}finally{
			this.file = null;
			this.handle = 0;
		}
	}
	public void seek(long offset) throws IOException{
		if(!server.seek(getHandle(),offset)){
			throw new IOException("Failed to move the file pointer to " + offset + ".");
		}
	}
	public int read(byte[] buffer,int ofs,int len) throws IOException{
		return server.readBytes(getHandle(),buffer,ofs,len);
	}
	public void write(byte[] buffer,int ofs,int len) throws IOException{
		// Fewer bytes written than requested counts as failure.
		if(server.writeAt(getHandle(),buffer,ofs,len) != len){
			throw new IOException("Failed to write data.");
		}
	}
	public long length() throws IOException{
		long len = server.getLength(getHandle());
		if(len < 0){
			throw new IOException("Failed to know file length.");
		}
		return len;
	}
	public void setLength(long length) throws IOException{
		if(!server.setLength(getHandle(),length)){
			throw new IOException("Failed to set file length.");
		}
	}
	public boolean tryLockWithWait(long offset,long length,boolean shared,long ms) throws IOException{
		if(server.tryLock(getHandle(),offset,length,shared)){
			return true;
		}else if(ms == 0){
			ms = 1000;
		}
		// Retries every 5 ms until the budget is spent; for example, ms 12 gives three retries
		// (12→7→2→-3) after the first attempt.
		while(ms > 0){
			ms -= 5;
			try{
				Thread.sleep(5);
			}catch(InterruptedException ex){
				// Restores the interrupt flag and gives up without further attempts.
				Thread.currentThread().interrupt();
				return false;
			}
			if(server.tryLock(getHandle(),offset,length,shared)){
				return true;
			}
		}
		return false;
	}
	public boolean tryLock(long offset,long length,boolean shared) throws IOException{
		return server.tryLock(getHandle(),offset,length,shared);
	}
	public boolean lock(long offset,long length) throws IOException{
		return server.lock(getHandle(),offset,length);
	}
}
