/*
 * A counting semaphore with a FIFO queue of Waiter objects and an optional acquire timeout. The
 * fast path takes a permit under the monitor. Otherwise acquireOrEnqueue queues the caller, which
 * then blocks on its Waiter. release hands a permit to the first queued waiter that accepts the
 * signal, and adds to the count only when nobody is queued. While paused, permits pile up and
 * nobody is woken until resume hands them out.
 */
package com.valsalia.concurrent;

public class Semaphore {
    private int permits;
    private NodeQueue waiters = null;
    private int timeoutMillis = 0;
    private boolean paused = false;
    private boolean active = true;

public Semaphore(int initialPermitCount) {
    permits = initialPermitCount;
    waiters = new NodeQueue();
}

public Semaphore(int initialPermitCount, int timeoutMillis) {
    this(initialPermitCount);
    this.timeoutMillis = timeoutMillis;
}

/**
* Wait until a permit is available, and take one
*/
public void acquire() throws InterruptedException {
    // With a positive timeout, acquire behaves like tryAcquire and reports running out of time as
    // an InterruptedException.
    if (timeoutMillis > 0) {
        if (!tryAcquire(timeoutMillis)) {
            throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeoutMillis + " msecs.");
        }
    } else {
        if(Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (tryTakePermit()) {
            return;
        }

        // The permit check and the enqueue happen under one monitor, so a release between them
        // cannot be missed.
        Waiter w = new Waiter();
        if (!acquireOrEnqueue(w)) {
            w.await();
        }
    }
}

/**
* Wait at most msecs to acquire a permit.
* Return whether acquired
*/

public boolean tryAcquire(int Msecs) throws InterruptedException {
    if(Thread.interrupted()) {
        throw new InterruptedException();
    }
    if (tryTakePermit()) {
        return true;
    } else if (Msecs <= 0) {
        return false;
    } else {
        Waiter w = new Waiter();
        // release does not add to the count when it signals a waiter, so a successful wait needs
        // no further decrement.
        return acquireOrEnqueue(w) || w.timedWait(Msecs);
    }
}

public void pause() {
    paused = true;
}

/**
 * Hands queued waiters the permits that piled up while paused, until either permits or waiters run
 * out. A permit taken for a waiter that refuses the signal goes back to the count.
 */
public void resume() {
    if (paused) {
        paused = false;
        while (true) {
            Waiter w;
            synchronized(this) {
                if (permits <= 0) {
                    return;
                }
                w = waiters.removeFirst();
                if (w != null) {
                    permits--;
                }
            }
            if (w == null) {
                return;
            }
            else if (!w.signal()) {
                synchronized(this) {
                    permits++;
                }
            }
        }
    }
}

protected void deactivate() {
    active = false;
}

/**
* Release a permit
*/
public void release() {
    // While paused, a released permit is only counted. Otherwise it goes to the first waiter that
    // accepts the signal, or is added to the count when the queue is empty. Once deactivated, an
    // unpaused release does nothing.
    if (paused) {
        synchronized(this) {
            ++permits;
        }
    } else {
        while (active) {
            Waiter w;
            synchronized(this) {
                w = waiters.removeFirst();
                if (w == null) {
                    ++permits;
                }
            }
            if (w == null) {
                return;
            }
            else if (w.signal()) {
                return;
            }
        }
    }
}

/**
* Release N permits
*/
public synchronized void releaseMany(int n) {
    // Releases one permit at a time so that each permit can wake a separate waiter.
    if (n < 0) {
        throw new IllegalArgumentException("Negative argument");
    }
    for (int i = 0; i < n; ++i) {
        release();
    }
}

/**
* Return the current number of available permits.
*/
public synchronized int availablePermits() {
    return permits;
}

public synchronized boolean hasNoWaiters() {
    return waiters.head == null;
}

/**
 * While paused no permit is granted, even when some are available.
 */
protected synchronized boolean tryTakePermit() {
    if(paused) {
        return false;
    } else {
        boolean found = permits > 0;
        if (found) {
            --permits;
        }
        return found;
    }
}

protected synchronized boolean acquireOrEnqueue(Waiter w) {
    if (paused) {
        waiters.append(w);
        return false;
    } else {
        boolean hasPermits = permits > 0;
        if (hasPermits) {
            --permits;
        } else {
            waiters.append(w);
        }
        return hasPermits;
    }
}
}
