/*
 * Pairs two Semaphore objects: lock types 0, 1 and 4 acquire sharedLock, which has one permit, and
 * every other type acquires exclusiveLock, which has 100000. Before each acquire or release, lock
 * and unlock call pause or resume on the semaphores, choosing by the other side's free permits and
 * waiters. inProgress is set for the length of a lock call, so isBusy reports true while a caller
 * may be blocked, and also when the owner lock linked through setOwner is busy.
 */
package com.valsalia.concurrent;

/**
 * 由两个信号量组成的锁，按加锁类型获取其中之一。
 */
public class ShareLock
{
    public static boolean isValidMode( int mode )
    {
	// Only types 0 to 3 count as valid; types 4, 5 and 6 are rejected here.
	switch ( mode )
	{
	    case MODE_0 :
	    case MODE_1 :
	    case MODE_2 :
	    case MODE_3 :
		return true;
	    default :
		return false;
	}
    }

    public ShareLock()
    {
	this( 0 );
    }

    public ShareLock( int mode )
    {
	this.mode = mode;
	exclusiveLock = new Semaphore( EXCLUSIVE_LIMIT, mode );
	sharedLock = new Semaphore( SHARED_LIMIT, mode );
	exclusiveLock.pause();
	sharedLock.pause();
    }

    @Override
    protected void finalize()
    {
	close();
	// 重置信号量
	exclusiveLock = null;
	sharedLock = null;
    }

    public boolean isClosed()
    {
	return closed;
    }

    /**
     * 停止共享锁。
     */
    public void close()
    {
	closed = true;
	exclusiveLock.deactivate();
	sharedLock.deactivate();
    }

    /**
     * 先释放旧类型的锁，再加新类型的锁。
     */
    public void relock( int oldType, int newType ) throws InterruptedException
    {
	unlock( oldType );
	lock( newType );
    }

    /**
     * 两个信号量都没有等待者且许可全部可用时返回true。
     */
    public boolean canAcquire()
    {
	// Full permits on both semaphores, 100000 and 1, with no waiters on either means neither side
	// has a holder or a waiter.
	return	exclusiveLock.hasNoWaiters() &&
		exclusiveLock.availablePermits() >= EXCLUSIVE_LIMIT &&
		sharedLock.hasNoWaiters() &&
		sharedLock.availablePermits() >= SHARED_LIMIT;
    }

    public void setOwner( LockedObject connection )
    {
	// Stores the connection's own lock, which links isBusy to it.
	this.owner = connection.lock;
    }

    public boolean isBusy()
    {
	return	inProgress ||
		owner != null && owner.isBusy();
    }

    public void lock( int type ) throws InterruptedException
    {
        // Set before any blocking acquire so that isBusy sees a waiting caller; the finally block
        // clears it on every exit.
        this.inProgress = true;
        try {
			if ( type != MODE_0 && type != MODE_1 && type != MODE_4 )
			{
			    sharedLock.pause();
			    // If the one-permit semaphore is held or has waiters, exclusiveLock stays paused;
			    // otherwise it is resumed before the acquire.
			    if ( sharedLock.availablePermits() < SHARED_LIMIT
				    || ( ! sharedLock.hasNoWaiters() ) )
			    {
				exclusiveLock.pause();
				exclusiveLock.acquire();
			    }
			    else
			    {
				exclusiveLock.resume();
				exclusiveLock.acquire();
			    }
			}
			else
			{
			    exclusiveLock.pause();
			    if ( exclusiveLock.availablePermits() < EXCLUSIVE_LIMIT )
			    {
				sharedLock.pause();
				sharedLock.acquire();
			    }
			    else
			    {
				sharedLock.resume();
				sharedLock.acquire();
			    }
			}
        }
        catch ( InterruptedException e )
        {
            // cleanupAfterInterrupt always rethrows, so the interrupt reaches the caller after the
            // semaphores are rebalanced.
            cleanupAfterInterrupt( e );
            return;
        }
        finally
        {
            inProgress = false;
        }
    }

    private void cleanupAfterInterrupt(InterruptedException e)throws InterruptedException
    {
        exclusiveLock.pause();
        sharedLock.pause();
        // Resumes whichever semaphore has all of its permits free, preferring exclusiveLock when
        // sharedLock has no waiters; when neither is free, only a debug line is printed.
        if ( sharedLock.availablePermits() >= SHARED_LIMIT
                && exclusiveLock.availablePermits() >= EXCLUSIVE_LIMIT )
        {
            if ( sharedLock.hasNoWaiters() )
                exclusiveLock.resume();
            else
                sharedLock.resume();
        }
        else if ( sharedLock.availablePermits() >= SHARED_LIMIT )
        {
            exclusiveLock.resume();
        }
        else if ( exclusiveLock.availablePermits() >= EXCLUSIVE_LIMIT )
        {
            sharedLock.resume();
        }
        else
        {
            System.err.println("Debug Message: a serious error about ShareLock");
        }
        throw e;
    }

    public void unlock( int type )
    {
	if ( type == MODE_0 || type == MODE_1 || type == MODE_4 )
	{
	    sharedLock.pause();
	    if ( sharedLock.availablePermits() + SHARED_LIMIT >= SHARED_LIMIT
		    && sharedLock.hasNoWaiters() )
	    {
		exclusiveLock.resume();
	    }
	    else
	    {
		sharedLock.resume();
	    }
	    sharedLock.release();
	}
	else
	{
	    exclusiveLock.pause();
	    // The +1 counts the permit about to be released, so the test asks whether exclusiveLock
	    // will be fully free afterwards; for example, 99999 free plus 1 reaches 100000.
	    if ( exclusiveLock.availablePermits() + 1
		    >= EXCLUSIVE_LIMIT )
	    {
		if ( exclusiveLock.hasNoWaiters() ||
			! sharedLock.hasNoWaiters() )
		{
		    sharedLock.resume();
		}
	    }
	    else
	    {
		if ( sharedLock.hasNoWaiters() )
		    exclusiveLock.resume();
	    }
	    exclusiveLock.release();
	}
    }
    
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    // exclusiveLock的许可数
    private static final int EXCLUSIVE_LIMIT = 100000;
    // sharedLock的许可数
    private static final int SHARED_LIMIT = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    
    public static final int MODE_5 = 5;
    
    public static final int MODE_6 = 6;
    
    private int		mode = MODE_0;
    /**
     * 许可数为EXCLUSIVE_LIMIT的信号量
     */
    private Semaphore exclusiveLock;
    /**
     * 许可数为SHARED_LIMIT的信号量
     */
    private Semaphore sharedLock;
    private boolean closed = false;
    
    private transient ShareLock  owner;
    private transient boolean   inProgress;
}
