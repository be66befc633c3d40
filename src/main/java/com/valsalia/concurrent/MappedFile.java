/*
 * Provides page-based file storage. Reads go through a memory-mapped window of at most pageSize
 * bytes, which is remapped at the page-aligned offset whenever a read falls outside it; reads
 * larger than a page, and writes that do not fit the window, use the RandomAccessFile directly.
 * seek, read and write share one cursor, position: read advances it by the bytes returned and
 * write by the length written. The storage mode picks both the file access mode and the map mode,
 * and changeMode reopens the file and drops the window under the storage lock. Region locks are
 * kept in a LockTable keyed by offset, and each lock method first checks that the file is still
 * open.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * 基于内存映射(mmap)的文件存储.
 */
class MappedFile extends com.valsalia.concurrent.StorageBase{

    private File file=null;
    private RandomAccessFile raf=null;

    /**
     * Current mapped window, covering file bytes from bufferStart for bufferLength bytes; it is
     * null until the first mapped read and after the window is dropped.
     */
    private MappedByteBuffer buffer=null;
    private long bufferStart=0;
    private int bufferLength=0;
    /**
     * Cursor shared by seek, read and write; seek sets it freely, with no check against the file
     * length.
     */
    private long position=0;
    private int pageSize;// page size of the buffer.
    private LockTable locks=null;

    /**
     * Modes 0 to 3 open the file as "rws", so content and metadata updates are written
     * synchronously, and every other mode is read-only; getMapMode must keep the same split,
     * because a READ_WRITE map needs a writable channel.
     */
    private static String getAccessMode(int storageMode){
    	switch(storageMode){
    	case 0:
    	case 1:
    	case 2:
    	case 3:
    		return "rws";
    	default:
    		return "r";
    	}
    }

    private static FileChannel.MapMode getMapMode(int storageMode){
    	switch(storageMode){
    	case 0:
    	case 1:
    	case 2:
    	case 3:
    		return FileChannel.MapMode.READ_WRITE;
    	default:
    		return FileChannel.MapMode.READ_ONLY;
    	}
    }

    public MappedFile(File file,int mode,int pageSize,int softReference) throws SQLException{
        super(file.getName(),mode,softReference);
        this.file=file;
    	this.pageSize=pageSize;
        try{
            raf=new RandomAccessFile(file,getAccessMode(mode));
            locks=new LockTable();
        }catch(IOException e){
            throw closeOnIOError(e);
        }//E try catch
    }//E·Constructor(File,int)

    @Override
    protected void doClose() throws SQLException{
        try{
        	// raf is nulled even if close throws, and the outer finally clears the other
        	// references either way, so the lock methods report the file as closed.
        	synchronized(lock){
        		if(raf!=null){
        			try{
        				raf.close();
        			}finally{
        				raf=null;
        			}//E finally
        		}//E if
        	}//Esynchronized
        }catch(IOException e){
            throw closeOnIOError(e);
        }finally{
        	file=null;
        	semaphore=null;
        	locks=null;
        	buffer=null;
        }//E finally
    }//E·doClose

    @Override
    public void changeMode(int newMode) throws SQLException{
    	if(getMode()==newMode)
    		return;
    	// The storage lock is held while the file is reopened and is released even on an
    	// IOException.
    	lock();
        try{
        	synchronized(lock){
        		// The old mapping is dropped, so the next access remaps with the new map mode.
        		buffer=null;
        		bufferLength=0;
        		raf.close();
        		raf=null;
		        raf=new RandomAccessFile(file,getAccessMode(newMode));
        	}//E synchronized
	        // The new mode is recorded only after the reopen succeeds; on an IOException the old
	        // value stays.
	        super.setMode(newMode);
        }catch(IOException e){
            throw closeOnIOError(e);
        }finally{
        	unlock();
        }
    }

    @Override
    public void seek(long pos) throws SQLException{
        position=pos;
    }//E·seek

    @Override
    public int read(byte buf[],int offset,int length) throws SQLException{
        int bytes=readAt2(position,buf,offset,length);
        // A result of -1 or 0 leaves the cursor where it was.
        if(bytes>0) position+=bytes;
        return bytes;
    }//E·read

    @Override
    public void write(byte buf[],int offset,int length) throws SQLException{
        writeAt(position,buf,offset,length);
        // The cursor moves by the full length, because writeAt either stores every byte or throws.
        position+=length;
    }//E·write

    @Override
    protected void setLength(long length) throws SQLException{
        // A window starting at or past the new length would lie wholly beyond the end of the file.
        if(bufferStart>=length){
        	// 丢弃映射缓冲区,强迫其重新映射
        	buffer=null;
        	bufferStart=0;
        	bufferLength=0;
        }//E if
        try{
            raf.setLength(length);
        }catch(IOException e){
            throw closeOnIOError(e);
        }
    }//E·setLength

    @Override
    protected long physicalLength() throws SQLException{
        try{
            return raf.length();
        }catch(IOException e){
            throw closeOnIOError(e);
        }
    }

