/*
 * Implements StorageBase on a JNIFile native handle opened in the constructor. seek, read, write,
 * length and resize go straight to the handle, and every IOException becomes an SQLException with
 * one fixed code. Region locks use the native lock and are returned as RegionLock objects.
 * changeMode, doClose and the lock methods touch the handle inside the lock monitor.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class JniFileAccess extends StorageBase {
   private File file=null;
   private JNIFile nativeFile=null;

   /**
    * Modes 0 and 2 give "w", 1 and 3 give "rw", and any other gives "r".
    */
   private static String modeToString(int i) {
      switch(i){
      case 0:  case 2:  return "w";
      case 1:  case 3:  return "rw";
      }
      return "r";
    }

    public JniFileAccess(String s,File file,int i,int timeoutMillis)throws SQLException{
        super(s,i,timeoutMillis);
        this.file = file;
        try{
            // The file opens at once; an IOException surfaces as an SQLException and no instance
            // is created.
            nativeFile=new JNIFile(file,i);
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    protected void doClose()throws SQLException{
        try{
            synchronized(lock){
                if(nativeFile!=null)
                    try{
                        nativeFile.close();
                    }finally{
                        // The handle is dropped even if the native close throws, and the outer
                        // finally then clears file and semaphore, so a failed close still leaves
                        // the object closed.
                        nativeFile=null;
                    }
            }
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }finally{
            file=null;
            semaphore=null;
        }
    }

    @Override
    public void changeMode(int i)throws SQLException{
        // A call with the same mode does nothing; otherwise StorageBase's lock() is held across
        // the reopen and released in finally.
        if(getMode()!=i){
            lock();
            try{
                synchronized(lock){
                    nativeFile.close();
                    nativeFile=null;
                    // If the reopen throws, nativeFile stays null and the mode is unchanged, so
                    // later region calls report the file as closed.
                    nativeFile=new JNIFile(file,i);
                }
                // The mode is recorded only after the new handle has opened.
                setMode(i);
            }catch(IOException e){
                throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
            }finally{
                unlock();
            }
        }
    }

    @Override
    public void seek(long l)throws SQLException{
        try{
            nativeFile.seek(l);
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    public int read(byte[] data,int i,int j)throws SQLException{
        try{
            return nativeFile.read(data,i,j);
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    public void write(byte[] data,int i,int j)throws SQLException{
        try{
            nativeFile.write(data,i,j);
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    protected void setLength(long l)throws SQLException{
        try{
            nativeFile.setLength(l);
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    protected long physicalLength()throws SQLException{
        try{
            return nativeFile.length();
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    public Resource openRegion(Object owner,long l,long l1,boolean exclusive,int i)throws SQLException{
        try{
            // nativeFile is read once under the monitor, so changeMode never shows it half-replaced.
            JNIFile current;
            synchronized(lock){
                current=nativeFile;
                if(current==null)
                    throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
            }
            try{
	            // l is the region offset and l1 its length, as the [l, l+l1] range in the message
	            // shows; a refused lock raises an error instead of returning null.
	            if(current.lock(l,l1,exclusive,i)){
	                return new RegionLock(owner,this,l,l1,exclusive);
	            }else{
	            	throw com.valsalia.global.DriverRegistry.newSqlException("Failed to lock the data region["+l+","+(l+l1)+"] of "+name,721152);
	            }
            }catch(NullPointerException e){
                // A NullPointerException from the native call is reported as a closed file, the
                // same as the check above.
                throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
            }
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    protected void unlockRegion(long l,long l1)throws SQLException{
        try{
            synchronized(lock){
                if(nativeFile==null)
                    throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
                nativeFile.unlock(l,l1);
            }
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }

    @Override
    public boolean isLocked(long l,long l1,boolean exclusive)throws SQLException{
        try{
            synchronized(lock){
                if(nativeFile==null)
                    throw com.valsalia.global.DriverRegistry.newSqlException("Failed to access file "+name+" for it has been closed.",393216);
                // Probes by taking the lock and releasing it at once, all inside the monitor so
                // changeMode can't swap the handle in between; a refused tryLock means another
                // holder has it.
                if(nativeFile.tryLock(l,l1,exclusive)){
                    nativeFile.unlock(l,l1);
                    return false;
                }else{
                    return true;
                }
            }
        }catch(IOException e){
            throw com.valsalia.global.DriverRegistry.toSqlException(e,393216);
        }
    }
}
