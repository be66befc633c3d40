/*
 * Runs the subclass doInitialize until it succeeds once, tracking progress in a three-value state.
 * A failed attempt resets the state, so the next initialize call retries.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;

public abstract class LazyInitializer extends PooledResource {

	protected LazyInitializer( String fullPath, String name, int strategy, int hints,
			int pers )
			throws SQLException {
		super( fullPath, name, strategy, hints, pers );
	}

	private static final int UNINITIALIZED = 1, IN_PROGRESS = 2, INITIALIZED = 3;
	protected int state = UNINITIALIZED;

	public final synchronized void initialize( int maxMem, StorageConfig conf ) throws SQLException {
		checkNotClosed( );
		int delay = 0;
		while ( state != INITIALIZED ) {
			if ( state == UNINITIALIZED ) {
				state = IN_PROGRESS;
				try {
					doInitialize( maxMem, conf );
					state = INITIALIZED;
				} finally {
					if ( state == IN_PROGRESS ) {
						state = UNINITIALIZED;
					}
				}
				break;
			}
			// While an attempt shows as in progress, polls every 20 ms and swallows interrupts.
			// Fails with code 721152 once the time waited exceeds conf.lockTimeout milliseconds.
			try {
				Thread.sleep( 20 );
				delay += 20;
			} catch ( InterruptedException ignoredReally ) {
			}
			if ( delay > conf.lockTimeout) {
				throw DriverRegistry
						.newSqlException( "Timeout Interrupted Exception: beyond " + conf.lockTimeout
								+ " msecs to initialize " + getDescription( ) + ".", 721152 );
			}
		}
	}
	public abstract void prepare( int timeout ) throws SQLException;

	protected abstract void doInitialize( int maxMem, StorageConfig conf ) throws SQLException;
}
