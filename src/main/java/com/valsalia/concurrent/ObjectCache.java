package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 *	Cache of shared handles, keyed by name.
 */
public final class ObjectCache {
	public com.valsalia.global.CacheMap getCache() { 
		return this.cache; 
	} 
	public ObjectCache( Opener factory ) {
		this.factory = factory;
	}

	/**
	 *	Locks the key with a pending marker and stores the handle when the handle can be released.
	 */
	public void reserve( String key, LockedObject handle ) throws SQLException {
		boolean reserveSucceed = false;
		// Checked again under the cache lock because the handle may change between the two tests.
		if ( handle.hasLocks() ) {
			synchronized ( cache ) { // 锁定全局缓存池
				if ( handle.hasLocks() ) { // 再次检测
					// The 2000 ms pending marker holds the key until store puts the handle's value
					// back.
					cache.put( key, new com.valsalia.global.PendingLock( 2000 ) ); // 预留缓存位置
					reserveSucceed = true;
				}
			}
		}
		// store handle into the cache
		if ( reserveSucceed ) {
			this.store( handle, true );
		}
	}

	/**
	 * Empties the cache and stores every cached handle.
	 */
	public final void clearAll() {
		Object handles[] = null;
		synchronized ( cache ) {
			// Values are copied before clearing so each handle can still be stored after its key
			// is gone.
			handles = cache.valuesArray();
			cache.clear();
		}
		// Stored outside the cache's lock: a handle's own timer (PooledResource.seek) locks the
		// handle and then the cache, so holding the cache here while storing could deadlock.
			for ( int i = 0; i < handles.length; i ++ ) {
				if ( handles[ i ] instanceof LockedObject ) {
					LockedObject handle = ( LockedObject ) handles[ i ];
					try {
						this.store( handle, false );
					} catch ( SQLException e ) {
					}
					Object owner = handle.getLockOwner();
					synchronized ( cache ) {
						if ( cache.get( handle.key ) == owner ) {
							cache.remove( handle.key );
						}
					}
				}

				handles[ i ] = null;
			}
			// 请求GC
			handles = null;
	}
	
	private com.valsalia.global.CacheMap cache = new com.valsalia.global.CacheMap( 200, true );
	private Opener factory;
	public boolean tryLock( String key, int timeout ) {
		int timeoutMills = timeout;
		do {
			// Waits up to 100 times the given timeout for the key, then decides by the kind of
			// value found.
			Object keyValue = cache.getWaiting( key, 100 * timeoutMills );
			if ( keyValue instanceof com.valsalia.global.PendingLock || keyValue instanceof LockedObject ) {
				try {
					// Sleeps 5 ms but charges 10 ms against the timeout, so the loop ends in about
					// half the nominal time.
					Thread.sleep( 5 );
					timeoutMills -= 10;
				} catch ( InterruptedException e ) {
				}
			} else if ( keyValue == null ) { // try lock the key
				return true;
			} else if ( !( keyValue instanceof LockedObject ) ) {
				synchronized ( cache ) { // synchronize ensures atomic
					// operation of get+set
					if ( cache.get( key ) != keyValue ) {
						// The entry changed since it was read, so the check is repeated rather
						// than overwriting it.
						continue;
					}

					cache.put( key, new com.valsalia.global.PendingLock( timeoutMills ) );
				}
				return true;
			}
		} while ( timeoutMills > 0 );
		
		return false;
	}

	public boolean tryLock( String key ) {
		// Despite its name, this removes a pending marker and never locks.
		return unlock( key, null );
	}
	
	// replaceOrClean is stored under the key, or the key is removed when it is null
	public boolean unlock( String key, Object replaceOrClean ) {
		synchronized (cache) {
			// Only a pending marker is replaced or removed; a real cached value is left alone and
			// false is returned.
			if (cache.get(key) instanceof com.valsalia.global.PendingLock) {
				if (replaceOrClean == null) {
					cache.remove(key);
				} else {
					cache.put( key, replaceOrClean );
				}

				return true;
			}
			return false;
		}
	}

	public boolean isCached( String key ) {
		synchronized ( cache ) {
			Object keyValue = cache.get( key );
			return keyValue != null;
		} 
	}

	public Object get( String key ) {
		synchronized ( cache ) {
			return cache.get( key );
		}
	}

