/*
 * One-shot handshake between a waiting thread and a signaller, with states PENDING, SIGNALED and
 * TIMED_OUT changed only under the object's monitor. signal succeeds only from PENDING, while
 * timedWait and await turn PENDING into TIMED_OUT on timeout or interrupt, so a signal and a
 * give-up never both succeed.
 */
package com.valsalia.concurrent;

class WaitState {
  static final int PENDING   = 1;
  static final int SIGNALED  = 2;
  static final int TIMED_OUT = 3;
  int state = PENDING;

  protected synchronized boolean signal() {
    if (state != PENDING) {
      return false;
    } else {
      state = SIGNALED;
      this.notify(); 
      return true;
    }
  }

  protected synchronized boolean timedWait(int secs) throws InterruptedException {
    if (state != PENDING) {
      return true; 
    } else if (secs <= 0) {
      state = TIMED_OUT;
      return false;
    } else {
      // The count goes to Object.wait, which measures milliseconds, and the remainder is
      // recomputed after each wake because wait can return early.
      long waitTime = secs;
      long start = System.currentTimeMillis();
      try {
        for (;;) {
          this.wait(waitTime);
          if (state != PENDING) {
            return true; 
          } else {
            waitTime = secs - (System.currentTimeMillis() - start);
            if (waitTime <= 0) {
              state = TIMED_OUT;
              return false;
            }
          }
        }
      } catch(InterruptedException ex) {
        // If the signal won the race, the wait still succeeds and the interrupt flag is restored.
        if (state == PENDING) {
          state = TIMED_OUT;
          throw ex;
        } else {
          Thread.currentThread().interrupt();
          return true;
        }
      }
    }
  }

  protected synchronized void await() throws InterruptedException {
    try {
      while (state == PENDING) {
        this.wait();
      }
    } catch (InterruptedException ex) {
      if (state == PENDING) {
        state = TIMED_OUT;
        throw ex;
      } else {
        Thread.currentThread().interrupt();
      }
    }
  }
}
