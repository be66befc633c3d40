/*
 * Grants exclusive locks keyed by a long id: tryAcquire takes a free id at once by storing an
 * entry in lockMap, otherwise queues a LongKey in waiterList and waits outside the monitor. unlock
 * removes waiters that indexOf finds for the id, in list order, until one accepts the signal, then
 * stores it in lockMap. Every map and list access is synchronized on lockMap.
 */
package com.valsalia.concurrent;

import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.LongObjectMap;

public class LockTable {
  private LinkedObjectList waiterList = null;
  private LongObjectMap lockMap    = null;

  public LockTable() {
    waiterList = new LinkedObjectList();
    lockMap = new LongObjectMap(103); 
  }

  public boolean tryAcquire(long id, int maxWaitTime) {
    // Interrupted callers fail at once; Thread.interrupted also clears the flag.
    if (Thread.interrupted()) {
      return false;
    }
    LongKey waiter = new LongKey(id);
    synchronized(lockMap) {
      if (lockMap.get(id) == null) {
        waiter.state = WaitState.SIGNALED;
        lockMap.put(id, waiter);
        return true;
      }
      waiterList.add(waiter);
    }
    try {
      return waiter.timedWait(maxWaitTime);
    } catch(InterruptedException ex) {
      return false;
    }
  }
  
  public boolean isLocked(long id) {
    synchronized(lockMap) {
      return lockMap.get(id) != null;
    }
  }

  public boolean release(long id) {
    synchronized(lockMap) {
      return lockMap.remove(id) != null;
    }
  }

  public boolean unlock(long id) {
    boolean ret;
    synchronized(lockMap) {
      ret = lockMap.lookup(id) != null;
      if (waiterList.size() > 0) {
    	int index;
        // A waiter whose signal is refused, such as one that timed out, is dropped and the next
        // match is tried.
        while((index = waiterList.indexOf(new Long(id))) >= 0) {
          LongKey waiter = (LongKey)waiterList.removeAt(index);
          if (waiter.signal()) {
            lockMap.put(id, waiter);
            break;
          }
        }
      }
    }
    return ret;
  }
}