	/**
	 * Releases the handle and puts its cache value back under its key.
	 * 
	 * @param releaseSynchronously
	 *            removes the key when the handle is already discarded
	 */
	public void store( LockedObject handle, boolean releaseSynchronously ) throws SQLException {
		String keyName = handle.key;
		try{
			// The cache entry is updated even if beforeRelease throws.
			handle.closeResource();
		}finally{
			synchronized( handle ) {
				if ( handle.isClosed() ) {
					if ( releaseSynchronously ) {
						cache.remove( keyName );
					}
				} else {
					
					handle.unlock(); 
					if ( handle.getLockOwner() == null ) {
						cache.remove( keyName );
					} else {
						// Above 2000 entries, every entry that is neither a pending marker nor a
						// handle is dropped before the new value goes in.
						if ( cache.size() > 2000 ) {
							//
							// 缓存过大时，删除既不是锁标记也不是句柄的条目
							//
							Object[] keys = cache.keysArray();
							for ( int t = 0; t < keys.length; t++ ) {
								Object value = cache.get( keys[ t ] );
								if ( value == null ) {
									continue;
								}

								if ( value instanceof com.valsalia.global.PendingLock ) {
									continue;
								}

								if ( value instanceof LockedObject ) {
									continue;
								}

								cache.remove( keys[ t ] );
							}
						}

						cache.put( keyName, handle.getLockOwner() );
					}
				}
			}
		}
	}

	public final Object load( String key, int type, Object connection, int flags, StorageConfig config )
		throws SQLException {
		return load( key, type, connection, flags, config, config.waitTimeout );
	}
	
	public final Object load( String key, int type, Object connection, int flags, StorageConfig config, int maxReleaseTime )
		throws SQLException {
		// The wait time is raised to at least the configured wait timeout and then to at least
		// 1000 ms.
		if ( maxReleaseTime < config.waitTimeout ) {
			maxReleaseTime = config.waitTimeout;
		}
		if ( maxReleaseTime < 0x3E8 ) { // 至少1秒
			maxReleaseTime = 0x3E8;
		}
		Object newHandle = null;
		do {
			Object objExist = cache.getWaiting( key, maxReleaseTime );
			if ( objExist instanceof LockedObject ) {
					LockedObject keyValue = ( LockedObject ) objExist;
					if ( !keyValue.isClosed() ) {
						boolean fix__nonShareableProblem = false;
						try {
							// Attaching before the recheck lets a handle closed or replaced
							// meanwhile be detected and detached again.
							keyValue.acquire( flags );
							fix__nonShareableProblem = true;
							if ( !keyValue.isClosed() && cache.get( key ) == keyValue ) { 
								if ( keyValue instanceof LazyInitializer ) { 
									( ( LazyInitializer ) keyValue ).prepare( flags );
								}
								
								return keyValue;
							}
							fix__nonShareableProblem = false;
							keyValue.release( flags, maxReleaseTime );
						} catch ( SQLException e ) {
							if ( fix__nonShareableProblem ) {
								keyValue.release( flags, maxReleaseTime );
							}
							// The error is rethrown only if the failing handle is still cached;
							// otherwise the loop retries.
							if ( cache.get( key ) == keyValue ) {
								throw e;
							}
						}
					}
			} else if ( objExist instanceof com.valsalia.global.PendingLock ) {
				// another thread holds the key, wait and retry
			} else {
				// empty or stale entry: lock the key and open a new handle
				boolean mayConflict = true;
				if ( objExist != null ) {
					synchronized ( cache ) { // synchronize ensures atomic
						// operation of get+set
						if ( cache.get( key ) == objExist ) {
							// A stale entry is replaced by a pending marker so only this thread
							// opens the new handle.
							cache.put( key, new com.valsalia.global.PendingLock( maxReleaseTime ) );
						} else {
							mayConflict = false;
						}
					}
				}

				if ( mayConflict ) {
					try {
						newHandle = factory.open( key, type, connection, flags, config, objExist );
						if ( newHandle != null ) {
							String uniqueKey = key;
							if ( newHandle instanceof LockedObject ) {
								key = ( ( LockedObject ) newHandle ).key;
							} else if ( newHandle instanceof com.valsalia.global.Stringable ) { 
								key = ( ( com.valsalia.global.Stringable ) newHandle ).appendTo( new StringBuffer() )
									.toString();
							}

							// Reference comparison: a key taken from the handle counts as
							// different unless it is the same string object.
							if ( key == uniqueKey ) {
								cache.put( key, newHandle );
							} else {
								synchronized ( cache ) { // synchronize ensures
									// atomic operation of
									// get+set
									cache.remove( uniqueKey );
									cache.put( key, newHandle );
								}
							}
							return newHandle;
						} else {
							// A failed open restores the previous entry so the pending marker does
							// not stay under the key.
							cache.put( key, objExist );
							if ( objExist == null ) {
								return newHandle;
							}
						}
					} catch ( SQLException e ) {
						cache.put( key, objExist );
						throw e;
					} catch ( Throwable e ) {
						cache.put( key, objExist );
						throw com.valsalia.global.DriverRegistry.toSqlException( e, 270336 );
					}
				}

			}

			if ( maxReleaseTime > 0 ) {
				try {
					Thread.sleep( 5 );
					maxReleaseTime -= 5;
				} catch ( InterruptedException ex ) {
				}
			}
		} while ( maxReleaseTime > 0 );

		// Returned when the key stayed locked for the whole wait time.
		return com.valsalia.global.Constants.UNAVAILABLE;
	}
}
