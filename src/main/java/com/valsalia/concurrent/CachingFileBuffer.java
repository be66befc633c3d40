/*
 * Stores a growable byte file in an in-memory window backed by a temporary stream that is opened
 * on the first flush. Bytes written contiguously go into the window buffer, which grows up to
 * limit, and bytes that don't fit are staged in a 32768-byte writeBuffer. Only one dirty range
 * exists at a time, held in one of the two arrays. readAt and prefetch flush dirty bytes that
 * overlap, then load block-aligned windows from the stream, after which the window no longer
 * grows.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class CachingFileBuffer extends DataBuffer {
    private StorageConfig config;
    private RandomAccessStorage remote=null;

    private byte buffer[];
    private int bufferOffset;
    private int bufferSize;
    /**
     * Largest size the window buffer may grow to; it is set to -1 the first time readAt reloads
     * from the stream.
     */
    private int limit;
    /**
     * windowStart..windowEnd is the inclusive file range held in buffer from bufferOffset; -1
     * marks it empty.
     */
    private long windowStart=-1;
    private long windowEnd=-1;
    private boolean dirty=false;
    private byte[] dirtyBuffer=null;
    /**
     * Inclusive range of unflushed bytes, kept in dirtyBuffer, which is either buffer (indexed
     * like the window) or writeBuffer (dirtyStart at index 0).
     */
    private long dirtyStart=-1;
    private long dirtyEnd=-1;
    private byte[] writeBuffer;

    public CachingFileBuffer(StorageConfig options){
        config=options;
    }

    public CachingFileBuffer(StorageConfig options,int max){
        this(options);
        limit=max;
        setBuffer(new byte[4096],0,4096);
    }

    public void setBuffer(byte buffer[],int bufferOffset,int blockSize){
        windowEnd=-1;
        windowStart=-1;
        dirtyEnd=-1;
        dirtyStart=-1;
        this.buffer=buffer;
        this.bufferOffset=bufferOffset;
        bufferSize=blockSize;
    }

    @Override
    protected void finalize(){
        close();
    }

    @Override
    public void close(){
        if(remote!=null){
            try{
                remote.close();
            }catch(SQLException e){
            }
            remote=null;
        }

        config=null;
        buffer=null;
    }

    public void flushDirty()throws SQLException{
        if(dirty){
            if(remote==null)
                remote=DbFileOps.openTempStream("HXTT",config);
            // writeBuffer always holds dirtyStart at index 0, while in buffer the range starts
            // dirtyStart-windowStart bytes past bufferOffset.
            if(dirtyBuffer==writeBuffer){
                remote.writeBlock(dirtyStart,dirtyBuffer,0,(int)(dirtyEnd-dirtyStart)+1);
            }else{
                remote.writeBlock(dirtyStart,buffer,bufferOffset+(int)(dirtyStart-windowStart),(int)(dirtyEnd-dirtyStart)+1);
            }
            dirty=false;
        }
    }

    @Override
    public long length()throws SQLException{
        // The result is the larger of the stream's size and one past the last dirty byte, so
        // unflushed writes count toward the length.
        long l=0;
        if(remote!=null)
            l=remote.physicalLength();
        if(dirty)
            if(dirtyEnd+1>l)
                l=dirtyEnd+1;
        return l;
    }

    @Override
    public void setLength(long l)throws SQLException{
        // Below the buffer size, the ranges are trimmed in memory and the stream is closed and
        // dropped; otherwise dirty bytes are flushed before the stream is resized.
        if(l<bufferSize){
            if(dirty){
                if(dirtyStart+1>l)
                    dirty=false; else
                if(dirtyEnd+1>l)
                    dirtyEnd=l-1;
            }
            if(windowEnd+1>l)
                windowEnd=l-1;
            if(remote!=null){
                remote.close();
                remote=null;
            }
        }else{
            flushDirty();
            if(remote!=null)
                remote.setLength(l);
        }
    }

    @Override
    public synchronized void writeAt(long pos,byte data[],int offset,int len)throws SQLException{
        while(true){
            if(windowStart<0){
                if(len<=0)
                    return;
                windowEnd=pos;
                windowStart=pos;
            }
            if(pos>=windowStart&&pos<=windowEnd+1){
                // Staged bytes are flushed first so that only one dirty range exists once the
                // window becomes dirty.
                if(dirty&&dirtyBuffer==writeBuffer)
                    flushDirty();
                long l=(pos-windowStart)+len;
                int blocksize=8192;
                if(len>2048)
                    blocksize*=4;
                // Example: with buffer 4096 and limit 65536, after 1000 bytes at 0, a write of
                // 5000 at 1000 needs l=6000; len>2048 gives blocksize 32768, and 65536>=38768, so
                // the buffer grows to 38768.
                if(bufferSize<l&&limit>=l+blocksize){
                    buffer=com.valsalia.global.ArrayUtil.copyBytes(buffer,0,bufferSize,(int)l+blocksize);
                    dirtyBuffer=buffer;
                    bufferSize=buffer.length;
                }
                int k=(int)(l-bufferSize);
                if(k>0)
                    len-=k;
                if(len>0){
                    System.arraycopy(data,offset,buffer,bufferOffset+(int)(pos-windowStart),len);
                    if(pos+len-1>windowEnd)
                        windowEnd=pos+len-1;
                    if(dirty){
                        if(pos<dirtyStart)
                            dirtyStart=pos;
                        if(dirtyEnd+1<pos+len)
                            dirtyEnd=pos+len-1;
                    }else
                    {
                        dirtyStart=pos;
                        dirtyEnd=pos+len-1;
                        dirtyBuffer=buffer;
                        dirty=true;
                    }
                }
                if(k<=0)
                    return;
                pos+=len;
                offset+=len;
                len=k;
            }
            if(dirty&&dirtyBuffer!=writeBuffer)
                flushDirty();
            if(!dirty)
            {
                dirtyEnd=pos;
                dirtyStart=pos;
            }
            // Only a write inside or adjacent to the staged range can join it; otherwise the range
            // is flushed and the loop stages the bytes as a fresh range.
            if(pos>=dirtyStart&&pos<=dirtyEnd+1)
            {
                long l1=(pos-dirtyStart)+len;
                if(writeBuffer==null)
                    writeBuffer=new byte[32768];
                int i1=(int)(l1-writeBuffer.length);
                if(i1>0)
                    len-=i1;
                if(len>0)
                {
                    System.arraycopy(data,offset,writeBuffer,(int)(pos-dirtyStart),len);
                    if(pos+len-1>dirtyEnd)
                        dirtyEnd=pos+len-1;
                    if(dirty){
                        if(pos>=dirtyStart&&pos<=dirtyEnd+1&&dirtyEnd+1<pos+len)
                            dirtyEnd=pos+len-1;
                    }else
                    {
                        dirtyStart=pos;
                        dirtyEnd=pos+len-1;
                        dirtyBuffer=writeBuffer;
                        dirty=true;
                    }
                }
                if(i1<=0)
                    break;
                pos+=len;
                offset+=len;
                len=i1;
            }
            flushDirty();
        }
    }

    @Override
    public synchronized int readAt(long pos,byte[] data,int offset,int len)throws SQLException{
        // Without a stream, only window bytes exist, so a start outside the window reads as -1.
        if(remote==null){
            if(pos<windowStart||pos>windowEnd)
                return -1;
        }else
        if(pos<windowStart||pos+len-1>windowEnd){
            if(dirty&&pos+len>dirtyStart&&pos<=dirtyEnd)
                flushDirty();
            // The window buffer is about to be overwritten, so dirty bytes are flushed first; the
            // first reload also swaps in a fixed 4096-byte buffer and stops growth.
            if(pos<windowStart||pos>windowEnd){
                if(dirty)
                    flushDirty();
                if(limit>0){
                    limit=-1;
                    bufferSize=4096;
                    buffer=new byte[bufferSize];
                }
                // Loads the aligned block that holds pos: pos 10000 with 4096 bytes gives
                // 8192..12287, or less if the stream ends sooner.
                long l1=pos/bufferSize*bufferSize;
                int j=remote.readAt(l1,buffer,bufferOffset,bufferSize);
                windowStart=l1;
                windowEnd=l1+j-1;
                if(pos<windowStart||pos>windowEnd){
                    return -1;
                }
            }
        }
        // i1 is the number of bytes left in the window from pos; the rest comes from a recursive
        // read at windowEnd+1, and if that returns -1 the partial count is returned.
        int i1=(int)(windowEnd-pos)+1;
        if(i1>=len)
        {
            System.arraycopy(buffer,bufferOffset+(int)(pos-windowStart),data,offset,len);
            return len;
        }
        System.arraycopy(buffer,bufferOffset+(int)(pos-windowStart),data,offset,i1);
        int k=readAt(windowEnd+1,data,offset+i1,len-i1);
        if(k>0)
            i1+=k;
        return i1;
    }

    /**
     * Flushes, then, unlike readAt, loads the aligned block holding l without resetting the buffer
     * size or limit.
     */
    public void prefetch(long l)
        throws SQLException
    {
        if(dirty)
            flushDirty();
        long l1;
        if(remote!=null&&(l<windowStart||l>windowEnd))
        {
            l1=l/bufferSize*bufferSize;
            int i=remote.readAt(l1,buffer,bufferOffset,bufferSize);
            windowStart=l1;
            windowEnd=l1+i-1;
        }
    }
}
