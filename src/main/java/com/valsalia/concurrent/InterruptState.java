/*
 * Holds the cancel or timeout state of one named operation; checkInterrupted turns a timed-out or
 * canceled state into an SQLException whose message names the operation, and returns quietly
 * otherwise.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * 记录一个操作的取消和超时状态。<br>
 * 检查时按状态抛出{@link java.sql.SQLException}异常。
 */
public class InterruptState implements com.valsalia.global.PositionSeekable
{
    public InterruptState( String action )
    {
	this.description = action;
    }

    @Override
    protected void finalize()
    {
	cancel();
    }

    /**
     * 正常状态下标记为已取消。
     */
    public void cancel()
    {
	// Only a normal state changes, so cancel, including the one run from finalize, does not
	// overwrite an earlier timeout mark.
	if ( state == STATE_NORMAL )
	    state = STATE_CANCELED;
    }

    public void markTimeout()
    {
	if ( state == STATE_NORMAL )
	    state = STATE_TIMEOUT_PENDING;
    }

    public void checkInterrupted() throws SQLException
    {
	// Normal and timeout-pending states fall through without throwing.
	switch ( state )
	{
	    case STATE_TIMED_OUT :
		throw com.valsalia.global.DriverRegistry.newSqlException(
			"Query timeout for "+description,
			721152 );
	    case STATE_CANCELED :
		throw com.valsalia.global.DriverRegistry.newSqlException(
			"Operation Canceled for "+description,
			721408 );
	}
    }

    public static final int STATE_NORMAL = 1;
    private static final int STATE_ACTIVE = 1;
    // 已标记超时
    private static final int STATE_TIMEOUT_PENDING = 2;
    // 已超时，检查时抛出异常
    private static final int STATE_TIMED_OUT = 4;
    // 已取消
    private static final int STATE_CANCELED = 8;

    @Override
    public synchronized boolean isReadable( int x )
    {
	return state != STATE_ACTIVE;
    }

    @Override
    public boolean isWritable( int x )
    {
	return false;
    }

    @Override
    public synchronized void seek( int realState )
    {
	// isReadable is false only while state equals STATE_ACTIVE, which shares the value 1 with
	// STATE_NORMAL; a notification of 1 then moves that state to STATE_TIMED_OUT, so the next
	// check throws.
	if ( ! isReadable( realState ) )
	{
	    switch ( realState )
	    {
		// 超时通知：正常状态转为已超时。
		case STATE_NORMAL :
		    if ( state == STATE_ACTIVE )
		    {
			state = STATE_TIMED_OUT;
		    }
		    break;
	    }
	}
    }

    private int state = STATE_NORMAL;
    private String description;
}
