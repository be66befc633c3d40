/*
 * Caches one FtpFile per connection target and pools FTP connections inside it. open builds a key
 * from the connection details and loads the instance through the static cache; doInitialize
 * borrows and returns one connection to check that the server answers; closeResource closes every
 * idle pooled connection. borrowConnection and release keep activeCount as the number of
 * connections handed out, capped at 30, and keep at most six idle.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class FtpFile extends BaseRemoteFile {
	private Url connInfo;
	private StorageConfig options;
	private transient static ObjectCache connectionCache=new ObjectCache(new ElementFactory());
    private com.valsalia.global.ObjectList pool=new com.valsalia.global.ObjectList();
    int activeCount=0;

	@Override
	protected String getTypeName(){return "ftp file";}

	protected FtpFile(String tracer,UrlFile handle,int mode,int flags,StorageConfig options)throws SQLException{
		// A negative delayed-close setting falls back to 10000 ms as the lock timeout.
		super(tracer,handle,mode,flags,options,(options.delayedCloseMillis<0)?10000:options.delayedCloseMillis);
		connInfo=handle.nameSource;
		this.options=options;
		initialize(mode,options);
	}

	@Override
	protected ObjectCache getCache() {return connectionCache;}
	protected static final void clearCache(){connectionCache.clearAll();}
	public static final FtpFile open(UrlFile handle)throws SQLException{
		final int mode=4096;
		final int type=typeId;
		// Port and mode are each appended as a single char, so identical details give the same key
		// and therefore the same cached instance.
		String tracer=handle.nameSource.host+'|'+((char)handle.nameSource.port)+'|'+handle.nameSource.user+'|'+handle.nameSource.password+((char)mode);
		// The cache load waits at least 30000 ms, even when the configured lock timeout is
		// shorter.
		final int timeout=(handle.getOptions().lockTimeout<30000)?30000:handle.getOptions().lockTimeout;
		Object ret=connectionCache.load(tracer,mode,handle,type,handle.getOptions(),timeout);
		if(ret==com.valsalia.global.Constants.UNAVAILABLE)
			throw com.valsalia.global.DriverRegistry.newSqlException("Timeout Interrupted Exception: beyond "+handle.getOptions().lockTimeout+" msecs to open a database of "+handle.getPath()+".",721152);
		return (FtpFile)ret;
	}

	@Override
	protected void doInitialize(int timeout,StorageConfig options)throws SQLException{
		release(borrowConnection());	//Test the connection availability
	}

	@Override
	public synchronized void prepare(int timeout)throws SQLException{
		checkNotClosed();
	}

	@Override
	public void closeResource()throws SQLException{
		try{
			state=4;
			if(pool!=null)
				synchronized(pool){
					for(int i=pool.size()-1;i>=0;i--)
						((FtpConnection)pool.remove(i)).close();
				}
		}finally{
			state=1;
		}
	}

    protected FtpConnection borrowConnection()throws SQLException{
        synchronized(pool){
            if(pool.size()>0){
				activeCount++;
                return (FtpConnection)pool.remove(pool.size()-1);
            }
            // Polls with 5 ms waits, which release the monitor so that release can lower
            // activeCount below 30.
            while(activeCount>=30){
	            try{pool.wait(5);}catch(java.lang.InterruptedException e){}
            }
			activeCount++;
			FtpConnection conn=null;
			// If the constructor throws, the slot is given back before the exception propagates.
			try{conn=new FtpConnection(connInfo,options);}finally{if(conn==null)activeCount--;}
            return conn;
        }
    }

    protected void release(FtpConnection pe){
        synchronized(pool){
			activeCount--;
            if(pool.size()>5){
				pe.close();
	            pool.notifyAll();
	       }else
				pool.add(pe);
        }
    }
}