    private int readAt2(long position,byte bytes[],int offset,int size) throws SQLException{
        int offsetInBuffer=(int)(position-bufferStart);
    	// Reads longer than one page, and a read at offset 0 while the window starts later, go
    	// straight to the file and leave the window untouched.
    	if((position==0 && offsetInBuffer<0) || size>pageSize){
    		// 直接采用文件IO读取.
	        try{
	            raf.seek(position);
	            return raf.read(bytes,offset,size);
	        }catch (IOException e){
	            throw closeOnIOError(e);
	        }//E try catch
    	}//E if
    	boolean completeOnBuffer=true;
        if(offsetInBuffer<0 || offsetInBuffer>=bufferLength){
            // 重新映射缓冲区
            long start=(position/pageSize)*pageSize;
        	// start is position rounded down to a page boundary: with pageSize 4096, position
        	// 10000 maps from 8192 and gives offsetInBuffer 1808.
        	mapBuffer(start);
            bufferStart=start;
            offsetInBuffer=(int)(position-bufferStart);
            // mapBuffer leaves bufferLength negative when start lies past the end of the file, and
            // an offset past a short last window also means end of file.
            if(bufferLength<0 || offsetInBuffer>= bufferLength){
                return -1;//超过文件尾,返回-1
            }//E if
            // A window shorter than a page is the file's last page, so a read cut short there is
            // not continued.
            if(bufferLength<pageSize) completeOnBuffer=false;
        }//E if
        int maxBytes=bufferLength-offsetInBuffer;
        int availableBytes=(maxBytes>=size)? size: maxBytes;
        buffer.position(offsetInBuffer);
        buffer.get(bytes,offset,availableBytes);
        // A read that crosses the window's end continues from the next page by recursion: with the
        // window at 8192 to 12288, 100 bytes at 12250 copy 38 bytes here and read the other 62
        // from 12288, which remaps the window.
        if(availableBytes<size && completeOnBuffer){
            int extBytes=readAt2(bufferStart+bufferLength,bytes,offset+availableBytes,size-availableBytes);
            if(extBytes>0) availableBytes+=extBytes;
        }//E
        return availableBytes;
    }//E·read

    private void writeAt(long position,byte bytes[],int offset,int size) throws SQLException{
        int offsetInBuffer=(int)(position-bufferStart);
        // The mapped path needs the write to start within the valid bytes or just at their end,
        // and to fit inside the mapping's capacity; anything else goes through the
        // RandomAccessFile.
        if(buffer!=null && offsetInBuffer>=0 && offsetInBuffer<=bufferLength && buffer.capacity()>=offsetInBuffer+size){
            buffer.position(offsetInBuffer);
            buffer.put(bytes,offset,size);
            if(offsetInBuffer+size>bufferLength)
                bufferLength=offsetInBuffer+size;
            return;
        }//E if
        try{
            raf.seek(position);
            raf.write(bytes,offset,size);
        }catch(IOException e){
            throw closeOnIOError(e);
        }//E try catch
    }//E·write

    /**
     * Maps at most pageSize bytes from start, clipped to the file size at call time; when start is
     * past the end it returns before mapping, so the old buffer stays and bufferLength is
     * negative.
     */
    private void mapBuffer(long start) throws SQLException{
        try{
	        FileChannel fc=raf.getChannel();
	        FileChannel.MapMode mapMode=getMapMode(getMode());
	        bufferStart=start;
	        bufferLength=(int)(fc.size()-start);
	        if(bufferLength<0)
	            return;
	        if(bufferLength>pageSize)
	            bufferLength=pageSize;
	        buffer=fc.map(mapMode,bufferStart,bufferLength);
        }catch(IOException e){
            throw closeOnIOError(e);
        }
    }

	@Override
	public RegionLock openRegion(Object owner,long offset,long size,boolean shared,int timeOut) throws SQLException{
		synchronized(lock){
	    	if(raf==null)
	    		throw DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
		}//Esynchronized
		try{
		    // The acquire runs outside the monitor, so it can wait up to timeOut without blocking
		    // other users of lock; only offset is passed to the LockTable, and if close has nulled
		    // locks meanwhile, the NullPointerException is reported as a closed file.
		    if(!locks.tryAcquire(offset,timeOut))
		    	throw DriverRegistry.newSqlException("Failed to lock the data region["+offset+","+(offset+size)+"] of "+name,721152);
		    return new RegionLock(owner,this,offset,size,shared);
		}catch (NullPointerException e){
			throw DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
		}//E try catch
    }//E·openRegion

    @Override
    protected void unlockRegion(long offset,long size) throws SQLException{
		synchronized(lock){
	    	if(raf==null)
	    		throw DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
		    // Released by offset alone, the same key openRegion acquired.
		    locks.unlock(offset);
		}//Esynchronized
    }//E·unlockRegion

    @Override
    public boolean isLocked(long offset,long size,boolean shared) throws SQLException{
		synchronized(lock){
	    	if(raf==null)
	    		throw DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
		    // Only the offset is checked; size and shared are not passed on.
		    return locks.isLocked(offset);
		}//Esynchronized
    }//E·isLocked

}//E·class
